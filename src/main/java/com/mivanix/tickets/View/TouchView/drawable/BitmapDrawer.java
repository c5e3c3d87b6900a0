/*
 * Wraps one bitmap as a Drawable whose intrinsic and minimum size are the bitmap's pixel size.
 * That size is fixed at construction and is 0 by 0 for a null bitmap. Alpha and color filter go
 * into the single Paint used for every draw.
 */
package com.mivanix.tickets.View.TouchView.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BitmapDrawer extends Drawable {

	/**
	 * Dithering and bitmap filtering keep the picture smooth when draw scales it to the bounds.
	 */
	public BitmapDrawer(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else {
			width=0;
			height=0;
		}
		paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}

	protected Bitmap bitmap;
	protected Paint paint;
	protected int width;
	protected int height;

	@Override
	public void draw(Canvas canvas) {
		// A recycled bitmap is skipped like a null one, because drawing it would fail.
		if (bitmap != null && !bitmap.isRecycled()) {
			Rect bounds = getBounds();
			// With a null source rect the whole bitmap is stretched to fill the bounds. Empty
			// bounds, as before any setBounds call, draw it unscaled at the canvas origin.
			if (!bounds.isEmpty()) {
				canvas.drawBitmap(bitmap, null, bounds, paint);
			} else {
				canvas.drawBitmap(bitmap, 0, 0, paint);
			}
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}
	
	@Override
	public int getMinimumHeight() {
		return height;
	}

	@Override
	public int getMinimumWidth() {
		return width;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
