/*
 * Lazily created process-wide singleton that holds one MediaPlayer loaded with the beep sound and
 * restarts it on each play call.
 */
package com.elravia.battery.control;

import android.content.Context;
import android.media.MediaPlayer;

import com.elravia.battery.pro.R;

public final class BeepPlayer
{
  public static BeepPlayer instance;
  private MediaPlayer player;

  /**
   * Not synchronized; the context passed on the first call creates the player, and later contexts
   * are ignored.
   */
  public static BeepPlayer getInstance(Context context)
  {
    if (instance == null)
      instance = new BeepPlayer(context);
    return instance;
  }

  private BeepPlayer(Context context)
  {
    this.player = MediaPlayer.create(context, R.raw.beep);
  }

  public final void play()
  {
    try
    {
      // Exceptions from start are swallowed, so a failed beep is silent.
      this.player.start();
      return;
    }
    catch (Exception exception)
    {
    }
  }
}
