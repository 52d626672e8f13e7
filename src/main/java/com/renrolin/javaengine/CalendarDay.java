/*
 * Takes a snapshot of the current date in the default time zone when constructed; the getters
 * return the stored values, so a long-lived instance does not follow the date.
 */
package com.renrolin.javaengine;

import java.util.Calendar;

public class CalendarDay
{
	private int mDayOfWeek;
	private int mMonth;
	private int mDay;
	private int mWeek;

	public CalendarDay()
	{
		Calendar now = Calendar.getInstance();

		mDayOfWeek = now.get(Calendar.DAY_OF_WEEK);
		// Calendar months are zero-based, so January is 0.
		mMonth = now.get(Calendar.MONTH);
		mDay = now.get(Calendar.DAY_OF_MONTH);

		mWeek = now.get(Calendar.WEEK_OF_YEAR);
	}

	public int getDay()
	{
		return mDay;
	}

	public int getMonth()
	{
		return mMonth;
	}

	public int getDayOfWeek()
	{
		return mDayOfWeek;
	}

	public int getWeek()
	{
		return mWeek;
	}

}
