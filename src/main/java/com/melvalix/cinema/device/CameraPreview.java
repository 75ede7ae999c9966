/*
 * Shows a live camera preview in a SurfaceView and can save a still picture to a file. The
 * constructor opens the back camera and rotates its display 90 degrees; the surface callbacks
 * drive the rest, with surfaceCreated attaching the camera and starting the preview, reopening it
 * if released, and surfaceDestroyed stopping and releasing it. _camera is null whenever no camera
 * is held, and each use checks that first.
 */
package com.melvalix.cinema.device;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
@Deprecated
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	// deg
	private static final int kCameraDisplayOrientation = 90;
	private static final int kDefaultCameraFace = Camera.CameraInfo.CAMERA_FACING_BACK;
	
	private SurfaceHolder _holder = null;
	private Camera _camera = null;
	private int _cameraid = kDefaultCameraFace;
	
	public CameraPreview(Context context) {
		super(context);
		
		int camera_count = 0;
		
		// Camera.getNumberOfCameras and Camera.open(int) need API 9; older devices use
		// Camera.open(), which opens the first back-facing camera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			camera_count = Camera.getNumberOfCameras();
		}
		int camera_id = (camera_count > 0) ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_BACK;
		
		init(camera_id);
	}
	
	private void init(int cameraid) {
		Log.v("TEST", "init!!");
		_holder = getHolder();
		// Registering this view as callback is what makes surfaceCreated and surfaceDestroyed run.
		_holder.addCallback(this);
		
		_cameraid = cameraid;
		
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				_camera = Camera.open(_cameraid);
			} else {
				_camera = Camera.open();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			_camera = null;
		}
		
		if (_camera != null) {
			_camera.setDisplayOrientation(kCameraDisplayOrientation);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("TEST", "CREATE!!");
		
		// After surfaceDestroyed released the camera, a newly created surface reopens it here.
		if (_camera == null) {
			init(Camera.CameraInfo.CAMERA_FACING_BACK);
		}
		
		if (_camera != null) {
			try {
				_camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
				_camera.release();
				_camera = null;
			}
		}
		
		if (_camera != null) {
			Camera.Parameters params = _camera.getParameters();
			_camera.setParameters(params);
			
			_camera.startPreview();
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.v("TEST", "CHANGE");
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("TEST", "DES!!");
		// Releasing here frees the camera while no surface exists; surfaceCreated opens it again.
		if (_camera != null) {
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}
	}
	
	/**
	 * Does nothing without an open camera or with a null or empty path. Only the JPEG callback is
	 * passed to takePicture, so the saved bytes are the compressed picture, written later when the
	 * callback fires rather than before shot returns.
	 */
	public void shot(final String save_path) {
		if (_camera != null && save_path != null && save_path.length() > 0) {
			Camera.PictureCallback callback = new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					saveData(save_path, data);
				}
			};

			_camera.takePicture(null, null, callback);
		}
	}
	
	/**
	 * On a write error the stream is closed too; the result is dropped by the callback.
	 */
	private boolean saveData(String path, byte[] data) {
		boolean is_success = false;
		FileOutputStream fileoutstream = null;
		try {
			fileoutstream = new FileOutputStream(path);
			fileoutstream.write(data);
			fileoutstream.close();
			is_success = true;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			is_success = false;
			try { if (fileoutstream != null) fileoutstream.close(); } catch (Exception close_error) { }
		}
		return is_success;
	}
	
}
