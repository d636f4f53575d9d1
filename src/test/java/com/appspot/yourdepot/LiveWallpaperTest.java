/*
 * Drives the live wallpaper service through its engine, in the order the system uses, and checks
 * four things. The renderer resumes on the picture index stored in shared preferences. Looping
 * sound follows the stored sound setting across visibility changes. A landscape touch lands on the
 * turned grid position. Creating the service starts both ad SDKs. Setup writes the preferences
 * before the service is created and reads the private renderer out by reflection, so the tests can
 * inspect its state.
 */
package com.appspot.yourdepot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundLog.class)
public class LiveWallpaperTest {

  private SharedPreferences preferences;
  private WallpaperService.Engine engine;
  private WallpaperRenderer renderer;

  @Before
  public void create() throws Exception {
    // SoundLog.calls is static and shared by every test in the JVM, so it is emptied before each
    // one.
    SoundLog.calls.clear();
    preferences = RuntimeEnvironment.getApplication().getSharedPreferences("livewallpaper_settings", 0);
    // Index 2 with sound off is stored before the service exists, so anything the service reads at
    // creation sees these values; commit writes synchronously.
    preferences.edit().putInt("last_image_index", 2).putBoolean("sound_enabled", false).commit();
    LiveWallpaper wallpaper = Robolectric.setupService(LiveWallpaper.class);
    engine = wallpaper.onCreateEngine();
    engine.onCreate(engine.getSurfaceHolder());
    // renderer is a private field of LiveWallpaper, so renaming it breaks this lookup with
    // NoSuchFieldException.
    Field field = LiveWallpaper.class.getDeclaredField("renderer");
    field.setAccessible(true);
    renderer = (WallpaperRenderer) field.get(wallpaper);
  }

  @Test
  public void engineStartsOnTheSavedPictureAndFollowsTheSoundSetting() {
    engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 480);
    engine.onVisibilityChanged(true);
    Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
    // true selects wallpaper mode for this frame, the same flag WaterRippleTest uses to suppress
    // the icon.
    renderer.advanceFrame(new Canvas(bitmap), true);
    assertEquals(2, renderer.getCurrentIndex());
    int centre = bitmap.getPixel(160, 160);
    assertTrue(Color.blue(centre) > 200 && Color.green(centre) > 200);
    // With sound off, becoming visible must not ask the SoundPool to play anything.
    assertTrue(SoundLog.calls.isEmpty());

    // The new setting is only expected to apply the next time the wallpaper becomes visible, hence
    // the hide and show pair; a loop of -1 asks SoundPool to loop forever.
    preferences.edit().putBoolean("sound_enabled", true).commit();
    engine.onVisibilityChanged(false);
    engine.onVisibilityChanged(true);
    assertEquals("play loop -1", SoundLog.calls.get(0));
    engine.onVisibilityChanged(false);
    assertEquals("pause", SoundLog.calls.get(1));
  }

  @Test
  public void landscapeTouchIsTurnedBeforeItReachesTheRenderer() throws Exception {
    engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 320);
    // A touch at 400,20 on a 480x320 landscape surface is expected to reach the portrait grid
    // turned by a quarter: x' = 320 - 20 = 300 and y' = 400, so that cell must be disturbed.
    engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 20, 0));
    assertNotEquals(0, WaterRippleTest.height(renderer, 300, 400));
  }

  @Test
  public void wallpaperStartsTheAdSdks() {
    // Exactly one log entry per tag means each SDK was started once when the service was created.
    assertEquals(1, ShadowLog.getLogsForTag("Airpush").size());
    assertEquals(1, ShadowLog.getLogsForTag("Apperhand").size());
  }
}
