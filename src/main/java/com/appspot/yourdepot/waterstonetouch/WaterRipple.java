/*
 * Draws a water-ripple live wallpaper over a background image. A height field with one cell per
 * 4x4 pixel block is updated each frame from two alternating buffers, and each cell's height
 * shifts where its pixel block is sampled from the image. Touches and random drops raise heights
 * through disturb, and a corner icon cycles the background. setSize must run after initialize,
 * since it loads the image through the stored context.
 */
package com.appspot.yourdepot.waterstonetouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.appspot.yourdepot.SoundPlayer;
import com.appspot.yourdepot.WallpaperRenderer;

import java.util.Random;

public final class WaterRipple extends WallpaperRenderer
{
	private Random random;
	private boolean running;
	/**
	 * Kept true while setSize reallocates buffers so advanceFrame skips drawing; it starts true so
	 * no frame runs before the first setSize.
	 */
	private boolean resizing = true;
	private boolean soundEnabled = true;
	private SoundPlayer soundPlayer;
	private int[] sourcePixels;
	private int[] frame;
	private Context context;
	private Paint paint;
    private ColorFilter colorFilter;

	private int radius;
	private int width = 320;
	private int height = 480;
	/**
	 * Two height buffers back to back, each with one padding row above and below the real rows, so
	 * neighbour reads at the top and bottom rows stay inside the array.
	 */
	private short[] heights;
	private int cols;
	private int rows;
	/**
	 * Start of the first real row in each buffer; the two swap every frame.
	 */
	private int prevOffset;
	private int currOffset;

	private int imageIndex = 0;
	private Drawable nextIcon;
		
	public WaterRipple()
	{
		super();
		paint = new Paint(Color.RED);
		this.colorFilter = new LightingColorFilter(0xFFFF0000, 1);
		random = new Random();
		// Number of background images handleTouch cycles through.
		imageCount = 3;
		soundPlayer = new SoundPlayer();
	}

	@Override
	public final boolean initialize(Context context)
	{
		this.context = context;
		resizing = true;
		nextIcon = context.getResources().getDrawable(R.drawable.next);
		// Bounds at intrinsic size, so translating the canvas to the bottom-right corner puts the
		// icon exactly there.
		nextIcon.setBounds(0, 0, nextIcon.getIntrinsicWidth(), nextIcon.getIntrinsicHeight());
		soundPlayer.initialize(context);
		soundPlayer.loadClickSound();
		return true;
	}

	
	@Override
	public final int getCurrentIndex()
	{
		return imageIndex;
	}

	@Override
	public final void setCurrentIndex(int index)
	{
		this.imageIndex = index;
	}

	@Override
	public final void advanceFrame(Canvas canvas, boolean async)
	{
		if (running && !resizing)
		{
			// About one frame in 25 drops a random disturbance.
			if (random.nextInt(25) == 0)
			{
				disturb(random.nextInt(width), random.nextInt(height));
			}
						
			// swap the current and previous height buffers
			prevOffset = currOffset ^ prevOffset;
   		    currOffset = currOffset ^ prevOffset;
   		    prevOffset = currOffset ^ prevOffset;   		    
  		     
            // After the swap, i reads last frame's heights from currOffset while new heights
            // overwrite the older buffer at prevOffset, which the next swap makes current.
            int address = 0;
            int i = currOffset;
            short h;
            int step = 2;
            int x, y;
            int dx, dy;
            int X, Y;
            int dstOffset, srcOffset;
            
            for (int ry = 0; ry < rows; ry++)
            {
            	for (int rx = 0; rx < cols; rx++)
            	{
            		// New height is half the sum of the four neighbours minus this cell's value
            		// from two frames back; h >> 5 then removes about 1/32 of it so waves die out.
            		h = (short)(((heights[i - cols] + heights[i + cols] + heights[i - 1] + heights[i + 1]) >> 1) - heights[prevOffset + address]);
            		h -= h >> 5;
            		heights[prevOffset + address] = h;
                    
            		y = ry << step;
            		x = rx << step;
            		// Displacement grows with h and with the distance from (cols, rows); e.g. x =
            		// 100, cols = 80, h = 512 gives X = 100 - 20*512/1024 = 90.
            		dy = y - rows;
            		dx = x - cols;                    
                    X = x - dx * h / 1024;
                    Y = y - dy * h / 1024;
                    
                    // Clamping to width - 4 and height - 4 keeps the 4x4 block copy inside
                    // sourcePixels.
                    if (X >= width - 3) X = width - 4;
                    if (X < 0) X = 0;
                    if (Y >= height - 3) Y = height - 4;
                    if (Y < 0) Y = 0;
                    
                    dstOffset = y * width + x;
                    srcOffset = Y * width + X;
                    
                    // Copies one 4x4 block; after each row both offsets skip width - 4 to reach
                    // the block's next row.
                    for (int m = 0; m < 1 << step; m++)
                    {
                    	for (int n = 0; n < 1 << step; n++)
                    	{
                    		frame[dstOffset] = sourcePixels[srcOffset];
                    		srcOffset++;
                    		dstOffset++;
                    	}
                    	dstOffset += width - (1 << step);
                    	srcOffset += width - (1 << step);
                    }
                    address++;
                    i++;
            	}
            }
            // Only cols*4 by rows*4 pixels are written, so if a size is not a multiple of 4 the
            // right or bottom edge stays zero.
            canvas.drawBitmap(frame, 0, width, 0, 0, width, height, false, null);
            
            // The next-image icon is drawn only for non-async frames, matching the tap check in
            // handleTouch.
            if (!async)
            {
            	canvas.save();
			    canvas.translate(width - nextIcon.getIntrinsicWidth(), height - nextIcon.getIntrinsicHeight());
			    nextIcon.draw(canvas);
			    canvas.restore();
            }
		}
	}

