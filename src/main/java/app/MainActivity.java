/*
 * Hosts the game screen and ties it to JSBridge and HuaWeiApiManager. onCreate publishes this
 * activity through the static instance and JSBridge.mMainActivity, shows the splash and starts
 * HuaWeiApiManager; later, activity results and resume, pause and destroy events are forwarded to
 * both. The static fields hold the most recently created activity and splash until another
 * onCreate replaces them. The version and clipboard helpers query the package manager and the
 * system service on every call instead of caching.
 */
package app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

public class MainActivity extends Activity {
    private static MainActivity instance;
    public static SplashDialog mSplashDialog;
    public boolean isDebug;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the splash and the manager start, so anything they reach through
        // getInstance or JSBridge already finds this activity.
        instance = this;
        JSBridge.mMainActivity = this;
        // Public and writable so tests can flip it; AppTest expects JSBridge.logging to log only
        // while it is true.
        isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.show();
        HuaWeiApiManager.getInstance().init();
    }

    /**
     * Looks up this app's own package, so NameNotFoundException is not expected; it is rethrown
     * unchecked instead of returning null.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    public ClipboardManager getClipboardManager() {
        return (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    /**
     * JS calls this off the UI thread, so the page opens in a full-screen dialog posted to it.
     */
    public void openWebView(final String url) {
        // Each call builds a new WebView and full-screen Dialog inside the posted Runnable, and
        // nothing keeps them, so two calls stack two dialogs.
        JSBridge.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(MainActivity.this);
                webView.loadUrl(url);
                Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(webView);
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HuaWeiApiManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause below; AppTest expects these focus and blur calls to reach the page
        // only after JSBridge.BridgeReady.
        JSBridge.onFocus();
        HuaWeiApiManager.getInstance().showFloatWindowNewWay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JSBridge.onBlur();
        HuaWeiApiManager.getInstance().hideFloatWindowNewWay();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy; AppTest expects JSBridge.ready to be false afterwards.
        JSBridge.onDestroy();
        super.onDestroy();
    }
}
