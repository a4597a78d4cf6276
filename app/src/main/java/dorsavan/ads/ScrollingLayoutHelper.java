/*
 * Subclasses apply text-layout settings to a StaticLayout.Builder; the scrolling check calls
 * getHorizontallyScrolling through ReflectionHelper with Boolean.FALSE and casts the result to
 * Boolean.
 */
package dorsavan.ads;

import android.text.StaticLayout;
import android.widget.TextView;

public abstract class ScrollingLayoutHelper {
    public abstract void applyLayout(StaticLayout.Builder builder, TextView textView);

    public boolean isHorizontallyScrolling(TextView textView) {
        return (Boolean) ReflectionHelper.invokeMethod(textView, Boolean.FALSE, "getHorizontallyScrolling");
    }
}
