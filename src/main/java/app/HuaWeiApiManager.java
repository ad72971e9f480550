/*
 * A singleton that drives the game-service SDK: sign-in, player lookup, update checks, the
 * floating window and in-app payment. init starts the SDK, and on success shows the float window
 * and tries a silent sign-in, falling back to an interactive sign-in screen. A successful sign-in
 * leads to getCurrentPlayer, which stores the open ID and passes the access token to JSBridge.
 * Payments check the environment, keep the caller's Listener and a copy of the last request, then
 * launch SDK screens whose results come back through onActivityResult by request code.
 * MainActivity must exist before any call and must forward its activity results here.
 */
package app;

import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import app.common.CipherUtil;
import app.common.SignInCenter;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AccountAuthResult;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;

import org.json.JSONException;

/**
 * Every SDK call takes MainActivity.getInstance() as its context, so that activity has to be alive
 * whenever a method here runs.
 */
public class HuaWeiApiManager {

    	private static final String TAG = "HuaWeiApiManager";
    	/**
    	 * Request code for the interactive sign-in screen; onActivityResult matches it to route
    	 * the result to handleSignInResult.
    	 */
    	private static final int SIGN_IN_INTENT = 3000;

	/**
	 * Set only in init's success callback and never reset, it gates getCurrentPlayer and
	 * showFloatWindowNewWay.
	 */
	private boolean hasInit = false;
	private static HuaWeiApiManager instance;

	/**
	 * Synchronized so two threads calling first at once still share one instance.
	 */
	public static synchronized HuaWeiApiManager getInstance(){
		if(instance == null){
			instance = new HuaWeiApiManager();
		}
		return instance;
	}

	/**
	 * Null until getCurrentPlayer succeeds; checkOpenId compares against it.
	 */
	public String huaweiOpenID;

