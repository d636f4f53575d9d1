/*
 * Robolectric shadow of SoundPool that records every play, pause and resume as a string in one
 * static list, so tests can assert the order of sound calls; play still goes on to
 * ShadowSoundPool, while pause and resume only record.
 */
package com.appspot.yourdepot;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Records what is asked of every SoundPool: play with its loop count, pause and resume. */
@Implements(SoundPool.class)
public class SoundLog extends ShadowSoundPool {

  /**
   * Static, so it is shared by all SoundPools and all tests in the JVM; each test has to clear it
   * first.
   */
  static final List<String> calls = new ArrayList<String>();

  @Implementation
  protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
    // Only the loop count is kept, for example "play loop -1"; volumes, priority and rate are not
    // recorded.
    calls.add("play loop " + loop);
    return super._play(soundId, left, right, priority, loop, rate);
  }

  @Implementation
  protected void pause(int streamId) {
    calls.add("pause");
  }

  @Implementation
  protected void resume(int streamId) {
    calls.add("resume");
  }
}
