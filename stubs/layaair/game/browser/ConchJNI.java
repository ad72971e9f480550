// Stand-in for the LayaAir engine's native bridge: logs each script that would run in the game's JavaScript.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static final String TAG = "LayaJS";

    public static void RunJS(String script) {
        // Only logs the script, where the engine would run it in the game's JavaScript.
        Log.i(TAG, script);
    }
}
