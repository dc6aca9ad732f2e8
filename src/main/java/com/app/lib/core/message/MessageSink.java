/*
 * Abstract consumer that handles messages, quits, and may react to idleness.
 */
package com.app.lib.core.message;

public abstract class MessageSink {

    public void onIdle() {
    }

    public abstract void handle(Message2 message);

    public abstract void quit();


}
