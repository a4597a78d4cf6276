/*
 * Receives binder calls for a billing override callback. Transaction code 1 carries one int
 * response code, which is read, checked for leftover data and passed to callback.onResponse; other
 * codes return false as unhandled.
 */
package dorsavan.ads;

import android.os.Parcel;

public final class BillingOverrideCallbackStub extends BaseBinderStub {
   public final BillingOverrideCallback callback;

   public BillingOverrideCallbackStub(BillingOverrideCallback callback) {
      super("com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideServiceCallback", 2);
      this.callback = callback;
   }

   @Override
   public final boolean handleTransaction(int code, Parcel data, Parcel reply) {
      if (code == 1) {
         int responseCode = data.readInt();
         BaseBinderStub.checkNoDataAvail(data);
         this.callback.onResponse(responseCode);
         return true;
      } else {
         return false;
      }
   }
}
