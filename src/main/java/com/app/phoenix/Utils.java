package com.app.phoenix;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

/**
 * Small static helpers shared by the screens.
 */
public final class Utils {

	private Utils() {
	}

	/** Converts size in unit (e.g. TypedValue.COMPLEX_UNIT_DIP) to pixels. */
	public static float getRawSize(Context context, int unit, float size) {
		return TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics());
	}

	/** Masks the middle digits of a phone number for display: 138****5678. */
	public static String formatPhone(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** The file-system path behind a file: or content: uri, or null when there is none. */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || scheme.equalsIgnoreCase("file")) {
			return uri.getPath();
		}
		String path = null;
		if (scheme.equalsIgnoreCase("content")) {
			String[] projection = { MediaStore.Images.ImageColumns.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return path;
	}
}
