/*
 * Factory that builds a new ScheduledTask on every get call from three held values and two
 * suppliers; type picks which ScheduledTask constructor the values are cast for.
 */
package dorsavan.ads;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public final class ProviderFactory implements Factory {
    public final int type;
    public final InstanceHolder firstProvider;
    public final Supplier firstSupplier;
    public final InstanceHolder secondProvider;
    public final InstanceHolder thirdProvider;
    public final Supplier thirdSupplier;

    public ProviderFactory(InstanceHolder firstProvider, DelegateSupplier firstSupplier, InstanceHolder secondProvider,
                           InstanceHolder thirdProvider, DelegateSupplier thirdSupplier, int type) {
        this.type = type;
        this.firstProvider = firstProvider;
        this.firstSupplier = firstSupplier;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.thirdSupplier = thirdSupplier;
    }

    @Override
    public final Object get() {
        // Type 0 reads the second and third holders as a View and an Activity; any other type
        // reads them as an EventType and a Map, so holders filled for the wrong type fail with
        // ClassCastException.
        switch (this.type) {
            case 0:
                // The suppliers are asked again on each call, while the holders' value fields are
                // read as they stand at that moment.
                return new ScheduledTask((TaskSpec) this.firstProvider.value,
                        (TaskHandler) this.firstSupplier.get(),
                        (View) this.secondProvider.value,
                        (Activity) this.thirdProvider.value,
                        (TaskScheduler) this.thirdSupplier.get());
            default:
                return new ScheduledTask((TaskSpec) this.firstProvider.value,
                        (TaskHandler) this.firstSupplier.get(),
                        (EventType) this.secondProvider.value,
                        (Map) this.thirdProvider.value,
                        (TaskScheduler) this.thirdSupplier.get());
        }
    }

}
