/*
 * Runs the static helpers of ClawActivityCommon, ClawActivity's gamepad calls, ClawInputDevice,
 * the ClawVideoView player, SmsService and TextUtils against the game activity launched by
 * GameTestBase. Each test checks the Android side effects through Robolectric shadows and the
 * lines the engine logged, read through engine(). Many tests call clearEngine first, so only the
 * lines caused by the call under test are counted. Static fields such as mMoviePlaying and
 * mGamepad are shared across tests, so GameTestBase resets them before each launch and some tests
 * set them by hand.
 */
package com.Nornetia.Android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.VideoView;

import com.norlania.sms.SmsService;
import com.norlania.textutils.TextUtils;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

public class ClawActivityCommonTest extends GameTestBase
{
    /**
     * Builds a gamepad-and-joystick device with id 5 and three motion ranges: X and Y on the
     * joystick source, plus an X range on the touchscreen source. The axis count of 2 asserted
     * below shows that only the joystick ranges become the pad's axes.
     */
    private static InputDevice gamepad()
    {
        return new InputDevice.Builder().setId(5).setName("pad").setDescriptor("pad")
            .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
            .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
            .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
            .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_TOUCHSCREEN, 0, 100, 0, 0, 0)
            .build();
    }

    /**
     * Builds a one-pointer ACTION_MOVE with device id 5 and the joystick source, the same as
     * gamepad(), carrying the given X and Y values.
     */
    private static MotionEvent stick(float x, float y)
    {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        props[0].id = 0;
        props[0].toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        coords[0].setAxisValue(MotionEvent.AXIS_X, x);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1, 1, 5, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test public void gamepadIsFoundAndItsAxesFollowTheStick()
    {
        // With no gamepad registered, EnableGamepad returns false. Once the shadow InputManager
        // lists the device, it returns true and fills mGamepad.
        assertFalse("no gamepad yet", ClawActivity.EnableGamepad());
        shadowOf((InputManager) activity.getSystemService(Context.INPUT_SERVICE)).addInputDevice(gamepad());
        assertTrue(ClawActivity.EnableGamepad());
        assertTrue(ClawActivity.IsGamepadEnabled());
        ClawInputDevice pad = ClawActivityCommon.mGamepad;
        assertEquals(5, pad.getId());
        assertEquals(2, pad.getAxisCount());
        // The axes keep the order of the ranges: index 0 is X and index 1 is Y.
        assertEquals(MotionEvent.AXIS_Y, pad.getAxis(1));

        // The motion event goes to the focused view, and ClawGLSurfaceView.onGenericMotionEvent
        // hands it to mGamepad, so the GL view must hold focus.
        assertTrue(activity.findViewById(android.R.id.content).getRootView().findFocus() instanceof ClawGLSurfaceView);
        activity.dispatchGenericMotionEvent(stick(0.5f, -0.25f));
        // The values pass through unscaled: 0.5 and -0.25 come back exactly, with a delta of 0.
        assertEquals(0.5f, pad.getAxisValue(0), 0);
        assertEquals(-0.25f, pad.getAxisValue(1), 0);

        // Pausing drops the pad object but keeps mGamepadEnabled, so resume can rebuild the pad.
        // DisableGamepad clears both.
        controller.pause();
        assertNull(ClawActivityCommon.mGamepad);
        assertTrue("kept to re-enable on resume", ClawActivity.IsGamepadEnabled());
        controller.resume();
        assertNotNull(ClawActivityCommon.mGamepad);

        ClawActivity.DisableGamepad();
        assertFalse(ClawActivity.IsGamepadEnabled());
        assertNull(ClawActivityCommon.mGamepad);
    }

    /**
     * onKeyDown and onKeyUp give the engine's button index or -1. BUTTON_A gives 0 and
     * BUTTON_THUMBR gives 9, while a repeat, a non-gamepad key and BUTTON_C each give -1.
     */
    @Test public void gamepadButtonsTranslateOnceAndOtherKeysDoNot()
    {
        ClawInputDevice pad = new ClawInputDevice(gamepad(), 5);
        assertEquals(0, pad.onKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertEquals(9, pad.onKeyUp(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_THUMBR)));
        // The last argument of this constructor is the repeat count, so 1 marks an auto-repeat of
        // a held button.
        assertEquals("repeat", -1, pad.onKeyDown(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 1)));
        assertEquals(-1, pad.onKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(-1, pad.onKeyUp(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_C)));
    }

    /**
     * While the soft keyboard is open, its EditText is the last child of mLayout; null means no
     * keyboard is shown.
     */
    private EditText edit()
    {
        View last = ClawActivityCommon.mLayout.getChildAt(ClawActivityCommon.mLayout.getChildCount() - 1);
        return last instanceof EditText ? (EditText) last : null;
    }

    @Test public void softKeyboardSendsTypedTextEnterAndRect()
    {
        // The arguments are the preset text, a length limit and an input type. A limit of 0 keeps
        // all of "hello", and the cursor is placed at the end, at 5.
        ClawActivityCommon.OpenKb("hello", 0, 1);
        EditText edit = edit();
        assertEquals("hello", edit.getText().toString());
        assertEquals(5, edit.getSelectionStart());
        assertTrue(edit.hasFocus());
        // The log is cleared after opening, so only the lines caused by editing and by the Done
        // action are counted.
        clearEngine();
        edit.getText().append("!");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done has already sent the whole text and then the newline; the nativeSetVkbRect line
        // follows from the layout pass dispatched here by hand.
        ClawActivityCommon.mLayout.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("nativeOnText hello!", engine().get(0));
        assertEquals("nativeOnTextNewLine", engine().get(1));
        assertTrue(engine().get(2), engine().get(2).startsWith("nativeSetVkbRect 0 "));

        ClawActivityCommon.SetKbText("abc");
        assertEquals("abc", edit.getText().toString());
        // Closing removes the EditText and reports an empty rect, 0 0 0 0, as the last engine
        // line.
        ClawActivityCommon.CloseKb();
        assertNull(edit());
        assertEquals("nativeSetVkbRect 0 0 0 0", engine().get(engine().size() - 1));
        // With no keyboard open, SetKbText must return without throwing.
        ClawActivityCommon.SetKbText("ignored");
    }

    @Test public void keyboardCutsPresetTextPicksTypeAndClosesOnBack()
    {
        // A limit of 4 cuts "abcdef" to "abcd", and the length filter then rejects the appended
        // "xyz". Type 2 gives the phone keypad, and type 0 gives a password field without
        // suggestions.
        ClawActivityCommon.OpenKb("abcdef", 4, 2);
        EditText edit = edit();
        assertEquals("abcd", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_PHONE, edit.getInputType());
        edit.getText().append("xyz");
        assertEquals("the length filter holds", "abcd", edit.getText().toString());
        // BACK is caught before the IME sees it: onKeyPreIme returns true and the keyboard closes.
        assertTrue(edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(edit());

        ClawActivityCommon.OpenKb("x", 0, 0);
        assertEquals(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit().getInputType());
        ClawActivityCommon.CloseKb();
    }

    @Test public void webBrowserOpensUrlOrReportsNoBrowser()
    {
        assertTrue(ClawActivityCommon.OpenWebBrowser("http://example.org/"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://example.org/"), started.getData());
        // With checkActivities on, Robolectric throws for an intent that no activity resolves, and
        // OpenWebBrowser reports that as false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(ClawActivityCommon.OpenWebBrowser("http://example.org/"));
    }

    @Test public void vibraStartsAndStops()
    {
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow Vibrator records the 250 ms duration, and StopVibra cancels the vibration.
        ClawActivityCommon.StartVibra(250);
        assertTrue(shadowOf(v).isVibrating());
        assertEquals(250, shadowOf(v).getMilliseconds());
        ClawActivityCommon.StopVibra();
        assertTrue(shadowOf(v).isCancelled());
    }

    @Test public void dimmingControlsTheWakeLock()
    {
        // The wake lock is held only while dimming is prevented and the lock is enabled. Enabling
        // the lock alone leaves it released; preventing dimming afterwards acquires it.
        ClawActivityCommon.PreventDimming(false);
        assertFalse(ClawActivityCommon.mWakeLock.isHeld());
        ClawActivityCommon.EnableWakeLock(true);
        assertFalse("no lock while dimming is allowed", ClawActivityCommon.mWakeLock.isHeld());
        ClawActivityCommon.PreventDimming(true);
        assertTrue(ClawActivityCommon.mWakeLock.isHeld());
    }

    @Test public void statusBarVisibilityFollowsRequestExceptOnKeptModels()
    {
        View decor = activity.getWindow().getDecorView();
        // Hiding sets SYSTEM_UI_FLAG_FULLSCREEN on the decor view and showing sets
        // SYSTEM_UI_FLAG_VISIBLE. With the build model set to "KFJWI", a hide request leaves the
        // bar visible.
        ClawActivityCommon.SetStatusBarVisible(false);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
        ClawActivityCommon.SetStatusBarVisible(true);
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
        ShadowBuild.setModel("KFJWI");
        ClawActivityCommon.SetStatusBarVisible(false);
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
    }

    @Test public void orientationFollowsOneAndTwoOnly()
    {
        // Only 1 and 2 change the orientation, to portrait and to landscape; 3 leaves the
        // landscape set just before.
        ClawActivityCommon.SetOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        ClawActivityCommon.SetOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        ClawActivityCommon.SetOrientation(3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test public void movieStartsPlayerOnceAndItsResultClearsThePlayingFlag()
    {
        // Location 1 looks up the name under getFilesDir, 2 under mExternalDir, and 0 gives an
        // android.resource URI. A second PlayMovie while one is playing returns false and starts
        // nothing.
        assertTrue(ClawActivityCommon.PlayMovie("intro.mp4", 1));
        assertTrue(ClawActivityCommon.IsMoviePlaying());
        assertFalse("one movie at a time", ClawActivityCommon.PlayMovie("other.mp4", 2));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ClawVideoView.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse("file:///" + activity.getFilesDir() + "/intro.mp4"), started.getData());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The started intent is played by a real ClawVideoView: its VideoView gets the same URI
        // and is in the started state, and completion finishes the player.
        ClawVideoView player = Robolectric.buildActivity(ClawVideoView.class, started).setup().get();
        VideoView video = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(started.getData().toString(), shadowOf(video).getVideoURIString());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        // Delivering the player's result to the game activity clears mMoviePlaying.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertFalse(ClawActivityCommon.IsMoviePlaying());

        assertTrue(ClawActivityCommon.PlayMovie("intro", 2));
        assertEquals(Uri.parse("file:///" + ClawActivityCommon.mExternalDir + "/intro"), shadowOf(activity).getNextStartedActivityForResult().intent.getData());
        // The second player never sends back a result here, so the flag is cleared by hand before
        // the third call.
        ClawActivityCommon.mMoviePlaying = false;
        assertTrue(ClawActivityCommon.PlayMovie("opening_sound", 0));
        assertEquals("android.resource", shadowOf(activity).getNextStartedActivityForResult().intent.getData().getScheme());
    }

    @Test public void playerFinishesOnError()
    {
        ClawVideoView player = Robolectric.buildActivity(ClawVideoView.class,
            new Intent(Intent.ACTION_RUN, Uri.parse("file:///missing.mp4"))).setup().get();
        VideoView video = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // An error from the MediaPlayer finishes the player, just as completion does.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertTrue(player.isFinishing());
    }

    @Test public void missingAssetGivesNoDescriptor()
    {
        clearEngine();
        // A path that does not exist gives false and sends nothing to the engine.
        assertFalse(ClawActivityCommon.FillAndroidFD("/data/missing.dat"));
        assertEquals(List.of(), engine());
    }

    @Test public void deviceFacts()
    {
        // Language and country come from the default Locale, and the network country comes from
        // TelephonyManager, set here to "cn".
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("cn");
        assertEquals(Locale.getDefault().getLanguage(), ClawActivityCommon.GetLanguageCode());
        assertEquals(Locale.getDefault().getCountry(), ClawActivityCommon.GetCountryCode());
        assertEquals("cn", ClawActivityCommon.GetNetworkCountryCode());
        assertEquals("cn.peltevan.game.ms2", ClawActivityCommon.GetPackageName());
        assertTrue(ClawActivityCommon.GetTotalMemory() > 0);
        // With no accounts on the device, the count is 0 and index 0 gives null.
        assertEquals(0, ClawActivityCommon.GetUserAccountsCount());
        assertNull(ClawActivityCommon.GetUserAccount(0));
        assertFalse("no key map labels the centre key with O", ClawActivityCommon.IsOXKeysSwapped());
        ClawActivityCommon.SetClipboard("kept only below SDK 11");
        assertNull(ClawActivityCommon.GetClipboard());
    }

    @Test public void smsComposerOpensWithTextOrReportsNotSent()
    {
        // Without FEATURE_TELEPHONY, CanSendSms is false, yet SendSms still opens the composer
        // with ACTION_SENDTO and the text as sms_body.
        assertFalse(SmsService.CanSendSms());
        clearEngine();
        SmsService.SendSms("hi there");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("hi there", started.getStringExtra("sms_body"));
        shadowOf(activity.getApplication()).checkActivities(true);
        // Once intents must resolve, the composer cannot start, so the engine gets SmsSent false
        // after the earlier SmsSent true.
        SmsService.SendSms("again");
        assertEquals(List.of("SmsSent true", "SmsSent false"), engine());
        shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(SmsService.CanSendSms());
    }

    @Test public void renderedTextReachesEngine()
    {
        clearEngine();
        TextUtils.RenderText("Hi", "sans-serif", 20);
        TextUtils.RenderText("", "sans-serif", 20);
        // The back-references require the reported size to equal the bitmap's width and height. An
        // empty string gives a 2x2 bitmap that reports size 0 0.
        assertTrue(engine().get(0), engine().get(0).matches("OnRederFinished ALPHA_8 (\\d+)x(\\d+) size \\1 \\2"));
        assertEquals("OnRederFinished ALPHA_8 2x2 size 0 0", engine().get(1));
    }
}