	/**
	 * SDK init runs asynchronously, while checkUpdate is called at once without waiting for it.
	 * The anti-addiction exit callback ends the whole process.
	 */
	public void init() {
		AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
		JosAppsClient appsClient = JosApps.getJosAppsClient(MainActivity.getInstance());
		ResourceLoaderUtil.setmContext(MainActivity.getInstance());
		appsClient.init(new AppParams(authParams, new AntiAddictionCallback() {
			@Override
			public void onExit() {
				System.exit(0);
			}
		})).addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				hasInit = true;
				showFloatWindowNewWay();
				signIn();
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Status 7401 exits the process and 907135003 reruns init, which also issues
				// another update check; any other failure is ignored and hasInit stays false.
				if (e instanceof ApiException) {
					int statusCode = ((ApiException) e).getStatusCode();
					if (statusCode == 7401) {
						System.exit(0);
					}
					if (statusCode == 907135003) {
						init();
					}
				}
			}
		});
		checkUpdate();
	}

	/**
	 * Builds a new params object on each call from the game default request.
	 */
	public AccountAuthParams getHuaweiIdParams() {
		return new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
	}

	/**
	 * On success it stores the account and fetches the player; an ApiException falls back to
	 * signInNewWay, and any other exception ends the attempt with nothing further.
	 */
	public void signIn() {
		Task<AuthAccount> task = AccountAuthManager.getService(MainActivity.getInstance(), getHuaweiIdParams()).silentSignIn();
		task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
			@Override
			public void onSuccess(AuthAccount authAccount) {
				SignInCenter.get().updateAuthAccount(authAccount);
				getCurrentPlayer();
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ApiException) {
					ApiException apiException = (ApiException) e;
					Log.i(TAG, "apiException:" + apiException.getStatusCode());
					signInNewWay();
				}
			}
		});
	}

	/**
	 * The result comes back only through onActivityResult with SIGN_IN_INTENT, so the activity
	 * must forward it.
	 */
	public void signInNewWay() {
		AccountAuthService service = AccountAuthManager.getService(MainActivity.getInstance(), getHuaweiIdParams());
		Intent intent = service.getSignInIntent();
		MainActivity.getInstance().startActivityForResult(intent, SIGN_IN_INTENT);
	}

	/**
	 * A status code of 0 in the parsed JSON counts as success; a non-zero code notifies JS of a
	 * cancel. Null data, an empty extra or unparsable JSON only logs, so JS hears nothing in those
	 * cases.
	 */
	public void handleSignInResult(Intent data) {
		if (data == null) {
			Log.i(TAG, "signIn inetnt is null");
			return;
		}
		String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
		if (TextUtils.isEmpty(jsonSignInResult)) {
			Log.i(TAG, "SignIn result is empty");
			return;
		}
		try {
			AccountAuthResult signInResult = new AccountAuthResult().fromJson(jsonSignInResult);
			if (0 == signInResult.getStatus().getStatusCode()) {
				Log.i(TAG, "Sign in success.");
				SignInCenter.get().updateAuthAccount(signInResult.getAccount());
				getCurrentPlayer();
			} else {
				Log.i(TAG, "Sign in failed: " + signInResult.getStatus().getStatusCode());
				JSBridge.HuaweiCancelLogin();
			}
		} catch (JSONException json) {
			Log.i(TAG, "Failed to convert json from signInResult.");
		}
	}


	/**
	 * Before init succeeds this returns without any callback. On failure, codes 7400 or 7018 rerun
	 * init, whose success path signs in and comes back here.
	 */
	public void getCurrentPlayer() {
		if (!hasInit) {
			Log.i(TAG, "getCurrentPlayer hasInit is not.");
			return;
		}
		Task<Player> getGamePlayer = ((PlayersClientImpl) Games.getPlayersClient(MainActivity.getInstance())).getGamePlayer();
		getGamePlayer.addOnSuccessListener(new OnSuccessListener<Player>() {
			@Override
			public void onSuccess(Player player) {
				huaweiOpenID = player.getOpenId();
				JSBridge.HuaweiCheckToken(player.getAccessToken());
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ApiException) {
					ApiException apiException = (ApiException) e;
					if (7400 == apiException.getStatusCode() || 7018 == apiException.getStatusCode()) {
						init();
					}
				}
			}
		});
	}

	/**
	 * A mismatch, including when huaweiOpenID is still null, reports failure and reopens
	 * interactive sign-in. A null openId throws NullPointerException.
	 */
	public void checkOpenId(String openId){
		if(openId.equals(huaweiOpenID)){
			JSBridge.HuaweiLoginSuccess();
		}else{
			JSBridge.HuaweiLoginFail();
			signInNewWay();
		}
	}

	/**
	 * Static, so it keeps only the activity passed to its constructor and no reference to the
	 * manager.
	 */
	private  static class UpdateCallBack implements CheckUpdateCallBack {
		private MainActivity apiActivity;

		private UpdateCallBack(MainActivity apiActivity) {
			this.apiActivity = apiActivity;
		}

		/**
		 * onUpdateInfo
		 * 查询结果回调: 有新版本信息时弹出更新对话框
		 * @param intent 新版本的信息
		 */
		@Override
		public void onUpdateInfo(Intent intent) {
			// The dialog appears only when the extra is an ApkUpgradeInfo; a null intent is
			// ignored without a log.
			if (intent != null) {
				Serializable info = intent.getSerializableExtra("updatesdk_update_info");
				if (info instanceof ApkUpgradeInfo) {
					Log.i(TAG, "check update success");
					AppUpdateClient mUpdClient = JosApps.getAppUpdateClient(apiActivity);
					mUpdClient.showUpdateDialog(apiActivity, (ApkUpgradeInfo) info, false);
				} else {
					Log.i(TAG, "check update failed");
				}

			}
		}

		/**
		 * onMarketInstallInfo
		 *   应用在商店中的信息
		 * @param intent 应用在应用商店的信息
		 */
		@Override
		public void onMarketInstallInfo(Intent intent) {
			Log.w("AppUpdateManager", "info not instanceof ApkUpgradeInfo");
			Log.i(TAG, "check update failed");
		}

		@Override
		public void onMarketStoreError(int i) {
			Log.i(TAG, "check update failed");

		}

		@Override
		public void onUpdateStoreError(int i) {
			Log.i(TAG, "check update failed");

		}
	}
	/**
	 * Results arrive asynchronously in UpdateCallBack.
	 */
	public  void checkUpdate() {
		// Invoke App Update checkUpdate API.
		JosApps.getAppUpdateClient(MainActivity.getInstance()).checkAppUpdate(MainActivity.getInstance(),
				new UpdateCallBack(MainActivity.getInstance()));
	}

	/**
	 * Does nothing before init has succeeded.
	 */
	public void showFloatWindowNewWay() {
		if (hasInit) {
			Games.getBuoyClient(MainActivity.getInstance()).showFloatWindow();
		}
	}

	/**
	 * Unlike showFloatWindowNewWay, this has no hasInit check.
	 */
	public void hideFloatWindowNewWay() {
		Games.getBuoyClient(MainActivity.getInstance()).hideFloatWindow();
	}


	/**
	 * Codes sent by onActivityResult: 0 for a purchase whose signature passed CipherUtil.Check, 3
	 * when that check failed, and 1 with blank strings for return code 60000.
	 */
	public interface Listener{
		public void onResponse(int code, String inAppPurchaseData, String inAppPurchaseDataSignature);
	}

	/**
	 * Holds the callback of one pending purchase; set when the environment is ready and cleared
	 * when the 7777 result arrives.
	 */
	public Listener payCallBack = null;

	/**
	 * The callback is stored only once the environment is ready, replacing any pending one. On
	 * failure with status 60050 and a resolution, the 6666 screen is started, but its result does
	 * not resume this purchase.
	 */
	public void payHuaWei(String mName, String mPrice, String productId,Listener cb){
		Iap.getIapClient(MainActivity.getInstance()).isEnvReady()
				.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
					@Override
					public void onSuccess(IsEnvReadyResult result) {
					    payCallBack = cb;
						payHuaWeiRequest(mName, mPrice, productId);
					}
				}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof IapApiException) {
					IapApiException apiException = (IapApiException) e;
					Status status = apiException.getStatus();
					if (status.getStatusCode() == 60050) {
						if (status.hasResolution()) {
							try {
								status.startResolutionForResult(MainActivity.getInstance(), 6666);
							} catch (IntentSender.SendIntentException exp) {
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Kept after a failed request so a later 8888 result can replay it; cleared when a request
	 * succeeds.
	 */
	public String payLastName;
	public String payLastPrice;
	public String payLastProductId;
	/**
	 * Currency, country, price type, channel and catalog are fixed here, so only name, amount and
	 * product ID vary. Success launches the pay screen under 7777 once the payment data passes
	 * CipherUtil.Check; failure with 60050 or 60055 launches 8888, which replays the request on
	 * return code 0.
	 */
	public void payHuaWeiRequest(String p_payLastName, String p_payLastPrice, String p_payLastProductId){
			PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();
			payLastName = p_payLastName;
			payLastPrice = p_payLastPrice;
			payLastProductId = p_payLastProductId;
			req.setCurrency("CNY");
			req.setDeveloperPayload("test");
			req.setPriceType(0);
			req.setSdkChannel("1");// app代码区分不同支付渠道
			req.setProductName(p_payLastName);
			req.setAmount(p_payLastPrice);
			req.setProductId(p_payLastProductId);
			req.setServiceCatalog("X6");
			req.setCountry("CN");
			Task<PurchaseIntentResult> task = Iap.getIapClient(MainActivity.getInstance()).createPurchaseIntentWithPrice(req);
			task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
				@Override
				public void onSuccess(PurchaseIntentResult result) {
					// Cleared before the signature check, so a later 8888 result never replays a
					// request that already succeeded.
					payLastName = null;
					payLastPrice = null;
					payLastProductId = null;
					if (CipherUtil.Check(result.getPaymentData(), result.getPaymentSignature())) {
						Status status = result.getStatus();
						if (status.hasResolution()) {
							try {
								status.startResolutionForResult(MainActivity.getInstance(), 7777);
							} catch (IntentSender.SendIntentException e) {
							}
						}
					}
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					if (e instanceof IapApiException) {
						IapApiException apiException = (IapApiException)e;
						int returnCode = apiException.getStatusCode();
						if (returnCode == 60050 || returnCode == 60055) {
							Status status = apiException.getStatus();
							if (status != null && status.hasResolution()) {
								try {
									status.startResolutionForResult(MainActivity.getInstance(), 8888);
								} catch (IntentSender.SendIntentException exp) {
								}
							}
						}
					}
				}
			});
	}

	/**
	 * If the purchase JSON cannot be parsed, the token stays an empty string and the consume
	 * request is still sent. Both outcomes are ignored.
	 */
	public void consumeSucess(String purchaseData){
		ConsumeOwnedPurchaseReq request = new ConsumeOwnedPurchaseReq();
		String purchaseToken = "";
		try {
			InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);
			purchaseToken = inAppPurchaseData.getPurchaseToken();
		} catch (JSONException err) {
		}
		request.setPurchaseToken(purchaseToken);
		Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(MainActivity.getInstance()).consumeOwnedPurchase(request);
		task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
			@Override
			public void onSuccess(ConsumeOwnedPurchaseResult result) {
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
			}
		});
	}

	/**
	 * Purchases are reported but not consumed here. Price type 0 matches the type used by
	 * payHuaWeiRequest.
	 */
	public void tryToRepiarOrder(){
		Log.i(TAG,"=====tryToRepiarOrder");
		OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
			ownedPurchasesReq.setPriceType(0);
			Task<OwnedPurchasesResult> task = Iap.getIapClient(MainActivity.getInstance()).obtainOwnedPurchases(ownedPurchasesReq);
		task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
			@Override
			public void onSuccess(OwnedPurchasesResult result) {
				if (result != null && result.getInAppPurchaseDataList() != null) {
					for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
						String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
						// Data and signature lists are read at the same index i, pairing each data
						// entry with its signature.
						String inAppSignature = result.getInAppSignature().get(i);
						if (CipherUtil.Check(inAppPurchaseData, inAppSignature)) {
							try {
								InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(
										inAppPurchaseData);
								// Only entries that passed the signature check and are in the
								// PURCHASED state go to JSBridge; the rest are skipped silently.
								if ( inAppPurchaseDataBean.getPurchaseState() == InAppPurchaseData.PurchaseState.PURCHASED){
									JSBridge.HuaweiPaySuccess(inAppPurchaseData,inAppSignature);
								}
							} catch (JSONException err) {
							}
						}
					}
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
			}
		});
	}

    /**
     * Dispatches on request code: the sign-in code, 6666 from the environment check, 7777 from the
     * pay screen and 8888 from the request-failure resolution.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data){
    	if(SIGN_IN_INTENT == requestCode){
    		handleSignInResult(data);
    	}else if(requestCode == 6666) {
			// The parsed codes are discarded, so nothing continues after this screen.
			if (data != null) {
				IapClientHelper.parseRespCodeFromIntent(data);
				IapClientHelper.parseCarrierIdFromIntent(data);
			}
		} else if (requestCode == 7777) {
			PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(MainActivity.getInstance()).parsePurchaseResultInfoFromIntent(data);
			// The callback is taken and cleared before the switch, so each purchase result reaches
			// it at most once; with none pending the result is dropped.
			final Listener cb = payCallBack;
			payCallBack = null;
			if (cb == null){return;}
			switch (purchaseResultInfo.getReturnCode()) {
				case 0:
					String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
					String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
					if (CipherUtil.Check(inAppPurchaseData, inAppPurchaseDataSignature)) {
						cb.onResponse(0,inAppPurchaseData,inAppPurchaseDataSignature);
					} else {
						cb.onResponse(3,inAppPurchaseData,inAppPurchaseDataSignature);
					}
					break;
				// Return codes 1, -1 and 60051 do not call the callback; tryToRepiarOrder reports
				// any owned purchase through JSBridge instead.
				case 1:
					tryToRepiarOrder();
					break;
				case -1:
					tryToRepiarOrder();
					break;
				case 60000:
					cb.onResponse(1," "," ");
					break;
				case 60051:
					tryToRepiarOrder();
					break;
				// Any other code reports nothing, and the callback has already been cleared.
				default:
					break;
			}
		} else if (requestCode == 8888) {
			// Replays only when the code is 0 and the last request is still stored, meaning it
			// failed and was not followed by a success.
			int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
			if(returnCode == 0) {
				if (payLastProductId != null){
					payHuaWeiRequest(payLastName,payLastPrice,payLastProductId);
				}
			}
		}
	}
}
