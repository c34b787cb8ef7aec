/*
 * Full-screen player activity: onCreate builds a VideoView, points it at the intent's data URI and
 * starts it, and both completion and an error finish the activity, so the activity that started it
 * gets control back.
 */
package com.Nornetia.Android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

/** Plays the movie of its intent full screen and finishes when it ends or fails */
public class ClawVideoView extends Activity
  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
    VideoView video = new VideoView(this);
    video.setOnCompletionListener(this);
    video.setOnErrorListener(this);
    setContentView(video);
    video.setVideoURI(getIntent().getData());
    video.start();
  }

  @Override public void onCompletion(MediaPlayer mp)
  {
    finish();
  }

  @Override public boolean onError(MediaPlayer mp, int what, int extra)
  {
    finish();
    // Returning true marks the error as handled, so the completion listener is not also called and
    // finish runs only once.
    return true;
  }
}
