package com.Nornetia.Android;

import android.content.Intent;

/** Receives the results of activities started by the game (see ClawActivityCommon.AddListener) */
public interface ClawActivityListener
{
  /**
   * Called for each activity result except the movie player's, whose result only clears the
   * movie-playing flag.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data);
}
