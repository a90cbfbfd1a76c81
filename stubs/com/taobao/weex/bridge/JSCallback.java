// Stand-in for the host runtime's module API (com.taobao.weex), which no registry serves:
// the host hands a module this callback, which passes the answer on to the script.
package com.taobao.weex.bridge;

/**
 * This stub has only invoke, while Weex's JSCallback also has invokeAndKeepAlive.
 */
public interface JSCallback {
    void invoke(Object data);
}
