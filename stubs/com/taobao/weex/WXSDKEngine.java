// Stand-in for the host runtime's module API (com.taobao.weex), which no registry serves:
// the host calls a module's methods and destroys it when its page goes.
package com.taobao.weex;

public class WXSDKEngine {
    public abstract static class DestroyableModule {
        public abstract void destroy();
    }
}
