package com.app.lib.core.message;

/**
 * Whom a message is addressed to; Message2 only carries it.
 */
public interface MessageTarget {
}
