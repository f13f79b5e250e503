/*
 * Holds make, model, orientation, staged rotation and capture time for EXIF writing; the copy
 * constructor carries every field over, the time included.
 */
package com.selsara.Common;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Build;
import android.text.format.Time;

import java.util.Locale;

/**
 * The EXIF facts of one frame. setRotation only stages the device rotation; commit makes it the
 * frame's orientation and stamps the frame's time.
 */
public class PhotoSettings {
	public String make = Build.MANUFACTURER;
	public String model = Build.MODEL;
	int orientation = ExifInterface.ORIENTATION_NORMAL;
	int rotation = ExifInterface.ORIENTATION_NORMAL;
	Time time = new Time();

	public PhotoSettings(Context context) {
		// Both constructors leave the object stamped: this one with the current time, the copy
		// with the source's time.
		time.setToNow();
	}

	public PhotoSettings(PhotoSettings other) {
		make = other.make;
		model = other.model;
		orientation = other.orientation;
		rotation = other.rotation;
		time.set(other.time);
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void commit() {
		orientation = rotation;
		time.setToNow();
	}

	/**
	 * Sets the frame orientation directly, leaving the staged rotation and the time as they are.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * EXIF's "yyyy:MM:dd HH:mm:ss". Time.month is 0-based, hence the +1.
	 */
	public String getDateTime() {
		// Locale.US keeps the digits ASCII whatever the device locale; each field is zero-padded
		// to its width.
		return String.format(Locale.US, "%04d:%02d:%02d %02d:%02d:%02d",
				time.year, time.month + 1, time.monthDay, time.hour, time.minute, time.second);
	}
}
