/*
 * Lists the client's services with the service name, payment date and expiration date, striping
 * rows by position. The constructor builds one short date formatter for the default locale.
 * getView inflates a row and tags it with a holder, and bindView formats each service into its
 * text views.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClientService;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ProfileMyAccountAdapter extends ArrayAdapter<ClientService> {

	private final DateFormat dateFormatter;
	
	public ProfileMyAccountAdapter(Context context, List<ClientService> items) {
		super(context, 0, items);
		dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.profile_myaccount_row, null);
			createHolder(convertView);
		}
		bindView(position, convertView, parent);

		return convertView;
	}

	private void bindView(int position, View convertView, ViewGroup parent) {
		ClientService item = getItem(position);
		
		MyClassesHolder holder = (MyClassesHolder) convertView.getTag();
		
		// Resources supply the label format strings that wrap each formatted date.
		Resources res = getContext().getResources();
		
		// The background is set on every bind so a recycled row takes the stripe of its new
		// position: even indices get profile_action_bg and odd ones the even variant.
		if(position % 2 == 0) {
			//odd rows
			convertView.setBackgroundResource(R.drawable.profile_action_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.profile_action_bg_even);
		}

		holder.itemName.setText(item.getName());
		
		Date paymentDate = item.getPaymentDate();
		// The short date fills the paid label's format argument, so the wording comes from the
		// string resource and the date order from the locale.
		holder.paidDate.setText(res.getString(R.string.profile_myaccount_item_paid, dateFormatter.format(paymentDate)));
		
		Date expireDate = item.getExpirationDate();
		// Formatted the same way as the paid date, inside the expiry label.
		holder.expirationDate.setText(res.getString(R.string.profile_myaccount_item_expires, dateFormatter.format(expireDate)));
	}
	
	public void createHolder(View convertView) {
		MyClassesHolder holder = new MyClassesHolder();
		holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
		holder.paidDate = (TextView) convertView.findViewById(R.id.item_paid);
		holder.expirationDate = (TextView) convertView.findViewById(R.id.item_expires);
		convertView.setTag(holder);
	}
	
	private class MyClassesHolder {
		TextView itemName;
		TextView paidDate;
		TextView expirationDate;
	}
}
