/*
 * Callback taking a view and its insets and returning a WindowInsetsCompat.
 */
package dorsavan.r8;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

public interface WindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat);
}
