/*
 * Tests InAppStore's purchase routing, with the billing SDK stubs driven by BillingManager's
 * static setters. Each test picks a billing solution and the SDK's answer, calls the static entry
 * points the engine uses, and checks the engine callbacks recorded by GameTestBase, the analytics
 * events, toasts and dialogs. @Before clears the SDK stubs and the static events list, so no
 * answer or event carries over between tests. buy clears the engine record first, so waitForEngine
 * only matches callbacks from that purchase.
 */
package com.peltevan.inapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cn.billingsdk.BillingManager;
import cn.peltevan.game.ms2.R;

import com.Nornetia.Android.GameTestBase;
import com.peltevan.localpush.MTLocalPushService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class InAppStoreTest extends GameTestBase
{
    @Before public void unpaid()
    {
        BillingManager.reset();
        mm.sms.purchasesdk.a.b.answerPaid(false);
        ShadowMobclickAgent.events.clear();
    }

    /** initBilling as the engine calls it, with the billing solution the SDK is to answer. */
    private void initBilling(int solution)
    {
        // Set before initBilling so the store picks up this solution when it starts.
        BillingManager.setBillingSolution(solution);
        InAppStore.initBilling();
        idle();
    }

    private void buy(String product)
    {
        clearEngine();
        InAppStore.PurchaseProduct(product, "", 1);
        idle();
    }

    private static boolean logged(String tag, String text)
    {
        // Matches by substring against every message logged under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test public void initBillingStartsSdkListenerAndReminder() throws Exception
    {
        initBilling(7);
        // A non-null private static listener shows initBilling registered the card-payment
        // listener.
        java.lang.reflect.Field listener = MS2YeepayManager.class.getDeclaredField("_paymentListener");
        listener.setAccessible(true);
        assertNotNull(listener.get(null));
        // The first service started is the reminder service.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MTLocalPushService.class.getName(), service.getComponent().getClassName());

        buy("ammobonus");
        // Solution 7 fails the purchase directly and records only the failure event, whose name
        // differs from the product id.
        waitForEngine("nativeOnPurchaseFail ammobonus 1");
        assertEquals("direct billing of solution 7", List.of("buymoreammoFailed"), ShadowMobclickAgent.events);
    }

    @Test public void unknownProductFailsAtOnce()
    {
        buy("nothing");
        waitForEngine("nativeOnPurchaseFail nothing 1");
        // An unknown product fails with no analytics event.
        assertEquals(List.of(), ShadowMobclickAgent.events);
    }

    @Test public void alipayProductsReportEachAnswer()
    {
        // Solution 32 reports each SDK answer: the default answer fails with a toast, PAID
        // completes and CANCELLED cancels; only failure and success add events.
        initBilling(32);
        buy("magnum");
        waitForEngine("nativeOnPurchaseFail magnum 1");
        assertEquals("支付宝-失败 1", ShadowToast.getTextOfLatestToast());
        BillingManager.setAnswer(BillingManager.PAID);
        buy("magnum");
        waitForEngine("nativeOnPurchaseComplete magnum 1");
        BillingManager.setAnswer(BillingManager.CANCELLED);
        buy("magnum");
        waitForEngine("nativeOnPurchaseCancel magnum 1");
        assertEquals(List.of("buydualmagnumFailed", "buydualmagnumSuccess"), ShadowMobclickAgent.events);
    }

    @Test public void billingSolutionsRouteThePurchase()
    {
        // For these solutions the purchase fails even though the SDK would answer PAID.
        for (int solution : new int[] { 0, 16, 48, 64 })
        {
            initBilling(solution);
            BillingManager.setAnswer(BillingManager.PAID);
            buy("shield");
            waitForEngine("nativeOnPurchaseFail shield 1");
        }
        // Solution 80 leaves the purchase to card payment, so the engine hears nothing and no
        // dialog opens.
        initBilling(80);
        buy("shield");
        assertEquals(List.of(), engine());
        assertNull(ShadowDialog.getLatestDialog());

        initBilling(2);
        buy("shield");
        waitForEngine("nativeOnPurchaseComplete shield 1");
        assertEquals("buyshieldSuccess", ShadowMobclickAgent.events.get(ShadowMobclickAgent.events.size() - 1));
        // The progress dialog shown while billing must be closed once the purchase completes.
        assertFalse("progress closed", ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The SIM operator code selects which confirmation dialog appears; setSecondCheck makes the
     * store ask before billing, and price 300 for code "005" is shown as 300 / 100 = 3 元.
     */
    private Dialog operatorDialog(String simOperator)
    {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        initBilling(2);
        BillingManager.setSecondCheck(true);
        BillingManager.setPrice("005", 300);
        buy("shield");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent.
     */
    private static String text(Dialog d, int id)
    {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test public void mobileDialogShowsPriceAndBillsOnConfirm()
    {
        Dialog dialog = operatorDialog("46002");
        assertEquals("能量护盾", text(dialog, R.id.propIntro));
        assertEquals("需支付3元(折合300点)", text(dialog, R.id.propPrice));
        BillingManager.setAnswer(BillingManager.PAID);
        dialog.findViewById(R.id.confirm).performClick();
        waitForEngine("nativeOnPurchaseComplete shield 1");
        assertFalse(dialog.isShowing());

        // The "46000" code opens the same layout as "46002"; exit fails the purchase without
        // billing.
        dialog = operatorDialog("46000");
        dialog.findViewById(R.id.exit).performClick();
        waitForEngine("nativeOnPurchaseFail shield 1");
        assertFalse(dialog.isShowing());
    }

    @Test public void unicomDialogShowsPriceAndBillsOnConfirm()
    {
        Dialog dialog = operatorDialog("46001");
        assertTrue(text(dialog, R.id.textinfo).contains("[ 能量护盾 ]") && text(dialog, R.id.textinfo).contains("[ 3 ] 元"));
        // No PAID answer was set, so confirming still ends in failure.
        dialog.findViewById(R.id.uniconfirm).performClick();
        waitForEngine("nativeOnPurchaseFail shield 1");
        dialog = operatorDialog("46001");
        dialog.findViewById(R.id.unicomclose).performClick();
        waitForEngine("nativeOnPurchaseFail shield 1");
        assertFalse(dialog.isShowing());
    }

    @Test public void telecomDialogConfirmBillsAndExitFails()
    {
        Dialog dialog = operatorDialog("46003");
        assertEquals("能量护盾", text(dialog, R.id.itemname));
        assertTrue(text(dialog, R.id.textView4).startsWith("本次购买将花费3元"));
        BillingManager.setAnswer(BillingManager.PAID);
        dialog.findViewById(R.id.teleconfirm).performClick();
        waitForEngine("nativeOnPurchaseComplete shield 1");
        assertFalse(dialog.isShowing());

        dialog = operatorDialog("46003");
        dialog.findViewById(R.id.teleexit).performClick();
        waitForEngine("nativeOnPurchaseFail shield 1");
        assertFalse(dialog.isShowing());
    }

    @Test public void mmOrdersRunThroughTaskThread()
    {
        initBilling(32);
        // The purchase must wait for the SDK's init log, or the order would run before the SDK is
        // ready.
        waitFor(() -> logged("BillingSDKSample", "Init finish, status code = 1000"));
        buy("nuke");
        waitForEngine("nativeOnPurchaseFail nuke 1");
        // The first order fails and the SDK logs status 1401; after the switch below the next one
        // completes.
        assertTrue(logged("BillingSDKSample", "billing finish, status code = 1401"));

        mm.sms.purchasesdk.a.b.answerPaid(true);
        buy("nuke");
        waitForEngine("nativeOnPurchaseComplete nuke 1");
        assertTrue(logged("BillingManager", "officialBillingCompleted 006"));
    }

    @Test public void mmCodesMapToCompleteOrFail()
    {
        // Calls the store's listener directly with each code: 1001 and 1214 complete, 1202 fails.
        InAppStore store = InAppStore.getInstance();
        HashMap<String, String> paid = new HashMap<String, String>();
        paid.put("Paycode", "30000804166737");
        for (int code : new int[] { 1001, 1214, 1202 })
        {
            // buy sets the current product; clearing the engine afterwards drops buy's own
            // callbacks, so only the listener's outcome is matched.
            buy("nuke");
            clearEngine();
            store.mmListener.onBillingFinish(code, paid);
            waitForEngine(code == 1202 ? "nativeOnPurchaseFail nuke 1" : "nativeOnPurchaseComplete nuke 1");
        }
    }

    @Test public void boardShowsOnlineWhenEnabledAndOkCloses()
    {
        // A long message checks that the dialog widens enough to show it whole.
        String news = "今晚八点起双倍金币，持续到周日";
        InAppStore.getInstance().showDialogBoard(news, "Title", "true");
        idle();
        Dialog board = ShadowDialog.getLatestDialog();
        assertEquals("Title", text(board, R.id.dialog_title));
        TextView message = board.findViewById(R.id.dialog_message);
        assertEquals(news, message.getText().toString());
        assertTrue("the whole message shows", message.getWidth() >= message.getPaint().measureText(news));
        board.findViewById(R.id.ok_button).performClick();
        assertFalse(board.isShowing());

        // A "false" flag and then a missing network each show nothing, so the first board stays
        // the latest dialog.
        InAppStore.getInstance().showDialogBoard("news", "Off", "false");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InAppStore.getInstance().showDialogBoard("news", "Offline", "true");
        assertSame(board, ShadowDialog.getLatestDialog());
    }

    @Test public void statisticsEventReachesAnalytics()
    {
        InAppStore.sstatistics("clickshield");
        // A null event id is dropped rather than recorded.
        InAppStore.sstatistics(null);
        assertEquals(List.of("clickshield"), ShadowMobclickAgent.events);
    }

    private static Object call(String name) throws Exception
    {
        Method m = InAppStore.class.getDeclaredMethod(name);
        m.setAccessible(true); // the engine calls these private methods through JNI
        return m.invoke(null);
    }

    @Test public void imsiMoreGamesAndHelpPages() throws Exception
    {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("86000001");
        shadowOf(tm).setSubscriberId("460001234");
        // The subscriber id is preferred; when it is null the device id is returned instead.
        assertEquals("460001234", call("getIMSI1"));
        shadowOf(tm).setSubscriberId(null);
        assertEquals("86000001", call("getIMSI1"));

        call("ShowMoreGames");
        // ShowMoreGames opens a view intent on the store page address.
        assertEquals("http://m.gamestudio.example/hoono/appstore", shadowOf(activity).getNextStartedActivity().getDataString());
        call("CallHelpWeb");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/welcome/ms2_help"));
        // Music and sound are enabled by default.
        assertTrue(InAppStore.isMusicEnabled() && InAppStore.isSoundEnabled());
    }
}
