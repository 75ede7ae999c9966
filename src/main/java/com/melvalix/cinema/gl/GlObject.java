/*
 * Shared drawing code for OpenGL ES 2.0 overlays. It provides one shader program that samples a 2D
 * texture onto a quad, helpers to upload and delete textures, and drawTexture, which fills a
 * clip-space rectangle. A subclass calls init() to build the program, uploads its bitmaps with
 * loadTexture, calls drawTexture inside draw(), and deletes everything in release(). Program and
 * textures belong to the GL context, so every call must run on the thread that owns it. The one
 * vertex buffer is rewritten by each drawTexture call.
 */
package com.melvalix.cinema.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something drawn over the camera on GLCameraPreview's GL thread: init() when the surface is
 * created, draw() every frame, release() when it goes. Subclasses draw textured rectangles.
 */
public abstract class GlObject {
	/**
	 * Positions pass straight through as clip coordinates with no matrix, so callers give
	 * rectangles in -1..1.
	 */
	private static final String kVertexShader =
		"attribute vec2 vPosition;\n" +
		"attribute vec2 vTexCoord;\n" +
		"varying vec2 texCoord;\n" +
		"void main() {\n" +
		"  texCoord = vTexCoord;\n" +
		"  gl_Position = vec4(vPosition, 0.0, 1.0);\n" +
		"}";
	private static final String kFragmentShader =
		"precision mediump float;\n" +
		"uniform sampler2D sTexture;\n" +
		"varying vec2 texCoord;\n" +
		"void main() {\n" +
		"  gl_FragColor = texture2D(sTexture, texCoord);\n" +
		"}";
	/**
	 * Texture coordinates in strip order: bottom-left, bottom-right, top-left, top-right. The v
	 * coordinate is 1 at the bottom and 0 at the top, which matches the top-down row order of an
	 * uploaded bitmap, so pictures appear upright.
	 */
	private static final float kTextureIndex[] = { 0, 1, 1, 1, 0, 0, 1, 0 };

	/**
	 * Volatile so that a value set from another thread is seen at the GL thread's next draw.
	 */
	protected volatile boolean _visible = true;
	/**
	 * 0 means no usable program (before init, after release, or after a shader failure), and
	 * drawTexture then draws nothing.
	 */
	protected int _program = 0;
	private final FloatBuffer _texture_index = getFloatBuffer(kTextureIndex);
	/**
	 * Scratch buffer for the four corner positions; each drawTexture call overwrites it.
	 */
	private final FloatBuffer _vertex = getFloatBuffer(new float[8]);

	public void init() {
		_program = ShaderHelper.createProgram(kVertexShader, kFragmentShader);
	}

	public abstract void draw(GL10 gl);

	public void release() {
		ShaderHelper.deleteProgram(_program);
		_program = 0;
	}

	public void setVisible(boolean visible) {
		_visible = visible;
	}

	/**
	 * Uploads the bitmap as a new 2D texture and returns its name.
	 */
	protected static int loadTexture(Bitmap bitmap) {
		// Generates a texture name and sets linear filtering with edge clamping, which ES 2.0
		// needs for sizes that are not powers of two. It then uploads level 0 with no mipmaps and
		// unbinds, so later GL calls do not touch this texture.
		final int[] kTexture = new int[1];
		GLES20.glGenTextures(1, kTexture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, kTexture[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		return kTexture[0];
	}

	/**
	 * 0 is what fields hold when nothing is loaded, and glGenTextures never hands it out for a
	 * real texture.
	 */
	protected static void deleteTexture(int texture) {
		if (texture != 0) GLES20.glDeleteTextures(1, new int[] { texture }, 0);
	}

	/**
	 * Draws the texture over a rectangle in clip space (-1..1, y up).
	 */
	protected void drawTexture(int texture, float left, float top, float right, float bottom) {
		// Nothing is drawn before init, after release, after a shader failure, or before a texture
		// is loaded.
		if (_program == 0 || texture == 0) return;
		// Corners are written in the same order as kTextureIndex; for example left -1, top 1,
		// right 1, bottom -1 covers the full surface. position(0) rewinds so GL reads from the
		// first float.
		_vertex.put(new float[] { left, bottom, right, bottom, left, top, right, top }).position(0);
		GLES20.glUseProgram(_program);
		final int kPosition = GLES20.glGetAttribLocation(_program, "vPosition");
		final int kTexCoord = GLES20.glGetAttribLocation(_program, "vTexCoord");
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		// The sampler reads texture unit 0, the unit made active just above.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(_program, "sTexture"), 0);
		GLES20.glVertexAttribPointer(kPosition, 2, GLES20.GL_FLOAT, false, 0, _vertex);
		GLES20.glVertexAttribPointer(kTexCoord, 2, GLES20.GL_FLOAT, false, 0, _texture_index);
		GLES20.glEnableVertexAttribArray(kPosition);
		GLES20.glEnableVertexAttribArray(kTexCoord);
		// Four vertices as a triangle strip make two triangles that cover the rectangle.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Disabling the arrays and unbinding afterwards leaves GL state as it was for any other
		// drawer on the same context.
		GLES20.glDisableVertexAttribArray(kPosition);
		GLES20.glDisableVertexAttribArray(kTexCoord);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glUseProgram(0);
	}

	private static FloatBuffer getFloatBuffer(float array[]) {
		// GL needs a direct buffer in native byte order. Float.SIZE / Byte.SIZE is 4 bytes per
		// float, so 8 floats take 32 bytes.
		final FloatBuffer kBuffer = ByteBuffer.allocateDirect(array.length * Float.SIZE / Byte.SIZE)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();
		kBuffer.put(array);
		kBuffer.position(0);
		return kBuffer;
	}
}
