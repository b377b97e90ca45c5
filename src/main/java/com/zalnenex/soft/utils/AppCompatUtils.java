/*
 * Sets and reads a TimePicker's hour and minute through the API 23 accessors where available, and
 * through the older current-hour and current-minute ones otherwise.
 */
package com.zalnenex.soft.utils;

import android.os.Build;
import android.widget.TimePicker;

public class AppCompatUtils {
	
	
	public static void setTimePickTime(TimePicker timePicker, int hour , int minute){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			timePicker.setMinute(minute);
			timePicker.setHour(hour);
		} else {
			timePicker.setCurrentMinute(minute);
			timePicker.setCurrentHour(hour);
		}
	}
	
	public static int getTime(TimePicker timePicker,boolean isMinute){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// isMinute picks the field: true returns the minute, false the hour.
			return isMinute ? timePicker.getMinute() : timePicker.getHour();
		} else {
			return isMinute ? timePicker.getCurrentMinute() : timePicker.getCurrentHour();
		}
	}
	
}
