/*
 * Keeps activity-wide state in static fields and offers static helpers for the soft keyboard, wake
 * lock, status bar, orientation, vibration, clipboard, movie playback, asset descriptors and
 * device info. OnStartup must run first, because it stores the activity that almost every other
 * method dereferences and it creates the wake lock; mLayout, mAssetManager, mFilesDir and
 * mExternalDir must also be assigned before the methods that use them. The keyboard methods build,
 * update and remove a hidden off-screen EditText on the UI thread while the calling thread blocks
 * until that work is done. Typed text, Enter presses and the keyboard area go to native code
 * through the native callbacks. Listeners are held by weak reference and receive forwarded
 * activity results.
 */
package com.Nornetia.Android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/** Class that accomodate common parts of the activity */
public class ClawActivityCommon
{
  /** Display label of the O button */
  private static final char DEFAULT_O_BUTTON_LABEL = '\u25cb';

  /** Activity */
  public static ClawActivity mActivity = null;
  
  /** Asset manager */
  public static AssetManager mAssetManager = null;
  
  /** Root of external storage directory */
  public static String mExternalDir;
  
  /** Directory for files */
  public static File mFilesDir;

  /** True if external storage is available */
  public static boolean mExternalAvailable = false;
  
  /** Indicates whether the accelerometer is enabled */
  public static boolean mAccelerometerEnabled = false;

  /** Indicates whether a gamepad was detected */
  public static boolean mGamepadEnabled = false;  

  /** True if video is played */
  public static boolean mMoviePlaying = false;

  /** Wake lock */
  public static PowerManager.WakeLock mWakeLock;

  /** The parent layout */
  public static RelativeLayout mLayout;

  /** Edit box or null */
  private static EditText mEdit = null;

  /** Listener of the EditText */
  private static ViewTreeObserver.OnGlobalLayoutListener mEditListener = null;

  /** List of weak pointers to activity listeners */
  private static ArrayList<WeakReference<ClawActivityListener>> mListeners =
    new ArrayList<WeakReference<ClawActivityListener>>();
  
  /** List of Google accounts */
  public static Account[] mAccounts = null;
  
  /** Paused status */
  public static boolean mPause = false;
  
  /** Swapped O/X keys on gamepad */
  public static boolean mIsOXKeysSwapped = false;
  
  /** Prevent screen wake-up and dimming */
  public static boolean mPreventDimming = true;

  /** Hide status bar */
  public static boolean mHideStatusBar = false; 

  /** Accelerometer sensor manager */
  public static SensorManager mSensorManager;

  /** Input manager for managing connected gamepad devices */
  public static InputManager mInputManager = null;

  /** Active gamepad device */
  public static ClawInputDevice mGamepad = null;

  /** Native callbacks */
  private static native void nativeOnText(String s);
  /**
   * Reports an Enter or Done action from the hidden edit box, sent in place of the text for that
   * change.
   */
  private static native void nativeOnTextNewLine();
  /**
   * Receives the screen area below the visible window frame as x, y, width and height; CloseKb
   * sends all zeros.
   */
  private static native void nativeSetVkbRect(int x, int y, int w, int h);
  /**
   * Receives an open asset descriptor plus the asset's start offset and length inside it, both
   * narrowed to int by FillAndroidFD.
   */
  private static native void nativeFillAndroidFD(FileDescriptor fd, int offset, int size);

  /** Child activity request codes */
  public static enum ChildActivity { VIDEO_VIEW; };

  
  /** Runnable whose caller waits until it has finished */
  private abstract static class SynchronizedRunnable implements Runnable
  {
    /**
     * run() sets this to false inside its own monitor just before notify(); the caller loops on
     * wait() while it is true, so a spurious wakeup or a swallowed interrupt just waits again.
     */
    public boolean working = true;
  }  
  
  
  /** Add listener to the list */
  public static void AddListener(ClawActivityListener listener)
  {
    // Only a weak reference is stored, so registering does not keep the listener alive; cleared
    // references stay in the list and are skipped on dispatch.
    mListeners.add(new WeakReference<ClawActivityListener>(listener));
  }

