/*
 * Drives MainActivity through Robolectric as a user would: the slideshow, the store link, a photo
 * taken by the camera or picked from the album, and the return from the outside editor to
 * ReflectionActivity. Each test launches a fresh activity from the launcher intent, with a
 * MediaProvider registered under "media". The test sets what an album pick answers through that
 * provider and reads from it which file the camera's output Uri stands for. Photo tests end by
 * reading the origin file, which must be an upright, fitted PNG, and by checking that the editor
 * intent reads and writes that same file.
 */
package com.lorritia.longan.photoreflection;

import static com.lorritia.longan.photoreflection.Ui.await;
import static com.lorritia.longan.photoreflection.Ui.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.aviary.android.feather.FeatherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Kept so that close() can take the activity through the rest of its lifecycle.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private File origin;
	/**
	 * The provider the activity's resolver reaches; pickFromAlbum sets its answers and the camera
	 * test reads the file it maps.
	 */
	private MediaProvider media;

	@Before
	public void launch() {
		// Set up first, so the provider exists before the activity is created.
		media = Robolectric.setupContentProvider(MediaProvider.class, "media");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launcher = pm.getLaunchIntentForPackage("com.lorritia.longan.photoreflection");
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		activity = controller.get();
		origin = new FileManager(activity).getOriginImageFile();
		// Confirms that the manifest's launcher entry is MainActivity, so the tests start the app
		// where the launcher would.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
	}

	@After
	public void close() {
		// Pauses, stops and destroys each test's activity so that it does not outlive the test.
		controller.pause().stop().destroy();
	}

	@Test
	public void slideshowShowsSlide1ThenMovesOnAndRestartsOnResume() throws Exception {
		ImageView view1 = activity.findViewById(R.id.slide1);
		ImageView view2 = activity.findViewById(R.id.slide2);
		// await idles the main looper until the expected slide bitmap shows, for up to 8 s.
		await(() -> shows(view1, R.drawable.slide1));
		assertEquals(View.GONE, view2.getVisibility());

		await(() -> shows(view2, R.drawable.slide2));
		assertEquals(View.GONE, view1.getVisibility());

		// After a pause and resume, the next slide, slide3, appears on slide1's view again.
		controller.pause().resume();
		await(() -> shows(view1, R.drawable.slide3));
	}

	@Test
	public void ratingOpensTheStorePage() {
		Uri storePage = Uri.parse("market://details?id=com.lorritia.longan.photoreflection");
		// Gives the market Uri a handler, so the package manager can resolve it.
		resolvable(new Intent(Intent.ACTION_VIEW, storePage));
		click(activity, "Rate");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(storePage, intent.getData());
	}

	@Test
	public void cameraPhotoIsShrunkTurnedUprightAndEdited() throws Exception {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		resolvable(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		click(activity, "Camera");
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Android turns the app's file:// Uri of the origin file into the gallery's content Uri.
		assertEquals(origin, media.file);

		// The camera app writes a 1600 x 1200 photo, red on its left, taken with the device turned.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			halves(1600, 1200).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The orientation tag is written into the file after the photo, as a camera records a
		// turned device.
		ExifInterface exif = new ExifInterface(origin.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		// 1600 x 1200 turned 90° clockwise is 1200 x 1600, and 600 x 800 is half of that. The red
		// left half ends up on top, so (300, 100) is red and (300, 700) is blue. JPEG is lossy, so
		// the checks use thresholds rather than exact colours.
		Bitmap result = readPng(origin, 600, 800);
		assertTrue(Color.red(result.getPixel(300, 100)) > 200);
		assertTrue(Color.blue(result.getPixel(300, 700)) > 200);
		assertEditorStarted();
	}

	@Test
	public void albumPhotoIsShrunkTurnedAndEdited() throws Exception {
		// The picked 400 x 300 PNG is reported with orientation 90, so the origin must be 300 x
		// 400 with red on top; PNG keeps the colour exact.
		pickFromAlbum(halves(400, 300), Activity.RESULT_OK);

		Bitmap result = readPng(origin, 300, 400);
		assertEquals(Color.RED, result.getPixel(150, 10));
		assertEditorStarted();
	}

	@Test
	public void albumChangesNothingWhenCancelledOrUndecodable() throws Exception {
		// A cancelled pick must neither start the editor nor write the origin file.
		pickFromAlbum(halves(400, 300), Activity.RESULT_CANCELED);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(origin.exists());

		// null writes text bytes under a .png name; they do not decode, and this case too must
		// leave everything untouched.
		pickFromAlbum(null, Activity.RESULT_OK);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(origin.exists());
	}

	@Test
	public void editorResultOpensTheReflectionEditor() throws Exception {
		pickFromAlbum(halves(400, 300), Activity.RESULT_OK);
		IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
		// FeatherActivity gets the same Uri as input and output, so it copies nothing and finishes
		// with RESULT_OK and that Uri. Its result goes back to MainActivity as the editor's
		// answer.
		FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class, editor.intent).setup().get();
		shadowOf(activity).receiveResult(editor.intent, shadowOf(feather).getResultCode(),
				shadowOf(feather).getResultIntent());

		Intent reflection = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReflectionActivity.class.getName(), reflection.getComponent().getClassName());
		assertEquals(Uri.fromFile(origin), reflection.getData());
	}

	/** Picks an image through the album; null stands for a file that is no image. */
	private void pickFromAlbum(Bitmap image, int resultCode) throws IOException {
		File picked = new File(activity.getCacheDir(), "picked.png");
		if (image == null) {
			Files.write(picked.toPath(), "no image".getBytes());
		} else {
			BitmapUtil.save(image, picked.getPath(), Bitmap.CompressFormat.PNG, 100);
		}
		// The provider's query answers every DATA column with this path and every other column
		// with this orientation, for any Uri.
		media.pickedPath = picked.getPath();
		media.pickedOrientation = 90;
		resolvable(new Intent(Intent.ACTION_PICK).setType("image/*"));

		click(activity, "Album");
		IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		assertEquals("image/*", album.intent.getType());
		// Drops the album intent from the list, so the caller's next-started checks see only what
		// the result started.
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(activity).receiveResult(album.intent, resultCode,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Runs the work that the result posted to the main looper before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertEditorStarted() {
		IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FeatherActivity.class.getName(), editor.intent.getComponent().getClassName());
		// The editor is told to read the origin file and to write its output back to it.
		assertEquals(Uri.fromFile(origin), editor.intent.getData());
		assertEquals(Uri.fromFile(origin), editor.intent.getParcelableExtra("output"));
	}

	private void resolvable(Intent intent) {
		// Registers a matching activity with the shadow package manager, so a lookup for the
		// intent finds a handler; the package and class names serve only as labels.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "device.app";
		info.activityInfo.name = "device.app.Activity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	private boolean shows(ImageView view, int slide) {
		// Compares pixels with sameAs against the bitmap decoded from the slide resource, not
		// object identity.
		return view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap()
						.sameAs(((BitmapDrawable) activity.getDrawable(slide)).getBitmap());
	}

	/** Red on the left half, blue on the right. */
	private static Bitmap halves(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Blue fills the bitmap, then the clip limits red to columns 0 to width/2 - 1, for example
		// 0 to 199 when the width is 400.
		canvas.drawColor(Color.BLUE);
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(Color.RED);
		return bitmap;
	}

	private static Bitmap readPng(File file, int width, int height) throws IOException {
		// A PNG file begins with one signature byte followed by the ASCII letters "PNG", so bytes
		// 1 to 3 prove the format before the size is checked.
		assertEquals("PNG", new String(Files.readAllBytes(file.toPath()), 1, 3));
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
		return bitmap;
	}
}
