package dorsavan.ads;

/** Creates the Topaz backend for the app ID and opens its first session. */
public final class TopazInitAction implements Runnable {
    private final String appId;
    private final TopazPlatform platform;
    private final boolean debug;
    private final boolean singleActivity;

    public TopazInitAction(String appId, TopazPlatform platform, boolean debug, boolean singleActivity) {
        this.appId = appId;
        this.platform = platform;
        this.debug = debug;
        this.singleActivity = singleActivity;
    }

    @Override
    public void run() {
        // A second start before this ran finds the backend made by the first.
        if (TopazManager.backend != null) return;
        TopazBackend backend = new TopazBackend(TopazManager.appContext, appId, platform, debug, singleActivity);
        backend.openSession();
        TopazManager.start(backend);
    }
}
