package org.devio.takephoto.model;

import java.lang.reflect.Method;

/**
 * Stand-in for org.devio.takephoto.model.InvokeParam (TakePhoto, not served): one call made on the
 * TakePhoto proxy (the proxy, the method and its arguments), kept so that a call waiting for a
 * permission can be made again.
 */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
