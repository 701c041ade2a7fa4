package com.lorritia.longan.photoreflection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers for the input photo and the reflection editor.
 */
public class BitmapUtil {

	/**
	 * Fits the bitmap within maxWidth x maxHeight, keeping its aspect ratio. A bitmap that already
	 * fits is returned itself.
	 */
	public static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxWidth && height <= maxHeight) {
			return bitmap;
		}
		float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
		return Bitmap.createScaledBitmap(bitmap, Math.round(width * ratio), Math.round(height * ratio), true);
	}

	/**
	 * The EXIF orientation of the file in degrees clockwise: 0, 90, 180 or 270; 0 without a tag.
	 */
	public static int getBitmapOrientation(String path) {
		int orientation;
		try {
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			return 0;
		}
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * The bitmap turned clockwise by degrees; the same bitmap for 0.
	 */
	public static Bitmap adjustBitmapOrientation(Bitmap bitmap, int degrees) {
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality)
			throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			if (!bitmap.compress(format, quality, out)) {
				throw new IOException("cannot encode " + path);
			}
		}
	}

	/**
	 * A new bitmap of base's size with overlay drawn stretched over all of it.
	 */
	public static Bitmap combine(Bitmap base, Bitmap overlay) {
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(base, 0, 0, null);
		canvas.drawBitmap(overlay, null, new Rect(0, 0, base.getWidth(), base.getHeight()), null);
		return result;
	}

	/**
	 * A new bitmap holding src and, gap pixels away on the side that direction names, the mirror
	 * image of the strip of src nearest that side. The strip is factor of src's height (Down, Up)
	 * or width (Left, Right) and meets src at that edge.
	 */
	public static Bitmap reflect(Bitmap src, int gap, ReflectionDirection direction, float factor) {
		int width = src.getWidth();
		int height = src.getHeight();
		boolean vertical = direction == ReflectionDirection.ReflectionDirectionDown
				|| direction == ReflectionDirection.ReflectionDirectionUp;
		int size = Math.round((vertical ? height : width) * factor);

		Bitmap result = Bitmap.createBitmap(vertical ? width : width + gap + size,
				vertical ? height + gap + size : height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Matrix mirror = new Matrix();
		Rect strip;
		switch (direction) {
		case ReflectionDirectionUp:
			canvas.drawBitmap(src, 0, size + gap, null);
			mirror.setScale(1, -1);
			mirror.postTranslate(0, size);
			strip = new Rect(0, 0, width, size);
			break;
		case ReflectionDirectionLeft:
			canvas.drawBitmap(src, size + gap, 0, null);
			mirror.setScale(-1, 1);
			mirror.postTranslate(size, 0);
			strip = new Rect(0, 0, size, height);
			break;
		case ReflectionDirectionRight:
			canvas.drawBitmap(src, 0, 0, null);
			mirror.setScale(-1, 1);
			mirror.postTranslate(2 * width + gap, 0);
			strip = new Rect(width + gap, 0, width + gap + size, height);
			break;
		default:
			canvas.drawBitmap(src, 0, 0, null);
			mirror.setScale(1, -1);
			mirror.postTranslate(0, 2 * height + gap);
			strip = new Rect(0, height + gap, width, height + gap + size);
			break;
		}
		canvas.clipRect(strip);
		canvas.drawBitmap(src, mirror, null);
		return result;
	}
}
