package cn.velderio.util;

import java.io.File;
import java.util.UUID;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.provider.Settings;

import cn.velderio.yueduqi.model.Reader;

/**
 * App-wide helpers: version name, device id, directories and the ringer mode.
 */
public class AppUtil
{
	/**
	 * The versionName from the manifest, or "" when the package cannot be found.
	 */
	public static String getVersionName(Context context)
	{
		try
		{
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			AppLog.error(e.toString());
			return "";
		}
	}

	/**
	 * ANDROID_ID when it has at least 8 characters, otherwise a random 32-digit hex id.
	 */
	public static String createDeviceId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if ((id == null) || (id.length() < 8))
			id = UUID.randomUUID().toString().replace("-", "");
		return id;
	}

	public static void ensureDirectory(String path)
	{
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
	}

	/**
	 * Deletes a file, or a directory with everything under it.
	 */
	public static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
				delete(child);
		}
		file.delete();
	}

	/**
	 * True when the ringer is set to silent; vibrate mode does not count as silent.
	 */
	public static boolean isSilent()
	{
		AudioManager audio = (AudioManager) Reader.getInstance()
				.getSystemService(Context.AUDIO_SERVICE);
		return audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}
}
