/*
 * Shows a fixed array of profile actions as single text rows, each with the action's name, its
 * icon on the left and an arrow on the right. getView inflates a row and tags it with a holder,
 * and bindView fills the text and alternates the background by position.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.views.ProfileAction;

public class ProfileActionsArrayAdapter extends ArrayAdapter<ProfileAction> {

	public ProfileActionsArrayAdapter(Context context, ProfileAction[] objects) {
		super(context, R.layout.profile_action_row, R.id.text, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.profile_action_row, null);
			createHolder(convertView);
		}
		bindView(position, convertView, parent);

		return convertView;
	}

	private void bindView(int position, View convertView, ViewGroup parent) {
		ProfileAction item = getItem(position);
		
		ProfileActionHolder holder = (ProfileActionHolder) convertView.getTag();
		holder.text.setText(item.getNameStringResource());
		// Drawables go left, top, right, bottom in that order; 0 leaves top and bottom empty.
		holder.text.setCompoundDrawablesWithIntrinsicBounds(
				item.getIconResource(), 0, R.drawable.arrow_right_open, 0);
		
		// Positions 0, 2 and 4 get profile_action_bg, and 1, 3 and 5 the even variant. The
		// background is set on every bind so recycled rows switch correctly.
		if(position % 2 == 0) {
			//odd rows
			holder.text.setBackgroundResource(R.drawable.profile_action_bg);
		} else {
			holder.text.setBackgroundResource(R.drawable.profile_action_bg_even);
		}
	}

	public void createHolder(View convertView) {
		ProfileActionHolder holder = new ProfileActionHolder();
		holder.text = (TextView) convertView.findViewById(R.id.text);
		convertView.setTag(holder);
	}

	private class ProfileActionHolder {
		TextView text;
	}
}
