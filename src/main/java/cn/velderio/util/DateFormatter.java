package cn.velderio.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String, time and hash helpers. Times are in milliseconds and shown in local time; every hash is
 * MD5 of the UTF-8 bytes as lower-case hex.
 */
public class DateFormatter
{
	/**
	 * The auth key sent to the server: MD5 hex of secret + nonce + mid.
	 */
	public static String digest(String str)
	{
		return md5(str);
	}

	/**
	 * The password as sent in "pw".
	 */
	public static String encode(String password)
	{
		return md5(password);
	}

	/**
	 * Compared with the hash the server sends for a verification code.
	 */
	public static String hash(String str)
	{
		return md5(str);
	}

	public static boolean isEmpty(String str)
	{
		return (str == null) || (str.length() == 0);
	}

	/**
	 * A Chinese mobile number: 11 digits starting with 1.
	 */
	public static boolean isMobileNumber(String phone)
	{
		return (phone != null) && phone.matches("1[0-9]{10}");
	}

	/** "2013-05-20 14:30" */
	public static String format(long millis)
	{
		return formatWith("yyyy-MM-dd HH:mm", millis);
	}

	/** "05-20 14:30" */
	public static String formatTime(long millis)
	{
		return formatWith("MM-dd HH:mm", millis);
	}

	/** "05-20" */
	public static String formatShortTime(long millis)
	{
		return formatWith("MM-dd", millis);
	}

	/**
	 * Looks for a UTF-8 or UTF-16 byte order mark, then checks whether the first 4 KB decode as
	 * UTF-8. Anything else, or a file that cannot be read, is taken as GBK.
	 */
	public static String detectCharset(String path)
	{
		byte[] head = new byte[4096];
		int length = 0;
		try
		{
			FileInputStream in = new FileInputStream(path);
			try
			{
				int n;
				while ((length < head.length)
						&& ((n = in.read(head, length, head.length - length)) > 0))
				{
					length += n;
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
			return "GBK";
		}

		if ((length >= 3) && ((head[0] & 0xff) == 0xef) && ((head[1] & 0xff) == 0xbb)
				&& ((head[2] & 0xff) == 0xbf))
			return "UTF-8";
		if ((length >= 2) && ((head[0] & 0xff) == 0xff) && ((head[1] & 0xff) == 0xfe))
			return "UTF-16LE";
		if ((length >= 2) && ((head[0] & 0xff) == 0xfe) && ((head[1] & 0xff) == 0xff))
			return "UTF-16BE";

		CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		// Not end of input, so a character cut off at the end of the chunk is not an error.
		if (decoder.decode(ByteBuffer.wrap(head, 0, length), CharBuffer.allocate(length), false)
				.isError())
			return "GBK";
		return "UTF-8";
	}

	private static String formatWith(String pattern, long millis)
	{
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}

	private static String md5(String str)
	{
		try
		{
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(bytes.length * 2);
			for (byte b : bytes)
			{
				hex.append(Character.forDigit((b >> 4) & 0xf, 16));
				hex.append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		}
		catch (Exception e)
		{
			// MD5 and UTF-8 are always present
			throw new RuntimeException(e);
		}
	}
}
