package com.Nornetia.Android;

import android.app.Activity;

/** Base of the game's activity: a plain Activity, since ClawConfig.mNativeActivity is false */
public class ClawActivityBase extends Activity
{
}
