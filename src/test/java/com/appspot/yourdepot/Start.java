/*
 * Runs the app in the JVM the way its host would and leaves visible output. MainActivity is set
 * up, laid out at 320x480 and drawn for 300 frames while the main looper moves 16 ms per frame,
 * and the last frame is saved as a PNG. Then the live wallpaper service is created, and its engine
 * goes through create, surface size and visibility. MainActivityTest calls layOut too, so both
 * measure the window in the same way.
 */
package com.appspot.yourdepot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host would: the preview screen, drawn to target/screen.png, then the live
 * wallpaper. Run by `mvn -q test -Dtest=Start`; surefire's test patterns leave it out otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class Start {

  /** Lays the activity's window out at 320x480, as a screen of that size would, and returns it. */
  static View layOut(Activity activity) {
    View screen = activity.getWindow().getDecorView();
    // EXACTLY specs force the decor view to 320x480 whatever its children ask for, and layout at
    // 0,0 makes view coordinates and bitmap pixels the same.
    screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
      View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
    screen.layout(0, 0, 320, 480);
    return screen;
  }

  @Test
  public void start() throws Exception {

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.println("MainActivity started");

    View screen = layOut(activity);
    Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
    // 16 ms steps are close to 60 frames a second, so 300 frames cover about 4.8 s of animation;
    // each draw overwrites the bitmap, so only the last frame reaches the file.
    for (int frame = 0; frame < 300; frame++) {
      ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
      screen.draw(new Canvas(bitmap));
    }
    // The path is relative to the working directory, and FileOutputStream throws
    // FileNotFoundException if the target folder does not exist.
    File file = new File("target/screen.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value of 100 does not change the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("preview drawn, 300 frames, to " + file.getPath());

    LiveWallpaper wallpaper = Robolectric.setupService(LiveWallpaper.class);
    System.out.println("LiveWallpaper created");
    WallpaperService.Engine engine = wallpaper.onCreateEngine();
    // The engine is taken through onCreate, then the surface size, then visibility, in that order;
    // the 100 ms idle runs whatever the engine has queued on the main looper.
    engine.onCreate(engine.getSurfaceHolder());
    System.out.println("engine created");
    engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 480);
    System.out.println("surface 320x480");
    engine.onVisibilityChanged(true);
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    System.out.println("wallpaper visible and drawing");
  }
}
