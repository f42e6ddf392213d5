/*
 * Lists a client's class visits with class name, staff, location, a confirmed mark and a line
 * holding weekday, date and time, striping rows by position. Short date and time formatters are
 * built once in the constructor. The showStaffName flag, also fixed there, decides whether
 * bindView writes the staff line. getView inflates a row and tags it with a holder, and bindView
 * fills it.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Visit;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ProfileMyClassesAdapter extends ArrayAdapter<Visit> {

	private final DateFormat timeFormatter, dateFormatter;
	/**
	 * The constructor argument always replaces this initial value.
	 */
	private boolean showStaffName = true;
	
	public ProfileMyClassesAdapter(Context context, List<Visit> visits, boolean showStaffName) {
		super(context, 0, visits);
		this.timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
		dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
		this.showStaffName = showStaffName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.profile_myclasses_row, null);
			createHolder(convertView);
		}
		bindView(position, convertView, parent);

		return convertView;
	}

	private void bindView(int position, View convertView, ViewGroup parent) {
		Visit item = getItem(position);
		
		MyClassesHolder holder = (MyClassesHolder) convertView.getTag();
		
		if(position % 2 == 0) {
			//odd rows
			convertView.setBackgroundResource(R.drawable.profile_action_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.profile_action_bg_even);
		}

		// Html.fromHtml renders markup and entities in the name instead of showing them literally.
		holder.className.setText(Html.fromHtml(item.getName()));
		
		// When the flag is false, the staff view keeps whatever visibility the inflated layout
		// gives it.
		if(showStaffName==true){
			holder.staffName.setVisibility(View.VISIBLE);
			// Missing staff or location shows the shared empty message, so a recycled row never
			// keeps stale text.
			if(item.getStaff() != null) {
				holder.staffName.setText(item.getStaff().getName());
			} else {
				holder.staffName.setText(R.string.empty_message);
			}
		}
		
		if(item.getLocation() != null) {
			holder.location.setText(item.getLocation().getName());
		} else {
			holder.location.setText(R.string.empty_message);
		}
			
		// Only a positive visit id shows the confirmed mark; zero or a negative id hides it and
		// frees its space.
		holder.confirmed.setVisibility(item.getId() > 0 ? View.VISIBLE : View.GONE);
		
		Date date = item.getStartDateTime();
		
		// The platform DateFormat with EEE gives the abbreviated weekday name, which the short
		// formatters leave out.
		String dayOfWeek = android.text.format.DateFormat.format("EEE", date).toString();
		
		// The result reads weekday, comma, short date, dash, short time, all taken from the same
		// start instant.
		String dateString = dayOfWeek + ", " + dateFormatter.format(date) + " - " + timeFormatter.format(date); 
		
		holder.classDate.setText(dateString);
	}
	
	public void createHolder(View convertView) {
		MyClassesHolder holder = new MyClassesHolder();
		holder.staffName = (TextView) convertView.findViewById(R.id.class_staff);
		holder.className = (TextView) convertView.findViewById(R.id.class_name);
		holder.classDate = (TextView) convertView.findViewById(R.id.class_date);
		holder.location = (TextView) convertView.findViewById(R.id.class_location);
		holder.confirmed = (ImageView) convertView.findViewById(R.id.confirmed);
		convertView.setTag(holder);
	}
	
	private class MyClassesHolder {
		TextView staffName;
		TextView className;
		TextView classDate;
		TextView location;
		ImageView confirmed;
	}
}
