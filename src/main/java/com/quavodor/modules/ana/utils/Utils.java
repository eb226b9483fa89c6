package com.quavodor.modules.ana.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.ProfileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lenient number parsing for server values (which arrive as strings, often empty or the text
 * "null"), the current user's id for request parameters, and picture helpers used before an image
 * is uploaded. Used by AnA and by the auth, doubts, test, purchase, profile and push code.
 */
public class Utils {

	/**
	 * Largest side, in pixels, a picked picture is decoded at when the screen size is unknown.
	 */
	private static final int DEFAULT_MAX_IMAGE_SIDE = 1280;

	/**
	 * The logged-in user's id as text, from the in-memory profile or else the stored login.
	 */
	public static String getUserId() {
		return ProfileUtils.getUserId();
	}

	/**
	 * The trimmed text as an int, or defaultValue when it is null, empty, "null" or not an integer.
	 * For example parseInt("12", 0) is 12 and parseInt("12.5", -1) is -1.
	 */
	public static int parseInt(String value, int defaultValue) {
		if (isBlank(value)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Like parseInt with 0 as the default, so a missing vote count sorts as no votes.
	 */
	public static int convertStringToInt(String value) {
		return parseInt(value, 0);
	}

	/**
	 * The trimmed text as a double, or defaultValue when it is blank, not a number, or NaN or
	 * infinite (a missing JSON number arrives as "NaN").
	 */
	public static double parseDouble(String value, double defaultValue) {
		if (isBlank(value)) {
			return defaultValue;
		}
		try {
			double result = Double.parseDouble(value.trim());
			return (Double.isNaN(result) || Double.isInfinite(result)) ? defaultValue : result;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The text unchanged, or "" for null and for the "null" that org.json gives for a JSON null.
	 */
	public static String parseString(String value) {
		return (value == null || value.equalsIgnoreCase("null")) ? "" : value;
	}

	/**
	 * Power-of-two sample size that brings the picture behind uri within the larger screen side,
	 * read from its bounds only. For example a 4000x3000 photo on a 1920 screen gives 4
	 * (1000x750), since 2 would still leave 2000 pixels.
	 *
	 * @throws IOException when the picture cannot be opened
	 */
	public static int calculateBitmapSampleSize(Context context, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream inputStream = context.getContentResolver().openInputStream(uri);
		if (inputStream == null) {
			throw new IOException("Cannot open " + uri);
		}
		try {
			BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			inputStream.close();
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		if (maxSide <= 0) {
			maxSide = DEFAULT_MAX_IMAGE_SIDE;
		}
		int sampleSize = 1;
		while (options.outWidth / sampleSize > maxSide || options.outHeight / sampleSize > maxSide) {
			sampleSize <<= 1;
		}
		return sampleSize;
	}

	/**
	 * The bitmap turned upright according to the EXIF orientation of the picture behind uri (a
	 * file:// path or a content:// uri). The bitmap comes back unchanged when it is null, the
	 * picture has no orientation, or the EXIF data cannot be read.
	 */
	public static Bitmap getRotatedBitmap(Bitmap bitmap, Uri uri) {
		if (bitmap == null || uri == null) {
			return bitmap;
		}
		int degrees = getExifRotation(uri);
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	private static int getExifRotation(Uri uri) {
		ExifInterface exif = null;
		InputStream inputStream = null;
		try {
			if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
				exif = new ExifInterface(uri.getPath());
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				inputStream = QuavodorApplication.getInstance().getContentResolver().openInputStream(uri);
				if (inputStream != null) {
					exif = new ExifInterface(inputStream);
				}
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		if (exif == null) {
			return 0;
		}
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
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

	private static boolean isBlank(String value) {
		return TextUtils.isEmpty(value) || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
	}
}
