// Stand-in for androidx.appcompat's AppCompatActivity, which no registry reachable here serves:
// the framework's Activity does the work.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
