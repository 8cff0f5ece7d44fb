package cn.velderio.util.image;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import cn.velderio.util.AppLog;

/**
 * Decodes images no larger than a given side and saves bitmaps to files. Decoding subsamples by
 * a power of two first, then scales down so the longer side is at most maxSide.
 */
public class ImageDecoder
{
	/**
	 * Null when the file cannot be decoded.
	 */
	public static Bitmap decodeFile(String path, float maxSide)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts, maxSide);
		opts.inJustDecodeBounds = false;
		return fit(BitmapFactory.decodeFile(path, opts), maxSide);
	}

	/**
	 * Null when the descriptor cannot be decoded. Decoding leaves the descriptor's position as it
	 * was, so it is read twice.
	 */
	public static Bitmap decodeFileDescriptor(FileDescriptor fd, float maxSide)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, opts);
		opts.inSampleSize = sampleSize(opts, maxSide);
		opts.inJustDecodeBounds = false;
		return fit(BitmapFactory.decodeFileDescriptor(fd, null, opts), maxSide);
	}

	/**
	 * The file path behind a file: uri, or the DATA column of a content: uri. Null when there is
	 * none.
	 */
	public static String resolvePath(Uri uri, ContentResolver resolver)
	{
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = null;
		try
		{
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if ((cursor != null) && cursor.moveToFirst())
				path = cursor.getString(0);
		}
		catch (Exception e)
		{
			AppLog.warn(e.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	public static void save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				bitmap.compress(format, quality, out);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			AppLog.error(e.toString());
		}
	}

	/**
	 * The largest power of two that keeps the longer side at or above maxSide.
	 */
	private static int sampleSize(BitmapFactory.Options bounds, float maxSide)
	{
		int side = Math.max(bounds.outWidth, bounds.outHeight);
		int sample = 1;
		while (side / (sample * 2) >= maxSide)
			sample *= 2;
		return sample;
	}

	private static Bitmap fit(Bitmap bitmap, float maxSide)
	{
		if (bitmap == null)
			return null;
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side <= maxSide)
			return bitmap;
		float scale = maxSide / side;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}
}
