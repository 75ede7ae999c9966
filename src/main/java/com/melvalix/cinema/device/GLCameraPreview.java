/*
 * Shows a live camera preview in an OpenGL ES 2.0 view and draws GlObject overlays on top of it,
 * redrawing only when asked. The camera writes frames into a SurfaceTexture bound to an external
 * OES texture. onFrameAvailable flags each new frame and requests a render; onDrawFrame then
 * latches the frame with updateTexImage, draws a full-screen quad with the built-in shaders and
 * draws each overlay. initialize opens the camera and creates the texture, SurfaceTexture and
 * program, and it is first reached from onSurfaceCreated because those GL objects need the render
 * thread's context; onSurfaceChanged then picks a preview size and starts the preview. Frame grabs
 * are requested by shot(listener) and served at the end of the next drawn frame, and release
 * undoes initialize when the surface is destroyed.
 */
package com.melvalix.cinema.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.gl.GlObject;
import com.melvalix.cinema.gl.ShaderHelper;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLCameraPreview extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener
{
	/**
	 * Texture coordinates for kCameraVertexData's four corners, in triangle-strip order. The back
	 * set mirrors the front set horizontally, so each u is 1 minus the front's: corner (1,-1) gets
	 * (0,1) for the front camera and (1,1) for the back.
	 */
	public static final float kFrontCameraTextureIndex[] = { 0, 1, 1, 1, 0, 0, 1, 0 };
	public static final float kBackCameraTextureIndex[] = { 1, 1, 0, 1, 1, 0, 0, 0 };
	/**
	 * Four clip-space corners (x,y) covering the whole viewport as a triangle strip: bottom-right,
	 * bottom-left, top-right, top-left.
	 */
	public static final float kCameraVertexData[] = { 1.f, -1.f, -1.f, -1.f, 1.f, 1.f, -1.f, 1.f };
	/**
	 * getDefaultCameraId uses this only when the device reports more than one camera.
	 */
	private static final int kDefaultCameraFace = Camera.CameraInfo.CAMERA_FACING_FRONT;
	/**
	 * Degrees passed to setDisplayOrientation each time a camera is opened.
	 */
	private static final int kCameraDisplayOrientation = 90;

	/**
	 * GL program from ShaderHelper. 0 means there is no program, and onDrawFrame then skips the
	 * camera quad and logs an error.
	 */
	private int _shader_handle = 0;
	/**
	 * Holds a facing constant; onDrawFrame compares it with CAMERA_FACING_FRONT to pick the
	 * texture coordinates.
	 */
	private int _cameraid = 0;
	private Camera _camera = null;
	private SurfaceTexture _surface_texture = null;
	/**
	 * Set by onFrameAvailable and cleared by onDrawFrame or release, always under _update_locker.
	 */
	private boolean _is_update_surface_texture = false;
	private Object _update_locker = new Object();
	private final int kTextureCount = 1;
	/**
	 * Slot 0 holds the external OES texture name that the SurfaceTexture feeds.
	 */
	private int _camera_texture[] = new int[kTextureCount];
	private Event _event = null;
	/**
	 * Overlays drawn after the camera quad, in list order.
	 */
	private ArrayList<GlObject> _render_object = new ArrayList<GlObject>();
	/**
	 * Forwards each raw preview buffer to the current Event, if there is one. initializeCamera
	 * installs it on the camera and release detaches it.
	 */
	private Camera.PreviewCallback _preview_callback = new Camera.PreviewCallback ( ) {
		@Override
		public void onPreviewFrame ( byte buffer[], Camera camera )
		{
			if ( _event != null )
				_event.onPreviewFrame ( buffer, camera );
		}
	};

	/**
	 * Request flag for a frame grab. shot sets it and onDrawFrame consumes it, both under
	 * _save_locker.
	 */
	private boolean _is_save_frame = false;
	private Object _save_locker = new Object ( );
	private OnGetFrameListener _get_frame_listener = null;
	private Bitmap _frame_bitmap = null;
	/**
	 * Hands the grabbed bitmap to the listener, then clears the listener so shot accepts a new
	 * request. A null bitmap (out of memory or GL error) skips the callback but still clears the
	 * listener.
	 */
	private Runnable _save_frame_runner = new Runnable() {
		@Override
		public void run() {
			synchronized ( _save_locker ) {
				if ( _frame_bitmap != null && _get_frame_listener != null )
					_get_frame_listener.onGetFrame ( _frame_bitmap );
				_is_save_frame = false;
				_get_frame_listener = null;
			}
		}
	};

	/**
	 * Passes clip-space positions through unchanged and forwards the texture coordinates.
	 */
	private final String kVertexShader =
					"attribute vec2 vPosition;\n" +
					"attribute vec2 vTexCoord;\n" +
					"varying vec2 texCoord;\n" +
					"void main() {\n" +
					"  texCoord = vTexCoord;\n" +
					"  gl_Position = vec4 ( vPosition.x, vPosition.y, 0.0, 1.0 );\n" +
					"}";

	/**
	 * Samples the camera's external texture, which needs the OES extension and a
	 * samplerExternalOES uniform instead of sampler2D.
	 */
	private final String kFragmentShader =
					"#extension GL_OES_EGL_image_external : require\n" +
					"precision mediump float;\n" +
					"uniform samplerExternalOES sTexture;\n" +
					"varying vec2 texCoord;\n" +
					"void main() {\n" +
					"  gl_FragColor = texture2D(sTexture, texCoord);\n" +
					"}";

	private final FloatBuffer _vertex_data;
	private final FloatBuffer _texture_front_index;
	private final FloatBuffer _texture_back_index;

	/**
	 * onCreateCamera fires after initialize opens a camera, onChangeCamera after onSurfaceChanged
	 * sets its parameters, and onPreviewFrame for each preview buffer.
	 */
	public static interface Event
	{
		public void onCreateCamera(Camera camera);
		public void onChangeCamera(Camera camera);
		public void onPreviewFrame (byte buffer[], Camera camera);
	}

	public static interface OnGetFrameListener
	{
		public void onGetFrame ( Bitmap bitmap );
	}

	/**
	 * Leaves _cameraid at 0 and _event null; setEvent can supply the callbacks later.
	 */
	public GLCameraPreview(Context context)
	{
		super(context);
		_vertex_data = getVertexDataForCamera ( );
		_texture_front_index = getTextureIndexForFrontCamera ( );
		_texture_back_index = getTextureIndexForBackCamera ( );
		// The buffers above are filled before this starts the render thread, because onDrawFrame
		// reads them.
		initializeOpenGL();
		requestRender ( );
	}

	public GLCameraPreview (Context context, Event e)
	{
		super(context);
		_event = e;
		_vertex_data = getVertexDataForCamera ( );
		_texture_front_index = getTextureIndexForFrontCamera ( );
		_texture_back_index = getTextureIndexForBackCamera ( );
		initializeOpenGL();
		requestRender ( );
		_cameraid = getDefaultCameraId ( );
	}

	private FloatBuffer getVertexDataForCamera ( )
	{
		return getFloatBuffer ( kCameraVertexData );
	}

	private FloatBuffer getTextureIndexForFrontCamera ( )
	{
		return getFloatBuffer ( kFrontCameraTextureIndex );
	}

	private FloatBuffer getTextureIndexForBackCamera ( )
	{
		return getFloatBuffer ( kBackCameraTextureIndex );
	}

	/**
	 * Copies the floats into a direct, native-order buffer, the form GL attribute pointers read; 8
	 * floats need 8 * 32 / 8 = 32 bytes. The position is reset to 0 after put so GL reads from the
	 * first value.
	 */
	private FloatBuffer getFloatBuffer ( float array [ ] )
	{
		ByteBuffer byte_buffer = ByteBuffer.allocateDirect ( array.length * Float.SIZE / Byte.SIZE );
		byte_buffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byte_buffer.asFloatBuffer();
		buffer.put(array);
		buffer.position(0);
		return buffer;
	}

	/**
	 * A version 2 context is needed for the GLES20 shaders. In RENDERMODE_WHEN_DIRTY a frame is
	 * drawn only after requestRender, which onFrameAvailable calls for each camera frame.
	 */
	private void initializeOpenGL()
	{
		setEGLContextClientVersion ( 2 );
		setRenderer ( this );
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY );
	}

	/**
	 * Runs off the render thread, so it only raises a flag. updateTexImage must be called on the
	 * thread that owns the GL context, and onDrawFrame does that.
	 */
	@Override
	public void onFrameAvailable ( SurfaceTexture surface_texture )
	{
		synchronized ( _update_locker ) {
			_is_update_surface_texture = true;
			requestRender ( );
		}
	}

	@Override
	public void onSurfaceCreated ( GL10 unused, EGLConfig config )
	{
		Log.v ( GLCameraPreview.class.toString ( ), "onSurfaceCreated()" );
		// The yellow clear color shows wherever nothing is drawn.
		GLES20.glClearColor ( 1f, 1f, 0f, 1f );
		// Runs on each new context, so the camera, texture and program are re-created here and
		// every overlay is initialized again, since GL objects from an older context are gone.
		changeCameraID ( _cameraid );
		if ( _render_object != null && _render_object.size() > 0 ) {
			for ( GlObject cursor : _render_object ) {
				cursor.init ( );
			}
		}
	}

	@Override
	public void onSurfaceChanged ( GL10 unused, int width, int height )
	{
		Log.v ( GLCameraPreview.class.toString ( ), "onSurfaceChanged()" );
		GLES20.glViewport ( 0, 0, width, height );
		if ( _camera != null ) {
			Camera.Parameters param = _camera.getParameters ( );
			if ( param != null ) {
				// If no size fits, the camera keeps its current preview size. The preview is
				// started only here, after its parameters are set.
				Camera.Size best_size = findCorrectCameraSize ( param.getSupportedPreviewSizes ( ), width, height );
				if ( best_size != null )
					param.setPreviewSize ( best_size.width, best_size.height );
				param.set("orientation", "landscape");
				_camera.setParameters ( param );

				if ( _event != null )
					_event.onChangeCamera ( _camera );

				_camera.startPreview ( );
			}
		}
	}

	@Override
	public void onDrawFrame ( GL10 unused )
	{
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		synchronized ( _update_locker ) {
			// Latches at most one frame per draw; several callbacks between two draws still set
			// the flag only once.
			if ( _is_update_surface_texture ) {
				_surface_texture.updateTexImage();
				_is_update_surface_texture = false;
			}
		}

		// ONE / ONE_MINUS_SRC_ALPHA composites overlays as premultiplied alpha. Depth testing is
		// off, so overlays draw over the camera quad in list order.
		GLES20.glEnable ( GLES20.GL_BLEND );
		GLES20.glDisable ( GLES20.GL_DEPTH_TEST );
		GLES20.glBlendFunc ( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA );

		// Camera
		{
			if ( _shader_handle != 0 ) {
				GLES20.glUseProgram(_shader_handle);
				int position_handle = GLES20.glGetAttribLocation(_shader_handle, "vPosition");
				int tex_coord_handle = GLES20.glGetAttribLocation(_shader_handle, "vTexCoord");
				int texture_handle = GLES20.glGetUniformLocation(_shader_handle, "sTexture");
				if ( _camera_texture != null && _camera_texture[0] != 0 ) {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
					GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _camera_texture[0]);
					GLES20.glUniform1i(texture_handle, 0);
				}
				// The stride is 2 floats * 32 bits / 8 = 8 bytes per vertex.
				GLES20.glVertexAttribPointer(position_handle, 2, GLES20.GL_FLOAT, false, 2 * Float.SIZE / Byte.SIZE, _vertex_data);
				if ( _cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT )
					GLES20.glVertexAttribPointer(tex_coord_handle, 2, GLES20.GL_FLOAT, false, 2 * Float.SIZE / Byte.SIZE, _texture_front_index);
				else
					GLES20.glVertexAttribPointer(tex_coord_handle, 2, GLES20.GL_FLOAT, false, 2 * Float.SIZE / Byte.SIZE, _texture_back_index);
				GLES20.glEnableVertexAttribArray(position_handle);
				GLES20.glEnableVertexAttribArray(tex_coord_handle);
				// Four vertices as a triangle strip make two triangles covering the viewport.
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				GLES20.glFlush();
			} else
				Log.e ( GLCameraPreview.class.toString ( ), "onDrawFrame() Shader is not binding.");
		}

		// Clears the program and the 2D texture binding before the overlays draw.
		GLES20.glBindTexture ( GLES20.GL_TEXTURE_2D, 0 );
		GLES20.glUseProgram ( 0 );

		if ( _render_object == null || _render_object.size() <= 0 )
			;
		else {
			for ( GlObject cursor : _render_object ) {
				cursor.draw ( unused );
			}
		}

		GLES20.glDisable ( GLES20.GL_BLEND );
		GLES20.glEnable ( GLES20.GL_DEPTH_TEST );
		GLES20.glBindTexture ( GLES20.GL_TEXTURE_2D, 0 );
		GLES20.glUseProgram ( 0 );

		// Copies the flag out and clears it under the lock, so each request is served once and the
		// pixel read runs outside the lock.
		boolean is_save_frame = false;
		synchronized ( _save_locker ) {
			if ( _is_save_frame ) {
				is_save_frame = true;
				_is_save_frame = false;
			}
		}
		if ( is_save_frame ) {
			// Reads the frame just drawn, before the buffer is swapped once onDrawFrame returns.
			_frame_bitmap = createBitmapFromGLSurface ( );
			new Thread ( _save_frame_runner ).run();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v ( GLCameraPreview.class.toString ( ), "surfaceDestroyed()" );
		super.surfaceDestroyed(holder);
		release();
		if ( _render_object == null || _render_object.size() <= 0 )
			;
		else {
			for ( GlObject cursor : _render_object ) {
				cursor.release ( );
			}
		}
	}

	/**
	 * Creates the external texture that the SurfaceTexture writes into. External textures accept
	 * only CLAMP_TO_EDGE wrapping.
	 */
	private void bindTextureForCamera ( )
	{
		GLES20.glGenTextures ( 1, _camera_texture, 0 );
		GLES20.glBindTexture ( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _camera_texture [ 0 ] );
		GLES20.glTexParameteri ( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameteri ( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameteri ( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri ( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
	}

	private void deleteTextureForCamera ( )
	{
		if ( _camera_texture == null )
			;
		else
			GLES20.glDeleteTextures ( 1, _camera_texture, 0 );
	}

	private static int getDefaultCameraId()
	{
		int camera_count = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			camera_count = Camera.getNumberOfCameras();
		// On systems before GINGERBREAD the count stays 0 and the back camera is assumed, matching
		// Camera.open() with no id; a phone with one camera has only the back one, id 0.
		return camera_count > 1 ? kDefaultCameraFace : Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public static int getFrontCameraId ( )
	{
		return Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public static int getBackCameraId ( )
	{
		return Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	/**
	 * Opens the camera by id (or the default camera before GINGERBREAD) and attaches the texture,
	 * callback and orientation. On any exception a partly set-up camera is released and null is
	 * returned, which initialize treats as failure.
	 */
	private static Camera initializeCamera ( int cameraid, SurfaceTexture surface_texture, Camera.PreviewCallback preview_callback, int orientation ) {
		Camera camera = null;
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
				camera = Camera.open ( cameraid );
			else
				camera = Camera.open ( );
			if ( camera != null ) {
				camera.setPreviewTexture(surface_texture);
				camera.setPreviewCallback ( preview_callback );
				camera.setDisplayOrientation ( orientation );
			}
		} catch (Exception e) {
			e.printStackTrace ( );
			if ( camera != null ) {
				camera.release ( );
				camera = null;
			}
		}
		return camera;
	}

	// Prefers 320x240; otherwise the last size (in list order) that still covers the screen.
	private static Camera.Size findCorrectCameraSize ( final List<Camera.Size> items, int screen_width, int screen_height )
	{
		if ( items == null || items.size() <= 0 )
			;
		else {
			{
				if (GlobalSetting.kUseDefaultCameraPreviewSize) {
					for (Camera.Size cursor : items) {
						if (cursor.width == GlobalSetting.kDefaultCameraPreviewWidthSize
								&& cursor.height == GlobalSetting.kDefaultCameraPreviewHeightSize)
							return cursor;
					}
				}
			}
			// Trace: sizes [1920x1080, 1280x720, 640x480] on a 1280x720 screen stop at index 2, so
			// 1280x720 is returned. If the first size is already smaller, index stays 0 and null
			// is returned.
			int index = 0 ;
			for ( ; index < items.size() && items.get(index).width >= screen_width &&
					items.get(index).height >= screen_height;
				  ++index );
			if ( index > 0 && index <= items.size() )
				return items.get(index-1);
		}
		return null;
	}

	@Deprecated
	private static boolean saveData(final String save_path, byte data[]) {
		boolean is_success = false;
		FileOutputStream file_out_stream = null;

		try {
			file_out_stream = new FileOutputStream ( save_path );
			file_out_stream.write ( data );
			file_out_stream.close();
			System.gc();
			is_success = true;
		} catch (Exception e) {
			e.printStackTrace();
			is_success = false;
			try { if ( file_out_stream != null ) file_out_stream.close(); } catch (Exception close_error) { }
		}

		return is_success;
	}

	/**
	 * Captures the whole view. An OutOfMemoryError from the two full-size int arrays gives null
	 * instead of propagating.
	 */
	private  Bitmap createBitmapFromGLSurface () {
		Bitmap bitmap = null;
		try {
			bitmap = createBitmapFromGLSurface ( 0, 0, getWidth(), getHeight());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private Bitmap createBitmapFromGLSurface (int x, int y, int width, int height) throws OutOfMemoryError {
		// Two width*height arrays: one receives GL's rows and the other the reordered pixels for
		// Bitmap.
		int bitmap_buffer[] = new int[width * height];
		int bitmap_source[] = new int[width * height];
		IntBuffer int_buffer = IntBuffer.wrap(bitmap_buffer);
		int_buffer.position(0);

		try {
			GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
					int_buffer);
			// Flip rows vertically and swap the red and blue channels.
			int source_offset, target_offset;
			// GL's origin is bottom-left and Bitmap's is top-left, so row i goes to row
			// height-1-i.
			for (int i = 0; i < height; i++) {
				source_offset = i * width;
				target_offset = (height - i - 1) * width;
				for (int j = 0; j < width; j++) {
					int texturePixel = bitmap_buffer[source_offset + j];
					// Trace: 0xFF332211 (red 0x11 in the low byte, blue 0x33 in bits 16-23) keeps
					// 0xFF002200, moves 0x11 to 0x110000 and 0x33 to the low byte, giving
					// 0xFF112233 for ARGB_8888.
					int blue = (texturePixel >> 16) & 0xff;
					int red = (texturePixel << 16) & 0x00ff0000;
					int pixel = (texturePixel & 0xff00ff00) | red | blue;
					bitmap_source[target_offset + j] = pixel;
				}
			}
		} catch (GLException e) {
			e.printStackTrace ( );
			return null;
		}
		return Bitmap.createBitmap(bitmap_source, width, height, Bitmap.Config.ARGB_8888);
	}

	public void initialize ( )
	{
		initialize ( getDefaultCameraId ( ) );
	}

	/**
	 * Creates GL objects, so it needs the render thread with a current context. It calls release
	 * first so switching cameras frees the old camera, texture and program. If the camera cannot
	 * open, everything is released again, leaving _camera null and _shader_handle 0.
	 */
	public void initialize ( int cameraid )
	{
		release ( );

		bindTextureForCamera ( );
		_surface_texture = new SurfaceTexture ( _camera_texture[0] );
		_surface_texture.setOnFrameAvailableListener ( this );
		_cameraid = cameraid;
		_camera = initializeCamera ( _cameraid, _surface_texture, _preview_callback, kCameraDisplayOrientation );

		if ( _camera != null ) {
			_shader_handle = ShaderHelper.createProgram ( kVertexShader, kFragmentShader );
			if ( _event != null )
				_event.onCreateCamera ( _camera );
		} else
			release ( );
	}

	/**
	 * Has the same thread requirement as initialize, because it re-creates all GL objects.
	 */
	public void changeCameraID ( int cameraid )
	{
		initialize ( cameraid );
	}

	public int getUsedCameraID ( )
	{
		return _cameraid;
	}

	/**
	 * The SurfaceTexture goes first, under _update_locker, so a pending flag cannot make
	 * onDrawFrame call updateTexImage on a released texture. The preview callback is detached
	 * before the preview stops. Deleting the program and texture are GL calls and take effect only
	 * with the context current.
	 */
	public void release ( )
	{
		synchronized ( _update_locker ) {
			_is_update_surface_texture = false;
			if ( _surface_texture != null ) {
				_surface_texture.release();
				_surface_texture = null;
			}
		}

		if ( _camera != null ) {
			_camera.setPreviewCallback ( null );
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}

		ShaderHelper.deleteProgram ( _shader_handle );
		_shader_handle = 0;

		deleteTextureForCamera ( );
	}

	public void setEvent ( Event e )
	{
		_event = e;
	}

	@Deprecated
	public void shot ( final String save_path )
	{
		if ( _camera != null && save_path != null && save_path.length() > 0 ) {
			_camera.takePicture ( null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					saveData ( save_path, data );
				}
			} );
		}
	}

	/**
	 * Queues a grab for the next drawn frame; a second call while a listener is still pending is
	 * logged and dropped. Because rendering is on demand, the grab waits for the next camera frame
	 * or requestRender.
	 */
	public void shot ( OnGetFrameListener listener )
	{
		synchronized ( _save_locker ) {
			if ( _get_frame_listener != null )
				Log.e ( GLCameraPreview.class.toString ( ), "OnGetFrameListener() saving...");
			else {
				_is_save_frame = true;
				_get_frame_listener = listener;
			}
		}
	}

	public GlObject getGlObject ( int index )
	{
		// Returns null for an index out of range instead of throwing.
		return ( _render_object == null || index < 0 || index >= _render_object.size() ) ? null : _render_object.get(index);
	}

	/**
	 * Overlays are initialized only in onSurfaceCreated, so one added later is not initialized by
	 * this class.
	 */
	public void addGlObject ( GlObject obj )
	{
		if ( _render_object == null )
			;
		else
			_render_object.add ( obj );
	}

	/**
	 * Releases the overlay before removing it; an index out of range does nothing.
	 */
	public void removeGlObject ( int index )
	{
		GlObject cursor = getGlObject(index);
		if ( cursor != null ) {
			cursor.release ( );
			_render_object.remove(index);
		}
	}

	/**
	 * Releases every overlay, then empties the list.
	 */
	public void removeAllGlObject ( )
	{
		if ( _render_object == null || _render_object.size() <= 0 )
			;
		else {
			for ( GlObject cursor : _render_object )
				cursor.release ( );
			_render_object.clear();
		}
	}
}
