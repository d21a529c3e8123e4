package unnamed;

/**
 * Loads the SDK's native core, the library "nb", once.
 */
public final class SdkBootstrap {

    private static Boolean loaded;

    /** True when the core library is loaded. */
    public static synchronized boolean initialize() {
        if (loaded == null) {
            try {
                System.loadLibrary("nb");
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                LogHelper.LOG.tag("SdkBootstrap").error(e).log();
                loaded = false;
            }
        }
        return loaded;
    }
}
