// Stand-in for androidx.core.view.WindowInsetsCompat (androidx.core is an AAR that Maven leaves
// off the class path): a wrapper over the framework's WindowInsets (API 30 and up).
package androidx.core.view;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public final class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    public Insets getInsets(int typeMask) {
        return insets == null ? Insets.NONE : Insets.of(insets.getInsets(typeMask));
    }

    public static final class Type {
        private Type() {}

        public static int systemBars() { return WindowInsets.Type.systemBars(); }

        public static int displayCutout() { return WindowInsets.Type.displayCutout(); }

        public static int tappableElement() { return WindowInsets.Type.tappableElement(); }
    }
}
