/*
 * Opens the first front-facing camera on every resume, turns its preview upright and places a new
 * preview surface bound to it in the layout; onPause releases the camera, so it is held only while
 * the screen is in front. The camera field is shared by onResume and onPause. When no front camera
 * is found, the screen shows an error toast and finishes before any view is touched. The nested
 * surface starts the preview from surfaceCreated, once a surface exists to attach.
 */
package cz.peldanor.otto_lenses_reminder;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.IOException;

/**
 * Mirror: live preview of the front camera. Without a front camera it shows an error and closes.
 */
public class CameraActivity extends Activity {

	/**
	 * Null whenever no camera is held: onResume's loop stops once it is set, and onPause tests it
	 * so a camera is not released twice.
	 */
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CameraInfo info = new CameraInfo();
		// The camera == null condition ends the search after the first front camera opens, so a
		// second front camera is never opened.
		for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				camera = Camera.open(i);
			}
		}
		if (camera == null) {
			Toast.makeText(this, getResources().getString(R.string.err_isnt_camera), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// obraz predni kamery na vysku
		camera.setDisplayOrientation((360 - info.orientation) % 360);
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		// Removes the surface left from an earlier resume, whose camera onPause has released,
		// before adding one bound to the camera just opened.
		preview.removeAllViews();
		preview.addView(new CameraPreview(this, camera));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/* Surface that shows the camera's preview while it exists */
	static class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
		final Camera camera;

		CameraPreview(Context context, Camera camera) {
			super(context);
			this.camera = camera;
			getHolder().addCallback(this);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				// bez nahledu zustane plocha prazdna
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}
}
