/*
 * Unit tests for SessionState. They check that reset returns every field to its empty value, and
 * that the collection getters hand out the stored collections themselves, so that adding through a
 * getter changes the state.
 */
package com.do_.do_.do_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

public class SessionStateTest {

    @Test
    public void resetClearsEverything() {
        // Each field is first moved away from its reset value, so every assertion below proves
        // that reset touched that field.
        SessionState s = new SessionState();
        s.setState(5);
        s.setMode(new SessionMode());
        s.setTags(new String[] {"a"});
        s.setNames(List.of("n"));
        s.setEvents(List.of("e"));
        s.setActive(true);
        s.setSessionId(9L);
        s.setLastAccessTime(100);
        s.reset();
        // After reset the state is 2 rather than 0, and the last access time is Long.MIN_VALUE
        // rather than zero.
        assertEquals(2, s.getState());
        assertNull(s.getMode());
        // Tags were set from an array but come back as a collection, and all three collections are
        // empty rather than null after reset.
        assertTrue(s.getTags().isEmpty() && s.getNames().isEmpty() && s.getEvents().isEmpty());
        assertFalse(s.isActive());
        assertNull(s.getSessionId());
        assertEquals(Long.MIN_VALUE, s.getLastAccessTime());
    }

    @Test
    public void gettersReturnLiveCollections() {
        SessionState s = new SessionState();
        s.getTags().add("x");
        s.getNames().add("n");
        s.getEvents().add("e");
        assertTrue(s.getTags().contains("x"));
        assertEquals(List.of("n"), s.getNames());
        assertEquals(List.of("e"), s.getEvents());
    }
}
