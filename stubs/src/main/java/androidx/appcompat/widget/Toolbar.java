// Stand-in for androidx.appcompat.widget.Toolbar (appcompat is an AAR): the framework's Toolbar
// under the androidx name, inflatable from a layout.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
