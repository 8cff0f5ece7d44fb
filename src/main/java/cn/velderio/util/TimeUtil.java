package cn.velderio.util;

import java.util.Calendar;

/**
 * Calendar helpers over millisecond times, in local time.
 */
public class TimeUtil
{
	/**
	 * Milliseconds since local midnight of the given day.
	 */
	public static int millisOfDay(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60
				+ c.get(Calendar.SECOND)) * 1000 + c.get(Calendar.MILLISECOND);
	}

	public static boolean isSameDay(long a, long b)
	{
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		return (ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR))
				&& (ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR));
	}
}
