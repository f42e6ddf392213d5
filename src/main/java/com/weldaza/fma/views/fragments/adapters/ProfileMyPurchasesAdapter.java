/*
 * Lists purchased sale items with description, sale date and total paid, plus lines for unit
 * price, tax and quantity, striping rows by position. The constructor builds a short date
 * formatter and a currency formatter for the default locale. getView inflates a row and tags it
 * with a holder, and bindView formats each item into it.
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
import com.weldaza.fma.model.SaleItem;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class ProfileMyPurchasesAdapter extends ArrayAdapter<SaleItem> {

	
	private final DateFormat dateFormatter;
	private final NumberFormat numberFormatter;
	
	public ProfileMyPurchasesAdapter(Context context, List<SaleItem> items) {
		super(context, 0, items);
		dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
		// The currency symbol and decimal places follow the default locale.
		numberFormatter = NumberFormat.getCurrencyInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.profile_mypurchases_row, null);
			createHolder(convertView);
		}
		bindView(position, convertView, parent);

		return convertView;
	}

	private void bindView(int position, View convertView, ViewGroup parent) {
		SaleItem item = getItem(position);
		
		MyClassesHolder holder = (MyClassesHolder) convertView.getTag();
		
		Resources res = getContext().getResources();
		
		// Even indices get profile_action_bg and odd ones the even variant, reset on each bind so
		// recycled rows restripe.
		if(position % 2 == 0) {
			//odd rows
			convertView.setBackgroundResource(R.drawable.profile_action_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.profile_action_bg_even);
		}

		holder.itemName.setText(item.getDescription());
		
		
		// The paid total is shown bare, while price and tax below are wrapped in their label
		// strings.
		holder.priceTotal.setText(numberFormatter.format(item.getAmountPaid()));
		
		holder.price.setText(res.getString(R.string.profile_mypurchases_item_price, 
				numberFormatter.format(item.getPrice())));
		
		holder.taxes.setText(res.getString(R.string.profile_mypurchases_item_tax,
				numberFormatter.format(item.getTax())));
		
		// intValue drops any fraction before formatting, so a quantity of 2.5 shows as 2.
		holder.quantity.setText(res.getString(R.string.profile_mypurchases_item_qty, 
				item.getQuantity().intValue()));
		
		// The date comes from the parent sale rather than from the item itself.
		Date date = item.getSale().getSaleDateTime();		
		
		holder.itemDate.setText(dateFormatter.format(date));
	}
	
	public void createHolder(View convertView) {
		MyClassesHolder holder = new MyClassesHolder();
		holder.priceTotal = (TextView) convertView.findViewById(R.id.item_price_total);
		holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
		holder.itemDate = (TextView) convertView.findViewById(R.id.item_date);
		holder.taxes = (TextView) convertView.findViewById(R.id.item_tax);
		holder.price = (TextView) convertView.findViewById(R.id.item_price);
		holder.quantity = (TextView) convertView.findViewById(R.id.item_qty);
		
		
		convertView.setTag(holder);
	}
	
	private class MyClassesHolder {
		TextView priceTotal;
		TextView itemName;
		TextView itemDate;
		TextView taxes;
		TextView price;
		TextView quantity;
	}
}
