/*
 * Tests WallpaperRenderer, the water simulation used by both the preview and the wallpaper, by
 * reading its private height grid through reflection. Each grid cell covers 4x4 pixels, a row
 * holds cols cells, and currOffset is where the current frame starts inside heights. The tests
 * check four things: nothing is drawn before setSize; a tap on the corner icon changes the picture
 * in preview without touching the water; in wallpaper mode the icon is neither drawn nor a button;
 * and a press at the left edge disturbs only cells on the grid. LiveWallpaperTest reuses height.
 */
package com.appspot.yourdepot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaterRippleTest {

  private WallpaperRenderer renderer;
  private final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);

  /** The water's height in the grid cell under the pixel x, y. */
  static int height(WallpaperRenderer renderer, int x, int y) throws Exception {
    // The index is currOffset + (y / 4) * cols + x / 4; for example, 310,470 gives row 117 and
    // column 77, so the index is currOffset + 117 * cols + 77.
    return heights(renderer)[(Integer) field(renderer, "currOffset") + (y / 4) * (Integer) field(renderer, "cols") + x / 4];
  }

  static short[] heights(WallpaperRenderer renderer) throws Exception {
    return (short[]) field(renderer, "heights");
  }

  private static Object field(WallpaperRenderer renderer, String name) throws Exception {
    Field field = renderer.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(renderer);
  }

  /**
   * Counts the non-zero cells across the whole heights array, not only the current frame, so a
   * disturbance anywhere in it is counted.
   */
  private static int disturbedCells(WallpaperRenderer renderer) throws Exception {
    int count = 0;
    for (short h : heights(renderer)) {
      count += (h != 0) ? 1 : 0;
    }
    return count;
  }

  private void press(int x, int y, boolean wallpaper) {
    renderer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), wallpaper);
  }

  @Before
  public void create() {
    Application app = RuntimeEnvironment.getApplication();
    // The application supplies the renderer, and each test calls initialize with the application
    // context before using it.
    renderer = ((BaseApplication) app).getRenderer();
    renderer.initialize(app);
  }

  @Test
  public void nothingIsDrawnBeforeSetSize() {
    renderer.setRunning(true);
    renderer.advanceFrame(new Canvas(bitmap), false);
    // 0 is the new bitmap's starting value, so an unchanged pixel means nothing was drawn without
    // a size.
    assertEquals(0, bitmap.getPixel(310, 470));
  }

  @Test
  public void pressOnTheIconChangesThePictureWithoutARipple() throws Exception {
    renderer.setSize(320, 480);
    // false is preview mode, where the corner acts as the next-picture button and must leave every
    // cell at 0.
    press(310, 470, false);
    assertEquals(1, renderer.getCurrentIndex());
    assertEquals(0, disturbedCells(renderer));
  }

  @Test
  public void liveWallpaperNeitherDrawsTheIconNorTakesTheCornerAsTheButton() throws Exception {
    renderer.setSize(320, 480);
    renderer.setRunning(true);
    renderer.advanceFrame(new Canvas(bitmap), true);
    assertNotEquals(0xFFFF8C00, bitmap.getPixel(310, 456));
    press(310, 470, true);
    // In wallpaper mode the corner is just water: the index stays 0 and the cell under the press
    // is disturbed.
    assertEquals(0, renderer.getCurrentIndex());
    assertNotEquals(0, height(renderer, 310, 470));
  }

  @Test
  public void pressAtTheEdgeDisturbsOnlyCellsOnTheGrid() throws Exception {
    renderer.setSize(320, 480);
    // At x 0 on the left edge, exactly two cells end up non-zero, both in column 0: row 24 (y 96)
    // and row 25 (y 100).
    press(0, 100, false);
    assertEquals(2, disturbedCells(renderer));
    assertNotEquals(0, height(renderer, 0, 96));
    assertNotEquals(0, height(renderer, 0, 100));
  }
}
