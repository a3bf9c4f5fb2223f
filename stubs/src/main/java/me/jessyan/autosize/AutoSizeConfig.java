// Stand-in for AndroidAutoSize (me.jessyan:autosize), which the registry does not serve.
package me.jessyan.autosize;

/**
 * Stand-in for AndroidAutoSize (not served by the registry): whether adapting densities is
 * stopped for the whole app.
 */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private volatile boolean stopped;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public boolean isStop() {
        return stopped;
    }

    /** Screens keep the system's density until {@link #restart}. */
    public void stop() {
        stopped = true;
    }

    public void restart() {
        stopped = false;
    }
}
