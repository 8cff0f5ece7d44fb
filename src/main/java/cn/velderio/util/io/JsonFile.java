package cn.velderio.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import cn.velderio.util.AppLog;

/**
 * Saves JSON (an object or an array) as text in a given charset and reads an object back.
 */
public class JsonFile
{
	public static void write(Object json, File file, String cs)
	{
		writeText(json.toString(), file, cs);
	}

	/**
	 * Null when the file cannot be read or is not a JSON object.
	 */
	public static JSONObject read(File file, String cs)
	{
		try
		{
			return new JSONObject(FileUtil.readText(file, cs));
		}
		catch (JSONException e)
		{
			AppLog.error(e.toString());
			return null;
		}
	}

	private static void writeText(String text, File file, String cs)
	{
		try
		{
			// Category feeds are kept in <cache>/category/, which nothing else creates.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(text.getBytes(cs));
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
}
