/*
 * Runs a card payment through the Yeepay SDK and reports the outcome to one registered listener.
 * init stores the activity and uid and registers the SDK result listener; for a non-empty uid it
 * also starts SDK init, whose success caches the bound card. doPay shows the bound-card dialog
 * when a card is cached for the same uid, and otherwise the card-entry dialog. A confirm sends a
 * request, and a successful request starts delayed transaction checks. Results end in
 * completePayment, which dismisses the shown dialog and calls the listener. All state is static
 * and shared, and init must run before doPay because the check timer is created there.
 */
package com.peltevan.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import cn.billingsdk.yeepay.Yeepay;
import cn.billingsdk.yeepay.YeepayResultListener;

import com.peltevan.inapp.dialog.YeepayBoundCardPayDialog;
import com.peltevan.inapp.dialog.YeepayCreditCardPayDialog;
import com.peltevan.inapp.utils.YeepayUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MS2YeepayManager
{
    // yeepay callback status
    private static final int SUCCESS = 0;

    /**
     * Status passed to the listener for every failed outcome. SDK results are compared against
     * SUCCESS and the literal 1, never against this value.
     */
    private static final int FAIL = 701;

    /**
     * Replaced on every init and doPay call; showing and dismissing dialogs and sending check
     * requests use the latest activity.
     */
    private static Activity         _activity= null;
    private static String           _ms2_uid = null;
    private static YeepayBoundCardInfo    _savedBoundCardInfo = null;
    /**
     * Counts the transaction checks scheduled for the current payment; doPay resets it and
     * checkTransaction caps it at three.
     */
    private static int _checkTransactionCounter = 0;
    private static Timer _checkTransactionTimer = null;

    /**
     * Set by YeepayDialogBase.show to the dialog now on screen; completePayment dismisses it.
     */
    private static Dialog _dialogShower = null;

    public static interface MS2YeepayPaymentListener
    {
        /**
         * 针对支付完毕后的结果的回调
         * 无论成功或失败，都会返回一个状态值。如果status为SUCCESS，则表示支付操作成功完成；如果status为FAIL，则表示支付操作以失败告终
         * @param status 支付操作结果（SUCCESS/FAIL）
         * @param yeepayJSONObject 易宝的返回数据集，不作任何处理，原先返回的什么，这里就是什么
         */
        public void onCompletePayment(int status, JSONObject yeepayJSONObject);
    }

    /**
     * Holds a single listener, which setPaymentLitener replaces; with none set, an outcome only
     * dismisses the dialog.
     */
    private static MS2YeepayPaymentListener _paymentListener = null;

    private static YeepayBoundCardPayDialog _boundCardPayDialog = null;
    private static YeepayCreditCardPayDialog _creditCardPayDialog = null;

    /**
     * Morningstar2的易宝支付管理器初始化函数
     * @param activity 当前活动的Activity
     * @param ms2UerId MS2的uid
     */
    public static void init(Activity activity, String ms2UerId)
    {
        _activity = activity;
        _ms2_uid = ms2UerId;

        if(_checkTransactionTimer == null)
        {
            // A daemon timer made once and kept across init calls, so calling init again starts no
            // extra timer thread.
            _checkTransactionTimer = new Timer(true);
        }

        // One SDK listener handles all three result kinds. It is registered even for an empty uid,
        // because requests still report back through it.
        Yeepay.setResultListener( new YeepayResultListener()
        {
            @Override
            public void onCheckTransactionResult(JSONObject result)
            {
                try
                {
                    int status = result.getInt("status");
                    if(status == SUCCESS)       // 查账成功，保存卡信息并直接返回成功
                    {
                        String cardno_last4 = result.getString("cardno_last4");
                        String bank_name = result.getString("bank_name");

                        // The card is cached so that the next doPay for this uid offers the
                        // bound-card dialog.
                        saveBoundCardInfo(cardno_last4, bank_name);
                        completePayment(SUCCESS, null);
                    }
                    else if(status == 1)    // 状态为1时再次查账
                    {
                        // The next check uses the id from this result, and it still counts against
                        // the three-check limit.
                        String transaction_id = result.getString("transaction_id");

                        checkTransaction(transaction_id);
                    }
                    else
                    {
                        completePayment(FAIL, result);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A result without the expected keys ends the payment as a failure and passes
                    // on the raw data.
                    completePayment(FAIL, result);
                }
            }

            @Override
            public void onInitResult(JSONObject result)
            {
                try
                {
                    int status = result.getInt("status");
                    // Only success changes state. A failed or malformed init result leaves any
                    // earlier cached card in place.
                    if(status == SUCCESS)
                    {
                        String cardno_last4 = result.getString("cardno_last4");
                        String bank_name = result.getString("bank_name");

                        // 视为已绑定，保存卡信息以供今后使用
                        saveBoundCardInfo(cardno_last4, bank_name);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestResult(JSONObject result)
            {
                try
                {
                	int status = result.getInt("status");
                    if(status == SUCCESS)
                    {
                        String transaction_id = result.getString("transaction_id");
                        // A placed request is not final; its outcome is learned by polling through
                        // checkTransaction.
                        checkTransaction(transaction_id);
                    }
                    else
                    {
                        completePayment(FAIL, result);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    completePayment(FAIL, result);
                }
            }
        });

        // SDK init, and with it the cached card, happens only for a non-empty uid.
        if(!TextUtils.isEmpty(ms2UerId))
        {

            JSONObject init = YeepayUtils.getInitData(_ms2_uid);
            Yeepay.init(activity, init);
        }
    }

    /**
     * 支付操作的公开接口
     * @param activity 当前活动的Activity
     * @param ms2UerId MS2的uid
     * @param productIndex 易宝那里的产品代码
     */
    public static void doPay(final Activity activity, final String ms2UerId, final String productIndex,
    		final String productName, final String productPrice)
    {
        /* 如果未能取得uid，则直接进入信息输入页 */
        _activity = activity;

        // Reset for each payment, so every doPay gets its own three checks.
        _checkTransactionCounter = 0;

        // The entry dialog is always built. It is either shown directly or reached from the
        // bound-card dialog's another-pay button.
        _creditCardPayDialog = new YeepayCreditCardPayDialog(activity);
        _creditCardPayDialog.setProductName(productName);
        _creditCardPayDialog.setProductPrice(productPrice);
        _creditCardPayDialog.setCreditCardPaymentListener( new YeepayCreditCardPayDialog.CreditCardPaymentListener()
        {
            @Override
            public void onCreditCardPaymentProgress(String cardno, String phone_num, String expiry, String cvv2, String coupon_code)
            {
                JSONObject request_credicard = YeepayUtils.getRequestCreditCardData(ms2UerId, cardno, expiry, cvv2, phone_num, productIndex, coupon_code);
                // The answer to this request arrives in onRequestResult.
                Yeepay.request(_activity, request_credicard);
            }

            @Override
            public void onCloseButtonClicked()
            {
                completePayment(FAIL, null);
            }
        });

        if(TextUtils.isEmpty(ms2UerId))
        {
            showDialog(_creditCardPayDialog);
        }
        else
        {
            // The cached card is used only when the paying uid matches the uid given to init.
            if(_savedBoundCardInfo == null || !_ms2_uid.equals(ms2UerId)) // 如果无法获取卡的状态信息，或者乃是不同的用户
            {
                showDialog(_creditCardPayDialog);
            }
            else // 如果曾经绑定过
            {
                final String cardno_last4 = _savedBoundCardInfo.cardno_last4;

                _boundCardPayDialog = new YeepayBoundCardPayDialog(activity);
                _boundCardPayDialog.setProductName(productName);
                _boundCardPayDialog.setProductPrice(productPrice);
                _boundCardPayDialog.setCreditCardLastFourDigits(cardno_last4);
                _boundCardPayDialog.setAnotherPayDialog(_creditCardPayDialog);
                _boundCardPayDialog.setBoundCardPaymentListener(new YeepayBoundCardPayDialog.BoundCardPaymentListener()
                {
                    @Override
                    public void onBoundCardPaymentProgress(String coupon_code)
                    {
                        // The bound-card request names the card only by its last four digits.
                        JSONObject request_bindcard = YeepayUtils.getRequestBoundCardData(ms2UerId, cardno_last4, productIndex, coupon_code);
                        Yeepay.request(_activity, request_bindcard);
                    }

                    @Override
                    public void onCloseButtonClicked()
                    {
                        completePayment(FAIL, null);
                    }
                });

                showDialog(_boundCardPayDialog);
            }
        }
    }

    private static void saveBoundCardInfo (String cardno_last4, String bank_name)
    {
        YeepayBoundCardInfo boundCardInfo = new YeepayBoundCardInfo();
        boundCardInfo.cardno_last4 = cardno_last4;
        boundCardInfo.bank_name = bank_name;

        _savedBoundCardInfo = boundCardInfo;
    }

    private static void checkTransaction(final String transaction_id)
    {
        // Example: a successful request calls this with the count at 0 and schedules check 1. Two
        // status-1 results schedule checks 2 and 3. A third status-1 result finds the count at 3
        // and fails, about nine seconds after the request.
        if(_checkTransactionCounter == 3) // 如果累计次数已经达到三次
        {
            completePayment(FAIL, null);
        }
        else
        {
            _checkTransactionCounter++;

            long millisToCheck = 3 * 1000;
            // The check runs on the timer's thread after a three-second delay, not on the UI
            // thread.
            _checkTransactionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    JSONObject check_transaction = YeepayUtils.getCheckTransactionData(transaction_id, null);
                    Yeepay.checkTransaction(_activity, check_transaction);
                }
            }, millisToCheck);
        }
    }

    private static void completePayment(int status, JSONObject yeepayJSONObject)
    {
        // Dismissal is posted to the UI thread, so this method can be called from SDK or timer
        // callbacks.
        dismissDialog(_dialogShower);

        if(_paymentListener != null)
        {
            _paymentListener.onCompletePayment(status, yeepayJSONObject);
        }
    }

    /**
     * 设置支付完成后的回调监听器
     * @param listener 支付完成后进行的回调函数的类实例
     */
    public static void setPaymentLitener(MS2YeepayPaymentListener listener)
    {
        _paymentListener = listener;
    }

    public static void setDialogShower(Dialog dialog)
    {
        _dialogShower = dialog;
    }

    private static void showDialog(final Dialog dialog)
    {
        // Posting to the UI thread lets doPay be called from a non-UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private static void dismissDialog(final Dialog dialog)
    {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }
}
