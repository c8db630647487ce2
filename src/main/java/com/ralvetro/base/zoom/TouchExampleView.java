/*
 * Shows an ImageView whose icon drawable can be dragged and pinch-zoomed. Touch events go to a
 * VersionedGestureDetector, and its GestureCallback adds drag deltas to mPosX/mPosY, multiplies
 * mScaleFactor and invalidates. onDraw then draws the icon translated and scaled on top of the
 * regular ImageView drawing.
 */
package com.ralvetro.base.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TouchExampleView extends ImageView
{
	private VersionedGestureDetector mDetector;
	private Drawable mIcon;

	// these are the coordinates that we are going to use to 
	// draw our icon
	private float mPosX;
	private float mPosY;

	// current scale factor of the icon
	private float mScaleFactor = 1.f;

	public TouchExampleView(Context context)
	{
		this(context, null, 0);
	}

	public TouchExampleView(Context context, Drawable image)
	{
		this(context, null, 0);
	}

	/**
	 * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
	 */
	public void setImageDrawable(Drawable drawable, int screenWidth, int screenHeight)
	{
		super.setImageDrawable(drawable);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		mIcon = drawable;
		// The bounds are stretched to the given screen size, not to the drawable's own size.
		mIcon.setBounds(0, 0, screenWidth, screenHeight);
	}

	private int screenWidth;
	private int screenHeight;

	/**
	 * @see android.widget.ImageView#setImageBitmap(android.graphics.Bitmap)
	 */
	public void setImageBitmap(Bitmap bmp)
	{
		// Unlike the other setter, this does not pass the bitmap to ImageView, so only onDraw
		// shows it, at its natural size.
		mIcon = new BitmapDrawable(bmp);
		mIcon.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
	}

	public TouchExampleView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TouchExampleView(Context context, AttributeSet attrs, int defStyle)
	{ 
		super(context, attrs, defStyle); 
		mDetector = VersionedGestureDetector.newInstance(context, new GestureCallback());
	}

	@Override 
	public boolean onTouchEvent(MotionEvent ev)
	{
		mDetector.onTouchEvent(ev);
		// Returning true for every event keeps the rest of each gesture coming to this view.
		return true;
	}

	@Override 
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.save();
		canvas.translate(mPosX, mPosY);
		// Scaling after translating grows the icon from its moved corner: at (100,50) with scale
		// 2, point (10,10) lands at (120,70).
		canvas.scale(mScaleFactor, mScaleFactor);
		if (mIcon != null)
			mIcon.draw(canvas);
		canvas.restore();
	}

	private class GestureCallback implements VersionedGestureDetector.OnGestureListener
	{
		@Override
		public void onDrag(float dx, float dy)
		{
			mPosX += dx;
			mPosY += dy;
			invalidate();
		}

		@Override
		public void onScale(float scaleFactor)
		{
			// Factors multiply across events, e.g. 4 then 1.5 gives 6, which the next line clamps
			// to 5.
			mScaleFactor *= scaleFactor;

			// scale between 0.1 and 5
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5f));

			invalidate();
		}
	}
}
