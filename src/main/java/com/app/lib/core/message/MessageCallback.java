/*
 * Callback that receives one message through accept.
 */
package com.app.lib.core.message;

public interface MessageCallback {

    void accept(Message2 message);

}
