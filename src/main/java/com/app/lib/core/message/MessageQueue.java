/*
 * Singly linked FIFO of messages chained through each message's next field, with head and tail
 * pointers. enqueue appends at the tail and poll detaches from the head. removeMatching and
 * removeAll unlink messages and hand each one to the shared pool.
 */
package com.app.lib.core.message;

import com.app.lib.core.util.Log;
import java.util.concurrent.atomic.AtomicInteger;

class MessageQueue {
    private static final AtomicInteger sequence = new AtomicInteger(0);

    private Message2 head = null, tail = null;
    private final MessagePool pool;

    public final String name;

    public MessageQueue (MessagePool pool, String name) {
        this.pool = pool;
        // A static counter suffix keeps queue names distinct across instances, e.g. two queues
        // named "main" become "main_1" and "main_2".
        this.name = name+"_"+sequence.incrementAndGet();
    }

    Message2 poll () {
        Message2 message = head;
        Log.log("[%s] remove message %s", name, message);
        if (message != null) {
            head = message.next;
            // When the polled message was the only one, tail is cleared too, so the next enqueue
            // restarts at head.
            if (tail == message)
                tail = null;
        }
        return message;
    }

    protected void enqueue (Message2 message) {
        Log.log("[%s] post message %s", name, message);
        if (tail == null)
            head = tail = message;
        else
            tail = tail.next = message;
    }

    protected void removeMatching (MessageFilter filter) {
        Message2 message = head, lastMessage = null;
        while (message != null) {
            if (filter.matches(message)) {
                Message2 nextMessage = message.next;
                // next is read before unlink releases the message; lastMessage stays put because
                // the removed node leaves the chain.
                unlink(lastMessage, message);
                message = nextMessage;
            } else {
                Message2 nextMessage = message.next;
                lastMessage = message;
                message = nextMessage;
            }
        }
    }

    // Removes the message from the list and hands it back to the pool.
    private void unlink (Message2 lastMessage, Message2 message) {
        if (tail == message)
            tail = lastMessage;
        if (lastMessage == null)
            head = message.next;
        else
            lastMessage.next = message.next;
        pool.release(message);
    }

    public void removeAll () {
        while (head != null) {
            Message2 message = head;
            head = message.next;
            pool.release(message);
        }
        tail = null;
    }

}
