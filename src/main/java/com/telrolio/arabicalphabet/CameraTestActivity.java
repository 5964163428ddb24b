/*
 * Full-screen activity that plays an intro video and then shows a live camera preview, whose
 * frames are scanned for barcodes with the ZBar library. When a scanned text matches a known code,
 * the activity shows a matching image in letterView and plays a matching sound through a
 * MediaPlayer. One other code opens a web page instead. The preview callback shares lastCode and
 * viewing with the UI: together they decide whether a code is acted on again, and Back clears
 * viewing. The camera is released in onPause and reopened with a fresh CameraPreview in onResume.
 */
package com.telrolio.arabicalphabet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class CameraTestActivity extends Activity implements OnClickListener {
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;
	TextView scanText;
	ImageScanner scanner;
	public FrameLayout preview;
	public ImageView letterView, about_view;
	MediaPlayer mPlayer;
	public VideoView mVideoView;
	/**
	 * Holds the symbol count returned by the last scanImage call; zero means that frame had no
	 * readable code.
	 */
	int result = 0;
	/**
	 * Starts as "0", which matches no branch in choice, so the first real code scanned counts as
	 * new.
	 */
	String lastCode = "0";

	private boolean barcodeScanned = false;
	/**
	 * Gates doAutoFocus; it is cleared when the camera is released so a pending focus run does not
	 * call into a released camera.
	 */
	private boolean previewing = true;
	Button scanButton;

	static {
		// Runs once when the class loads, before onCreate builds the ImageScanner that depends on
		// it.
		System.loadLibrary("iconv");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // to hide window title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // to hide notification status bar
		setContentView(R.layout.main);
		letterView = findViewById(R.id.imageView1);
		about_view = findViewById(R.id.ImageView2);
		mVideoView = findViewById(R.id.surface_view);

		// Loads the intro clip from the app's own raw resources through an android.resource URI.
		mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.karab));
		mVideoView.setFocusable(true);
		mVideoView.start();
		mVideoView.setVisibility(View.VISIBLE);
		// Both registrations are replaced by the anonymous listeners set further down in this
		// method.
		letterView.setOnClickListener(this);
		about_view.setOnClickListener(this);
		autoFocusHandler = new Handler();
		// May be null, because getCameraInstance turns any open failure into null.
		mCamera = getCameraInstance();

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// A density of 3 on both axes makes ZBar scan every third row and column, trading some
		// accuracy for speed on each frame.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		preview = findViewById(R.id.cameraPreview);
		preview.addView(mPreview);
		letterView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Replays the sound of the letter currently on screen, using the player created by
				// startPlay.
				mPlayer.start();
			}
		});
		about_view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				about_view.setVisibility(View.GONE);
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The camera preview becomes visible only after the intro video ends.
				mVideoView.setVisibility(View.GONE);
				preview.setVisibility(View.VISIBLE);

			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Release sets mCamera to null, and onResume relies on that null to know it must reopen
		// the camera.
		releaseCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera was released on pause: open it again, with a new preview on it.
		if (mCamera == null) {
			mCamera = getCameraInstance();
			// Autofocus runs stay off when the camera could not be opened.
			previewing = mCamera != null;
			// The old preview belongs to the released camera, so it is removed before a new one is
			// added.
			preview.removeView(mPreview);
			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			preview.addView(mPreview);
		}
	}

	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance() {
		// Camera.open() opens the first back-facing camera; any exception, such as the camera
		// being in use, leaves null.
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			// Clearing the callback before release stops further frames from reaching previewCb.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};
	boolean doubleBackToExitPressedOnce;

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			// With the default NV21 preview format, the first width*height bytes are the luminance
			// plane, which ZBar's "Y800" grey format reads. For example, a 640x480 preview gives
			// 307200 bytes.
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			result = scanner.scanImage(barcode);

			if (result != 0) {
				SymbolSet syms = scanner.getResults();
				// Every symbol in the frame is handled in turn. With codes A and B both in view,
				// choice runs for A and then B, and lastCode ends as B.
				for (Symbol sym : syms) {

					String code = sym.getData();

					// React only to a new code, or to the same code when nothing is shown
					if (!code.equals(lastCode) || !viewing) {

						// Back clears viewing when it hides the picture.
						lastCode = code;
						viewing = true;
						choice(lastCode);

					}

					barcodeScanned = true;
				}

			}
		}

	};

	/**
	 * True from the moment a code is acted on until Back hides the picture.
	 */
	private boolean viewing;

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Each finished focus schedules the next attempt 1000 ms later on the handler created
			// in onCreate, forming a repeating focus loop.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	/**
	 * Compares the code with each known string. Since the strings differ, at most one branch runs,
	 * and an unknown code does nothing. The Nth string maps to drawable and raw resources of the
	 * same index, x01 through x28.
	 */
	public void choice(String code) {
		if (code.equals("0623(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x01, R.raw.x01);
		}
		if (code.equals("0628(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x02, R.raw.x02);
		}
		if (code.equals("062a(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x03, R.raw.x03);
		}
		if (code.equals("062b(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x04, R.raw.x04);
		}
		if (code.equals("062c(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x05, R.raw.x05);
		}
		if (code.equals("062d(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x06, R.raw.x06);
		}
		if (code.equals("062e(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x07, R.raw.x07);
		}
		if (code.equals("062f(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x08, R.raw.x08);
		}
		if (code.equals("0630(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x09, R.raw.x09);
		}
		if (code.equals("0631(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x10, R.raw.x10);
		}
		if (code.equals("0632(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x11, R.raw.x11);
		}
		if (code.equals("0633(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x12, R.raw.x12);
		}
		if (code.equals("0634(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x13, R.raw.x13);
		}
		if (code.equals("0635(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x14, R.raw.x14);
		}
		if (code.equals("0636(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x15, R.raw.x15);
		}
		if (code.equals("0637(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x16, R.raw.x16);
		}
		if (code.equals("0638(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x17, R.raw.x17);
		}
		if (code.equals("0639(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x18, R.raw.x18);
		}
		if (code.equals("063a(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x19, R.raw.x19);
		}
		if (code.equals("0641(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x20, R.raw.x20);
		}
		if (code.equals("0642(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x21, R.raw.x21);
		}
		if (code.equals("0643(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x22, R.raw.x22);
		}
		if (code.equals("0644(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x23, R.raw.x23);
		}
		if (code.equals("0645(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x24, R.raw.x24);
		}
		if (code.equals("0646(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x25, R.raw.x25);
		}
		if (code.equals("0647(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x26, R.raw.x26);
		}
		if (code.equals("0648(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x27, R.raw.x27);
		}
		if (code.equals("0649(PROBERTY OF 3D COMPUTER CENTER)")) {
			startPlay(this.getBaseContext(), R.drawable.x28, R.raw.x28);
		}

		// This code opens a fixed web page in a browser instead of showing a letter.
		if (code.equals("27")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
			startActivity(browserIntent);
		}
	}

	private void openToURL() {

	}

	private void startPlay(Context context, int imageId, int soundId) {
		letterView.setVisibility(View.VISIBLE);
		letterView.setImageResource(imageId);
		// Releasing the previous player frees its native resources before a new one replaces the
		// reference.
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = MediaPlayer.create(context, soundId);
		mPlayer.start();
		// Re-registers previewCb on the current camera so scanning continues after a letter is
		// shown.
		mCamera.setPreviewCallback(previewCb);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		// A second Back within 2 seconds exits. The first press only hides the letter and arms the
		// flag.
		if (this.doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
			letterView.setVisibility(View.GONE);
			// Clearing viewing lets the same code, scanned again, show its letter again.
			viewing = false;
		}

		// After 2000 ms the flag resets, so a later Back counts as a first press again.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;

			}
		}, 2000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.me, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the about item is handled here; any other item goes to the base class.
		boolean handled = true;

		if (item.getItemId() == R.id.about) {
			about();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void contactus() {

	}

	private void help() {

	}

	public void about() {
		// The about image stays on screen until tapped, which hides it through the listener set in
		// onCreate.
		about_view.setVisibility(View.VISIBLE);
		about_view.setImageResource(R.drawable.about);

	}

}
