/*
 * Pairs a file with the multipart field name it is sent under.
 */
package cn.velderio.net;

import java.io.File;

public class FormFile
{
	public final File file;
	public final String fieldName;

	public FormFile(File file, String fieldName)
	{
		this.file = file;
		this.fieldName = fieldName;
	}
}
