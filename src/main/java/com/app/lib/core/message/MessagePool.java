/*
 * Takes a message back by calling its recycle method; the pool itself holds no state.
 */
package com.app.lib.core.message;

public class MessagePool {

    /**
     * Takes a message back: it is recycled, which clears next and time and delivers it.
     */
    public void release(Message2 message) {
        message.recycle();
    }

}
