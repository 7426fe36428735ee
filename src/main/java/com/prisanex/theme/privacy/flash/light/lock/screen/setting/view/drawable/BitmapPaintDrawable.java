/*
 * Wraps one bitmap as a Drawable and draws it through a single Paint with dithering and bitmap
 * filtering. The bitmap is stretched to the drawable's bounds when bounds are set, and drawn at
 * natural size otherwise.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BitmapPaintDrawable extends Drawable
{

	/**
	 * The width and height are read once, when the object is built. A null bitmap gives 0 x 0, and
	 * they do not follow later changes to the bitmap.
	 */
	protected Bitmap bitmap;
	protected int width;
	protected int height;
	protected Paint paint;

	public BitmapPaintDrawable( Bitmap bitmap )
	{
		this.bitmap = bitmap;
		if ( this.bitmap != null )
		{
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
		}
		else
		{
			this.width = 0;
			this.height = 0;
		}
		this.paint = new Paint();
		this.paint.setDither( true );
		this.paint.setFilterBitmap( true );
	}

	@Override
	public void draw( Canvas canvas )
	{
		// A recycled bitmap is skipped, because drawing one makes Canvas throw.
		if ( bitmap != null && bitmap.isRecycled() == false )
		{
			Rect bounds = getBounds();
			if ( bounds.isEmpty() == false )
			{
				// The null source rectangle takes the whole bitmap and fits it to the bounds
				// without keeping its aspect ratio. For example, 100x50 drawn into 200x200 is
				// stretched twice as much vertically.
				canvas.drawBitmap( this.bitmap, null, bounds, this.paint );
			}
			else
			{
				// With empty bounds the bitmap is drawn unscaled from the canvas origin.
				canvas.drawBitmap( this.bitmap, 0, 0, this.paint );
			}
		}
	}

	@Override
	public void setAlpha( int alpha )
	{
		this.paint.setAlpha( alpha );
	}

	@Override
	public void setColorFilter( ColorFilter cf )
	{
		this.paint.setColorFilter( cf );
	}

	@Override
	public int getIntrinsicWidth()
	{
		return this.width;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return this.height;
	}

	@Override
	public int getMinimumWidth()
	{
		return this.width;
	}

	@Override
	public int getMinimumHeight()
	{
		return this.height;
	}

	/**
	 * Always reported as translucent, whatever pixels the bitmap really holds.
	 */
	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}
