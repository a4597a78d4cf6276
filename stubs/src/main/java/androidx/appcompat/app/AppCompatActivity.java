// Stand-in for androidx.appcompat.app.AppCompatActivity (appcompat is an AAR that Maven leaves off
// the class path): a plain framework Activity, so it needs no AppCompat theme.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
