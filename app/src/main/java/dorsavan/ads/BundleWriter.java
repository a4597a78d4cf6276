/*
 * Stores a string list in an Android Bundle under a key chosen by kind. Kind 0 stores it as ad
 * types, and any other kind stores it as permissions.
 */
package dorsavan.ads;

import android.os.Bundle;

import java.util.ArrayList;

public final class BundleWriter implements ParamWriter {
    public final int kind;
    public final ArrayList values;

    public BundleWriter(int n, ArrayList values) {
        this.kind = n;
        this.values = values;
    }

    @Override
    public final void write(Object obj) {
        switch (this.kind) {
            case 0:
                ((Bundle) obj).putStringArrayList("ad_types", this.values);
                return;
            default:
                Bundle bundle = (Bundle) obj;
                ArrayList list = this.values;
                // A null list writes nothing. Otherwise a new ArrayList copy is stored, so later
                // changes to values do not reach the bundle.
                if (list != null) {
                    bundle.putStringArrayList("android_permissions", new ArrayList<>(list));
                    return;
                }
                return;
        }
    }
}
