/*
 * Runs the camera activity under Robolectric and checks what the user sees. It covers the
 * full-screen intro video, then the preview, turning scanned QR codes into a letter's picture and
 * sound, the web-page code, repeated focusing, the about picture, the two-press back exit, and
 * releasing the camera on pause. Most tests call showPreview so the camera is previewing. They
 * then push frames built by frame through the camera's preview callback.
 */
package com.telrolio.arabicalphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTestActivityTest {
	private static final String RESOURCES = "android.resource://com.telrolio.arabicalphabet/";
	/**
	 * The activity maps BA to drawable and sound x02, and TA to x03, as the assertions below
	 * check.
	 */
	private static final String BA = "0628(PROBERTY OF 3D COMPUTER CENTER)";
	private static final String TA = "062a(PROBERTY OF 3D COMPUTER CENTER)";

	private ActivityController<CameraTestActivity> controller;
	private CameraTestActivity activity;

	@Before
	public void start() {
		// The phone's media stand-in learns every raw file, each 100 ms long.
		for (int id = R.raw.karab; id <= R.raw.x28; id++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RESOURCES + id), new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		controller = Robolectric.buildActivity(CameraTestActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startPlaysTheIntroFullScreenThenShowsTheCameraPreview() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ShadowVideoView video = shadowOf(activity.mVideoView);
		assertEquals(RESOURCES + R.raw.karab, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, activity.preview.getVisibility());

		// The completion listener is fired by hand with a null player, so the activity's listener
		// must not use its argument.
		video.getOnCompletionListener().onCompletion(null);

		assertEquals(View.GONE, activity.mVideoView.getVisibility());
		assertEquals(View.VISIBLE, activity.preview.getVisibility());
		assertTrue(activity.preview.getChildAt(0) instanceof CameraPreview);
	}

	@Test
	public void scanningALetterCardShowsItsPictureAndPlaysItsSound() throws Exception {
		ShadowCamera camera = showPreview();
		camera.invokePreviewCallback(frame(BA));
		assertEquals(View.VISIBLE, activity.letterView.getVisibility());
		assertLetter(R.drawable.x02, R.raw.x02);
		MediaPlayer ba = activity.mPlayer;

		// Identity is compared, not content: repeating the shown code must not build another
		// MediaPlayer.
		camera.invokePreviewCallback(frame(BA));
		assertSame("the same code is ignored while it is shown", ba, activity.mPlayer);

		// Back hides the letter, which lifts the block on acting on the same code again.
		activity.onBackPressed();
		camera.invokePreviewCallback(frame(BA));
		assertNotSame("the same code acts again once back hid it", ba, activity.mPlayer);
		assertLetter(R.drawable.x02, R.raw.x02);

		camera.invokePreviewCallback(frame(TA));
		assertLetter(R.drawable.x03, R.raw.x03);

		MediaPlayer ta = activity.mPlayer;
		// Neither a blank frame (no code) nor a code with no letter may replace TA's player or
		// picture.
		camera.invokePreviewCallback(frame(null));
		camera.invokePreviewCallback(frame("0600(PROBERTY OF 3D COMPUTER CENTER)"));
		assertSame(ta, activity.mPlayer);
		assertLetter(R.drawable.x03, R.raw.x03);
	}

	@Test
	public void code27OpensTheWebPage() throws Exception {
		showPreview().invokePreviewCallback(frame("27"));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https", intent.getData().getScheme());
	}

	@Test
	public void tappingTheLetterPicturePlaysItsSoundAgain() throws Exception {
		showPreview().invokePreviewCallback(frame(BA));
		// 200 ms is past each sound's 100 ms length, so the first play has ended before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(activity.mPlayer.isPlaying());

		activity.letterView.performClick();

		assertTrue(activity.mPlayer.isPlaying());
	}

	@Test
	public void eachFinishedFocusAsksForTheNextASecondLaterWhileThePreviewRuns() {
		ShadowCamera camera = showPreview();
		assertTrue(camera.isPreviewing());
		assertTrue(camera.hasRequestedAutoFocus());

		// Invoking the callback clears the request flag. The next autofocus comes 1000 ms later:
		// none at 999 ms, one at 1000 ms.
		camera.invokeAutoFocusCallback(true, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertFalse(camera.hasRequestedAutoFocus());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(camera.hasRequestedAutoFocus());

		// A focus that finishes just before pause must not cause a request on the released camera
		// a second later.
		camera.invokeAutoFocusCallback(true, null);
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse("no focus after the camera is released", camera.hasRequestedAutoFocus());
	}

	@Test
	public void aboutShowsItsPictureUntilTapped() {
		// The PopupMenu only supplies an empty Menu for the activity to inflate its options into.
		Menu menu = new PopupMenu(activity, activity.letterView).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(1, menu.size());

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about));

		assertEquals(View.VISIBLE, activity.about_view.getVisibility());
		assertEquals(R.drawable.about, shadowOf(activity.about_view.getDrawable()).getCreatedFromResId());
		activity.about_view.performClick();
		assertEquals(View.GONE, activity.about_view.getVisibility());
	}

	@Test
	public void backWarnsFirstAndLeavesOnASecondPressWithinTwoSeconds() {
		activity.letterView.setVisibility(View.VISIBLE);

		activity.onBackPressed();
		assertEquals(View.GONE, activity.letterView.getVisibility());
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// After two seconds the window for a second press has closed, so the next press warns
		// again instead of leaving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseReleasesTheCameraAndResumeOpensItAgain() throws Exception {
		// The camera is read before pause, because that instance is the one pause must release.
		// showPreview reads the field afresh after resume.
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");

		controller.pause();

		assertTrue(shadowOf(camera).isReleased());

		controller.resume();
		showPreview().invokePreviewCallback(frame(BA));
		assertLetter(R.drawable.x02, R.raw.x02);
	}

	/** Ends the intro video and does the display's part: the preview's surface is made, then sized. */
	private ShadowCamera showPreview() {
		shadowOf(activity.mVideoView).getOnCompletionListener().onCompletion(null);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((CameraPreview) activity.preview.getChildAt(0)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The size report is what makes CameraPreview attach the surface, start the preview and
		// ask for the first focus; surfaceCreated does nothing there.
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);
		// mCamera is private, so it is read by reflection. Renaming that field breaks every test
		// that uses this helper.
		return shadowOf((Camera) ReflectionHelpers.getField(activity, "mCamera"));
	}

	/** A 640x480 NV21 camera frame: white, with the code as a QR code in its luma plane. */
	private static byte[] frame(String code) throws Exception {
		// 640*480 luma bytes plus half as many for the chroma: 307200 + 153600 = 460800.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// 0xff luma is white, so only the code's dark modules stand out.
		Arrays.fill(frame, (byte) 0xff);
		if (code != null) {
			BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
			for (int y = 0; y < 400; y++) {
				for (int x = 0; x < 400; x++) {
					if (qr.get(x, y)) {
						// The offsets centre the code: (640-400)/2 = 120 across and (480-400)/2 =
						// 40 down, so module (0,0) lands at byte 40*640+120 = 25720.
						frame[(y + 40) * 640 + x + 120] = 0;
					}
				}
			}
		}
		return frame;
	}

	private void assertLetter(int drawable, int sound) {
		assertEquals(drawable, shadowOf(activity.letterView.getDrawable()).getCreatedFromResId());
		assertEquals(DataSource.toDataSource(RESOURCES + sound), shadowOf(activity.mPlayer).getDataSource());
		assertTrue(activity.mPlayer.isPlaying());
	}
}
