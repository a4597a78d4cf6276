// Stand-in for androidx.appcompat.app.AppCompatActivity (appcompat is an AAR that Maven leaves off
// the class path): a plain framework Activity, so it needs no AppCompat theme. The support action
// bar is the framework's, set from a Toolbar (the activity's theme must have no action bar).
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }
}
