/*
 * Connects a native game to several Android payment routes and reports each purchase result back
 * to native code. getInstance creates one shared InAppStore, fills its product table and registers
 * it as an activity listener. initBilling starts BillingManager, which records a billing solution
 * number and, for value 32, also starts the MM SMS SDK. PurchaseProduct stores the product id and
 * user id in shared fields, then chooses alipay, an MM SMS order, a confirmation dialog or direct
 * billing. Callbacks read the shared mProduct field when they fire, so a second purchase started
 * before the first finishes changes which id they report. initBilling must finish before
 * purchases, because solution 0 makes every SMS-route purchase fail at once.
 */
package com.peltevan.inapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.billingsdk.BillingCallback;
import cn.billingsdk.BillingErrors;
import cn.billingsdk.BillingManager;
import cn.peltevan.game.ms2.R;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;
import com.peltevan.checkupdate.MTCheckUpdate;
import com.peltevan.localpush.MTLocalPush;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;

/**
 * Used as a singleton: getInstance creates the only instance, and callbacks reach it through
 * s_instance. Purchase state lives in instance fields that the UI thread, the SDK callbacks and
 * the queued native runnables all share.
 */
public class InAppStore implements ClawActivityListener {
	private static final String TAG = "InAppStore";
	private boolean mBilingSupport = false;
	private boolean mInitInProgress = false;
	private boolean mBilingSupportDelayed = false;
	/**
	 * Null until the first getInstance call; the static purchase helpers all go through it.
	 */
	public static InAppStore s_instance;
	private boolean isUseUmeng = true;

	private HashMap<String, String> mPendingSkuMap = new HashMap<String, String>();
	private final String RESTART_PURCHASE_TAG = "WaitingForSdkAvailabity";

	/**
	 * Set by PurchaseProduct and passed to MS2YeepayManager.init and doPay as the user identifier.
	 */
	private String ms2_uid = "";
	// ms2_uid，购买时传入，起标识作用
	private String mProduct;
	// 保存正在购买的商品名称
	private Dialog boardDialog;

	private ProgressDialog _progressDialog = null;
	private final String httpUrl = "http://m.gamestudio.example/ms2server/game_board.php";
	private ProgressDialog mProgressDialog;

	/**
	 * Stays 0 until BillingManager.init reports success; purchaseBySMS branches on this value, and
	 * 0 makes it report failure straight away.
	 */
	private static int _billingSolution = 0; // current users' billing solution

	/**
	 * Set by initMMBilling and used by purchaseByMMBilling to place orders; it is static, so all
	 * instances share it.
	 */
	private static SMSPurchase purchase; // MM billing sdk purchase

	/**
	 * Cleared when the MM SDK init starts and set by mmListener.onInitFinish; purchaseByMMBilling
	 * shows a wait toast instead of ordering while it is false.
	 */
	private boolean isFinishInit = false; // MM billing sdk init result
	/**
	 * Holds whichever of the three operator-specific confirmation dialogs showDialogMT built last;
	 * the button handlers and the success callback dismiss it through this field.
	 */
	private Dialog billingDialog;
	/**
	 * Last SIM operator code read by showDialogMT, which uses it to choose the dialog layout.
	 */
	private String operator;

	// Hashmap Key is the mProduct ID
	private final Map<String, SKU> skuMap;

	/**
	 * Set by showDialogMT and cleared when its dialog is dismissed; biilingSDKPayCallback checks
	 * it on success to know whether billingDialog must also be closed.
	 */
	private boolean isMTDialogShown = false;
	
	/**
	 * Lazily creates the instance; only that first call registers it with ClawActivityCommon, so
	 * the listener is added once however many times this is called.
	 */
	public static InAppStore getInstance() {
		if (s_instance == null) {
			Log.i(TAG, "Peltevan InAppStore create instance");
			s_instance = new InAppStore();
			// current class as Listener
			ClawActivityCommon.AddListener(s_instance);
		}
		return s_instance;
	}

	/**
	 * Order matters: getInstance comes first so the instance and its listener registration exist
	 * before the SDK callbacks need s_instance. Then BillingManager is started, the Yeepay result
	 * listener is installed and the analytics, update check and local push tasks are posted.
	 */
	public static void initBilling() {
		Log.i(TAG, "initBilling()");
		// init billing sdk
		getInstance();
		initBILLING();
		getInstance().initYeePay();
		getInstance().operations();
	}

