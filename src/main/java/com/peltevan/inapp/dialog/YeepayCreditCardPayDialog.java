/*
 * Card-entry dialog that collects the card number, phone number, expiry and CVV2 for a new card
 * payment. After the base layout is bound, confirm locks the inputs and starts the spinner. It
 * then passes the four values to the listener with a null coupon, or ends as a close if any field
 * is empty. dismiss posts _resetUI, which clears and re-enables every field, so the same instance
 * can be shown again, as happens from the bound-card dialog's another-pay button.
 */
package com.peltevan.inapp.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.peltevan.game.ms2.R;

public class YeepayCreditCardPayDialog extends YeepayDialogBase
{
    private EditText _etCreditCardNo;
    private EditText _etPhoneNum;
    private EditText _etExpiry;
    private EditText _etCVV2;

    private Button _buttonConfirm;

    private CreditCardPaymentListener _creditCardPaymentListener = null;

    public YeepayCreditCardPayDialog(Activity activity)
    {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creditcard_pay_dialog);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Runs first so that the base class has inflated the layout and bound the shared views
        // before the inputs are looked up.
        super.setContentView(layoutResID);

        _etCreditCardNo = (EditText)findViewById(R.id.inputfield_creditcard_no);
        _etPhoneNum = (EditText)findViewById(R.id.inputfield_phone_num);
        _etExpiry = (EditText)findViewById(R.id.inputfield_credicard_expiry);
        _etCVV2 = (EditText)findViewById(R.id.inputfield_credicard_cvv2);

        _buttonConfirm = (Button)findViewById(R.id.button_confirm);
        _buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Without a listener, confirm acts as close; the close hook then does nothing and
                // the dialog only dismisses.
                if(_creditCardPaymentListener != null)
                {
                    handleButtonConfirmClicked();
                }
                else
                {
                    onCloseButtonClicked();
                    dismiss();
                }
            }
        });
    }

    private void handleButtonConfirmClicked()
    {
        // Inputs are locked before they are read, so nothing changes during the request and a
        // second tap sends no second request.
        _buttonClose.setClickable(false);
        _buttonConfirm.setClickable(false);
        _etCreditCardNo.setEnabled(false);
        _etPhoneNum.setEnabled(false);
        _etExpiry.setEnabled(false);
        _etCVV2.setEnabled(false);

        makeProgressButton();

        String cardno = _etCreditCardNo.getText().toString();
        String phone_num = _etPhoneNum.getText().toString();
        String expiry = _etExpiry.getText().toString();
        String cvv2 = _etCVV2.getText().toString();
        // Any empty field is handled as a close: MS2YeepayManager reports FAIL and dismiss resets
        // the form. For example, a blank CVV2 never reaches the SDK.
        if(TextUtils.isEmpty(cardno) || TextUtils.isEmpty(phone_num) || TextUtils.isEmpty(expiry) || TextUtils.isEmpty(cvv2))
        {
            onCloseButtonClicked();
            dismiss();
        }
        else
        {
            // The coupon is always null from this dialog, since it has no coupon field.
            _creditCardPaymentListener.onCreditCardPaymentProgress(cardno, phone_num, expiry, cvv2, null);
        }
    }

    private void _resetUI()
    {
        _buttonClose.setClickable(true);
        _buttonConfirm.setClickable(true);
        _etCreditCardNo.setEnabled(true);
        // Clearing the text also removes the entered card data from the form once the dialog is
        // gone.
        _etCreditCardNo.setText("");
        _etPhoneNum.setEnabled(true);
        _etPhoneNum.setText("");
        _etExpiry.setEnabled(true);
        _etExpiry.setText("");
        _etCVV2.setEnabled(true);
        _etCVV2.setText("");

        _imageIndicator.clearAnimation();
        _imageIndicator.setBackgroundDrawable(_imageIndicatorDrawable);
        _imageConfirmLabel.setBackgroundDrawable(_imageConfirmLabelDrawable);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();

        // The reset is posted so the view changes run on the UI thread, whichever thread calls
        // dismiss.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _resetUI();
            }
        });
    }

    @Override
    protected void onCloseButtonClicked()
    {
        if(_creditCardPaymentListener != null)
        {
            _creditCardPaymentListener.onCloseButtonClicked();
        }
    }

    public static interface CreditCardPaymentListener
    {
        /**
         * 检测到用户界面操作“点击关闭”后发生的回调函数
         */
        public void onCloseButtonClicked();

        /**
         * 检测到用户界面操作“点击确定”后发生的回调函数
         * @param cardno 信用卡号
         * @param phoneNum 这张信用卡所绑定的手机号
         * @param expiry 信用卡的有效期
         * @param cvv2 信用卡CVV2安全代码
         * @param couponCode 优惠码
         */
        public void onCreditCardPaymentProgress(String cardno, String phoneNum, String expiry, String cvv2, String couponCode);
    }

    public void setCreditCardPaymentListener(CreditCardPaymentListener listener)
    {
        _creditCardPaymentListener = listener;
    }

    public CreditCardPaymentListener getPaymentListener()
    {
        return _creditCardPaymentListener;
    }
}
