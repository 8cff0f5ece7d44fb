/*
 * Copies one file's bytes into another through FileUtil.copy, closing both streams.
 */
package cn.velderio.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.velderio.util.AppLog;

/**
 * File copy. A failure is only logged.
 */
public class FileHelper
{
	public static void copyFile(File from, File to)
	{
		try
		{
			InputStream in = new FileInputStream(from);
			try
			{
				// Opened inside the input's try, so a failed open still closes the input; a copy
				// failing midway leaves the bytes already written in the target.
				OutputStream out = new FileOutputStream(to);
				try
				{
					FileUtil.copy(in, out);
				}
				finally
				{
					out.close();
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			AppLog.error(e.toString());
		}
	}
}