	/**
	 * Posts the Umeng session start, the update check and the local push setup to the UI thread as
	 * one runnable, so all three run there in that order.
	 */
	public void operations() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// umeng statistics
				MobclickAgent.onResume(ClawActivityCommon.mActivity);
				// checkupdate
				MTCheckUpdate.checkUpdate(ClawActivityCommon.mActivity,
						R.drawable.icon_android);
				// localpush
				MTLocalPush.startLocalPush(ClawActivityCommon.mActivity,
						"com.Nornetia.Android.ClawActivity", "怪物神枪手",
						R.drawable.icon_android);
			}
		};
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Only logs the request and result codes; no purchase path here depends on activity results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("InAppStoreActivity", "requestCode: " + requestCode
				+ " resultCode: " + resultCode);
	}

	/**
	 * Runs BillingManager.init on the UI thread. Its success callback stores the billing solution
	 * number that purchaseBySMS later switches on; failure and cancel only log, which leaves
	 * _billingSolution at 0.
	 */
	private static void initBILLING() {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				BillingManager.init(ClawActivityCommon.mActivity,
						new BillingCallback() {
							@Override
							public void onBillingSuccess(
									String paramString, int billingSolution) {
								// Recorded before the check below, so purchaseBySMS sees the new
								// solution even when the MM init that follows throws.
								_billingSolution = billingSolution;
								// only the MM sms sdk needs an extra init
								if (_billingSolution == 32) {
									initCMMMBilling();
									Log.e("initCMMMBilling", "initCMMMBilling");
								}
							}

							@Override
							public void onBillingFail(String paramString,
									int errorCode) {
								// No state changes here; later purchases on the SMS route will
								// report failure because _billingSolution is still 0.
								Log.e("onBillingFail",
										"errorCode"
												+ BillingErrors
														.getMessage(errorCode));
							}

							@Override
							public void onBillingCancel() {

								Log.e("onBillingFail", "onBillingCancel");
							}
						});
			}
		};
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Returns false when no network is active, because getActiveNetworkInfo returns null in that
	 * case.
	 */
	public static boolean isNetworkConnected() { // 检查网络
		ConnectivityManager mConnectivityManager = (ConnectivityManager) ClawActivityCommon.mActivity
				.getSystemService(ClawActivityCommon.mActivity.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		return (mNetworkInfo != null) ? mNetworkInfo.isAvailable() : false;
	}

	/**
	 * Static bridge so the static BillingManager callback can reach the instance method through
	 * getInstance.
	 */
	private static void initCMMMBilling() {
		getInstance().initMMBilling();
	}

	// init the MM billing sdk
	private void initMMBilling() {
		// Clears isFinishInit before smsInit so purchases wait for onInitFinish. Each step sits in
		// its own try, so a failing setAppInfo still lets smsInit run. The progress dialog made
		// here is stored but not shown by any code in this file.
		purchase = SMSPurchase.getInstance();
		isFinishInit = false;
		mProgressDialog = new ProgressDialog(ClawActivityCommon.mActivity);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候...");

		try {
			purchase.setAppInfo("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			purchase.smsInit(ClawActivityCommon.mActivity, mmListener);

			Log.e("initMMBilling", "initMMBillingsmsInit");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// MM billing sdk callback
	OnSMSPurchaseListener mmListener = new OnSMSPurchaseListener() {
		// Fired once the MM SDK finishes init, whatever the status code; from then on
		// purchaseByMMBilling will place orders.
		@Override
		public void onInitFinish(int code) {
			Log.d("BillingSDKSample", "Init finish, status code = " + code);
			isFinishInit = true;
		}

		// Codes 1001 and 1214 count as success, and any other code counts as failure. On success,
		// native code is told only when the result map is non-null; that branch also reports the
		// SKU pay code to BillingManager and appends Paycode and TradeID to the result text.
		// Unlike purcahseCallbackToNative, this path sends no Umeng event.
		@Override
		public void onBillingFinish(int code, HashMap arg1) {
			Log.d("BillingSDKSample", "billing finish, status code = " + code);

			String result = "订购结果：订购成功";

			if (code == 1001 || code == 1214) { // 购买成功应用处理程序

				// arg1 不为null
				if (arg1 != null) {

					String paycode = (String) arg1.get("Paycode");
					// The runnable reads mProduct when it runs, not when it is queued, so it
					// reports whatever product is current at that time.
					ClawActivityCommon.mActivity.queueEventToGLView(new Runnable() {
						@Override
						public void run() {
							nativeOnPurchaseComplete(mProduct, 1);
						}
					});

					// Looks up the ordinary pay code rather than the official code that was used
					// for the SMS order; BillingManager receives this index.
					String billingIndex = skuMap.get(mProduct).getPayCode();
					if (billingIndex != null) {
						BillingManager.officialBillingCompleted(
								ClawActivityCommon.mActivity, billingIndex);
					}
					if (paycode != null && paycode.trim().length() != 0) {
						result = result + ",Paycode:" + paycode;
					}
					String tradeID = (String) arg1.get("TradeID");
					if (tradeID != null && tradeID.trim().length() != 0) {
						result = result + ",tradeid:" + tradeID;
					}
				}
			} else {
				// The failure text is built from the SDK reason for the code; native is then told
				// the purchase failed, with quantity 1.
				result = "订购结果：" + SMSPurchase.getReason(code);

				// 购买失败应用处理程序
				ClawActivityCommon.mActivity.queueEventToGLView(new Runnable() {
					@Override
					public void run() {
						nativeOnPurchaseFail(mProduct, 1);
					}
				});
			}
		}
	};

	/**
	 * Filled by getIMSI: the subscriber id goes here, and the device id goes in imeistring as the
	 * fallback.
	 */
	private String imsistring = null;

	private String imeistring=null;

	// show the broadcast board
	public void showDialogBoard(final String content, final String title,
			String enable) {
		// The board appears only when a network is active and enable is not exactly "false"; the
		// match is case-sensitive, so "False" still shows it.
		if (isNetworkConnected() && !enable.equals("false")) { // 有网络并且已启用，才会显示公告
			Runnable runnable = new Runnable() {
				@Override
				public void run() {

					LayoutInflater inflater = ClawActivityCommon.mActivity.getLayoutInflater();
					View layout = inflater.inflate(R.layout.broadcast_board,
							null);

					// Not cancelable, so the only way to close the board is its OK image, whose
					// listener dismisses the dialog.
					boardDialog = new Dialog(ClawActivityCommon.mActivity, R.style.board);

					boardDialog.setContentView(layout);
					boardDialog.setCancelable(false);
					boardDialog.show();

					TextView board_dialog_title = (TextView) boardDialog
							.findViewById(R.id.dialog_title);
					board_dialog_title.setText(title);
					TextView board_dialog_content = (TextView) boardDialog
							.findViewById(R.id.dialog_message);
					board_dialog_content.setText(content);

					ImageView btn_ok = (ImageView) boardDialog
							.findViewById(R.id.ok_button);
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boardDialog.dismiss();
						}
					});
				}
			};
			ClawActivityCommon.mActivity.runOnUiThread(runnable);
		}
	}

	/**
	 * Runs on the UI thread, posted by purchaseBySMS. It builds one of three confirmation layouts,
	 * picked by SIM operator code, and each confirm button starts BillingManager.doBilling with
	 * biilingSDKPayCallback. Each exit button reports status 1 and closes the dialog. Operator
	 * codes outside the three groups show no dialog.
	 */
	private void showDialogMT(String productId) {
		// mark that the billing dialog is shown
		isMTDialogShown = true;
		// payCode and billingIndex both come from getPayCode; billingIndex is used only to ask
		// BillingManager for the price.
		final String payCode = getInstance().skuMap.get(productId).getPayCode();
		final String billingIndex = getInstance().skuMap.get(productId)
				.getPayCode();
		final int billingPrice = BillingManager.billingCodePrice(
				ClawActivityCommon.mActivity, billingIndex);
		// Integer division turns the billing price into the displayed yuan figure. For example,
		// 600 gives "6", and below that line num becomes 6 × 100 = 600 points.
		String price = String.valueOf(billingPrice / 100);
		final String productName = getInstance().skuMap.get(productId)
				.getProductName();
		TelephonyManager telManager = (TelephonyManager) ClawActivityCommon.mActivity
				.getSystemService(ClawActivityCommon.mActivity.TELEPHONY_SERVICE);
		// getSimOperator returns the operator code string; a null result skips every dialog.
		operator = telManager.getSimOperator();
		if (operator != null) {
			// 判断移动用户
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {

				LayoutInflater inflater = ClawActivityCommon.mActivity
						.getLayoutInflater();
				View BillingView = inflater.inflate(R.layout.activity_billingsdk,
						null);

				// The following code is about:
				// "upomp_bypay_MyDialog" in style
				billingDialog = new Dialog(ClawActivityCommon.mActivity,
						R.style.upomp_bypay_MyDialog);

				// Cancelable, so Back can also close this dialog; that path sends no native
				// callback and leaves isMTDialogShown set.
				billingDialog.setContentView(BillingView);
				billingDialog.setCancelable(true);
				billingDialog.show();

				// Stretches the dialog window to the full display width and height reported by the
				// default display.
				billingDialog.getWindow().setLayout(
						ClawActivityCommon.mActivity.getWindowManager().getDefaultDisplay()
								.getWidth(),
						ClawActivityCommon.mActivity.getWindowManager().getDefaultDisplay()
								.getHeight());

				TextView propName = (TextView) billingDialog
						.findViewById(R.id.propIntro);
				TextView propPrice = (TextView) billingDialog
						.findViewById(R.id.propPrice);

				// 1 yuan = 100 points
				int num = (int) Float.parseFloat(price) * 100;
				propName.setText(productName);
				propPrice.setText("需支付" + price + "元" + "(" + "折合"
						+ String.valueOf(num) + "点" + ")");

				TextView camName = (TextView) billingDialog
						.findViewById(R.id.camName);
				String cam = "提供商:示例软件\n有限公司";
				camName.setText(cam);

				Button button_Exit = (Button) billingDialog
						.findViewById(R.id.exit);
				Button button_Sure = (Button) billingDialog
						.findViewById(R.id.confirm);
				// Exit reports failure (status 1) for the current product, closes the dialog and
				// clears the shown flag so a later success does not dismiss it again.
				button_Exit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						s_instance.purcahseCallbackToNative(mProduct, 1, 1);
						billingDialog.dismiss();
						isMTDialogShown = false;
					}
				});

				// 触发提交按钮后再进行购买请求
				button_Sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The progress dialog goes into _progressDialog before doBilling so that
						// closeDialog, called from every biilingSDKPayCallback outcome, has it to
						// dismiss.
						_progressDialog = ProgressDialog.show(
								ClawActivityCommon.mActivity, "购买道具", "正在购买道具");
						BillingManager.doBilling(ClawActivityCommon.mActivity,
								payCode, productName, biilingSDKPayCallback);

					}

				});

			} else if (operator.equals("46001")) {
				// 判断联通卡
				LayoutInflater inflater = ClawActivityCommon.mActivity
						.getLayoutInflater();
				// This layout shows the product name and yuan price in one sentence, plus a fixed
				// service phone number.
				View BillingView = inflater.inflate(R.layout.unicomlayout, null);
				// The following code is about:
				// "upomp_bypay_MyDialog" in style
				billingDialog = new Dialog(ClawActivityCommon.mActivity,
						R.style.upomp_bypay_MyDialog);

				billingDialog.setContentView(BillingView);
				billingDialog.setCancelable(true);
				billingDialog.show();
				billingDialog.getWindow().setLayout(
						ClawActivityCommon.mActivity.getWindowManager().getDefaultDisplay()
								.getWidth(),
						ClawActivityCommon.mActivity.getWindowManager().getDefaultDisplay()
								.getHeight());

				TextView purchase_tel_textview = (TextView) billingDialog
						.findViewById(R.id.customTel);
				String purchase_tel = "400-000-0000";
				purchase_tel_textview.setText(purchase_tel);

				TextView purchase_cash_textview = (TextView) billingDialog
						.findViewById(R.id.textinfo);
				String purchase_cash = "您将选择 [ " + productName + " ] 业务   共花费人民币 [ "
						+ price + " ] 元";
				purchase_cash_textview.setText(purchase_cash);

				ImageView view = (ImageView) billingDialog
						.findViewById(R.id.imageView1);

				Button button_Exit = (Button) billingDialog
						.findViewById(R.id.unicomclose);
				Button button_Sure = (Button) billingDialog
						.findViewById(R.id.uniconfirm);
				// Same exit handling as the first layout: it reports status 1, dismisses the
				// dialog and clears isMTDialogShown.
				button_Exit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						s_instance.purcahseCallbackToNative(mProduct, 1, 1);
						billingDialog.dismiss();
						isMTDialogShown = false;
					}
				});

				// 触发提交按钮后再进行购买请求
				button_Sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same confirm handling as the first layout: it shows progress and then
						// bills the SKU pay code.
						_progressDialog = ProgressDialog.show(
								ClawActivityCommon.mActivity, "购买道具", "正在购买道具");
						BillingManager.doBilling(ClawActivityCommon.mActivity,
								payCode, productName, biilingSDKPayCallback);
					}
				});

			} else if (operator.equals("46003")) { // 判断电信卡
				// telecom
				LayoutInflater inflater = ClawActivityCommon.mActivity
						.getLayoutInflater();
				View BillingView = inflater.inflate(R.layout.telecomlayout,
						null);

				// The following code is about:
				// "upomp_bypay_MyDialog" in style
				billingDialog = new Dialog(ClawActivityCommon.mActivity,
						R.style.upomp_bypay_MyDialog);

				billingDialog.setContentView(BillingView);
				billingDialog.setCancelable(true);
				billingDialog.show();
				billingDialog.getWindow().setLayout(
						ClawActivityCommon.mActivity.getWindowManager().getDefaultDisplay()
								.getWidth(),
						ClawActivityCommon.mActivity.getWindowManager().getDefaultDisplay()
								.getHeight());

				TextView purchase_item_textview = (TextView) billingDialog
						.findViewById(R.id.itemname);
				String purchase_item = productName;
				purchase_item_textview.setText(purchase_item);

				TextView purchase_tip_textview = (TextView) billingDialog
						.findViewById(R.id.textView4);
				String purchase_tip = "本次购买将花费" + price
						+ "元（不含通信费），通\n过本月话费支付。点击【确认】发送短信确\n认购买。";

				purchase_tip_textview.setText(purchase_tip);

				// In this layout the view with id teleconfirm starts billing and the view with id
				// teleexit reports failure and closes; the local variable names go the other way
				// round.
				Button button_Exit = (Button) billingDialog
						.findViewById(R.id.teleconfirm);
				Button button_Sure = (Button) billingDialog
						.findViewById(R.id.teleexit);
				button_Exit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_progressDialog = ProgressDialog.show(
								ClawActivityCommon.mActivity, "购买道具", "正在购买道具");
						BillingManager.doBilling(ClawActivityCommon.mActivity,
								payCode, productName, biilingSDKPayCallback);
					}

				});
				button_Sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						s_instance.purcahseCallbackToNative(mProduct, 1, 1);
						billingDialog.dismiss();
						isMTDialogShown = false;
					}
				});
			}
		}
	}

	/**
	 * Shared callback for every BillingManager.doBilling call in this file. All three outcomes
	 * close the progress dialog first. Success maps to status 0, and both failure and cancel map
	 * to status 1. Only success dismisses the confirmation dialog, so fail and cancel leave it
	 * open.
	 */
	final BillingCallback biilingSDKPayCallback = new BillingCallback() {
		@Override
		public void onBillingSuccess(String paramString, int billingSolution) {
			closeDialog();
			Log.e(TAG, "BillingSDK purchase successed");
			// The flag check stops a dismiss on billingDialog when billing came from
			// purchaseWithoutDialog, which never set up a dialog.
			if (isMTDialogShown) {
				billingDialog.dismiss();
				isMTDialogShown = false;
			}
			s_instance.purcahseCallbackToNative(mProduct, 1, 0);
		}

		@Override
		public void onBillingFail(String paramString, int errorCode) {
			closeDialog();
			Log.e(TAG,
					"BillingSDK purchase failed"
							+ BillingErrors.getMessage(errorCode));
			s_instance.purcahseCallbackToNative(mProduct, 1, 1);
		}

		@Override
		public void onBillingCancel() {
			closeDialog();
			Log.e(TAG, "BillingSDK purchase cancled");
			s_instance.purcahseCallbackToNative(mProduct, 1, 1);
		}
	};

	/**
	 * Posts the dismiss to the UI thread because the billing callbacks may arrive on another
	 * thread. It expects _progressDialog to have been set by the code that started billing.
	 */
	public void closeDialog() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				_progressDialog.dismiss();
			}
		};
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Installs the single Yeepay result listener once, during initBilling. Status 0 becomes a
	 * native success, and any other status becomes a failure with the result JSON logged (empty
	 * text when it is null).
	 */
	private void initYeePay() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				MS2YeepayManager
						.setPaymentLitener(new MS2YeepayManager.MS2YeepayPaymentListener() {
							@Override
							public void onCompletePayment(int status,
									JSONObject resultData) {
								if (status == 0) {
									Log.e(TAG, "Yeepay Success");
									s_instance.purcahseCallbackToNative(
											mProduct, 1, 0);
								} else {
									String errorResultData = "";
									if (resultData != null)
										errorResultData = resultData.toString();
									Log.e(TAG, "Yeepay Failed!"
											+ " error result: "
											+ errorResultData);
									s_instance.purcahseCallbackToNative(
											mProduct, 1, 1);
								}
							}
						});
			}
		};
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Yeepay credit purchase: on the UI thread it reads the SKU name, price and pay code,
	 * initialises MS2YeepayManager with ms2_uid, then starts payment. The result comes back
	 * through the listener set in initYeePay.
	 */
	private void puchaseWithCreadit(String productId) {
		final String product = productId;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The product id is copied into a final local above because the anonymous Runnable
				// can only capture final locals.
				String productName = skuMap.get(product).getProductName();
				String price = skuMap.get(product).getPrice();
				String payCode = skuMap.get(product).getPayCode();

				MS2YeepayManager.init(ClawActivityCommon.mActivity, ms2_uid);
				MS2YeepayManager.doPay(ClawActivityCommon.mActivity, ms2_uid,
						payCode, productName, price);

			}

		};
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	// mobile purchase
	private void purchaseByMMBilling(String productId) {
		// Records the product before posting so that mmListener, which reads mProduct, reports the
		// right id.
		mProduct = productId;
		Log.d("purchaseByMMBilling", "productId:" + productId);
		// MM orders use the official pay code, for example "30000804166733" for "ammobonus", not
		// the short code such as "001".
		final String paycode = skuMap.get(productId).getPayCodeOfficial();
		Log.d("purchaseByMMBilling", "paycode:" + paycode);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Only a non-null official code leads to an order. An order placed before
				// onInitFinish is refused with a toast, and no native callback is sent in that
				// case.
				if (paycode != null) {
					if (isFinishInit) {
						try {
							purchase.smsOrder(ClawActivityCommon.mActivity,
									paycode, mmListener);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(ClawActivityCommon.mActivity,
								"还未完成初始化，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	// non-dialog purchase
	private void purchaseWithoutDialog(String productId) {
		// Billing without a confirmation dialog: the SKU lookups happen on the caller's thread,
		// then the progress dialog and doBilling run on the UI thread with the shared callback.
		mProduct = productId;
		final String payCode = skuMap.get(productId).getPayCode();
		final String productName = skuMap.get(productId).getProductName();

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				_progressDialog = ProgressDialog.show(
						ClawActivityCommon.mActivity, "购买道具", "正在购买道具");
				BillingManager.doBilling(ClawActivityCommon.mActivity, payCode,
						productName, biilingSDKPayCallback);
			}
		};
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Runs on the caller's thread, not posted to the UI thread. The SKU price string is parsed to
	 * a float, so "12.0" for "magnum" gives 12.0. The product name is passed as both the subject
	 * and the body text.
	 */
	private void puchaseWithAli(String productId) {
		final String productName = skuMap.get(productId).getProductName();
		String price = skuMap.get(productId).getPrice();
		Float pricef = Float.parseFloat(price);

		BillingManager.alipay(ClawActivityCommon.mActivity, productName, productName,
				pricef, new BillingCallback() {
					@Override
					public void onBillingSuccess(String paramString, int paramInt) {
						// alipay is the only route here that reports all three statuses: success
						// 0, failure 1 and cancel 2, each followed by a toast.
						s_instance.purcahseCallbackToNative(mProduct, 1, 0);
						Toast.makeText(ClawActivityCommon.mActivity, "支付宝-成功",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onBillingFail(String paramString, int paramInt) {
						s_instance.purcahseCallbackToNative(mProduct, 1, 1);
						Toast.makeText(ClawActivityCommon.mActivity,
								"支付宝-失败 " + paramInt, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onBillingCancel() {
						s_instance.purcahseCallbackToNative(mProduct, 1, 2);
						Toast.makeText(ClawActivityCommon.mActivity, "支付宝-取消 ",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Dispatches on the billing solution saved by initBILLING. Values 0, 16, 48 and 64 fail at
	 * once, 32 goes to the MM SMS SDK, and any other value except 80 goes to BillingManager. That
	 * route shows the confirmation dialog when the second check is enabled and bills directly when
	 * it is not. The branches use mProduct, which PurchaseProduct set just before, rather than the
	 * productId argument.
	 */
	private void purchaseBySMS(String productId) {
		if (_billingSolution == 0) {
			// Failed for unknown reason, skip purchase.
			s_instance.purcahseCallbackToNative(mProduct, 1, 1);

		} else if (_billingSolution == 16) {
			s_instance.purcahseCallbackToNative(mProduct, 1, 1);

		} else if (_billingSolution == 32) {
			// china mobile MM sms sdk
			purchaseByMMBilling(mProduct);

		} else if (_billingSolution == 48) {
			s_instance.purcahseCallbackToNative(mProduct, 1, 1);

		} else if (_billingSolution == 64) {
			s_instance.purcahseCallbackToNative(mProduct, 1, 1);
		} else if (_billingSolution != 80) {
			// The dialog is posted to the UI thread because showDialogMT builds and shows views.
			if (BillingManager.isSecondCheckEnabled(ClawActivityCommon.mActivity)) {
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						s_instance.showDialogMT(mProduct);

					}

				};
				ClawActivityCommon.mActivity.runOnUiThread(runnable);
			} else {
				Log.e("Purchase", "purchase without Dialog");
				purchaseWithoutDialog(mProduct);
			}
		}
	}

	private void purchaseProductImp(String productId, int quantity) {
	}

	/**
	 * Sends an Umeng event only for a non-null id while isUseUmeng is true; SKUs therefore need
	 * event ids for tracking.
	 */
	private void statistics(String eventid) {
		if (eventid != null && isUseUmeng == true) {
			MobclickAgent.onEvent(ClawActivityCommon.mActivity, eventid);
		}
	}

	/**
	 * Static entry that posts statistics to the UI thread; the id is copied into a final local so
	 * the anonymous Runnable can capture it.
	 */
	public static void sstatistics(String eventid) {
		final String f_eventId = eventid;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				InAppStore.getInstance().statistics(f_eventId);
			}
		};
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	public static void CheckBillingSupport() {
	}

	private void checkBillingSupportImpl() {
	}

	/**
	 * Main purchase entry. It stores productId and ms2_userid on the singleton first, because
	 * every later callback reads those fields. An id missing from skuMap is reported as failure at
	 * once. Otherwise the SKU alipay flag chooses puchaseWithAli over purchaseBySMS. For example,
	 * "magnum" goes to alipay and "ammobonus" to purchaseBySMS. quantity is not used; callbacks
	 * always report 1.
	 */
	public static void PurchaseProduct(String productId, String ms2_userid,
			int quantity) {
		Log.i(TAG, "PurchaseProduct()" + productId + " ms2_uid" + ms2_userid);
		getInstance().mProduct = productId;
		getInstance().ms2_uid = ms2_userid;

		if (getInstance().skuMap.containsKey(productId)) {
			boolean isPayWithAliPay = getInstance().skuMap.get(productId)
					.isPayWithAliPay();
			if (isPayWithAliPay == true) {
				getInstance().puchaseWithAli(productId);
			} else {
				getInstance().purchaseBySMS(productId);
			}
		} else {
			// tell native now.
			s_instance.purcahseCallbackToNative(productId, 1, 1);
		}
	}

	/**
	 * Turns a status into a native call: 0 means success, with its Umeng success event, 1 means
	 * failure, with its failure event, and 2 means cancel, with no event. Other values do nothing.
	 * Native calls are wrapped in runnables for queueEventToGLView rather than made directly.
	 * Status 1 checks the SKU for null, so an unknown product id can still be reported as failed.
	 */
	private void purcahseCallbackToNative(final String code,
			final int quantity, int status) {
		if (status == 0) {
			final String eventId = skuMap.get(code).getEventSuccessId();
			// 加入购买成功后调用umeng event()
			statistics(eventId);
			ClawActivityCommon.mActivity.queueEventToGLView(new Runnable() {
				@Override
				public void run() {

					nativeOnPurchaseComplete(code, quantity);
				}
			});
		} else if (status == 1) {
			// 加入购买失败后调用umeng event()
			SKU sku = skuMap.get(code);
			final String eventId = sku != null ? sku.getEventFailedId() : null;
			statistics(eventId);
			ClawActivityCommon.mActivity.queueEventToGLView(new Runnable() {
				@Override
				public void run() {
					nativeOnPurchaseFail(code, quantity);
				}
			});
		} else if (status == 2) {
			ClawActivityCommon.mActivity.queueEventToGLView(new Runnable() {

				@Override
				public void run() {

					nativeOnPurchaseCancel(code, quantity);
				}
			});
		}
	}

	/**
	 * Native entry points that receive the product id and quantity; in this file they are only
	 * called from runnables queued with queueEventToGLView.
	 */
	private static native void nativeOnPurchaseCancel(String paramString, int i);

	private static native void nativeOnPurchaseComplete(String paramString,
			int i);

	private static native void nativeOnPurchaseFail(String paramString, int i);

	private static native void nativeOnPurchaseRefund(String paramString, int i);

	private static native void nativeOnPurchaseRestore(String paramString,
			int i);

	private static native void nativeOnPurchaseSupport(boolean supported);

	private static void ShowExitDialog() {
	}

	/**
	 * Returns the subscriber id when the TelephonyManager has one, and otherwise the device id,
	 * which may also be null. Both values are cached in fields.
	 */
	private String getIMSI() {
		TelephonyManager telephonyManager = (TelephonyManager) ClawActivityCommon.mActivity
				.getSystemService(ClawActivityCommon.mActivity.TELEPHONY_SERVICE);
		// 获取用户ID
		this.imsistring = telephonyManager.getSubscriberId();
		// 获取IMEI号，区分手机唯一标识
		imeistring = telephonyManager.getDeviceId();
		if (this.imsistring != null) {
			Log.e("IMSI", this.imsistring);

			return this.imsistring;
		} else {
			Log.e("IMSI", "IMSI");
			return imeistring;
		}
	}

	// 获取用户标识
	private static String getIMSI1() {
		// Static wrapper that reaches getIMSI through the singleton.
		return getInstance().getIMSI();
	}

	/**
	 * Opens a fixed web page through an ACTION_VIEW intent, posted to the UI thread because it
	 * starts an activity.
	 */
	private static void ShowMoreGames() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				Uri uri = Uri.parse("http://m.gamestudio.example/hoono/appstore");
				ClawActivityCommon.mActivity.startActivity(
						new Intent("android.intent.action.VIEW", uri));
			}
		};
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Opens the help page the same way as ShowMoreGames: a VIEW intent started from the UI thread.
	 */
	private static void CallHelpWeb() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				Uri uri = Uri
						.parse("http://shenqiangshou.gamestudio.example/welcome/ms2_help");
				ClawActivityCommon.mActivity.startActivity(new Intent(
						"android.intent.action.VIEW", uri));
			}
		};
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static boolean isSoundEnabled() {
		return true;
	}

	/**
	 * Immutable product record; an inner, non-static class, so each instance is tied to the
	 * InAppStore that built it in its constructor. The outer class reads the fields through these
	 * private getters.
	 */
	public class SKU {
		/**
		 * The first argument is the short pay code and the second is the official MM code; the
		 * field assignments below keep that mapping even though they are listed in the other
		 * order.
		 */
		SKU(String paycode, String paycodeoffcial, String price,
				String eventId, String eventSuccessId, String eventFailedId,
				boolean consumable, boolean creditcard, String productname,
				boolean alipay) {
			m_payCodeOfficial = paycodeoffcial;
			m_payCode = paycode;
			m_price = price;
			m_eventId = eventId;
			m_event_successId = eventSuccessId;
			m_event_failedId = eventFailedId;
			m_consumable = consumable;
			m_creditcard = creditcard;
			m_name = productname;
			m_alipay = alipay;
		}

		private String getPayCodeOfficial() {
			return m_payCodeOfficial;
		}

		private String getPayCode() {
			return m_payCode;
		}

		private String getPrice() {
			return m_price;
		}

		private String getEventId() {
			return m_eventId;
		}

		private String getEventSuccessId() {
			return m_event_successId;
		}

		private String getEventFailedId() {
			return m_event_failedId;
		}

		private boolean isConsumable() {
			return m_consumable;
		}

		private boolean isPayWithCreditCard() {
			return m_creditcard;
		}

		private String getProductName() {
			return m_name;
		}

		private boolean isPayWithAliPay() {
			return m_alipay;
		}

		private String m_payCode;

		private String m_payCodeOfficial;

		private String m_price;

		private String m_eventId;
		private String m_event_successId;
		private String m_event_failedId;
		private boolean m_consumable;
		private boolean m_creditcard;
		private String m_name;
		private boolean m_alipay;
	}
	

	/**
	 * Builds the fixed product table keyed by game product id. Every entry with a numbered short
	 * pay code, "001" to "031", has the alipay flag false and takes the SMS or billing route.
	 * Every entry with code "000" has it true and goes to alipay. Prices are decimal yuan strings
	 * that puchaseWithAli parses with Float.parseFloat.
	 */
	public InAppStore() {
		
		// product id -> SKU
		skuMap = new HashMap<String, SKU>();
		// Reading this entry: short code "001", official MM code, price "3.0", Umeng ids for the
		// click, success and failure events, not consumable, no credit card flag, display name,
		// and no alipay.
		skuMap.put("ammobonus", new SKU("001",
				"30000804166733", "3.0", "clickammobonus",
				"buymoreammoSuccess", "buymoreammoFailed", false, false,
				"持久作战", false));
		skuMap.put("reloadbonus", new SKU("002",
				"30000804166702", "6.0", "clickreloadbonus",
				"buyfastreloadSuccess", "buyfastreloadFailed", false, false,
				"快速装填", false));
		skuMap.put("cashbonus", new SKU("003",
				"30000804166734", "6.0", "clickmedkitbonus",
				"buyextracashSuccess", "buyextracashFailed", false, false,
				"赏金猎人", false));
		skuMap.put("airstrike", new SKU("004",
				"30000804166735", "1.0", "clickairstrike",
				"buyairstrikeSuccess", "buyairstrikeFailed", false, false,
				"猎杀飞弹", false));
		skuMap.put("shield", new SKU("005",
				"30000804166736", "1.0", "clickshield", "buyshieldSuccess",
				"buyshieldFailed", false, false, "能量护盾", false));
		skuMap.put("nuke", new SKU("006",
				"30000804166737", "2.0", "clicknuke", "buynukeSuccess",
				"buynukeFailed", false, false, "聚变打击", false));
		skuMap.put("com.norlania.ms2.pennygold", new SKU("007",
				"30000804166738", "3.0", "clickpennygold", "buygold3YSuccess",
				"buygold3YFailed", false, false, "一小盒金砖", false));
		skuMap.put("com.norlania.ms2.pennycash", new SKU("008",
				"30000804166739", "3.0", "clickpennycash",
				"buymonstercash3YSuccess", "buymonstercash3YFailed", true,
				false, "一大袋怪物币", false));
		skuMap.put("hcpoint", new SKU("009",
				"30000804166715", "4.0", "clickammobonus",
				"buymoreammoSuccess", "buymoreammoFailed", false, false,
				"支持正版", false));
		skuMap.put("ingamerevive", new SKU("010",
				"30000804166716", "2.0", "clickammobonus",
				"buymoreammoSuccess", "buymoreammoFailed", false, false,
				"立即复活", false));
		skuMap.put("plasma", new SKU("011",
				"30000804166717", "3.0", "clickammobonus",
				"buymoreammoSuccess", "buymoreammoFailed", false, false,
				"瘟疫制造者", false));
		skuMap.put("nailer", new SKU("012",
				"30000804166718", "3.0", "clickammobonus",
				"buymoreammoSuccess", "buymoreammoFailed", false, false,
				"路面破坏者", false));
		skuMap.put("ripper", new SKU("013",
				"30000804166719", "3.0", "clickammobonus",
				"buymoreammoSuccess", "buymoreammoFailed", false, false,
				"SM收割者", false));
		skuMap.put("spiral", new SKU("014",
				"30000804166720", "6.0", "clickammobonus",
				"buymoreammoSuccess", "buymoreammoFailed", false, false,
				"粒子碎裂炮", false));
		skuMap.put("rl", new SKU("015",
				"30000804166721", "6.0", "clickammobonus",
				"buymoreammoSuccess", "buymoreammoFailed", false, false,
				"反冲火箭筒", false));
		skuMap.put("electricity", new SKU("016",
				"30000804166722", "6.0", "clickammobonus",
				"buymoreammoSuccess", "buymoreammoFailed", false, false,
				"电磁发生器", false));
		skuMap.put("flamer", new SKU("017",
				"30000804166723", "6.0", "clicknuke", "buyroasterSuccess",
				"buyroasterFailed", false, false, "地狱火喷射器", false));
		skuMap.put("try_flamer", new SKU("018",
				"30000804166724", "1.0", "clicknuke", "tryflamerSuccess",
				"tryflamerFailed", false, false, "使用地狱火喷射器", false));
		skuMap.put("try_magnum", new SKU("019",
				"30000804166725", "1.0", "clicknuke", "trymagnumSuccess",
				"trymagnumFailed", false, false, "使用魔幻双影", false));
		skuMap.put("try_linegun", new SKU("020",
				"30000804166726", "1.0", "clicknuke", "trylinegunSuccess",
				"trylinegunFailed", false, false, "使用等离子发生器", false));
		skuMap.put("try_railgun", new SKU("021",
				"30000804166727", "2.0", "clicknuke", "tryrailgunSuccess",
				"tryrailgunFailed", false, false, "使用大脉冲原子炮", false));
		skuMap.put("try_combat", new SKU("022",
				"30000804166728", "2.0", "clicknuke", "trycombatSuccess",
				"trycombatailed", false, false, "使用集束斥力跑", false));
		skuMap.put("try_chaingun", new SKU("023",
				"30000804166729", "2.0", "clicknuke", "trychaingunSuccess",
				"trychaingunFailed", false, false, "使用外星人的梦魇", false));
		skuMap.put("try_vortex", new SKU("024",
				"30000804166730", "3.0", "clicknuke", "tryvortexSuccess",
				"tryvortexFailed", false, false, "使用能量吞噬器", false));
		skuMap.put("try_chainsaw", new SKU("025",
				"30000804166731", "3.0", "clicknuke", "trychainsawSuccess",
				"trychainsawFailed", false, false, "使用好管家牌电锯", false));
		skuMap.put("try_mechflamer", new SKU("026",
				"30000804166732", "6.0", "clicknuke", "trymechflamerSuccess",
				"trymechflamerFailed", false, false, "使用赤焰机甲", false));
		skuMap.put("dis_flamer", new SKU("027",
				"30000804166738", "3.0", "clicknuke", "trymechflamerSuccess",
				"trymechflamerFailed", false, false, "地狱火喷射器限时折扣", false));
		skuMap.put("dis_electricity", new SKU("028",
				"30000804166738", "3.0", "clicknuke", "trymechflamerSuccess",
				"trymechflamerFailed", false, false, "电磁发生器限时折扣", false));
		skuMap.put("dis_rl", new SKU("029",
				"30000804166738", "3.0", "clicknuke", "trymechflamerSuccess",
				"trymechflamerFailed", false, false, "反冲火箭筒限时折扣", false));
		skuMap.put("dis_spiral", new SKU("030",
				"30000804166738", "3.0", "clicknuke", "trymechflamerSuccess",
				"trymechflamerFailed", false, false, "粒子碎裂炮限时折扣", false));
		skuMap.put("dis_reloadbonus", new SKU("031",
				"30000804166738", "3.0", "clicknuke", "trymechflamerSuccess",
				"trymechflamerFailed", false, false, "快速装填限时折扣", false));

		// NOTE: m_creditcard is currently not used when choosing the payment
		skuMap.put("com.norlania.ms2.caseofgold", new SKU("000",
				"cn.peltevan.game.ms2.caseofgold3", "68.0",
				"clickgoodcash", "buycaseofgoldSuccess",
				"buycaseofgoldFailed", false, true, "一大箱金砖", true));
		skuMap.put("com.norlania.ms2.littlegold", new SKU("000",
				"com.norlania.ms2.littlegold3", "15.0", "littlegold",
				"buygold6YSuccess", "buygold6YFailed", true, false, "一大盒金砖", true));
		skuMap.put("com.norlania.ms2.jarofcash", new SKU("000",
				"cn.peltevan.game.ms2.jarofcash3", "48.0", "clickgoodcash",
				"buyjarofcashSuccess", "buyjarofcashFailed", false, true, "一大箱怪物币", true));
		skuMap.put("com.norlania.ms2.littlecash", new SKU("000",
				"com.norlania.ms2.littlecash3", "15.0", "clicklittlecash",
				"buymonstercash6YSuccess", "buymonstercash6YFailed", true, false, "一大袋怪物币", true));
		// From here on, SKUs with code "000" and alipay true use the official field for a
		// package-style product string instead of a numeric MM code.
		skuMap.put("magnum", new SKU("000",
				"cn.peltevan.game.ms2.magnum3", "12.0", "clicknuke",
				"buydualmagnumSuccess", "buydualmagnumFailed", false, false, "魔幻双影", true));
		skuMap.put("linegun", new SKU("000",
				"cn.peltevan.game.ms2.linegun3", "15.0", "clicknuke",
				"buylinegunSuccess", "buylinegunFailed", false, false, "等离子发生器", true));
		skuMap.put("railgun", new SKU("000",
				"cn.peltevan.game.ms2.railgun3", "28.0", "clicknuke",
				"buyrailgunSuccess", "buyrailgunFailed", false, true, "大脉冲原子炮", true));
		skuMap.put("combat", new SKU("000",
				"cn.peltevan.game.ms2.combat3", "48.0", "clicknuke",
				"buyguerillashotgunSuccess", "buyguerillashotgunFailed",
				false, true, "集束斥力跑", true));
		skuMap.put("chaingun", new SKU("000",
				"cn.peltevan.game.ms2.chaingun3", "58.0", "clicknuke",
				"buyminigunSuccess", "buyminigunFailed", false, true, "外星人的梦魇", true));
		skuMap.put("vortex", new SKU("000",
				"cn.peltevan.game.ms2.vortex3", "68.0", "clicknuke",
				"buyvortexSuccess", "buyvortexFailed", false, true, "能量吞噬器", true));
		skuMap.put("chainsaw", new SKU("000",
				"cn.peltevan.game.ms2.chainsaw3", "78.0", "clicknuke",
				"buychainsawSuccess", "buychainsawFailed", false, true, "好管家牌电锯", true));
		skuMap.put("mechflamer", new SKU("000",
				"cn.peltevan.game.ms2.mechflamer3", "88.0", "clicknuke",
				"buymechSuccess", "buymechFailed", false, true, "赤焰机甲", true));
	}

}
