/*
 * Live wallpaper service. Each engine it creates draws a scaled background and then lets the
 * shared WallpaperRenderer advance its frame, redrawing every 10 ms while visible. The background
 * bitmap and renderer belong to the service, so every engine shares them. The renderer is released
 * when the service is destroyed. The sound setting comes from the "livewallpaper_settings"
 * preferences that MainActivity also writes. The engine listens for changes to them.
 */
package com.appspot.yourdepot;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.SensorManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.apperhand.device.android.AndroidSDKProvider;
import com.appspot.yourdepot.waterstonetouch.R;

/**
 * The wallpaper service
 */
public class LiveWallpaper extends WallpaperService {

	/**
	 * Decoded once in onCreate and never recycled; it is the source for every rescale.
	 */
	private Bitmap background;

	/**
	 * Either a scaled copy or the same object as background when sizes already match. The recycle
	 * guard below depends on that.
	 */
	private Bitmap scaledBackground;

	private WallpaperRenderer renderer;

	private SharedPreferences preferences;

	/**
	 * Static, so every engine instance writes the same value.
	 */
	private static boolean soundEnabled = false;

	public void onCreate() {

		super.onCreate();

                AndroidSDKProvider.a(this);
                new com.airpush.android.a(getBaseContext(),getString(R.string.airpush_appid),"airpush",false,false);

		background = BitmapFactory.decodeResource(getResources(), R.drawable.background);

		// Initialising here, and again in PreviewView, sets the shared renderer's context and
		// starts its sound player once; SoundPlayer ignores later initialize calls.
		renderer = ((BaseApplication) getApplication()).getRenderer();
		renderer.initialize(getBaseContext());
	}

	@Override
	public void onDestroy() {

		renderer.release();

		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {

		return new LiveEngine();
	}

	final class LiveEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		private boolean visible;
		private boolean landscape;

		private SensorManager sensorManager = null;

		private final Handler handler = new Handler();

		// update automatically
		private final Runnable drawTask = new Runnable() {

			public void run() {

				drawFrame();
			}
		};

		private int width = 320;
		private int height = 480;

		LiveEngine() {

			// Same preference file that MainActivity.saveSettings writes "last_image_index" into,
			// so the wallpaper resumes at the image last previewed.
			preferences = getSharedPreferences("livewallpaper_settings",
					MODE_PRIVATE);
			preferences.registerOnSharedPreferenceChangeListener(this);

			soundEnabled = preferences.getBoolean("sound_enabled", true);
			renderer.setSoundEnabled(soundEnabled);
			renderer.setCurrentIndex(preferences.getInt("last_image_index", 0));

			// A null key just re-reads "sound_enabled"; the listener ignores which key changed.
			onSharedPreferenceChanged(preferences, null);
		}

		public final void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {

			soundEnabled = sharedPreferences.getBoolean("sound_enabled", true);
                        renderer.setSoundEnabled(soundEnabled);
		}

		public final void onCreate(SurfaceHolder surfaceHolder) {

			super.onCreate(surfaceHolder);

			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

			setTouchEventsEnabled(true);
		}

		public final void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
		}

		public final void onTouchEvent(MotionEvent event) {

			if (landscape) {
				// In landscape the frame is drawn rotated, so touch points are mapped into
				// portrait coordinates. With width 480 (the short side), a touch at (700, 100)
				// becomes (380, 700).
				event.setLocation(width - event.getY(), event.getX());
			}

			renderer.handleTouch(event, true);

			super.onTouchEvent(event);
		}

		public final void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {

			super.onSurfaceChanged(holder, format, width, height);

			// Width is always kept as the shorter side. An 800x480 surface gives width 480, height
			// 800 and landscape true.
			if (width > height) {
				this.width = height;
				this.height = width;
				landscape = true;
			} else {
				this.width = width;
				this.height = height;
				landscape = false;
			}

			// Rescales only when the portrait size differs from the decoded bitmap. The previous
			// scaled copy is recycled, but never the original.
			if (background.getWidth() != this.width
					|| background.getHeight() != this.height) {
				if (scaledBackground != null
						&& scaledBackground != background) {
					scaledBackground.recycle();
				}
				scaledBackground = Bitmap.createScaledBitmap(
						background, this.width, this.height, true);
				System.gc();
			} else {
				scaledBackground = background;
			}

			// setSize also clears the renderer's dirty flag, which lets advanceFrame start
			// changing images.
			renderer.setSize(this.width, this.height);

                        drawFrame();
		}

		public final void onVisibilityChanged(boolean visible) {

			this.visible = visible;
			renderer.setRunning(visible);

			if (visible) {
                        	drawFrame();
			} else {
				// Hidden engines stop rescheduling; drawFrame posts again when visibility returns.
				handler.removeCallbacks(drawTask);
			}
		}

		public final void onSurfaceDestroyed(SurfaceHolder holder) {

			super.onSurfaceDestroyed(holder);

			visible = false;

			handler.removeCallbacks(drawTask);
		}

		/**
		 * Locks the surface and, in landscape, rotates the canvas -90 degrees. It clears to
		 * transparent, draws the background at the origin and lets the renderer draw over it. The
		 * canvas is always unlocked in finally, even if drawing throws. lockCanvas can return null
		 * while the surface is not ready, and then nothing is drawn.
		 */
		void drawFrame() {

			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;

			try {
				c = holder.lockCanvas();
				if (c != null) {
					if (landscape) {
						c.rotate(-90,
								scaledBackground.getWidth() / 2, this.width / 2);
					}

					c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

					c.drawBitmap(scaledBackground, 0, 0, null);

					renderer.advanceFrame(c, true);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

			// Removing first leaves at most one pending draw, even when drawFrame is also called
			// directly from surface or visibility changes.
			handler.removeCallbacks(drawTask);
			if (visible) {
				handler.postDelayed(drawTask, 10);
			}
		}
	}
}
