/*
 * Decodes the image named by an intent's data uri into a Bitmap. It first asks ImageDecoder for a
 * file path and decodes that file; failing a path, it opens the uri read-only through the
 * ContentResolver and decodes from the file descriptor. Both routes pass the same 200.0F argument.
 */
package cn.velderio.yueduqi.ui.image;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import cn.velderio.util.image.ImageDecoder;

import java.io.FileDescriptor;

public class IntentBitmapLoader {

	/**
	 * data must be non-null, since getData() is called on it directly.
	 */
	public static Bitmap load(Intent data, ContentResolver resolver) {
		Uri uri = data.getData();
		String filePath = ImageDecoder.resolvePath(uri, resolver);
		Bitmap cover = null;
		if (filePath != null)
			cover = ImageDecoder.decodeFile(filePath, 200.0F);
		else {
			// No file path for this uri, so decode through a file descriptor
			try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r")) {
				FileDescriptor fd = pfd.getFileDescriptor();
				cover = ImageDecoder.decodeFileDescriptor(fd, 200.0F);
			} catch (Throwable e) {
			}
		}

		// Null when the descriptor route throws, because the catch swallows every Throwable;
		// try-with-resources has already closed the descriptor by then.
		return cover;
	}
}
