/*
 * Robolectric tests for MessageQueue's linked list of Message2 entries. They check that poll
 * returns messages first in, first out and then null. They also check that removeMatching and
 * removeAll unlink messages, pass each removed one to deliver(), and leave the queue usable for
 * later enqueues. Named appends its name to delivered when it is delivered, so that list shows
 * which messages were released and in what order, while drain shows what is still linked.
 */
package com.app.lib.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageQueueTest {
    private final List<String> delivered = new ArrayList<>();
    private final MessageQueue queue = new MessageQueue(new MessagePool(), "ui");

    /**
     * An inner class, so that deliver() can write to the delivered list of the test instance.
     */
    private class Named extends Message2 {
        final String name;

        Named(String name) {
            super(null);
            this.name = name;
            // Every message starts with time 5, so a later Long.MIN_VALUE can only come from the
            // queue releasing it.
            time = 5;
        }

        @Override
        protected void deliver() {
            delivered.add(name);
        }
    }

    /**
     * Polls until null, so the queue is empty afterwards; the cast holds because only Named
     * messages are ever enqueued.
     */
    private List<String> drain() {
        List<String> names = new ArrayList<>();
        for (Message2 m = queue.poll(); m != null; m = queue.poll()) {
            names.add(((Named) m).name);
        }
        return names;
    }

    @Test
    public void pollsInEnqueueOrderThenNull() {
        queue.enqueue(new Named("a"));
        queue.enqueue(new Named("b"));
        assertEquals(List.of("a", "b"), drain());
        assertNull(queue.poll());
        // Only the prefix is checked: the "ui" passed to the constructor, followed by an
        // underscore.
        assertTrue(queue.name.startsWith("ui_"));
    }

    @Test
    public void removeMatchingUnlinksHeadMiddleAndTailAndReleasesThem() {
        Named a = new Named("x1"), b = new Named("keep1"), c = new Named("x2"), d = new Named("keep2"), e = new Named("x3");
        for (Named m : new Named[] {a, b, c, d, e}) {
            queue.enqueue(m);
        }
        // The predicate matches x1 at the head, x2 in the middle and x3 at the tail, so all three
        // unlink cases run in one call.
        queue.removeMatching(m -> ((Named) m).name.startsWith("x"));
        assertEquals(List.of("x1", "x2", "x3"), delivered);
        // Release is checked on the tail message: its time goes back to Long.MIN_VALUE and its
        // next link is cleared.
        assertEquals(Long.MIN_VALUE, e.time);
        assertNull(e.next);
        // the tail moved back to keep2, so a new message still lands at the end
        queue.enqueue(new Named("last"));
        assertEquals(List.of("keep1", "keep2", "last"), drain());
    }

    @Test
    public void removeAllReleasesEverythingAndEmpties() {
        queue.enqueue(new Named("a"));
        queue.enqueue(new Named("b"));
        queue.removeAll();
        // removeAll delivers in queue order; the enqueue and drain that follow show that both the
        // head and the tail were reset.
        assertEquals(List.of("a", "b"), delivered);
        assertNull(queue.poll());
        queue.enqueue(new Named("c"));
        assertEquals(List.of("c"), drain());
    }
}