	@Override
	public final void setRunning(boolean running)
	{
		this.running = running;
		// Starting enables vibration and, if sound is on, playback; stopping halts playback and
		// cancels any running vibration.
		if (running)
		{
			soundPlayer.setHasVibrator(true);
			if (soundEnabled)
			{
				soundPlayer.setPlaying(true);
				soundPlayer.playSound();
			}
		}
		else
		{
			soundPlayer.setPlaying(false);
			if (soundPlayer.getVibrator() != null)
			{
				soundPlayer.getVibrator().cancel();
			}
			soundPlayer.setHasVibrator(false);
		}
	}

	@Override
	public final void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		resizing = true;
		
		// One height cell per 4x4 pixel block; e.g. 320x480 gives 80 cols and 120 rows.
		cols = width >> 2;
		rows = height >> 2;
		this.radius = 1;
		this.heights = new short[cols * (rows + 2) * 2];
		currOffset = cols;
        // cols*(rows+2) is one buffer's length, so this is the second buffer's first real row.
        prevOffset = cols * (rows + 3);
		frame = new int[width * height];
		sourcePixels = new int[width * height];
	
		loadImage(width, height);
		
		resizing = false;
	}

	private void loadImage(int width, int height)
	{
		// Images are picked by offsetting bg10_ga's resource id, so they need consecutive ids.
		int resid = R.drawable.bg10_ga + imageIndex;
		Bitmap source = BitmapFactory.decodeResource(context.getResources(), resid);
		// Scaled to the surface size so the offsets in advanceFrame index it directly; the scaled
		// copy is recycled once its pixels are copied.
		Bitmap resized = Bitmap.createScaledBitmap(source, width, height, true);
		resized.getPixels(sourcePixels, 0, width, 0, 0, width, height);
		resized.recycle();
	}

	@Override
	public final void release()
	{
		soundPlayer.stopAll();
		soundPlayer.release();
	}
	
	private void disturb(int x, int y)
	{
        // Raises cells from x/4 - radius up to x/4 + radius - 1, so radius 1 marks a 2x2 block;
        // e.g. x = 100, y = 40 hits cols 24-25, rows 9-10. Cells outside the grid are skipped.
        int xmin = (x / 4) - radius;
        int xmax = (x / 4) + radius;
        int ymin = (y / 4) - radius;
        int ymax = (y / 4) + radius;
        for (y = ymin; y < ymax; y++)
            for (x = xmin; x < xmax; x++)
                if (y >= 0 && y < rows && x >= 0 && x < cols)
                    heights[currOffset + y * cols + x] += 512;
	}
	
	
	@Override
	public final void handleTouch(MotionEvent event, boolean async)
	{
		// A non-async tap in the icon's corner area advances the image, wrapping at imageCount,
		// and returns without making a ripple.
		if (!async && event.getAction() == MotionEvent.ACTION_DOWN &&
				event.getX() > (width - nextIcon.getIntrinsicWidth()) && event.getY() > (height - nextIcon.getIntrinsicHeight()))
		{
			imageIndex++;
			if (imageIndex == imageCount)
			{
				imageIndex = 0;
			}
			loadImage(width, height);
			return;
		}
		
		// Presses and drags both disturb the water under the finger.
		if (event.getAction() == MotionEvent.ACTION_DOWN||
				event.getAction() == MotionEvent.ACTION_MOVE)
		{
			disturb((int)(event.getX()), (int)(event.getY()));
		}
	}

	@Override
	public final void setSoundEnabled(boolean soundEnabled)
	{
		this.soundEnabled = soundEnabled;
	}

	@Override
	public final Bitmap getWallpaperBitmap()
	{
		// Decodes the current image at its resource size, unscaled.
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.bg10_ga+imageIndex);
	}
}
