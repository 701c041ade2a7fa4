/*
 * Drives ReflectionActivity on a small photo made of four coloured quarters and checks the
 * composed bitmap in its image view pixel by pixel. Every test opens the editor on the same 100 x
 * 80 PNG in the origin file, then works the slider, the direction and toolbar buttons, the rain
 * and snow toggles, or save and share. Because each quarter has its own colour, a mirrored row or
 * column shows which part of the photo it was copied from, so each reflection can be placed
 * exactly. Save and share finish later, so those tests await their toast or their started
 * activity.
 */
package com.lorritia.longan.photoreflection;

import static com.lorritia.longan.photoreflection.Ui.await;
import static com.lorritia.longan.photoreflection.Ui.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReflectionActivityTest {
	// the photo's quarters
	private static final int TOP_LEFT = Color.RED;
	private static final int TOP_RIGHT = Color.GREEN;
	private static final int BOTTOM_LEFT = Color.BLUE;
	private static final int BOTTOM_RIGHT = Color.YELLOW;
	/**
	 * The colour expected at the centre of the shared image when the rain overlay is on.
	 */
	private static final int RAIN = 0xFF2962FF;

	private ReflectionActivity activity;
	/**
	 * Shows the photo with its reflection; fxView shows the weather animation laid over it.
	 */
	private ImageView imageView;
	private ImageView fxView;

	/** The editor opens on a 100 x 80 photo in four coloured quarters, as the outside editor left it. */
	@Before
	public void open() throws Exception {
		File origin = new FileManager(RuntimeEnvironment.getApplication()).getOriginImageFile();
		Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		int[] quarters = {TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT};
		for (int i = 0; i < 4; i++) {
			canvas.save();
			// i % 2 picks the column and i / 2 the row, so i = 3 clips (50, 40, 100, 80), the
			// bottom-right quarter.
			canvas.clipRect(i % 2 * 50, i / 2 * 40, i % 2 * 50 + 50, i / 2 * 40 + 40);
			canvas.drawColor(quarters[i]);
			canvas.restore();
		}
		BitmapUtil.save(photo, origin.getPath(), Bitmap.CompressFormat.PNG, 90);
		Intent intent = new Intent().setData(Uri.fromFile(origin));
		activity = Robolectric.buildActivity(ReflectionActivity.class, intent).setup().get();
		imageView = activity.findViewById(R.id.image_view);
		fxView = activity.findViewById(R.id.fx_view);
	}

	@Test
	public void opensWithTheDownReflectionAtFactor60() {
		// Progress 50 and height 128 = 80 + 48 give a factor of 0.6. The heights in these tests
		// match round(80 x (progress + 10) / 100) with no gap, so progress 90 gives 80 rows and
		// progress 0 gives 8.
		assertEquals(50, ((SeekBar) activity.findViewById(R.id.reflection_slider)).getProgress());
		Bitmap shown = assertShown(100, 128);
		// Below the photo, row 80 + k mirrors photo row 79 - k: row 80 shows row 79, row 119 shows
		// row 40 (still a bottom quarter) and row 120 shows row 39, a top quarter.
		assertPixels(shown, 10, 79, BOTTOM_LEFT, 90, 80, BOTTOM_RIGHT, 10, 119, BOTTOM_LEFT, 10, 120, TOP_LEFT);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar2).getVisibility());
		assertEquals(View.INVISIBLE, fxView.getVisibility());
	}

	@Test
	public void sliderRebuildsFromTheOriginPhoto() {
		SeekBar slider = activity.findViewById(R.id.reflection_slider);
		assertEquals(90, slider.getMax());
		slider.setProgress(90);
		// At 90 the last row, 159, mirrors photo row 0; at 0, row 87 mirrors row 72.
		assertPixels(assertShown(100, 160), 10, 159, TOP_LEFT);
		slider.setProgress(0);
		assertPixels(assertShown(100, 88), 10, 87, BOTTOM_LEFT);
	}

	@Test
	public void directionButtonsMirrorOnTheSwappedSide() {
		// Edit is clicked first to bring up the second toolbar.
		click(activity, "Edit");
		click(activity, "Down");
		// "Down" puts the 48-row mirror above the photo: row 7 shows photo row 40, row 8 shows row
		// 39, and the photo starts at row 48.
		assertPixels(assertShown(100, 128), 10, 7, BOTTOM_LEFT, 10, 8, TOP_LEFT, 10, 48, TOP_LEFT);
		click(activity, "Left");
		// "Left" adds 60 columns on the right, where column 100 + k mirrors column 99 - k: column
		// 149 shows column 50 (right half) and column 150 shows column 49 (left half).
		assertPixels(assertShown(160, 80), 99, 10, TOP_RIGHT, 149, 10, TOP_RIGHT, 150, 10, TOP_LEFT);
		click(activity, "Right");
		// "Right" puts the 60 columns on the left, where column k mirrors column 59 - k: column 9
		// shows column 50, column 10 shows column 49, and the photo starts at column 60.
		assertPixels(assertShown(160, 80), 9, 10, TOP_RIGHT, 10, 10, TOP_LEFT, 60, 10, TOP_LEFT);
		click(activity, "Up");
		// "Up" puts the mirror below, so row 80 shows photo row 79.
		assertPixels(assertShown(100, 128), 10, 80, BOTTOM_LEFT);
	}

	@Test
	public void editbarSwapsTheToolbars() {
		View toolbar1 = activity.findViewById(R.id.toolbar1);
		View toolbar2 = activity.findViewById(R.id.toolbar2);
		click(activity, "Edit");
		assertEquals(View.INVISIBLE, toolbar1.getVisibility());
		assertEquals(View.VISIBLE, toolbar2.getVisibility());
		click(activity, "Done");
		assertEquals(View.VISIBLE, toolbar1.getVisibility());
		assertEquals(View.INVISIBLE, toolbar2.getVisibility());
	}

	@Test
	public void rainAndSnowAreNeverOnTogether() {
		View rain = activity.findViewById(R.id.btn_rain);
		View snow = activity.findViewById(R.id.btn_snow);
		rain.performClick();
		assertTrue(rain.isSelected());
		assertOverlay(R.drawable.rain_1);

		snow.performClick();
		assertFalse(rain.isSelected());
		assertTrue(snow.isSelected());
		assertOverlay(R.drawable.snow_1);

		// A second click on the selected snow button turns it off and hides the overlay.
		snow.performClick();
		assertFalse(snow.isSelected());
		assertEquals(View.INVISIBLE, fxView.getVisibility());
	}

	@Test
	public void saveAddsTheImageToTheGallery() throws Exception {
		// Registered for this test only: insert() records the values and maps the new Uri to a
		// cache file, which is then decoded as the saved image.
		MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
		click(activity, "Save");
		await(() -> activity.getString(R.string.msg_saved).equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog must be closed again once the toast shows.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		assertEquals(activity.getString(R.string.app_name),
				media.inserted.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		Bitmap saved = BitmapFactory.decodeFile(media.file.getPath());
		// The saved image has the same 100 x 128 as the one shown on screen.
		assertEquals(100, saved.getWidth());
		assertEquals(128, saved.getHeight());
	}

	@Test
	public void shareSendsTheImageWithTheOverlayFrame() throws Exception {
		activity.findViewById(R.id.btn_rain).performClick();
		click(activity, "Share");
		// The chooser and the closing of the dialog both come later, so each one is awaited.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File effect = new FileManager(activity).getEffectImageFile();
		assertEquals(Uri.fromFile(effect), send.getParcelableExtra(Intent.EXTRA_STREAM));

		Bitmap shared = BitmapFactory.decodeFile(effect.getPath());
		assertEquals(100, shared.getWidth());
		// (50, 64) is the centre of the 100 x 128 image, where the rain frame shows, while (0, 0)
		// still shows the photo's top-left quarter.
		assertPixels(shared, 50, 64, RAIN, 0, 0, TOP_LEFT);
	}

	private Bitmap assertShown(int width, int height) {
		Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		assertEquals(width, shown.getWidth());
		assertEquals(height, shown.getHeight());
		return shown;
	}

	/** Takes x, y, colour triples. */
	private static void assertPixels(Bitmap bitmap, int... xyColours) {
		for (int i = 0; i < xyColours.length; i += 3) {
			// Comparing hex strings makes a failure print both colours readably, next to the
			// pixel's coordinates.
			assertEquals("pixel " + xyColours[i] + "," + xyColours[i + 1],
					Integer.toHexString(xyColours[i + 2]),
					Integer.toHexString(bitmap.getPixel(xyColours[i], xyColours[i + 1])));
		}
	}

	private void assertOverlay(int firstFrame) {
		assertEquals(View.VISIBLE, fxView.getVisibility());
		// Only the first frame of the animation is compared, pixel by pixel, with the resource's
		// bitmap.
		Bitmap frame = ((BitmapDrawable) ((AnimationDrawable) fxView.getDrawable()).getFrame(0)).getBitmap();
		assertTrue(frame.sameAs(((BitmapDrawable) activity.getDrawable(firstFrame)).getBitmap()));
	}
}
