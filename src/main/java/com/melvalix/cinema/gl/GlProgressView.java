package com.melvalix.cinema.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.microedition.khronos.opengles.GL10;

/**
 * The recording progress bar along the bottom of the camera picture: the background picture over
 * the full width and the bar picture over the recorded part.
 */
public class GlProgressView extends GlObject {
	private final Bitmap _background_bitmap;
	private final Bitmap _bar_bitmap;
	private final float _bar_height;
	private volatile float _percent = 0.0f;
	private int _background_texture = 0;
	private int _bar_texture = 0;

	/**
	 * @param width the width of the picture the bar is laid over, in pixels
	 * @param height its height, in pixels
	 */
	public GlProgressView(Context context, int background_drawable, int bar_drawable, int width, int height) {
		_background_bitmap = BitmapFactory.decodeResource(context.getResources(), background_drawable);
		_bar_bitmap = BitmapFactory.decodeResource(context.getResources(), bar_drawable);
		_bar_height = 2.0f * _background_bitmap.getHeight() * width / _background_bitmap.getWidth() / height;
	}

	/**
	 * @param percent from 0 to 1
	 */
	public void setPercent(float percent) {
		_percent = Math.max(0.0f, Math.min(1.0f, percent));
	}

	@Override
	public void init() {
		super.init();
		_background_texture = loadTexture(_background_bitmap);
		_bar_texture = loadTexture(_bar_bitmap);
	}

	@Override
	public void draw(GL10 gl) {
		if (!_visible) return;
		final float kTop = -1f + _bar_height;
		drawTexture(_background_texture, -1f, kTop, 1f, -1f);
		drawTexture(_bar_texture, -1f, kTop, -1f + 2f * _percent, -1f);
	}

	@Override
	public void release() {
		deleteTexture(_background_texture);
		deleteTexture(_bar_texture);
		_background_texture = 0;
		_bar_texture = 0;
		super.release();
	}
}
