/*
 * Shared base for the Yeepay payment dialogs. It shows product name and price labels, a close
 * button, and confirm graphics that makeProgressButton turns into a spinner. The subclasses'
 * setContentView first calls this one, which stretches the window to the display size and binds
 * these views into protected fields. The subclasses use those fields to lock and reset the UI.
 * show records the dialog with MS2YeepayManager, so a finished payment dismisses whichever dialog
 * is on screen.
 */
package com.peltevan.inapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltevan.game.ms2.R;

import com.peltevan.inapp.MS2YeepayManager;

public class YeepayDialogBase extends Dialog
{
    /**
     * The prefixes and suffix come from resources in _init; the name and price setters combine
     * them into the label texts.
     */
    protected String _productNamePrefix = "";
    protected String _productPricePrefix = "";
    protected String _priceDollarSuffix = "";
    protected String _productNameLabelText = "";
    protected String _productPriceLabelText = "";
    protected String _productName = "";
    protected String _productPrice = "";

    protected Activity _activity;

    protected Button _buttonClose;
    protected ImageView _imageIndicator;
    protected Drawable _imageIndicatorDrawable;
    protected ImageView _imageConfirmLabel;
    protected Drawable _imageConfirmLabelDrawable;

    public YeepayDialogBase (Activity activity)
    {
        super(activity, R.style.DialogTheme);
        _activity = activity;
        _init(activity);
        // Not cancelable, so the back key cannot close the dialog without going through the close
        // button and its payment callback.
        this.setCancelable(false);
    }

    private void _init(Context context)
    {
        _productNamePrefix = context.getString(R.string.product_name_prefix);
        _productPricePrefix = context.getString(R.string.product_price_prefix);
        _priceDollarSuffix = context.getString(R.string.price_dollar_suffix);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);

        final Window window = getWindow();
        WindowManager wm = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The window takes the full display width and height in pixels, so the layout covers the
        // whole screen.
        window.setLayout(dm.widthPixels, dm.heightPixels);

        TextView tvProductName = (TextView)findViewById(R.id.text_productname_label);
        // The labels use the text stored by setters called before the layout existed, as doPay
        // does.
        tvProductName.setText(getProductNameLabelText());

        TextView tvProductPrice = (TextView)findViewById(R.id.text_productprice_label);
        tvProductPrice.setText(getProductPriceLabelText());

        _imageIndicator = (ImageView)findViewById(R.id.image_indicator);
        // The original drawables are kept so that the subclasses' _resetUI can restore them after
        // the spinner.
        _imageIndicatorDrawable = _imageIndicator.getBackground();

        _imageConfirmLabel = (ImageView)findViewById(R.id.image_confirm_label);
        _imageConfirmLabelDrawable = _imageConfirmLabel.getBackground();

        _buttonClose = (Button)findViewById(R.id.button_close);
        _buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The subclass hook runs before dismiss, so the payment listener hears of the
                // close before the form is reset.
                onCloseButtonClicked();
                dismiss();
            }
        });
    }

    /**
     * The default close hook does nothing; the pay dialogs override it to tell their listeners.
     */
    protected void onCloseButtonClicked()
    {
    }

    @Override
    public void show()
    {
        super.show();
        // Registering after super.show means MS2YeepayManager.completePayment dismisses the dialog
        // shown most recently.
        MS2YeepayManager.setDialogShower(this);
    }

    /**
     * Swaps the confirm graphics for a spinner; the rotation repeats until the subclasses'
     * _resetUI clears it.
     */
    protected void makeProgressButton()
    {
        _imageIndicator.setBackgroundResource(R.drawable.image_circle);
        _imageConfirmLabel.setBackgroundResource(R.drawable.image_progress_label);

        AnimationSet aset = new AnimationSet(true);
        // The pivot is the image's centre, and the image makes one turn per second.
        RotateAnimation rAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rAnimation.setDuration(1000);
        aset.addAnimation(rAnimation);

        rAnimation.setRepeatCount(-1);

        _imageIndicator.startAnimation(aset);
    }

    public void setProductName(String productName)
    {
        _productName = productName;
        _productNameLabelText = _productNamePrefix+_productName;

        // Before the layout is set the label is absent, so only the stored text changes;
        // setContentView applies it later.
        TextView tvProductName = (TextView)findViewById(R.id.text_productname_label);
        if(tvProductName != null)
        {
            tvProductName.setText(_productNameLabelText);
        }
    }

    public String getProductName()
    {
        return _productName;
    }

    public String getProductNameLabelText()
    {
        return _productNameLabelText;
    }

    public void setProductPrice(String productPrice)
    {
        _productPrice = productPrice;
        // A price of "6" becomes the price prefix, then 6, then the dollar suffix.
        _productPriceLabelText = _productPricePrefix+_productPrice+_priceDollarSuffix;

        TextView tvProductPrice = (TextView)findViewById(R.id.text_productprice_label);
        if(tvProductPrice != null)
        {
            tvProductPrice.setText(_productPriceLabelText);
        }
    }

    public String getProductPrice()
    {
        return _productPrice;
    }

    public String getProductPriceLabelText()
    {
        return _productPriceLabelText;
    }
}
