package com.Nornetia.Android;

import cn.peltevan.game.ms2.R;

/** Configuration settings used in Claw-engine */
public class ClawConfig
{
  /** Claw Settings */
  
  public static int GL_ES1 = 1;
  /**
   * Possible values of mGl.
   */
  public static int GL_ES2 = 2;
    
  // Sets usage of OpenGL ES
  public static int mGl = GL_ES2;

  // Can the application communicate with Google Accounts
  public static boolean mGetAccounts = false;

  // Set to run NativeActivity
  public static boolean mNativeActivity = false;

  /** My Settings */

  // Switches the license check on or off
  public final static boolean mLicenseCheck = false;

  // Fill this in with your Base64-encoded public key from Market
  public static String getLicenseKey() { return null; }

  // Obfuscator Salt array
  public final static byte[] mLicenseSalt = new byte[] { 0 };
  
  /** Generated ids */
  // IDs for expansion file layout file
  public static final int dlMainLayout() { return R.layout.main; };

  // IDs used to identify the different layout expansions
  public static final int dlStatusText() { return R.id.statusText; };
  /**
   * Each accessor returns a generated resource id used by the expansion download layout.
   */
  public static final int dlProgressAsFraction() { return R.id.progressAsFraction; };
  public static final int dlProgressAsPercentage() { return R.id.progressAsPercentage; };
  public static final int dlProgressAverageSpeed() { return R.id.progressAverageSpeed; };
  public static final int dlProgressTimeRemaining() { return R.id.progressTimeRemaining; };
  public static final int dlDownloaderDashboard() { return R.id.downloaderDashboard; };
  public static final int dlApproveCellular() { return R.id.approveCellular; };
  public static final int dlPauseButton() { return R.id.pauseButton; };
  public static final int dlWifiSettingsButton() { return R.id.wifiSettingsButton; };
  public static final int dlProgressBar() { return R.id.progressBar; };
  public static final int dlResumeOverCellular() { return R.id.resumeOverCellular; };
  public static final int dlProgressErrorMsg() { return R.id.progressErrorMsg; };

  // IDs of the pause button texts
  public static final int dlTextButtonResume() { return R.string.text_button_resume; };
  /**
   * The pause button shows one of these two texts depending on its state.
   */
  public static final int dlTextButtonPause() { return R.string.text_button_pause; };

  // Strings used to show data rates and remaining time
  public static final int dlKBps() { return R.string.kilobytes_per_second; };
  /**
   * Format strings for the download speed and the time remaining.
   */
  public static final int dlTimeRemaining() { return R.string.time_remaining; };

}
