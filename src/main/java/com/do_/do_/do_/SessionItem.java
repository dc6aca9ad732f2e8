package com.do_.do_.do_;

/**
 * An item a SessionHandler creates, finds by id and links.
 */
public class SessionItem {
}
