/*
 * Predicate over messages; removeMatching unlinks every message it matches.
 */
package com.app.lib.core.message;

public interface MessageFilter {

    boolean matches(Message2 message);

}
