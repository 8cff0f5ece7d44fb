package cn.velderio.util.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;


import cn.velderio.util.AppLog;

/**
 * Whole-file text reads, JSON saves and zip extraction.
 */
public class FileUtil
{
	/**
	 * The whole file decoded with cs, or "" when it cannot be read.
	 */
	public static String readText(File file, String cs)
	{
		try
		{
			InputStream in = new FileInputStream(file);
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				copy(in, bytes);
				return bytes.toString(cs);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			AppLog.error(e.toString());
			return "";
		}
	}

	/**
	 * Unpacks every entry of the zip file into dir, keeping entry names as relative paths. False
	 * when reading or writing fails or an entry would land outside dir.
	 */
	public static boolean extract(String zip, String dir)
	{
		try
		{
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			try
			{
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null)
				{
					File target = new File(dir, entry.getName());
					String root = new File(dir).getCanonicalPath();
					String path = target.getCanonicalPath();
					if (!path.equals(root) && !path.startsWith(root + File.separator))
						throw new IOException("Entry outside target directory: " + entry.getName());
					if (entry.isDirectory())
					{
						target.mkdirs();
						continue;
					}
					File parent = target.getParentFile();
					if (parent != null)
						parent.mkdirs();
					OutputStream out = new FileOutputStream(target);
					try
					{
						copy(in, out);
					}
					finally
					{
						out.close();
					}
				}
			}
			finally
			{
				in.close();
			}
			return true;
		}
		catch (IOException e)
		{
			AppLog.error(e.toString());
			return false;
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[16384];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}
}
