/*
 * Base message chained into queues through next; recycle clears the link and time before calling
 * deliver.
 */
package com.app.lib.core.message;

public abstract class Message2 {

    public final MessageTarget target;

    Message2 next;
    public long time = Long.MIN_VALUE;

    protected Message2(MessageTarget target) {
        this.target = target;
    }

    final void recycle() {
        next = null;
        time = Long.MIN_VALUE;
        deliver();
    }

    protected abstract void deliver();

}
