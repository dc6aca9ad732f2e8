package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

/**
 * Stand-in for org.devio.takephoto.permission.InvokeListener (TakePhoto, not served): asked before
 * each call on the TakePhoto proxy; a call answered WAIT is held until the permission answer.
 */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
