/*
 * Declares the operations a session handler offers over SessionItem objects derived from a
 * SessionState: creating, finding, registering, linking, collecting, scoring and removing items,
 * plus refresh and priority.
 */
package com.do_.do_.do_;

import java.util.Set;

public interface SessionHandler {
    boolean accept(SessionItem item);

    SessionItem createItem(SessionState sessionState);

    Long resolveSessionId(SessionState sessionState);

    SessionItem findItem(String id);

    void register(SessionItem sessionItem);

    void linkItems(SessionItem item1, SessionItem item2);

    Set<SessionItem> collectItems(SessionState sessionState);

    int computeScore(SessionState sessionState);

    void refresh();

    void dispose(SessionItem sessionItem);

    boolean tryRemove(SessionItem sessionItem);

    int getPriority();
}
