package com.lorritia.longan.photoreflection;

import android.content.Context;

import java.io.File;

/**
 * The two image files the app works on. They lie in the app's external files folder, where the
 * camera app and share targets can reach them. Each getter gives null when that storage is not
 * available.
 */
public class FileManager {
	private static final String ORIGIN_IMAGE_NAME = "origin_image.png";
	private static final String EFFECT_IMAGE_NAME = "effect_image.png";

	private final Context context;

	public FileManager(Context context) {
		this.context = context;
	}

	/**
	 * The photo being edited: written by the camera or the album import, then by the editor.
	 */
	public File getOriginImageFile() {
		return getImageFile(ORIGIN_IMAGE_NAME);
	}

	public String getOriginImagePath() {
		File file = getOriginImageFile();
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * The finished image handed to share targets.
	 */
	public File getEffectImageFile() {
		return getImageFile(EFFECT_IMAGE_NAME);
	}

	private File getImageFile(String name) {
		File dir = context.getExternalFilesDir(null);
		return dir == null ? null : new File(dir, name);
	}
}
