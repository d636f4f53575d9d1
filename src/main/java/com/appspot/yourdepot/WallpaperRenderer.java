/*
 * Per-frame state machine shared by the live wallpaper and the preview. It keeps the current image
 * index and running flag and owns the sound player. Callers must call initialize, then setSize,
 * then setRunning(true) before advanceFrame changes the index. initialize marks it dirty and
 * setSize clears that. advanceFrame moves to a new index at most once every 100 ms, and release
 * frees the sound player.
 */
package com.appspot.yourdepot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Random;

/**
 * Class implementing rendering and handling touch events. Used by live
 * wallpaper and preview.
 */
public class WallpaperRenderer {

	/** Context of application. */
	private Context context;

	/** Flag of dirty state. */
	private boolean dirty = true;

	/** Flag of running state. */
	private boolean running;

	/** Flag for is sound enabled or not. */
	private boolean soundEnabled = true;

	/** Index of image that showed now */
	private int currentIndex = 0;

	/** Random class for choosing image randomly */
	private Random random = new Random();

	/**
	 * Last frame drawing timestamp. Used for image delay.
	 */
	private long lastFrameTime = 0;

	/** Number of images */
	protected int imageCount;

	/** Indicates drawing random frame */
	private boolean randomMode = true;

	/** Class for generating random numbers */
	private Random shuffleRandom = new Random();

	/** Sound player class. */
	private SoundPlayer soundPlayer = new SoundPlayer();

	/**
	 * Public initializer method.
	 * 
	 * @param context
	 *            Application context.
	 * 
	 * @return true.
	 */
	public boolean initialize(Context context) {

		this.context = context;

		// While dirty, advanceFrame leaves the index alone; setSize is what clears this.
		this.dirty = true;

		// A repeated initialize only updates the context here; the player ignores it once it is
		// already set up.
		soundPlayer.initialize(this.context);

		return true;
	}

	/**
	 * Returns index of the image that is now showed
	 * 
	 * @return int Current image index
	 */
	public int getCurrentIndex() {

		return currentIndex;
	}

	/**
	 * Setter for setting last shown image index
	 * 
	 * @param index The index of image
	 */
	public void setCurrentIndex(int index) {

		currentIndex = index;
	}

	/**
	 * Method for advancing the animation frame.
	 * 
	 * @param c
	 *            Canvas for drawing.
	 * @param async
	 *            Indicates that drawing called by live wallpaper timer.
	 */
	public void advanceFrame(Canvas c, boolean async) {

		if (running) {
			if (!dirty) {
				// Frames arrive every 10 ms from the wallpaper and continuously from the preview,
				// but the index changes at most once per 100 ms.
				if (SystemClock.elapsedRealtime() - lastFrameTime > 100) {
					if (randomMode) {
						// Draws until it gets an index different from the current one. This needs
						// imageCount of at least 2, or the loop cannot end.
						int previousIndex = currentIndex;
						while (previousIndex == currentIndex) {
							currentIndex = random.nextInt(imageCount);
						}
					} else {
						// Sequential mode wraps around: with imageCount 5, index 4 becomes 0.
						currentIndex++;
						if (currentIndex == imageCount) {
							currentIndex = 0;
						}
					}

					lastFrameTime = SystemClock.elapsedRealtime();
				}
			}
		}
	}

	/**
	 * Handles touch events
	 * 
	 * @param e
	 *            Touch event
	 * @param async
	 *            Indicates that touch event occured on live wallpaper
	 */
	public void handleTouch(MotionEvent e, boolean async) {
	}

	/**
	 * Setter for running flag
	 * 
	 * @param isRunning
	 *            Flag value
	 */
	public void setRunning(boolean isRunning) {

		running = isRunning;

		if (running) {
			// Starting only resumes sound when it is enabled. Stopping always pauses sound,
			// cancels any vibration and clears the vibrator flag.
			soundPlayer.setHasVibrator(true);
			if (soundEnabled) {
				soundPlayer.setPlaying(true);
			}
		} else {
			soundPlayer.setPlaying(false);

			if (soundPlayer.getVibrator() != null) {
				soundPlayer.getVibrator().cancel();
			}

			soundPlayer.setHasVibrator(false);
		}
	}

	/**
	 * Setter for sound flag of rendering class
	 * 
	 * @param enabled
	 *            Enabled or disabled value of sound
	 */
	public void setSoundEnabled(boolean enabled) {

		soundEnabled = enabled;
	}

	/**
	 * Sets the size of drawing canvas.
	 * 
	 * @param width
	 *            Width of canvas.
	 * @param height
	 *            Height of canvas.
	 */
	public void setSize(int width, int height) {

		// The dirty flag ends up false after every size change, which lets advanceFrame start
		// changing images.
		dirty = true;

		dirty = false;
	}

	/**
	 * Returns now shown wallpaper bitmap
	 * 
	 * @return Bitmap
	 */
	public Bitmap getWallpaperBitmap() {
		return null;
	}

	/**
	 * Public releaser method.
	 */
	public void release() {

		// Stops streams before releasing the pool, so stream ids are still valid when stop is
		// called.
		soundPlayer.stopAll();
		soundPlayer.release();
	}
}
