/*
 * Holds mutable per-session data: a state number, mode, tags, names, events, active flag, nullable
 * session id and last access time. Getters are public but most setters are package-private, so
 * only this package can change fields other than last access time. Collection getters return the
 * live backing collections, so changes made through them alter this object.
 */
package com.do_.do_.do_;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SessionState {
    private int state;
    private SessionMode mode;
    private final Set<String> tags = new HashSet<>();
    private final List<String> names = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private boolean active;
    private Long sessionId;
    private long lastAccessTime;

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public SessionMode getMode() {
        return mode;
    }

    void setMode(SessionMode mode) {
        this.mode = mode;
    }

    public Set<String> getTags() {
        return tags;
    }

    /**
     * A null array just empties the set; repeated tags are kept once because the backing
     * collection is a HashSet.
     */
    void setTags(String[] tags) {
        this.tags.clear();
        if (tags != null) {
            Collections.addAll(this.tags, tags);
        }
    }

    public List<String> getNames() {
        return names;
    }

    /**
     * The list is cleared and refilled in place, so earlier references from getNames see the new
     * contents.
     */
    void setNames(Collection<String> names) {
        this.names.clear();
        if (names != null) {
            this.names.addAll(names);
        }
    }

    public List<String> getEvents() {
        return events;
    }

    void setEvents(Collection<String> events) {
        this.events.clear();
        if (events != null) {
            this.events.addAll(events);
        }
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    public Long getSessionId() {
        return sessionId;
    }

    void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    /**
     * A new instance starts with state 0 and last access 0, while reset sets state 2 and
     * Long.MIN_VALUE instead.
     */
    void reset() {
        this.state = 2;
        this.mode = null;
        this.tags.clear();
        this.names.clear();
        this.events.clear();
        this.active = false;
        this.sessionId = null;
        this.lastAccessTime = Long.MIN_VALUE;
    }
}
