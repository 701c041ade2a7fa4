package com.lorritia.longan.photoreflection;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's "media" provider as the tests need it: it answers a picked image's DATA and
 * ORIENTATION, keeps what the gallery is given, and gives a content Uri for a file that is scanned,
 * as Android does when an app below target 30 hands out a file:// Uri.
 */
public class MediaProvider extends ContentProvider {
	String pickedPath;
	int pickedOrientation;

	ContentValues inserted;
	/** The file behind the last inserted or scanned Uri. */
	File file;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? pickedPath : (Object) pickedOrientation;
		}
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		inserted = new ContentValues(values);
		file = new File(getContext().getCacheDir(), "gallery_image");
		return ContentUris.withAppendedId(uri, 1);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 1;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		file = new File(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
		return out;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}
}
