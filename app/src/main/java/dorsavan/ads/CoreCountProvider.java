package dorsavan.ads;

public final class CoreCountProvider {

    public static final CoreCountProvider INSTANCE = new CoreCountProvider();

    public final int getCoreCount() {
        return DeviceInfo.coreCount();
    }
}
