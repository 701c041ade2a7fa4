/*
 * Stand-in for the outside Aviary photo editor, which is not rebuilt here: it edits nothing. It
 * copies the input image to the "output" Uri when the two differ and returns RESULT_OK with that
 * Uri as data.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {
	private static final String LOG_TAG = "FeatherActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri input = getIntent().getData();
		Uri output = getIntent().getParcelableExtra("output");
		if (!input.equals(output)) {
			try (InputStream in = getContentResolver().openInputStream(input);
					OutputStream out = getContentResolver().openOutputStream(output)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, "copy failed", e);
				finish();
				return;
			}
		}
		setResult(RESULT_OK, new Intent().setData(output));
		finish();
	}
}
