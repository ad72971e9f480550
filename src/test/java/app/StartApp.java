/*
 * Starts the activity once and prints the results instead of asserting. Log output is streamed to
 * standard output and the main looper is drained so posted splash updates apply. It then prints
 * the splash's visibility and text and the action of the first activity started for a result.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, Android's stand-in here, and prints what it did. Not part of
 * the test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("splash showing: " + MainActivity.mSplashDialog.isShowing()
                + ", text: " + ((TextView) AppTest.find(MainActivity.mSplashDialog.getWindow().getDecorView(), TextView.class)).getText());
        // Expects startup to have asked for an activity for a result; with none, the null result
        // throws here.
        System.out.println("screen asked for: " + shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
