/*
 * Client-side binder proxy for a remote settings manager interface. Each method takes a fresh
 * parcel from obtainData, writes its arguments in a fixed order, and hands it to transact with a
 * numeric code that selects the remote operation. The two getters use transactWithReply and read
 * the answer from the reply parcel. Codes and argument order must stay in step with the remote
 * implementation, since the receiving side reads fields positionally.
 */
package dorsavan.r8;

import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class MobileAdsSettingsProxy extends RemoteProxyBase implements MobileAdsSettingManager {
    public MobileAdsSettingsProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IMobileAdsSettingManager", 4);
    }

    @Override
    public final void setMuted(boolean z) {
        Parcel parcel = obtainData();
        ClassLoader classLoader = ParcelUtil.classLoader;
        // Booleans travel as an int, 1 for true and 0 for false; setDebugMode uses the same
        // encoding.
        parcel.writeInt(z ? 1 : 0);
        transact(parcel, 4);
    }

    @Override
    public final void setPluginVersion(String str) {
        Parcel parcel = obtainData();
        parcel.writeString(str);
        transact(parcel, 10);
    }

    @Override
    public final void setEventListener(AdEventListener listener) {
        Parcel parcel = obtainData();
        ParcelUtil.writeBinder(parcel, listener);
        transact(parcel, 11);
    }

    @Override
    public final void addListener(String str, ObjectWrapper objectWrapper) {
        Parcel parcel = obtainData();
        ParcelUtil.writeBinder(parcel, objectWrapper);
        parcel.writeString(str);
        transact(parcel, 5);
    }

    @Override
    public final void setIdentifier(String str) {
        Parcel parcel = obtainData();
        parcel.writeString(str);
        transact(parcel, 18);
    }

    @Override
    public final void removeListener(String str, ObjectWrapper objectWrapper) {
        // Argument order here is string then binder, the reverse of addListener, so each method
        // must keep its own order.
        Parcel parcel = obtainData();
        parcel.writeString(str);
        ParcelUtil.writeBinder(parcel, objectWrapper);
        transact(parcel, 6);
    }

    @Override
    public final void setConfig(ConfigListener config) {
        Parcel parcel = obtainData();
        ParcelUtil.writeBinder(parcel, config);
        transact(parcel, 12);
    }

    @Override
    public final void setRequestConfiguration(RequestConfigurationListener configuration) {
        Parcel parcel = obtainData();
        ParcelUtil.writeBinder(parcel, configuration);
        transact(parcel, 16);
    }

    @Override
    public final void setDebugMode(boolean z) {
        Parcel parcel = obtainData();
        ClassLoader classLoader = ParcelUtil.classLoader;
        parcel.writeInt(z ? 1 : 0);
        transact(parcel, 17);
    }

    @Override
    public final void initialize() {
        // No arguments are written; the code alone identifies the call, as with start and sync.
        transact(obtainData(), 15);
    }

    @Override
    public final void setVolume(float f) {
        Parcel parcel = obtainData();
        parcel.writeFloat(f);
        transact(parcel, 2);
    }

    @Override
    public final void setSettings(AdSettings settings) {
        Parcel parcel = obtainData();
        ParcelUtil.writeValue(parcel, settings);
        transact(parcel, 14);
    }

    @Override
    public final void start() {
        transact(obtainData(), 1);
    }

    @Override
    public final String getVersion() {
        // The string is read before recycle, because a recycled parcel goes back to the pool and
        // must not be touched afterwards.
        Parcel reply = transactWithReply(obtainData(), 9);
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final List getTasks() {
        Parcel reply = transactWithReply(obtainData(), 13);
        // Entries are built through TaskInfo.CREATOR into a new list, so the returned list remains
        // usable after the reply parcel is recycled.
        ArrayList createTypedArrayList = reply.createTypedArrayList(TaskInfo.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void sync() {
        transact(obtainData(), 19);
    }
}
