/*
 * Drives MainActivity, SplashDialog and JSBridge under Robolectric and checks their effects. These
 * are the scripts sent to the game's JavaScript (read back from the log under ConchJNI.TAG),
 * activities started for a result, dialogs and the splash view. The HMS classes used here keep
 * static state (signed-in account, offered update, owned purchases), as do JSBridge's ready flags
 * and the manager's pay callback, so reset() clears them before each test. Flows are followed by
 * request code: 3000 for sign-in, and 6666, 7777 and 8888 at the pay steps.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import java.util.ArrayList;
import java.util.List;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * One owned purchase as JSON, with token t1 and purchaseState 0, which InAppPurchaseData reads
     * as PURCHASED; sendGoodsConsumesPurchaseByToken matches on that token.
     */
    private static final String PURCHASE = "{\"purchaseToken\":\"t1\",\"purchaseState\":0}";

    /**
     * These statics live on from one test to the next in the same sandbox, so a sign-in, an
     * offered update or owned purchases left by one test would change what the next one sees.
     */
    @Before
    public void reset() {
        AccountAuthManager.signedIn = null;
        AppUpdateClient.newerVersion = null;
        IapClient.ownedData.clear();
        IapClient.ownedSignatures.clear();
        JSBridge.ready = false;
        JSBridge.urlReady = false;
        HuaWeiApiManager.getInstance().payCallBack = null;
    }

    /**
     * Depth-first search that checks the view itself first, then each child in order, and returns
     * the first match or null. The instanceof test in the loop condition ends the loop at once for
     * a plain View.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Every script logged under ConchJNI.TAG, in log order; tests compare whole lists, so an extra
     * or reordered script fails them.
     */
    private static List<String> js() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ConchJNI.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Scripts from JSBridge's timers arrive on another thread. */
    private static boolean jsGets(String script) throws InterruptedException {
        // Polls up to 40 times, 50 ms apart (about two seconds), then checks once more; returns
        // false if the script never arrived.
        for (int i = 0; i < 40 && !js().contains(script); i++) {
            Thread.sleep(50);
        }
        return js().contains(script);
    }

    private static MainActivity launch() {
        // setup() runs create, start and resume, so the splash, the sign-in request and the first
        // resume have all happened by the time it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void signIn() {
        // Uses the same openId and token as signInResult, so the account and the sign-in answer
        // agree; IapClient's environment and purchase-intent calls stop failing once it is set.
        AccountAuthManager.signedIn = new AuthAccount("open1", "token1");
    }

    private static Intent signInResult(int status) {
        // The sign-in answer as the extra's JSON with the given status; the tests use 1 and 0.
        return new Intent().putExtra("HUAWEIID_SIGNIN_RESULT",
                "{\"status\":" + status + ",\"account\":{\"openId\":\"open1\",\"accessToken\":\"token1\"}}");
    }

    private static int nextRequest(Activity activity) {
        // Each call takes the next recorded request off the queue, so repeated calls walk through
        // the requests in order; -1 means none is left.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? -1 : next.requestCode;
    }

    @Test
    public void startShowsSplashAsksForSignInAndTellsJsOfFocus() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Setup has already asked for sign-in, and no alert shows because AppUpdateClient offers
        // no newer version after reset().
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertEquals(3000, nextRequest(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Before BridgeReady, neither resume nor pause reaches the page.
        controller.pause().resume();
        assertEquals(List.of(), js());
        JSBridge.BridgeReady();
        controller.pause();
        assertEquals(List.of("Native.onFocus();", "Native.onBlur();"), js());
        // The float window is shown on the first resume and hidden on the last pause; only the
        // first and last entries are checked.
        List<ShadowLog.LogItem> floatWindow = ShadowLog.getLogsForTag("BuoyClient");
        assertEquals("float window shown", floatWindow.get(0).msg);
        assertEquals("float window hidden", floatWindow.get(floatWindow.size() - 1).msg);
        // The third script is the focus from this resume; destroy then clears JSBridge.ready.
        controller.resume().destroy();
        assertEquals("Native.onFocus();", js().get(2));
        assertFalse(JSBridge.ready);
    }

    @Test
    public void splashFollowsJs() throws Exception {
        launch();
        SplashDialog splash = MainActivity.mSplashDialog;
        TextView text = find(splash.getWindow().getDecorView(), TextView.class);
        JSBridge.setTips(new JSONArray("[\"first\",\"second\"]"));
        JSBridge.loading(10);
        // The splash changes only once the main looper runs the posted updates, so the test drains
        // it before each check.
        ShadowLooper.idleMainLooper();
        assertEquals("first 10%", text.getText().toString());
        JSBridge.loading(60);
        JSBridge.setFontColor("#FF0000");
        JSBridge.bgColor("#00FF00");
        JSBridge.showTextInfo(false);
        ShadowLooper.idleMainLooper();
        assertEquals("second 60%", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) ((View) text.getParent()).getBackground()).getColor());
        assertEquals(View.INVISIBLE, text.getVisibility());
        // A three-digit colour and a word that is not a colour are expected to leave both colours
        // unchanged.
        JSBridge.setFontColor("#FFF");
        JSBridge.bgColor("green-ish");
        ShadowLooper.idleMainLooper();
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) ((View) text.getParent()).getBackground()).getColor());
        JSBridge.hideSplash();
        ShadowLooper.idleMainLooper();
        assertFalse(splash.isShowing());
    }

    @Test
    public void appInfoAndLoggingOnlyWhenDebug() {
        launch();
        assertEquals("1.0", JSBridge.appVersion());
        assertEquals(1, JSBridge.appBuild());
        JSBridge.logging("seen");
        // Turning debug off after the first call means only "seen" reaches the logFromJS tag.
        MainActivity.getInstance().isDebug = false;
        JSBridge.logging("unseen");
        assertEquals(1, ShadowLog.getLogsForTag("logFromJS").size());
        assertEquals("seen", ShadowLog.getLogsForTag("logFromJS").get(0).msg);
    }

    @Test
    public void linksOpenBrowserAndWebView() {
        MainActivity activity = launch();
        JSBridge.openURL("https://example.com/a");
        // The view intent must carry the URL and exactly FLAG_ACTIVITY_NEW_TASK, with no other
        // flag.
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, view.getFlags());

        JSBridge.openWebView("https://example.com/b");
        // openWebView posts its dialog, so the looper is drained before the latest dialog is
        // searched for its WebView.
        ShadowLooper.idleMainLooper();
        WebView webView = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("https://example.com/b", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void clipboardAnswersThroughCallback() {
        launch();
        JSBridge.copyFromClipboard();
        JSBridge.copyToClipboard("copied \"text\"");
        JSBridge.copyFromClipboard();
        // The clipboard starts empty, so the first answer has an empty clipdata; quotes in the
        // copied text come back escaped inside the JSON string.
        assertEquals(List.of("callback JSBridge.copyFromClipboard: {\"clipdata\":\"\"}",
                "callback JSBridge.copyFromClipboard: {\"clipdata\":\"copied \\\"text\\\"\"}"), js());
    }

    @Test
    public void storageSetsGetsRemovesAndClears() {
        launch();
        // A numeric value reads back as the string "1"; an entry without a value, and removed or
        // cleared keys, all read back as empty strings.
        JSBridge.StorageXsetItem("{\"key\":\"a\",\"value\":1}");
        JSBridge.StorageXDSetItem("b", "two");
        JSBridge.StorageXsetItem("{\"key\":\"c\"}");
        assertEquals("1", JSBridge.StorageXgetItem("a"));
        assertEquals("two", JSBridge.StorageXgetItem("b"));
        assertEquals("", JSBridge.StorageXgetItem("c"));
        JSBridge.StorageXremoveItem("a");
        assertEquals("", JSBridge.StorageXgetItem("a"));
        JSBridge.StorageXclear();
        assertEquals("", JSBridge.StorageXgetItem("b"));
    }

    @Test
    public void bridgeReadySendsFocusOnceUntilDestroy() {
        // Runs without an activity. The early onFocus is not sent; the first BridgeReady sends a
        // single focus and the second sends nothing. After onDestroy, blur is no longer sent.
        JSBridge.onFocus();
        JSBridge.BridgeReady();
        JSBridge.BridgeReady();
        JSBridge.onBlur();
        JSBridge.onDestroy();
        JSBridge.onBlur();
        assertEquals(List.of("Native.onFocus();", "Native.onBlur();"), js());
    }

    @Test
    public void huaweiSignInReachesJs() throws Exception {
        MainActivity activity = launch();
        assertEquals(3000, nextRequest(activity));
        // After these two answers, with no account signed in, another sign-in request is expected.
        activity.onActivityResult(3000, Activity.RESULT_OK, signInResult(1));
        activity.onActivityResult(3000, Activity.RESULT_OK, signInResult(0));
        assertEquals(3000, nextRequest(activity));
        signIn();
        activity.onActivityResult(3000, Activity.RESULT_OK, signInResult(0));
        // The sleep gives JSBridge's timers time to run; nothing may reach the page while the
        // bridge is not ready.
        Thread.sleep(200);
        assertEquals(List.of(), js());
        JSBridge.BridgeReady();
        // BridgeReady releases the cancel message, but the token check also waits for urlReady.
        assertTrue(jsGets("Native.huaweiCancelLogin();"));
        assertFalse(js().contains("Native.huaweiCheckToken(\"token1\");"));
        JSBridge.urlReady();
        assertTrue(jsGets("Native.huaweiCheckToken(\"token1\");"));

        JSBridge.HuaweiCheckOpenid("open1");
        assertTrue(js().contains("Native.huaweiLoginSuccess();"));
        JSBridge.getHuaWeiOpenid();
        assertTrue(js().contains("callback JSBridge.getHuaWeiOpenid: {\"openid\":\"open1\"}"));
        JSBridge.callHuaWeiLoginSucess("open1");
        assertTrue(js().contains("callback JSBridge.HuaWeiOpenId: {\"openid\":\"open1\"}"));
        // A different openId is expected to fail the login and start a new sign-in request.
        JSBridge.HuaweiCheckOpenid("other");
        assertTrue(js().contains("Native.huaweiLoginFail();"));
        assertEquals(3000, nextRequest(activity));
        JSBridge.HuaweiLogin();
        assertEquals(3000, nextRequest(activity));
    }

    @Test
    public void huaweiPayStopsAtEachCheck() {
        MainActivity activity = launch();
        nextRequest(activity);
        HuaWeiApiManager manager = HuaWeiApiManager.getInstance();
        // Without a price, no request starts. With a price but no signed-in account, the 6666
        // request starts and no pay callback is kept.
        JSBridge.HuaWeiPay("{\"productid\":\"gem\",\"name\":\"Gems\"}");
        assertEquals(-1, nextRequest(activity));
        JSBridge.HuaWeiPay("{\"productid\":\"gem\",\"name\":\"Gems\",\"price\":\"6.00\"}");
        assertEquals(6666, nextRequest(activity));
        assertNull(manager.payCallBack);

        // A direct request while signed out starts 8888; answering it with return code 0 once
        // signed in clears payLastProductId.
        manager.payHuaWeiRequest("Gems", "6.00", "gem");
        assertEquals(8888, nextRequest(activity));
        signIn();
        activity.onActivityResult(8888, Activity.RESULT_OK, new Intent().putExtra("returnCode", 0));
        assertNull(manager.payLastProductId);

        // Once signed in, the pay call starts no request for a result. Across the three 7777
        // answers that follow, the only callbacks expected are code 1 with blank fields and then
        // code 3 carrying the purchase data and signature.
        JSBridge.HuaWeiPay("{\"productid\":\"gem\",\"name\":\"Gems\",\"price\":\"6.00\"}");
        assertEquals(-1, nextRequest(activity));
        activity.onActivityResult(7777, Activity.RESULT_OK, new Intent().putExtra("returnCode", 60000));
        JSBridge.HuaWeiPay("{\"productid\":\"gem\",\"name\":\"Gems\",\"price\":\"6.00\"}");
        activity.onActivityResult(7777, Activity.RESULT_OK, new Intent().putExtra("returnCode", 0)
                .putExtra("inAppPurchaseData", PURCHASE).putExtra("inAppDataSignature", "c2ln"));
        activity.onActivityResult(7777, Activity.RESULT_OK, new Intent().putExtra("returnCode", 60000));
        assertEquals(List.of(
                "callback JSBridge.HuaWeiPay: {\"code\":1,\"inAppPurchaseData\":\" \",\"inAppPurchaseDataSignature\":\" \"}",
                "callback JSBridge.HuaWeiPay: {\"code\":3,\"inAppPurchaseData\":\"" + PURCHASE.replace("\"", "\\\"")
                        + "\",\"inAppPurchaseDataSignature\":\"c2ln\"}"), js());
    }

    @Test
    public void repairOrderSkipsPurchaseThatFailsSignatureCheck() {
        launch();
        JSBridge.BridgeReady();
        IapClient.ownedData.add(PURCHASE);
        IapClient.ownedSignatures.add("c2ln");
        // With one owned purchase that does not pass CipherUtil.Check, repair sends nothing beyond
        // the focus from BridgeReady.
        JSBridge.HuaWeiTryRepairOrder();
        assertEquals(List.of("Native.onFocus();"), js());
    }

    @Test
    public void sendGoodsConsumesPurchaseByToken() {
        launch();
        IapClient.ownedData.add(PURCHASE);
        IapClient.ownedSignatures.add("c2ln");
        // Text that is not JSON consumes nothing; the purchase JSON is consumed by its token t1,
        // which empties IapClient.ownedData.
        JSBridge.HuaWeiPaySendGoodsSucess("not json");
        assertEquals(1, IapClient.ownedData.size());
        JSBridge.HuaWeiPaySendGoodsSucess(PURCHASE);
        assertTrue(IapClient.ownedData.isEmpty());
    }

    @Test
    public void newerVersionInStoreShowsUpdateDialog() {
        // Set before launch, because the update check runs during startup.
        AppUpdateClient.newerVersion = new ApkUpgradeInfo("2.0");
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Version 2.0 is available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