  /** Remove given listener from the list */
  public static void RemoveListener(ClawActivityListener listener)
  {
    // An explicit iterator is used so entries can be removed during the loop.
    Iterator<WeakReference<ClawActivityListener>> i =
      mListeners.iterator();

    while (i.hasNext())
    {
      WeakReference<ClawActivityListener> ref = i.next();

      // Compares by identity and keeps looping, so every entry for the same object is removed,
      // including duplicates from repeated adds.
      if (ref.get() == listener) i.remove();
    }
  }

  /** Dispatch activity result to listeners */
  public static void DispatchActivityResult
    (int requestCode, int resultCode, Intent data)
  {
    for (WeakReference<ClawActivityListener> ref : mListeners)
    {
      ClawActivityListener listener = ref.get();
      // Listeners already collected give null and are skipped; the rest are called in the order
      // they were added.
      if (listener != null) listener.onActivityResult
        (requestCode, resultCode, data);
    }
  }

  /** Initialization */
  public static void OnStartup(Activity activity)
  {
    // The cast fails if the activity is not a ClawActivity.
    mActivity = (ClawActivity)activity;
    
    if (android.os.Build.VERSION.SDK_INT < 11) {
      ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    }
    
    // Check if O/X gamepad keys are swapped
    if (android.os.Build.VERSION.SDK_INT >= 9) {
      // A device whose key map labels the D-pad center key with the circle character counts as
      // having O and X swapped; the first match ends the scan, and this loop only ever sets the
      // flag to true.
      int deviceIds[] = InputDevice.getDeviceIds();
      
      for (int i = 0; deviceIds != null && i < deviceIds.length; i++) {
        KeyCharacterMap kcm = KeyCharacterMap.load(deviceIds[i]);
        if (kcm != null && DEFAULT_O_BUTTON_LABEL == kcm.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER)) {
          mIsOXKeysSwapped = true;
          break;
        }
      }
    }

    if (ClawConfig.mGetAccounts) {
      AccountManager accountManager = AccountManager.get(mActivity);
      // Only accounts of type com.google are read; with the config flag off mAccounts stays null
      // and the account getters give 0 and null.
      mAccounts = accountManager.getAccountsByType("com.google");
    }
  
