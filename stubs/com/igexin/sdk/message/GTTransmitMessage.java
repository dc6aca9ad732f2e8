package com.igexin.sdk.message;

/**
 * Stand-in for Getui's GTTransmitMessage (not served). The stand-in push service sends no messages of this kind,
 * and the app reads none of its members.
 */
public class GTTransmitMessage {
}
