/*
 * Connects the LayaAir Conch JavaScript runtime to the Android host through static methods that JS
 * calls by name. Splash-dialog changes are posted to a main-looper Handler, because callers are
 * not on the UI thread. Replies go back to JS in one of two ways: ExportJavaFunction.CallBackToJS,
 * keyed by a callback name, or scripts run through ConchJNI.RunJS. Two volatile flags gate
 * native-to-JS pushes, and several pushes poll on a Timer until their flag turns true. A key-value
 * store is kept in the SharedPreferences file "JSBridge" and needs mMainActivity to be assigned
 * before use.
 */
package app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {
    private static final String TAG = "JSBridge";
    /**
     * Bound to the main looper, so every Runnable posted here touches the splash dialog only on
     * the UI thread.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Only the Storage methods read this, and nothing in this class assigns it, so it must be set
     * elsewhere before any of them run.
     */
    public static Activity mMainActivity = null;
    /**
     * Volatile because it is written on caller threads and read on Timer threads. BridgeReady sets
     * it and onDestroy clears it; onFocus, onBlur and the Huawei notifications check it.
     */
    public static volatile boolean ready ;
    /**
     * Set only by urlReady() and never cleared here; HuaweiCheckToken waits on it.
     */
    public static volatile boolean urlReady ;


    /**
     * MainActivity.mSplashDialog must exist when the Runnable runs, not merely when it is posted.
     */
    public static void hideSplash() {
        // 不在UI线程。
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.dismissSplash();
            }
        });
    }


    /**
     * Ends the whole process at once, without finishing the activity.
     */
    public static void exitApp() {
        System.exit(0);
    }


    public static void setFontColor(final String color)
    {
        m_Handler.post(new Runnable() {
            public void run() {
                // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB". An unrecognised
                // string is caught and the colour stays as it was.
                try {
                    MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The JSON array is copied into a String[] on the UI thread. A JSONException from any element
     * drops the whole update, so the dialog keeps its previous tips.
     */
    public static void setTips(final JSONArray tipsArray) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] tips = new String[tipsArray.length()];
                    for (int i= 0 ; i < tipsArray.length(); ++i) {
                        tips[i] = tipsArray.getString(i);
                    }
                    MainActivity.mSplashDialog.setTips(tips);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same colour parsing and fallback as setFontColor.
     */
    public static void bgColor(final String color)
    {
        m_Handler.post(new Runnable() {
            public void run() {

                try {
                    MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * The percent is passed through unchanged; this method does no range check.
     */
    public static void loading(final int percent)
    {
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.setPercent(percent);

            }
        });
    }

    public static void showTextInfo(final boolean bShow) {
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.showTextInfo(bShow);
            }
        });
    }

    /**
     * Logs only when isDebug is true, under the tag "logFromJS" at error level.
     */
    public static void logging(String str) {
        if (MainActivity.getInstance().isDebug) {
            Log.e("logFromJS", str);
        }
    }

    public static int appBuild() {
        return MainActivity.getInstance().getVersionCode();
    }

    public static String appVersion() {
        return MainActivity.getInstance().getVersionName();
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an Activity.
     */
    public static void openURL(String strUrl) {
        Uri uri = Uri.parse(strUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context theContext = MainActivity.getInstance().getApplicationContext();
        theContext.startActivity(intent);
    }

    public static void openWebView(String strUrl) {
        MainActivity.getInstance().openWebView(strUrl);
    }

    /**
     * Sends {"openid": openId} to JS under the callback name "HuaWeiOpenId".
     */
    public static void callHuaWeiLoginSucess(String openId){
        try {
            JSONObject result = new JSONObject();
            result.put("openid", openId);
            ExportJavaFunction.CallBackToJS(JSBridge.class, "HuaWeiOpenId", result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the current primary clip with a plain-text clip labelled "clip".
     */
    public static void copyToClipboard(String data){
        ClipData clip = ClipData.newPlainText("clip", data);
        MainActivity.getInstance().getClipboardManager().setPrimaryClip(clip);
    }

    /**
     * The text reaches JS through the "copyFromClipboard" callback, not through a return value.
     */
    public static void copyFromClipboard() {
        try {
            String str = "";
            ClipboardManager manager = MainActivity.getInstance().getClipboardManager();
            // With no clip, or a first item with no text, JS receives "".
            if(manager.hasPrimaryClip() && manager.getPrimaryClip().getItemCount() > 0) {
                // Only the first item is read. getText returns null for non-text clips, which is
                // turned into "".
                CharSequence addedText = manager.getPrimaryClip().getItemAt(0).getText();
                str = addedText == null ? "" : String.valueOf(addedText);
            }
            JSONObject obj = new JSONObject();
            obj.put("clipdata", str);

            ExportJavaFunction.CallBackToJS(JSBridge.class, "copyFromClipboard", obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "init JSON failed!");
            e.printStackTrace();
        }
    }

    /**
     * Expects JSON such as {"key":"a","value":"1"}. A missing field throws JSONException, which is
     * logged and stores nothing. apply() updates memory at once and writes to disk asynchronously.
     */
    public static void StorageXsetItem(String data){
        try {
            JSONObject json = new JSONObject(data);
            String key = json.getString("key");
            String value = json.getString("value");

            SharedPreferences mySharedPreferences = mMainActivity.getSharedPreferences("JSBridge",
                    mMainActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();

        } catch (JSONException e) {
            Log.e(TAG, "init JSON failed!");
            e.printStackTrace();
        }
    };

    /**
     * Does the same as StorageXsetItem, but takes key and value directly instead of parsing JSON.
     */
    public static void StorageXDSetItem(String key, String value){
        SharedPreferences mySharedPreferences = mMainActivity.getSharedPreferences("JSBridge",
                mMainActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    };

    public static String StorageXgetItem(String key){
        SharedPreferences mySharedPreferences = mMainActivity.getSharedPreferences( "JSBridge",
                mMainActivity.MODE_PRIVATE);
        // A missing key returns "", so callers cannot tell an absent key from a stored empty
        // string.
        return mySharedPreferences.getString(key,"");
    };

    public static void StorageXremoveItem(String key){
        SharedPreferences mySharedPreferences = mMainActivity.getSharedPreferences("JSBridge",
                mMainActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    };

    /**
     * Removes every entry in the "JSBridge" file only; other preference files are untouched.
     */
    public static void StorageXclear(){
        SharedPreferences mySharedPreferences = mMainActivity.getSharedPreferences("JSBridge",
                mMainActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.clear();
        editor.apply();
    };

    // 转为带引号的JS字符串字面量，避免拼接脚本时被注入
    private static String toJsString(String s) {
        // Wraps the value in double quotes and escapes quotes, backslashes and control characters,
        // so a"b becomes "a\"b". String.valueOf turns null into the text null first.
        return JSONObject.quote(String.valueOf(s));
    }

    /**
     * JS回调BridgeReady接口，表示Native和JavaScript的JSBridge已经准备就绪
     */
    public static void BridgeReady() {
        Log.d(TAG, "JS call: BridgeReady!");
        // Only the first call after start or after onDestroy sends onFocus, so JS learns the page
        // is in the foreground. Repeat calls do nothing.
        if (!ready) {
            ready = true;
            ConchJNI.RunJS("Native.onFocus();");
        }
    }

    /**
     * Native -> JS，Native通知JS当前页面已回到前台。
     */
    public static void onFocus() {
        // Before ready, focus and blur changes are dropped, not queued.
        if (ready) {
            ConchJNI.RunJS("Native.onFocus();");
        }
    }

    /**
     * Native -> JS，Native通知JS当前页面已隐藏到后台。
     */
    public static void onBlur() {
        if (ready) {
            ConchJNI.RunJS("Native.onBlur();");
        }
    }

    /**
     * 华为渠道专用
     * 调用Native.huaweiCancelLogin();表示Native端通知JS，华为渠道用户未完成登录
     * JSBridge未就绪时每100毫秒重试一次
     */
    public static void HuaweiCancelLogin() {
        if (ready) {
            ConchJNI.RunJS("Native.huaweiCancelLogin();");
        } else {
            // Each waiting call creates its own Timer thread, first checking after 100 ms and then
            // every 100 ms. It keeps polling for as long as ready stays false, and duplicate calls
            // each end up sending their own notification.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    if (ready) {
                        // Cancelling before RunJS stops later runs; the current run still
                        // completes, so the script is sent exactly once per timer.
                        timer.cancel();
                        ConchJNI.RunJS("Native.huaweiCancelLogin();");
                    }
                }
            },100,100);
        }
    }
    /**
     * 华为渠道专用，发起华为登录
     */
    public static void HuaweiLogin(){
        // The sign-in result is reported later through HuaWeiApiManager, not returned here.
        HuaWeiApiManager.getInstance().signInNewWay();
    }

    public static void urlReady() {
        // Called from JS once it can accept huaweiCheckToken; tokens that arrive earlier are
        // retried by HuaweiCheckToken.
        urlReady = true;
    }

    /**
     * 华为渠道专用，把authSign交给JS的huaweiCheckToken接口
     * urlReady之前每100毫秒重试一次
     */
    public static void HuaweiCheckToken(String authSign){
        if (urlReady) {
            // The token is quoted with toJsString, so its characters cannot break out of the
            // script literal.
            ConchJNI.RunJS("Native.huaweiCheckToken(" + toJsString(authSign) + ");");
        } else {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    if (urlReady) {
                        timer.cancel();
                        ConchJNI.RunJS("Native.huaweiCheckToken(" + toJsString(authSign) + ");");
                    }
                }
            },100,100);
        }
    }

    public static void HuaweiCheckOpenid(String openId){
        HuaWeiApiManager.getInstance().checkOpenId(openId);
    }

    /**
     * 华为渠道专用
     * 调用Native.huaweiLoginSuccess();表示Native端登录已经成功
     */
    public static void HuaweiLoginSuccess(){
        if (ready) {
            ConchJNI.RunJS("Native.huaweiLoginSuccess();");
        } else {
            // Uses the same per-call 100 ms polling as HuaweiCancelLogin, gated on ready.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    if (ready) {
                        timer.cancel();
                        ConchJNI.RunJS("Native.huaweiLoginSuccess();");
                    }
                }
            },100,100);
        }
    }

    /**
     * 华为渠道专用
     * 调用Native.huaweiLoginFail();表示Native端登录失败
     */
    public static void HuaweiLoginFail(){
        if (ready) {
            ConchJNI.RunJS("Native.huaweiLoginFail();");
        } else {
            // Uses the same polling pattern; a failure reported before ready is still delivered
            // once JS is ready.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    if (ready) {
                        timer.cancel();
                        ConchJNI.RunJS("Native.huaweiLoginFail();");
                    }
                }
            },100,100);
        }

    }

    /**
     * 华为渠道专用
     * JS主动调用getHuaWeiOpenid()接口，获取华为登录后返回的openid
     */
    public static void getHuaWeiOpenid(){
        try {
            JSONObject result = new JSONObject();
            // Reads huaweiOpenID at call time. If it is null, JSONObject.put removes the key, so
            // JS receives {}.
            result.put("openid", HuaWeiApiManager.getInstance().huaweiOpenID);
            ExportJavaFunction.CallBackToJS(JSBridge.class, "getHuaWeiOpenid", result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 华为渠道专用，购买内购商品
     * 参数为JSON字符串，包含：
     * productid华为商品ID
     * name商品名称
     * price商品价格
     */

    public static void HuaWeiPay(String data) {
        try {
            // A missing productid, name or price throws before payment starts, so the listener is
            // never registered.
            JSONObject json = new JSONObject(data);
            final String productId = json.getString("productid");
            String name = json.getString("name");
            String price = json.getString("price");
            // The listener's result goes to JS under the "HuaWeiPay" callback as code,
            // inAppPurchaseData and inAppPurchaseDataSignature. A null value leaves its key out of
            // the object.
            HuaWeiApiManager.getInstance().payHuaWei(name, price, productId, new HuaWeiApiManager.Listener() {
                @Override
                public void onResponse(int code, String inAppPurchaseData, String inAppPurchaseDataSignature) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("code", code);
                        obj.put("inAppPurchaseData", inAppPurchaseData);
                        obj.put("inAppPurchaseDataSignature", inAppPurchaseDataSignature);
                        Log.d(TAG, "call JS HuaWeiPay:" + obj.toString());
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "HuaWeiPay", obj.toString());
                    } catch (JSONException e) {
                        Log.e(TAG, "init JSON failed!");
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "init JSON failed!");
            e.printStackTrace();
        }
    }

    public static void HuaweiPaySuccess(String inAppPurchaseData, String inAppPurchaseDataSignature) {
        // Unlike the login notifications, this has no retry: a success reported while not ready is
        // dropped here.
        if (ready) {
            ConchJNI.RunJS("PayHelperHuaWei.HuaWeiPaySuccess(" + toJsString(inAppPurchaseData) + "," + toJsString(inAppPurchaseDataSignature) + ");");
        }
    }

    /**
     * 华为渠道专用，尝试补单
     */
    public static void HuaWeiTryRepairOrder()
    {
        HuaWeiApiManager.getInstance().tryToRepiarOrder();
    }

    /**
     * 华为渠道专用，发货成功后通知消耗订单
     */

    public static void HuaWeiPaySendGoodsSucess(String inAppPurchaseData)
    {
        // Consumes the purchase identified by inAppPurchaseData once JS has delivered the goods.
        HuaWeiApiManager.getInstance().consumeSucess(inAppPurchaseData);
    }

    public static void onDestroy() {
        // Clearing ready makes the next BridgeReady send onFocus again. urlReady is left set.
        ready = false;
    }

}
