/*
 * Wraps a SoundPool holding one looping click sound, stored under key 1, along with the audio and
 * vibrator services. initialize must run before any other method except the vibrator setters,
 * because it creates the pool and both maps. release frees them and lets initialize run again.
 * soundIds maps keys to loaded sample ids and streamIds maps keys to playing stream ids.
 * setPlaying pauses and resumes those streams, and playSound starts the loop only while playing.
 */
package com.appspot.yourdepot;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;

import com.appspot.yourdepot.waterstonetouch.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class implements sounds playing
 */
public final class SoundPlayer {

  /** SoundPool object */
  private SoundPool soundPool;

  /** Audio manger */
  private AudioManager audioManager;

  /** Vibrator instance */
  private Vibrator vibrator;

  /** A boolean which indicates that device has a vibrator */
  boolean hasVibrator = false;

  /** Sounds IDs list */
  private HashMap<Integer, Integer> soundIds;

  /** Streams ID list */
  private HashMap<Integer, Integer> streamIds;

  /** Context of application */
  private Context context;

  /** Flag of playing */
  private boolean playing = false;

  /** Flag of initialization */
  private boolean initialized = false;

  /**
   * Setter for vibrator flag
   *
   * @param value Vibrator flag
   */
  public final void setHasVibrator(boolean value) {

    hasVibrator = value;
  }

  /**
   * Getter for vibrator instance
   *
   * @return Vibrator instance
   */
  public final Vibrator getVibrator() {

    return vibrator;
  }

  /**
   * Setter for playing flag
   *
   * @param value Is playing flag
   */
  public final void setPlaying(boolean value) {

    // Does nothing when the flag already has the requested value, so repeated calls from
    // setRunning do not pause or resume twice.
    if(playing != value) {
      if(value) {
        Collection<Integer> col = streamIds.values();
        Iterator<Integer> iter = col.iterator();
        while(iter.hasNext()) {
          soundPool.resume(iter.next());
        }
      } else {
        // Values taken from soundIds are used as keys into streamIds. Only stream ids above 0 are
        // paused, since 0 is what SoundPool returns on a failed play.
        Collection<Integer> col = soundIds.values();
        Iterator<Integer> iter = col.iterator();
        while(iter.hasNext()) {
          int key = iter.next();
          if((streamIds.get(key) != null) && (streamIds.get(key) > 0)) {
            soundPool.pause(streamIds.get(key));
          }
        }
      }
      playing = value;
    }
  }

  /**
   * Method plays click sound
   */
  public final void playSound() {

    if(playing) {
      // Volume is the music stream's current level over its maximum; 7 of 15 gives about 0.47 for
      // both channels.
      float volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      int streamID = ((streamIds.get(1) != null) ? streamIds.get(1) : 0);
      if(streamID <= 0) {
        // SoundPool.load is asynchronous and play returns 0 until the sample is ready. The loop
        // retries up to 100 times, 100 ms apart, which can block the caller for up to 10 seconds.
        // It needs loadClickSound to have been called, since soundIds.get(1) is unboxed.
        for(int index = 0; streamID <= 0 && index < 100; index++) {
          SystemClock.sleep(100);
          // Loop count -1 repeats forever at priority 1 and normal rate; a stored stream is later
          // resumed instead of started again.
          streamID = soundPool.play(soundIds.get(1), volume, volume, 1, -1, 1.0f);
        }
        streamIds.put(1, streamID);
      } else {
        soundPool.resume(streamID);
      }
    }
  }

  /**
   * Method stops all playing sounds
   */
  public final void stopAll() {

    Collection<Integer> col = streamIds.values();
    Iterator<Integer> iter = col.iterator();
    while(iter.hasNext()) {
      soundPool.stop(iter.next());
    }
    // Clearing the stream ids makes the next playSound start a new stream rather than resume a
    // stopped one.
    streamIds.clear();
  }

  /**
   * Releases used resources
   */
  public final void release() {

    // Guarded so the double release from PreviewView and MainActivity runs only once. The maps are
    // cleared, not nulled, so stopAll after release iterates nothing.
    if(initialized) {
      soundPool.release();
      soundPool = null;
      soundIds.clear();
      streamIds.clear();
      audioManager.unloadSoundEffects();
      System.gc();
      initialized = false;
    }
  }

  /**
   * Initializes sounds
   *
   * @param context Application context
   */
  public final void initialize(Context context) {

    if(!initialized) {
      this.context = context;
      // At most 4 simultaneous streams on the music stream; quality 0 is the default.
      soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
      soundIds = new HashMap<Integer, Integer>();
      streamIds = new HashMap<Integer, Integer>();
      audioManager = (AudioManager)this.context.
        getSystemService(Context.AUDIO_SERVICE);
      vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
      // Becomes false when the device has no vibrator service; setRunning later overrides it
      // either way.
      hasVibrator = (vibrator != null);
      initialized = true;
    }
  }

  /**
   * Method loads click sound
   */
  public final void loadClickSound() {

    // Loads only once per key. The returned sample id can be played only after loading finishes.
    if(!soundIds.containsKey(1)) {
      soundIds.put(1, soundPool.load(context, R.raw.sound, 1));
    }
  }
}