    // Create WakeLock object
    PowerManager powerManager =
      (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
    // A bright screen lock that also turns the screen on when it is acquired.
    mWakeLock = powerManager.newWakeLock
      (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Claw");
    // Not reference counted, so one release() undoes any number of acquire() calls and repeated
    // acquires from EnableWakeLock do not stack.
    mWakeLock.setReferenceCounted(false);

    // Force wakeup and try (maybe) keep device awaken
    mWakeLock.acquire();
  }

  /** Open web browser with URL */
  public static boolean OpenWebBrowser(String url)
  {
    Log.d("ClawActivityCommon", "OpenWebBrowser " + url);
    
    boolean result = true;
    // Returns false only when no installed activity can handle the view intent; other exceptions
    // are not caught here.
    try {
      Intent intent =
        new Intent(Intent.ACTION_VIEW,
                   Uri.parse(url));
      mActivity.startActivity(intent);
    } catch (ActivityNotFoundException anfe) {
      result = false;
      Log.e("ClawActivityCommon", anfe.getMessage());
    }

    return result;
  }

  /** Update status bar visibility status */
  public static void UpdateStatusBarVisibility(final View view)
  {
    if (Build.VERSION.SDK_INT >= 11) {
      // View changes are posted to the UI thread; below API 11 nothing happens. mHideStatusBar is
      // read when the runnable runs, not when it is posted.
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          view.setSystemUiVisibility(mHideStatusBar ? View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE);
        }
      });
    }
  }

  /** Update status bar visibility status */
  public static void UpdateStatusBarVisibility()
  {
    // Applies the flags to the window's decor view.
    UpdateStatusBarVisibility(mActivity.getWindow().getDecorView());
  } 

  /** Open software keyboard */
  public static void OpenKb (final String text, final int maxLength, final int kbType)
  {

    // The first call builds the edit box on the UI thread and blocks until it is ready; later
    // calls while the box exists only show the keyboard again and ignore the new text, length and
    // type.
    if (mEdit == null) {
      SynchronizedRunnable invoke = new SynchronizedRunnable()
      {
        public void run ()
        {

          // Synchronizes on the runnable itself, the same monitor the caller waits on, so the
          // notify() at the end reaches that caller.
          synchronized (this)
          {
            mEditListener = new ViewTreeObserver.OnGlobalLayoutListener()
            {
              @Override
              public void onGlobalLayout ()
              {
                Rect r = new Rect ();
                mActivity.findViewById (android.R.id.content).getWindowVisibleDisplayFrame (r);
                int screenHeight = mActivity.findViewById (android.R.id.content).getRootView ()
                  .getHeight ();
                // Example: a root view 1920 high and a visible frame with top 0 and bottom 1100
                // give a visible height of 1100 and a difference of 820, reported as the rect (0,
                // 1100, width, 820) below the visible part.
                int heightDifference = screenHeight - (r.bottom - r.top);

                nativeSetVkbRect (0, r.bottom - r.top, r.right - r.left, heightDifference);
              }
            };
            mLayout.getViewTreeObserver ().addOnGlobalLayoutListener (
              mEditListener);
            mEdit = new EditText (mActivity)
            {
              @Override
              public boolean onKeyPreIme (int keyCode, KeyEvent e)
              {
                // Back is consumed before the IME sees it and closes the box; any other key goes
                // on to the IME. CloseKb runs its runnable at once here, because runOnUiThread
                // runs immediately when already on the UI thread.
                boolean toReturn = false;
                // Override 'Back' key function
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                  Log.d ("ClawActivity", "Back key");
                  CloseKb ();
                  toReturn = true;
                }
                return toReturn;
              }
            };
            // Added with wrap-content params, then given RelativeLayout params whose -1000 top
            // margin keeps the box off screen while it can still take focus.
            mLayout.addView (mEdit, new ViewGroup.LayoutParams (
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins (0, -1000, 0, 0); // Set editbox outside of screen
            mEdit.setLayoutParams (lp);
            mEdit.setLines (1);
            // The box must hold focus for the later showSoftInput to attach the keyboard to it.
            mEdit.requestFocus ();
            // Done is the action key, and no extract UI keeps the IME from opening its own
            // full-screen editor over the game.
            mEdit.setImeOptions (EditorInfo.IME_ACTION_DONE
                                 | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // A plain key listener without automatic capitalization handles hardware key input.
            mEdit.setKeyListener (QwertyKeyListener.getInstance (false, TextKeyListener.Capitalize.NONE));
            mEdit.setOnEditorActionListener (new TextView.OnEditorActionListener ()
            {
              @Override
              public boolean
                onEditorAction (TextView v, int actionId, KeyEvent event)
              {
                // If triggered by enter key pressed
                if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_NULL)
                {
                  nativeOnTextNewLine ();
                  return true;
                }
                else
                  // Let the system to handle other action IDs
                  return false;
              }
            });
            mEdit.addTextChangedListener (new TextWatcher ()
            {
              public void afterTextChanged (Editable s)
              {
                // The whole buffer, without line breaks, is sent on each change rather than just
                // the change; a buffer ending in a newline sends only the new-line event. Example:
                // "ab\n" sends a new line, "ab" sends "ab".
                String newText = s.toString ().replaceAll ("\n", "").replaceAll ("\r", "");
                // If triggered by a hardware keyboard 'Enter' keypress
                if (s.toString ().endsWith ("\n"))
                {
                  nativeOnTextNewLine ();
                } else
                  nativeOnText (newText);
              }

              public void beforeTextChanged (CharSequence s, int start,
                                             int count, int after)
              {
              };

              public void onTextChanged (CharSequence s, int start, int before,
                                         int count)
              {
              };
            });

            // Example: maxLength 4 and text "hello" show "hell", and the filter then stops typing
            // past four characters; zero or less means no limit.
            String defaultTxt = text;

            if (maxLength > 0)
            {
              mEdit.setFilters (new InputFilter[] { new InputFilter.LengthFilter (maxLength) });
              if (text.length () > maxLength)
              {
                defaultTxt = text.substring (0, maxLength);
              }
            }
            {
              // Kind 2 gives a phone keypad; any other value gives the password variation with
              // suggestions turned off.
              int androidKbType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_PASSWORD;
              if (kbType == 2) // Numpad
              {
                androidKbType = InputType.TYPE_CLASS_PHONE;
              }
              mEdit.setInputType (androidKbType);
            }

            mEdit
              .setText (defaultTxt, TextView.BufferType.EDITABLE);
            // The cursor goes to the end so typing appends to the preset text.
            mEdit.setSelection (defaultTxt.length ());
            InputMethodManager imm = (InputMethodManager)mActivity.getSystemService (Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput (mEdit, 0);
            // The waiting caller is released only after the keyboard has been requested.
            working = false;
            notify();

          }
        }
      };
      // Posting while holding the monitor means run() cannot enter its block until wait() releases
      // it, so the caller is already waiting when notify() fires.
      synchronized (invoke) {
        mActivity.runOnUiThread (invoke);
        while (invoke.working) {
          try { invoke.wait(); } catch (InterruptedException e) { }
        }
      }
      
    }
    else // Edit box already exists, just show the keyboard again
    {
      InputMethodManager imm = (InputMethodManager)mActivity.getSystemService (Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput (mEdit, 0);
    }
  }

  /** Close software keyboard */
  public static void CloseKb ()
  {
    // With no box open this does nothing, so repeated calls are harmless.
    if (mEdit != null) {
      SynchronizedRunnable invoke = new SynchronizedRunnable()
      {
        public void run ()
        {
          synchronized (this)
          {
            InputMethodManager imm = (InputMethodManager)mActivity.getSystemService (Context.INPUT_METHOD_SERVICE);
           // The keyboard is hidden before the box is removed, because the window token comes from
           // the box while it is still attached.
           imm.hideSoftInputFromWindow (mEdit.getWindowToken (), 0);
            mLayout.removeView (mEdit);
            // Removing the layout listener stops further rect reports before the zero rect tells
            // native code the keyboard is gone.
            mLayout.getViewTreeObserver ().removeGlobalOnLayoutListener (
              mEditListener);
            mEditListener = null;
            // Clearing mEdit lets the next OpenKb build a new box.
            mEdit = null;
           nativeSetVkbRect (0, 0, 0, 0);
            working = false;
            notify();
          }
        }
      };
      
      // Posted before the monitor is taken; if run() finishes first, working is already false and
      // the loop skips waiting.
      mActivity.runOnUiThread (invoke);
      synchronized (invoke) {
        while (invoke.working) {
          try { invoke.wait(); } catch (InterruptedException e) { }
        }
      }
    }
  }

  /** Set software keyboard text */
  public static void SetKbText (final String text)
  {
    if (mEdit != null) {
      SynchronizedRunnable invoke = new SynchronizedRunnable()
      {
        public void run ()
        {
          synchronized (this)
          {
            // Checked again on the UI thread, because the box may have been closed between the
            // caller's check and this run.
            if (mEdit != null)
            {     
              mEdit.setText (text, TextView.BufferType.EDITABLE);
              mEdit.setSelection (text.length ());
            }
            // working is cleared even when nothing was set, so the caller is always released.
            working = false;
            notify();
          }
        }
      };
        synchronized (invoke)
        {
          mActivity.runOnUiThread (invoke);
          while (invoke.working)
          {
            try { invoke.wait(); } catch (InterruptedException e) { }
          }
        }
    }
  }

  /** Set clipboard content */
  public static void SetClipboard(String string) {
    // Only the old text clipboard below API 11 is used; on newer versions this does nothing.
    if (android.os.Build.VERSION.SDK_INT < 11) {
      ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText(string);
    }
  }
  
  /** Get clipboard content */
  public static String GetClipboard() {
    // Returns null on API 11 and above, or when the clipboard holds no text.
    String clipboardText = null;
    
    if (android.os.Build.VERSION.SDK_INT < 11) 
    {
      ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
      if (clipboard.hasText()) {
        clipboardText = clipboard.getText().toString();
      }
    }

    return clipboardText;
  }
  
  /** Start vibrator for the given time. */
  public static void StartVibra(int milliseconds)
  {
    Log.d("ClawActivityCommon", "StartVibra time: "+milliseconds+" ms, power: ignored");
    Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    // Only the duration is passed; there is no strength setting.
    v.vibrate(milliseconds);
  }

  /** Stop vibrator. */
  public static void StopVibra()
  {
    Log.d("ClawActivityCommon", "StopVibra");
    Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    v.cancel();
  }
  
  /** Prevent screen wake-up and dimming */
  public static void PreventDimming (boolean prevent)
  {
    // Only a change of setting touches the wake lock, so it is not acquired or released twice for
    // the same value.
    if (prevent != mPreventDimming)
    {
      mPreventDimming = prevent;
      EnableWakeLock (prevent);
    }
  }
  
  /** Use or release mWakeLock */
  public static void EnableWakeLock (boolean wakeLock)
  {
    // Acquiring also needs mPreventDimming, so EnableWakeLock(true) after PreventDimming(false)
    // leaves the lock off, while EnableWakeLock(false) releases it whatever the setting.
    if (wakeLock && mPreventDimming)
    {
      mWakeLock.acquire ();
    }
    else if (!wakeLock)
    {
      mWakeLock.release ();
    }
  }
  
  /** Set status bar visibility */
  public static void SetStatusBarVisible(boolean statusbar)
  {
    // Example: SetStatusBarVisible(false) sets hide to true unless the model name contains one of
    // the two substrings below, matched case-insensitively.
    mHideStatusBar = !statusbar;
    if (Build.MODEL.toLowerCase().indexOf("kfjwi") != -1 || Build.MODEL.toLowerCase().indexOf("kfjwa") != -1) {
      // Never hide the status bar on these models
      mHideStatusBar = false;
    }

    UpdateStatusBarVisibility();
  }

  /** Set screen orientation */
  public static void SetOrientation(int orientation)
  {
    Log.d("ClawActivityCommon", "SetOrientation " + orientation);

    // Any value other than 1 or 2 leaves the orientation unchanged.
    if (orientation == 1) { // Vertical
      mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    else if (orientation == 2) { // Horizontal
      mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }
  
  /** Open the asset named like the file of the given path and pass its descriptor to native code */
  public static boolean FillAndroidFD(String assetPath)
  {
    boolean result = false;
    try
    {
      // Only the last path segment is used as the asset name: "data/level1.pak" looks up
      // "level1.pak" at the asset root.
      File f = new File(assetPath);
      String name = f.getName();
      
      Log.d ("ClawActivityCommon", "Checking for: " + assetPath);
      // openFd works only for assets stored uncompressed in the package; a missing or compressed
      // asset raises an IOException, which makes this return false without logging.
      AssetFileDescriptor desc = mAssetManager.openFd(name);
      FileDescriptor fd = desc.getFileDescriptor();
      if (fd.valid())
      {
        Log.d ("ClawActivityCommon", "Descriptor found"+
          " offset=" + desc.getStartOffset() + 
          " length=" + desc.getLength());
        // Native code gets the descriptor with the asset's offset and length before the asset
        // descriptor is closed below.
        nativeFillAndroidFD(fd, (int)desc.getStartOffset(), (int)desc.getLength());
        desc.close();
        result = true;
      } else
      {
        Log.d ("ClawActivityCommon", "Invalid descriptor");
        desc.close();
      }
    }
    catch (IOException ioex)
    {
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // Any exception other than IOException is rethrown unchecked.
      throw new RuntimeException (ex);
    }
    return result;
  }

  /** Play movie */
  public static boolean PlayMovie (String path, int location)
  {
    Log.d ("ClawActivityCommon", "PlayMovie: " + path);

    // Prevent playing several movies at a time
    if (mMoviePlaying) {
      return false;
    } else {
      mMoviePlaying = true;
      String appName =  mActivity.getPackageName();

      // Location 0 is a raw resource by name, 1 the app files directory and 2 the external storage
      // root; any other value starts nothing but still marks a movie as playing and returns true.
      switch (location)
      {
        // From raw resources
        case 0:
        {
        // The raw resource id is looked up by name as "package:raw/path"; an unknown name gives id
        // 0 in the URI.
        Uri uri = Uri.parse("android.resource://" + appName + "/"
            + mActivity.getResources().getIdentifier(
                appName + ":raw/" + path, null, null));
        
        // The request code is the enum ordinal, 0 for VIDEO_VIEW.
        mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity,
              ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());
        
        break;
        }
        // From internal files
        case 1:
        {
          Uri uri = Uri.parse("file:///" + mFilesDir + "/" + path);
        
          mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity,
              ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());

          break;
        }
        // From external files
        case 2:
        {
          Uri uri = Uri.parse("file:///" + mExternalDir + "/" + path);
        
          mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity,
              ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());

          break;
        }
      }

      // Status bar visibility is applied again after the video activity is launched.
      UpdateStatusBarVisibility();

      return true;
    }
  }

  /** Check if video is playing */
  public static boolean IsMoviePlaying() { return mMoviePlaying; }
  
  /** Get number of Google accounts on the device */
  public static int GetUserAccountsCount()
  {
    // Gives 0 when accounts were never read.
    return (mAccounts != null) ? mAccounts.length : 0;
  }
  
  /** Get Google account associated name */
  public static String GetUserAccount(int i)
  {
    // An index at or past the end gives null; a negative index throws.
    return (mAccounts != null && mAccounts.length > i) ? mAccounts[i].name : null;
  }
  
  /** Check if X and O keys are swapped on gamepad */
  public static boolean IsOXKeysSwapped()
  {
    return mIsOXKeysSwapped;
  }
  
  /** Return 2-letter ISO code of user locale */
  public static String GetLanguageCode()
  {
    return Locale.getDefault().getLanguage();
  }
  
  /** Return 2-digit ISO 3166-1 alpha-2 code of user locale */
  public static String GetCountryCode()
  {
    return Locale.getDefault().getCountry();
  }

  /** Get two letter ISO 3166-1 alpha-2 country code for network operator. */
  public static String GetNetworkCountryCode()
  {
    // Gives an empty string when there is no telephony service.
    String result = "";
    
    TelephonyManager telephonyManager =
        (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    
    if (telephonyManager != null) {
      result = telephonyManager.getNetworkCountryIso();
    }
    
    return result;
  }
  
  /** Return package name */
  public static String GetPackageName()
  {
    return mActivity.getPackageName();
  }

  /** Return the total amount of memory in bytes */
  public static long GetTotalMemory()
  {
    long total = 0;
    try {
      RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
      String load = reader.readLine();

      // Second field of the first line holds the value in kB
      total = Long.valueOf(load.split("\\s+")[1]) * 1024L;
      reader.close();
    } catch (IOException ex) {
      // The fallback is the current size of the JVM heap, not device memory.
      Runtime info = Runtime.getRuntime();
      total = info.totalMemory();
    }

    return total;
  }
}
