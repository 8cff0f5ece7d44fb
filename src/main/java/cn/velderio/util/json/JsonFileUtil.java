package cn.velderio.util.json;

import java.io.File;

import org.json.JSONObject;

import cn.velderio.util.io.JsonFile;

/**
 * Saves and reads a JSON object through io.JsonFile.
 */
public class JsonFileUtil
{
	public static void write(JSONObject json, File file, String cs)
	{
		JsonFile.write(json, file, cs);
	}

	/**
	 * Null when the file cannot be read or is not a JSON object.
	 */
	public static JSONObject read(File file, String cs)
	{
		return JsonFile.read(file, cs);
	}
}
