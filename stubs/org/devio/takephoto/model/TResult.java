package org.devio.takephoto.model;

/**
 * Stand-in for org.devio.takephoto.model.TResult (TakePhoto, not served): the outcome passed to
 * the result listener. The picture itself is at the output Uri the pick was given; the app reads
 * nothing from this object.
 */
public class TResult {
}
