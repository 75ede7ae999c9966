/*
 * Robolectric tests for helpers that no screen reaches in a test. Each method sets up its own
 * activity or plain objects, drives one helper, and asserts on what it leaves behind: a parcel,
 * shadow system services, view trees, files in a TemporaryFolder or a shadow camera. The two tests
 * that add shadow camera info clear it at the end. ThemeManager's shared singleton is emptied
 * before its test uses it.
 */
package com.melvalix.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvalix.cinema.device.CameraPreview;
import com.melvalix.cinema.device.GLCameraPreview;
import com.melvalix.cinema.process.ProcessKiller;
import com.melvalix.cinema.res.DirectoryManager;
import com.melvalix.cinema.res.ThemeManager;
import com.melvalix.cinema.res.ThumbnailManager;
import com.melvalix.cinema.util.MathUtil;
import com.melvalix.cinema.widget.GestureActivity;
import com.melvalix.cinema.widget.ViewAttacher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** The library helpers that no screen reaches. */
@RunWith(AppTestRunner.class)
public class HelpersTest {
	/**
	 * JUnit creates a new empty folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	public void notificationStructReadsJsonAndCrossesAParcel() throws Exception {
		// A JSON object without a data key leaves _data null.
		assertNull(new NotificationStruct(new JSONObject("{}"))._data);
		final NotificationStruct kItem = new NotificationStruct(
			new JSONObject("{\"id\":\"n1\",\"code\":63,\"createdTime\":\"today\",\"data\":{\"postId\":\"7\"}}"));
		// Code 63 reads back as COMMENT_ON_POST, and a missing read key gives 0.
		assertEquals(NotificationStruct.COMMENT_ON_POST, kItem._code);
		assertEquals(0, kItem._read);
		final Parcel kParcel = Parcel.obtain();
		kItem.writeToParcel(kParcel, 0);
		// Rewinds before reading back; otherwise createFromParcel would start at the end of the
		// written data.
		kParcel.setDataPosition(0);
		final NotificationStruct kBack = NotificationStruct.CREATOR.createFromParcel(kParcel);
		assertEquals("n1", kBack._id);
		assertEquals("today", kBack._createTime);
		// The nested data object survives the parcel round trip.
		assertEquals("7", kBack._data.getString("postId"));
	}

	@Test
	public void processKillerRestartsTheAppOnceItIsInTheBackground() throws Exception {
		final Activity kActivity = Robolectric.buildActivity(Activity.class).setup().get();
		final ActivityManager.RunningAppProcessInfo kProcess = new ActivityManager.RunningAppProcessInfo();
		kProcess.processName = kActivity.getPackageName();
		// Reports the app's own process as running in the background.
		kProcess.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		final ActivityManager kManager = (ActivityManager) kActivity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(kManager).setProcesses(java.util.Collections.singletonList(kProcess));
		kActivity.finish();
		ProcessKiller.killSelf(kActivity);
		// Polls until the shadow ActivityManager has recorded a background-process kill for this
		// package.
		AppTestSupport.idleUntil(() -> kActivity.getPackageName().equals(shadowOf(kManager).getBackgroundPackage()));
		assertEquals(kActivity.getPackageName(), shadowOf(kManager).getBackgroundPackage());
	}

	@Test
	public void viewAttacherAttachesOnlyWhenReady() {
		final FrameLayout kParent = new FrameLayout(RuntimeEnvironment.getApplication());
		final View kChild = new View(RuntimeEnvironment.getApplication());
		final ViewAttacher kAttacher = new ViewAttacher(kChild);
		// Without setReady, attach does nothing.
		kAttacher.attach();
		assertEquals(0, kParent.getChildCount());
		kAttacher.setReady(kParent);
		// The sized form sets the child's layout width to 40, as asserted below.
		kAttacher.attach(40, 30);
		assertSame(kParent, kChild.getParent());
		assertEquals(40, kChild.getLayoutParams().width);
		// After one attach the attacher is no longer ready, so each attach needs its own setReady.
		assertFalse(kAttacher.isReady());
		kAttacher.remove();
		assertEquals(0, kParent.getChildCount());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void mathUtilTurnsPixelsBackIntoDips() {
		final Activity kActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// At xxhdpi the density is 3, so 10 dp is 30 px and 30 px converts back to 10 dp.
		assertEquals(30, MathUtil.convertDipToPixel(kActivity, 10));
		assertEquals(10f, MathUtil.convertPixelToDip(kActivity, 30), 0.001f);
		// After setDipConvertConstant, the overload without a Context gives the same 30.
		MathUtil.setDipConvertConstant(kActivity);
		assertEquals(30, MathUtil.convertDipToPixel(10));
	}

	@Test
	public void thumbnailManagerLoadsEveryItemOfAList() throws Exception {
		final Activity kActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The thumbnail directory may not exist in a new install, and the JPEGs below are written
		// into it.
		new File(GlobalSetting.getImageThumbnailDir(kActivity)).mkdirs();
		final List<ThumbnailManager.StreamItem> kItems = new ArrayList<ThumbnailManager.StreamItem>();
		for (String name : new String[] { "a.mp4", "b.mp4" }) {
			// Writes a 4x4 JPEG at the path where ThumbnailManager looks for this video's
			// thumbnail.
			try (FileOutputStream out = new FileOutputStream(ThumbnailManager.getThumbnailPath(kActivity, name))) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			final ThumbnailManager.StreamItem kItem = new ThumbnailManager.StreamItem();
			kItem.activity = kActivity;
			kItem.video_path = name;
			kItem.view = new ImageView(kActivity);
			kItems.add(kItem);
		}
		ThumbnailManager.getSingleton().pushAndRun(kItems);
		// Loading runs asynchronously, so this waits until the last item's view has a tag.
		AppTestSupport.idleUntil(() -> kItems.get(1).view.getTag() != null);
		// Each view's tag is set to its own video path.
		assertEquals("a.mp4", kItems.get(0).view.getTag());
		assertEquals("b.mp4", kItems.get(1).view.getTag());
	}

	@Test
	public void gestureActivityTellsLeftAndRightSwipes() {
		final List<String> kSwipes = new ArrayList<String>();
		final GestureActivity kActivity = new GestureActivity() {
			@Override
			public boolean onToLeftSwipe(float movex) {
				return kSwipes.add("left " + (int) movex);
			}

			@Override
			public boolean onToRightSwipe(float movex) {
				return kSwipes.add("right " + (int) movex);
			}
		};
		// The arguments are down time, event time, action, x, y and meta state, giving events at x
		// 400, 250 and 300 with y 0.
		final MotionEvent kAt400 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 0, 0);
		final MotionEvent kAt250 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 0, 0);
		final MotionEvent kAt300 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 0, 0);
		// From 400 to 250 is 150 px left at -500 px/s, so it is a left swipe reported with its 150
		// px distance.
		assertTrue(kActivity.onFling(kAt400, kAt250, -500, 0));
		assertTrue(kActivity.onFling(kAt250, kAt400, 500, 0));
		// The 100 px move is refused as too short, and the 150 px move at -100 px/s is refused as
		// too slow.
		assertFalse("too short", kActivity.onFling(kAt400, kAt300, -500, 0));
		assertFalse("too slow", kActivity.onFling(kAt400, kAt250, -100, 0));
		// Only the two accepted flings called back.
		assertEquals("[left 150, right 150]", kSwipes.toString());
	}

	@Test
	public void themeManagerCachesSixPicturesFirstInFirstOut() {
		final ThemeManager kCache = ThemeManager.getSingleton();
		// The cache is a singleton shared across tests, so it is emptied first.
		kCache.removeAll();
		final int[] kThemes = { R.drawable.theme_01, R.drawable.theme_02, R.drawable.theme_03, R.drawable.theme_04,
			R.drawable.theme_05, R.drawable.theme_06, R.drawable.theme_ja_01 };
		// Seven adds into a cache that holds six; the seventh is not stored.
		for (int theme : kThemes) kCache.add(RuntimeEnvironment.getApplication(), theme);
		assertNotNull(kCache.get(R.drawable.theme_06));
		assertNull("a seventh is not taken", kCache.get(R.drawable.theme_ja_01));
		// remove() drops the oldest entry, theme_01, and keeps the rest.
		kCache.remove();
		assertNull(kCache.get(R.drawable.theme_01));
		assertNotNull(kCache.get(R.drawable.theme_02));
	}

	@Test
	public void directoryManagerFindsFilesByTheirWholePath() throws Exception {
		_folder.newFile("a.mp4");
		_folder.newFile("b.jpg");
		// The pattern must match the whole path: .*\.mp4 finds a.mp4 but not b.jpg.
		final ArrayList<File> kFound = DirectoryManager.searchFile(_folder.getRoot().getPath(), ".*\\.mp4");
		assertEquals(1, kFound.size());
		assertEquals("a.mp4", kFound.get(0).getName());
		// A pattern for the bare name matches no whole path, so the result is null rather than an
		// empty list. An empty directory path also gives null.
		assertNull(DirectoryManager.searchFile(_folder.getRoot().getPath(), "a\\.mp4"));
		assertNull(DirectoryManager.searchFile("", ".*"));
	}

	@Test
	public void cameraPreviewOpensTheBackCameraAndSavesAShot() throws Exception {
		final Camera.CameraInfo kBack = new Camera.CameraInfo();
		kBack.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// One back-facing camera, id 0, in the shadow camera list.
		ShadowCamera.addCameraInfo(0, kBack);
		final Activity kActivity = Robolectric.buildActivity(Activity.class).setup().get();
		final CameraPreview kPreview = new CameraPreview(kActivity);
		// Putting the preview in the window opens the camera; the last opened id is 0, which is
		// the back one.
		kActivity.setContentView(kPreview);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
		// Calls surfaceCreated directly so that the preview starts without a surface callback.
		kPreview.surfaceCreated(kPreview.getHolder());
		final File kShot = new File(_folder.getRoot(), "shot.jpg");
		kPreview.shot(kShot.getPath());
		assertTrue(kShot.exists());
		// After surfaceDestroyed the camera is released, so a later shot writes no file.
		kPreview.surfaceDestroyed(kPreview.getHolder());
		kPreview.shot(new File(_folder.getRoot(), "late.jpg").getPath());
		assertFalse("the camera is released", new File(_folder.getRoot(), "late.jpg").exists());
		// Clears the shadow camera list so that other tests start without cameras.
		ShadowCamera.clearCameraInfo();
	}

	@Test
	public void aPhoneWithOneCameraFilmsWithItsBackCamera() {
		final Camera.CameraInfo kBack = new Camera.CameraInfo();
		kBack.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, kBack);
		final Activity kActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// With only a back camera, GLCameraPreview uses it; a null second argument is accepted
		// here.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, new GLCameraPreview(kActivity, null).getUsedCameraID());
		ShadowCamera.clearCameraInfo();
	}
}
