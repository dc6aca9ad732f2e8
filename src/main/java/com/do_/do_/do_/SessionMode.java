package com.do_.do_.do_;

/**
 * The mode a SessionState is in.
 */
public class SessionMode {
}
