package com.ralvetro.base.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ralvetro.base.R;

public class Zoom extends ImageView {
	private Drawable image;
	private int zoomController = 200;

	public Zoom(Context context) {
		super(context);
		image = context.getResources().getDrawable(R.drawable.image_05);
		this.setFocusable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Square of side 2*zoomController centred in the view. For example, 200 gives 400×400 px
		// whatever the drawable's aspect ratio.
		image.setBounds(getWidth() / 2 - zoomController, getHeight() / 2 - zoomController, getWidth() / 2 + zoomController, getHeight() / 2 + zoomController);
		image.draw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only up and down zoom; every other key, Back among them, goes on as usual.
		if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN)
			return super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			zoomController += 10;
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			zoomController -= 10;

		// The lower limit keeps the square at least 20 px wide, with no upper limit.
		if (zoomController < 10)
			zoomController = 10;
		this.invalidate();
		return true;
	}
}
