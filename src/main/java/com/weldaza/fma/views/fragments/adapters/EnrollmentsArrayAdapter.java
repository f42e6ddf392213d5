/*
 * Lists class schedules as rows showing the class name and a detail line built from the start date
 * and the start and end times. Rows whose schedule is not marked available are disabled. The
 * constructor fixes the time and date formatters once from the default locale. getView inflates a
 * row and tags it with a holder, and bindView formats each item into it.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassSchedule;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

public class EnrollmentsArrayAdapter extends
		ArrayAdapter<ClassSchedule> {

	private Context context;
	private final DateFormat timeFormatter;
	private final DateFormat dateFormatter;
	
	/**
	 * Compared by exact equality with the default locale, so a default of ko_KR matches KOREA, but
	 * zh_TW matches none of these.
	 */
	private static final Locale[] UNSUPPORTED_LOCALES = new Locale[] {Locale.CHINA, Locale.CHINESE, Locale.SIMPLIFIED_CHINESE, Locale.KOREA, Locale.KOREAN};
	
	public EnrollmentsArrayAdapter(Context context,
			List<ClassSchedule> objects) {
		super(context, 0, objects);
		this.context = context;
		boolean isUnsupportedLocale = false;
		for (Locale loc : UNSUPPORTED_LOCALES) {
			if (Locale.getDefault().equals(loc)) {
				isUnsupportedLocale = true;
				break;
			}
		}
		// Chinese and Korean locales use the UK time format
		if (isUnsupportedLocale) {
			// Matching locales format times as UK short times, such as 18:30; all other locales
			// use the device's own short time style.
			this.timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.UK);
		} else {
			this.timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
		}
		this.dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.enrollment_row, null);
			createHolder(convertView);
		}
		
		bindView(position, convertView, parent);
		return convertView;
	}

	public void createHolder(View convertView) {
		EnrollmentHolder holder = new EnrollmentHolder();
		holder.enrollmentName = (TextView) convertView
				.findViewById(R.id.enrollment_name);
		holder.enrollmentDetail = (TextView) convertView
				.findViewById(R.id.enrollment_detail);
		
		holder.row = convertView.findViewById(R.id.class_row);
		
		convertView.setTag(holder);
	}

	public void bindView(int position, View convertView, ViewGroup parent) {
		final EnrollmentHolder holder = (EnrollmentHolder) convertView.getTag();
		final ClassSchedule item = getItem(position);
		
		// Boolean.TRUE.equals treats a null availability as unavailable, so only an explicit true
		// enables the row.
		holder.row.setEnabled(isRowEnabled(item));

		String strTime = null;
		if(item.getStartTime() != null) {
			strTime = timeFormatter.format(item.getStartTime());
		} else {
			// A schedule without a start time shows a placeholder string instead.
			strTime = context.getString(R.string.enrollment_time_tdb);
		}
		
		String strDate = dateFormatter.format(item.getStartDate());
		// A missing end time becomes empty text in the detail line rather than being formatted.
		String strEndTime = item.getEndTime() != null ? timeFormatter.format(item.getEndTime()) : "";		
		// The date, the start text and the end text fill the format string's three arguments in
		// that order.
		strDate =  context.getString(R.string.enrollment_row_detail, strDate, strTime, strEndTime);
		
		holder.enrollmentName.setText(item.getClassDescription().getName());
		holder.enrollmentDetail.setText(strDate);
	}

	private class EnrollmentHolder {
		TextView enrollmentName;
		TextView enrollmentDetail;
		View row;
	}
	
	private boolean isRowEnabled(ClassSchedule item) {
		return Boolean.TRUE.equals(item.getIsAvailable());
	}
	
}
