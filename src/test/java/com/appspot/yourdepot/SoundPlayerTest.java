/*
 * Checks SoundPlayer's gate. playSound records nothing until setPlaying(true), and the first real
 * play loops forever. After that, setPlaying(false) pauses and setPlaying(true) resumes the same
 * stream instead of playing it again.
 */
package com.appspot.yourdepot;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundLog.class)
public class SoundPlayerTest {

  @Test
  public void playsOnlyWhilePlayingAndPausesAndResumesTheLoop() {
    SoundLog.calls.clear();
    SoundPlayer player = new SoundPlayer();
    player.initialize(RuntimeEnvironment.getApplication());
    player.loadClickSound();
    // The player is not playing yet, so this adds nothing to the log.
    player.playSound();
    player.setPlaying(true);
    // This is the only call that reaches _play, as "play loop -1".
    player.playSound();
    player.setPlaying(false);
    // While stopped, playSound adds nothing, and the next setPlaying(true) records resume, not a
    // second play.
    player.playSound();
    player.setPlaying(true);
    assertEquals(Arrays.asList("play loop -1", "pause", "resume"), SoundLog.calls);
  }
}
