/*
 * Confirmation dialog for paying with the card already bound to the user; it shows the card's last
 * four digits and takes an optional coupon code. setContentView wires the views after the base
 * class has inflated the layout. Confirm locks the UI, starts the spinner and passes the coupon to
 * the listener. The another-pay button swaps to the full card-entry dialog. dismiss posts
 * _resetUI, so the controls come back enabled and empty.
 */
package com.peltevan.inapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.peltevan.game.ms2.R;

import java.text.MessageFormat;

public class YeepayBoundCardPayDialog extends YeepayDialogBase
{
    private String _boundCardPromptFormat = "";
    private String _boundCardPromptLabelText = "";

    private EditText _etCouponCode;
    private Button _buttonConfirm;
    private Button _buttonAnotherPay;

    private BoundCardPaymentListener _boundCardPaymentListener = null;

    private Dialog _anotherpayDialog;

    public YeepayBoundCardPayDialog(Activity activity)
    {
        super(activity);
        _boundCardPromptFormat = activity.getString(R.string.boundcard_prompt_format);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boundcard_pay_dialog);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Must run first: it inflates the layout and binds the close button and the indicator and
        // label images that handleButtonConfirmClicked and _resetUI use.
        super.setContentView(layoutResID);

        TextView tvBoundCardPrompt = (TextView)findViewById(R.id.text_boundcard_prompt);
        // The prompt is read only here, so setCreditCardLastFourDigits must be called before the
        // dialog is first shown, as doPay does.
        tvBoundCardPrompt.setText(_boundCardPromptLabelText);

        _etCouponCode = (EditText)findViewById(R.id.inputfield_couponcode);

        _buttonConfirm = (Button)findViewById(R.id.button_confirm);
        _buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Without a listener, confirm acts like close: the close hook does nothing and the
                // dialog just dismisses.
                if(_boundCardPaymentListener != null)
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

        _buttonAnotherPay = (Button)findViewById(R.id.button_anotherpay);
        _buttonAnotherPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Dismissing first resets this dialog. The other dialog's show then registers it
                // as the one MS2YeepayManager dismisses on completion. _anotherpayDialog must be
                // set before this button can be pressed.
                dismiss();
                _anotherpayDialog.show();
            }
        });
    }

    private void handleButtonConfirmClicked()
    {
        // Every control is locked so that a second tap cannot send a second request while this one
        // is pending.
        _buttonClose.setClickable(false);
        _buttonConfirm.setClickable(false);
        _buttonAnotherPay.setClickable(false);
        _etCouponCode.setEnabled(false);

        makeProgressButton();

        String coupon_code = _etCouponCode.getText().toString();

        _boundCardPaymentListener.onBoundCardPaymentProgress(coupon_code);
    }

    private void _resetUI()
    {
        _buttonClose.setClickable(true);
        _buttonConfirm.setClickable(true);
        _buttonAnotherPay.setClickable(true);
        _etCouponCode.setEnabled(true);

        _etCouponCode.setText("");

        // Stops the endless spin started by makeProgressButton and restores the drawables saved
        // when the layout was set.
        _imageIndicator.clearAnimation();
        _imageIndicator.setBackgroundDrawable(_imageIndicatorDrawable);
        _imageConfirmLabel.setBackgroundDrawable(_imageConfirmLabelDrawable);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();

        // Posting keeps the view changes on the UI thread, whichever thread calls dismiss.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _resetUI();
            }
        });
    }

    public void setCreditCardLastFourDigits(String cardno_last4)
    {
        // MessageFormat fills in the digits as argument 0 of the format read from resources.
        _boundCardPromptLabelText = MessageFormat.format(_boundCardPromptFormat, cardno_last4);
    }

    public void setAnotherPayDialog(Dialog dialog)
    {
        _anotherpayDialog = dialog;
    }

    @Override
    protected void onCloseButtonClicked()
    {
        if(_boundCardPaymentListener != null)
        {
            _boundCardPaymentListener.onCloseButtonClicked();
        }
    }

    public static interface BoundCardPaymentListener
    {
        /**
         * 检测到用户界面操作“点击关闭”后发生的回调函数
         */
        public void onCloseButtonClicked();

        /**
         * 检测到用户界面操作“点击确定”后发生的回调函数
         * @param coupon_code 优惠码
         */
        public void onBoundCardPaymentProgress(String coupon_code);
    }

    public void setBoundCardPaymentListener(BoundCardPaymentListener listener)
    {
        _boundCardPaymentListener = listener;
    }

    public BoundCardPaymentListener getBoundCardPaymentListener()
    {
        return _boundCardPaymentListener;
    }
}
