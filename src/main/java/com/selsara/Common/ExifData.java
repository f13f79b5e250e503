/*
 * Holds an orientation value and a time for the EXIF tags written when saving; getDateTime renders
 * the time with month shifted from zero-based.
 */
package com.selsara.Common;

import android.text.format.Time;

import java.util.Locale;

public class ExifData {
	int mOrientation;
	Time mTime;
	
	public ExifData() {
		mTime = new Time();
	}
	
	public String getDateTime() {
		return String.format(Locale.getDefault(), "%04d:%02d:%02d:%02d:%02d:%02d", 
				mTime.year, mTime.month+1, mTime.monthDay, mTime.hour, mTime.minute, mTime.second);
	}

	
	public void setToNow() {
		mTime.setToNow();
	}
	
	public void setOrientation(int ori) {
		mOrientation = ori;
	}
	public int getOrientation() {
		return mOrientation;
	}
}
