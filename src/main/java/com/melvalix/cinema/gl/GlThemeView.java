package com.melvalix.cinema.gl;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

/**
 * The theme picture drawn over the whole camera picture.
 */
public class GlThemeView extends GlObject {
	private Bitmap _bitmap;
	private boolean _is_bitmap_changed = true;
	private int _texture = 0;

	public GlThemeView(Bitmap bitmap) {
		_bitmap = bitmap;
	}

	/**
	 * Takes a new picture; it is uploaded on the GL thread at the next draw.
	 */
	public synchronized void rebind(Bitmap bitmap) {
		_bitmap = bitmap;
		_is_bitmap_changed = true;
	}

	@Override
	public synchronized void init() {
		super.init();
		_texture = 0;
		_is_bitmap_changed = true;
	}

	@Override
	public synchronized void draw(GL10 gl) {
		if (_is_bitmap_changed && _bitmap != null) {
			deleteTexture(_texture);
			_texture = loadTexture(_bitmap);
			_is_bitmap_changed = false;
		}
		if (_visible) drawTexture(_texture, -1f, 1f, 1f, -1f);
	}

	@Override
	public synchronized void release() {
		deleteTexture(_texture);
		_texture = 0;
		super.release();
	}
}
