// Stand-in for the host script runtime's callback type (io.dcloud.uts), which no registry serves:
// the host hands the plug-in an implementation that passes the arguments on to the script.
package io.dcloud.uts;

public abstract class UTSCallback {
    public abstract void invoke(Object... args);
}
