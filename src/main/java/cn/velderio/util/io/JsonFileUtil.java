package cn.velderio.util.io;

import java.io.File;

import org.json.JSONArray;

/**
 * Saves a JSON array; the writing is done by JsonFile.
 */
public class JsonFileUtil
{
	public static void write(JSONArray json, File file, String cs)
	{
		JsonFile.writeText(json.toString(), file, cs);
	}
}
