package android.support.v4.app;

import android.app.Activity;

/**
 * Empty stand-in: Glide 3.7.0's with(...) overloads name this support-library class, which no
 * reachable registry serves. The app never uses it.
 */
public class FragmentActivity extends Activity {
}
