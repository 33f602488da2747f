/*
 * Stand-in for the old Android support library's AppCompatActivity, which no reachable registry
 * serves. It is a plain framework Activity; the screens use nothing of its own.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Has none of the library's own members, such as getSupportActionBar.
 */
public class AppCompatActivity extends Activity {
}
