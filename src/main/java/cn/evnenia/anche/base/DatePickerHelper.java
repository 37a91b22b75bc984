/*
 * Wraps a DatePickerDialog: the constructor fixes the starting date in a Calendar, and each show
 * call opens a dialog at that date whose listener writes the choice into the given TextView.
 */
package cn.evnenia.anche.base;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lets the user pick a date, starting from initial ("yyyy年MM月dd日", or null for today), and
 * writes the picked date into the target as "yyyy-MM-dd".
 */
public class DatePickerHelper {
	Context context;
	Calendar calendar = Calendar.getInstance();

	public DatePickerHelper(Context context, String initial) {
		this.context = context;
		if (initial != null) {
			try {
				// On a parse failure the stack trace is printed and the calendar keeps the current
				// date.
				calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).parse(initial));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public void show(final TextView target) {
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The dialog counts months from 0, hence month + 1: January arrives as 0 and is
				// written as 01.
				target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
