/*
 * Tests the card-payment dialog of MS2YeepayManager against the Yeepay stub, which records each
 * JSON request and returns scripted answers. @Before starts a shield purchase under solution 80,
 * so the card payment's outcome reaches the engine as that purchase's complete or fail callback.
 * pay calls init for the user, then doPay, and returns the dialog shown. YeepayUtils' request
 * builders are checked separately for their exact JSON.
 */
package com.peltevan.inapp;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import cn.billingsdk.BillingManager;
import cn.billingsdk.yeepay.Yeepay;
import cn.peltevan.game.ms2.R;

import com.Nornetia.Android.GameTestBase;
import com.peltevan.inapp.utils.YeepayUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MS2YeepayManagerTest extends GameTestBase
{
    @Before public void storeWaitsForCardPayment()
    {
        Yeepay.reset();
        BillingManager.reset();
        // The store's listener reports the card payment for the product being bought; solution 80
        // leaves that purchase to the card payment.
        BillingManager.setBillingSolution(80);
        InAppStore.initBilling();
        InAppStore.PurchaseProduct("shield", "u1", 1);
        idle();
        // Drops the callbacks of starting the purchase, so only the payment's outcome is matched.
        clearEngine();
    }

    private Dialog pay(String uid)
    {
        // init loads the user's bound card before doPay builds the dialog; each idle runs the UI
        // work that was posted.
        MS2YeepayManager.init(activity, uid);
        idle();
        // "005" becomes the request's product_index; "Shield" and "1.0" fill the name and price
        // labels.
        MS2YeepayManager.doPay(activity, uid, "005", "Shield", "1.0");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog d, int id)
    {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Confirms; the spinner that confirm starts repeats without end, which Robolectric would run without the clock moving. */
    private static void confirm(Dialog d)
    {
        d.findViewById(R.id.button_confirm).performClick();
        d.findViewById(R.id.image_indicator).clearAnimation();
    }

    private static void fill(Dialog d, String cardno, String phone, String expiry, String cvv2)
    {
        ((EditText) d.findViewById(R.id.inputfield_creditcard_no)).setText(cardno);
        ((EditText) d.findViewById(R.id.inputfield_phone_num)).setText(phone);
        ((EditText) d.findViewById(R.id.inputfield_credicard_expiry)).setText(expiry);
        ((EditText) d.findViewById(R.id.inputfield_credicard_cvv2)).setText(cvv2);
    }

    @Test public void newCardIsRequestedCheckedAndPaid() throws Exception
    {
        Dialog dialog = pay("u1");
        assertNotNull(dialog.findViewById(R.id.inputfield_creditcard_no));
        assertEquals("商品：Shield", text(dialog, R.id.text_productname_label));
        assertEquals("价格：1.0元", text(dialog, R.id.text_productprice_label));
        Yeepay.acceptRequests("T");
        // The checks answer 1 and then 0; in the pending test three answers of 1 use up every
        // check and the purchase fails.
        Yeepay.answerChecks("Bank", 1, 0);
        fill(dialog, "6225880012345678", "13800000000", "1228", "123");
        confirm(dialog);
        JSONObject request = Yeepay.requests().get(0);
        assertEquals("MS2CreditCardPayment", request.getString("isa"));
        assertEquals("005", request.getString("product_index"));
        assertEquals("6225880012345678", request.getString("cardno"));
        waitForEngine("nativeOnPurchaseComplete shield 1");
        assertFalse(dialog.isShowing());

        // The paid card is saved: the next payment offers it.
        assertEquals("使用尾号为5678的信用卡支付", text(pay("u1"), R.id.text_boundcard_prompt));
    }

    @Test public void emptyFieldOrCloseFailsThePayment()
    {
        // With the phone number empty, confirm fails the purchase before any request is sent.
        Dialog dialog = pay("");
        fill(dialog, "6225880012345678", "", "1228", "123");
        confirm(dialog);
        waitForEngine("nativeOnPurchaseFail shield 1");
        assertFalse(dialog.isShowing());
        assertTrue(Yeepay.requests().isEmpty());

        clearEngine();
        dialog = pay("");
        dialog.findViewById(R.id.button_close).performClick();
        waitForEngine("nativeOnPurchaseFail shield 1");
    }

    @Test public void boundCardIsOfferedWithCouponAndAnotherPay() throws Exception
    {
        // Binds a card ending 4321 for u1, so the dialog offers it and sends the bound-card
        // request, coupon included.
        Yeepay.bindCard("u1", "4321", "Bank");
        Dialog dialog = pay("u1");
        assertEquals("使用尾号为4321的信用卡支付", text(dialog, R.id.text_boundcard_prompt));
        ((EditText) dialog.findViewById(R.id.inputfield_couponcode)).setText("SAVE5");
        confirm(dialog);
        JSONObject request = Yeepay.requests().get(0);
        assertEquals("MS2BoundCreditCardPayment", request.getString("isa"));
        assertEquals("4321", request.getString("cardno_last4"));
        assertEquals("SAVE5", request.getString("coupon_code"));
        // No request was accepted, so the bound-card payment fails.
        waitForEngine("nativeOnPurchaseFail shield 1");

        dialog = pay("u1");
        // Paying another way closes the bound-card dialog and opens the new-card form; closing
        // that form fails the purchase.
        dialog.findViewById(R.id.button_anotherpay).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertNotNull(card.findViewById(R.id.inputfield_creditcard_no));

        clearEngine();
        card.findViewById(R.id.button_close).performClick();
        waitForEngine("nativeOnPurchaseFail shield 1");
    }

    @Test public void anotherUsersCardIsNotReused()
    {
        Yeepay.bindCard("u1", "4321", "Bank");
        MS2YeepayManager.init(activity, "u1");
        idle();
        // The card is bound to u1 but the payment is for u2, so the new-card form is shown.
        MS2YeepayManager.doPay(activity, "u2", "005", "Shield", "1.0");
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.inputfield_creditcard_no));
    }

    @Test public void pendingChecksStopAfterThree()
    {
        Dialog dialog = pay("");
        Yeepay.acceptRequests("T");
        Yeepay.answerChecks("Bank", 1, 1, 1, 0);
        fill(dialog, "6225880012345678", "13800000000", "1228", "123");
        // Measured on the wall clock because the checks wait in real time: three checks 3 s apart
        // take at least 9000 ms, so the wait allows 20 s.
        long start = System.currentTimeMillis();
        confirm(dialog);
        waitFor(() -> engine().contains("nativeOnPurchaseFail shield 1"), 20000);
        assertTrue("three checks 3 s apart", System.currentTimeMillis() - start >= 9000);
        assertFalse(dialog.isShowing());
    }

    @Test public void requestBodies() throws Exception
    {
        // The exact strings rely on org.json keeping keys in insertion order.
        assertEquals("{\"isa\":\"MS2LastCreditCardInfo\",\"ms2_uid\":\"u1\"}", YeepayUtils.getInitData("u1").toString());
        assertEquals("{\"isa\":\"MS2Transaction\",\"transaction_id\":\"T1\"}", YeepayUtils.getCheckTransactionData("T1", null).toString());
        assertEquals("C", YeepayUtils.getCheckTransactionData("T1", "C").getString("coupon_code"));
        // A null uid or coupon omits those keys instead of writing null.
        JSONObject card = YeepayUtils.getRequestCreditCardData(null, "6225", "1228", "123", "138", "005", null);
        assertFalse(card.has("ms2_uid") || card.has("coupon_code"));
        assertEquals("138", card.getString("phone_num"));
        assertFalse(YeepayUtils.getRequestBoundCardData("u1", "4321", "005", null).has("coupon_code"));
    }
}
