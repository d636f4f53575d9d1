/*
 * Custom view that draws the wallpaper preview through the shared renderer and passes its touches
 * to it. The renderer is initialised in the constructor and released when the view leaves the
 * window. Its size follows the view's size. Each onDraw advances one frame and invalidates, so the
 * view redraws continuously while attached.
 */
package com.appspot.yourdepot;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * View that previews the wallpaper through the renderer
 */
public final class PreviewView extends View implements View.OnTouchListener {

  /** Private instance of a wallpaper rendering implementation */
  private WallpaperRenderer renderer = null;

  /** Constructor
   * 
   * @param context Application context
   * @param renderer Render instance
   */
  public PreviewView(Context context, WallpaperRenderer renderer) {

    super(context);

    setFocusable(true);
    setFocusableInTouchMode(true);

    setOnTouchListener(this);

    this.renderer = renderer;
    // The renderer is shared through BaseApplication, so initialising it here also affects the
    // live wallpaper's instance.
    renderer.initialize(context);
  }

  /**
   * Public getter. Returns wallpaper rendering implementation.
   * 
   * @return WallpaperRenderer
   */
  public final WallpaperRenderer getRenderer() {

    return renderer;
  }

  protected final void onSizeChanged(int width, int height, int oldw, int oldh) {

    super.onSizeChanged(width, height, oldw, oldh);

    // Clears the renderer's dirty flag; no frame advances until the view has been laid out.
    renderer.setSize(width, height);
  }

  public final boolean onTouch(View view, MotionEvent me) {

    renderer.handleTouch(me, false);
		
    // Always consumes the event, so every later event in the gesture keeps coming here.
    return true;
  }

  @Override
  protected final void onDraw(Canvas canvas) {

    renderer.advanceFrame(canvas, false);

    // Requests the next draw right away, which makes a continuous redraw loop paced by the
    // renderer's 100 ms check.
    invalidate();
  }

  protected final void onDetachedFromWindow() {
 
    // Stops and frees the sounds when the view leaves the window. A later initialize call can set
    // them up again.
    renderer.release();

    super.onDetachedFromWindow();
  }
}
