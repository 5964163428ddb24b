/*
 * Puts the camera's live preview on a SurfaceView and connects the camera to the two callbacks the
 * constructor receives: every preview frame goes to the preview callback, and each finished
 * autofocus goes to the autofocus callback. Only the surface's size report starts the preview. The
 * camera is opened and released by its owner, never here.
 */
package com.telrolio.arabicalphabet;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Shows the camera's preview and hands each frame and each finished focus to the activity. */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
			Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;
		// Without this registration none of the surface methods below would be called, and the
		// preview would never start.
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceChanged always follows with the surface's size, and starts the preview then.
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startPreview(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The activity releases the camera when it pauses.
	}

	/** (Re)starts the preview on the surface, with the frame callback and a first autofocus. */
	private void startPreview(SurfaceHolder holder) {
		try {
			// Stopping first means a second size report restarts the preview from a stopped state,
			// not on top of a running one.
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			// Only one focus is requested per start. Any further focusing is up to the autofocus
			// callback.
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			// No camera, or it was released on pause: there is no preview to show.
		}
	}
}
