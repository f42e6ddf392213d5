/*
 * Renders a list of contact entries as one of four row layouts, chosen by each item's type.
 * getView inflates a layout for the type only when no recycled view is given, createHolder caches
 * the row's child views in its tag, and bindView fills them. Button rows pick a background image
 * by matching the item's info text against site patterns and open that text as a URI on click. Map
 * rows load a static map image of the info text into a WebView sized to the view's width, and logo
 * rows get no per-item binding.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.views.ContactInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ContactArrayAdapter extends ArrayAdapter<ContactInfo> {
	private static final String TAG = ContactArrayAdapter.class.getSimpleName();
	
	/**
	 * Template filled by bindView: %s takes the URL-encoded address as the marker location and %d
	 * takes the map width in pixels, while the height stays fixed at 150.
	 */
	private final String MAP_URL = "http://maps.google.com/maps/api/staticmap?markers=size:mid|color:red|%s&zoom=17&size=%dx150&maptype=roadmap&sensor=false";
	
	private Context context;
	
	/**
	 * Substrings searched case-sensitively in a button row's info text to pick its background
	 * image.
	 */
	private final String PINTEREST_PATTERN = "pinterest";
	private final String FACEBOOK_PATTERN = "facebook";
	private final String TWITTER_PATTERN = "twitter";
	private final String YELP_PATTERN = "yelp";
		
	/**
	 * The context is kept so the click listener set in bindView can start the view activity.
	 */
	public ContactArrayAdapter(Context context, List<ContactInfo> objects) {
		super(context, 0, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Type 1 maps to the map row, 2 to the button row and 3 to the logo row; any other
			// value gets the plain contact row. A recycled view always comes from the same type,
			// so only new views need this choice.
			int viewType = this.getItemViewType(position);
			int viewLayout; 
			
			if (viewType == 1) {
				viewLayout = R.layout.contact_map_row;
			} else if (viewType == 2) {
				viewLayout = R.layout.contact_extra_row;
			} else if (viewType == 3) {
				viewLayout = R.layout.contact_logo_row;
			} else {
				viewLayout = R.layout.contact_row;
			}
			
			// Inflated without a parent, so the row root's layout parameters are not resolved
			// against the list.
			convertView = inflater.inflate(viewLayout, null);
			// The holder must be attached before bindView, which reads it back from the tag.
			createHolder(convertView);
		}
		
		bindView(position, convertView, parent);
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// The list recycles views per type, so every ContactInfo type must lie in 0 to 3.
		return 4;
	}
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}
	
	public void createHolder(View convertView) {
		ContactHolder holder = new ContactHolder();
		
		holder.icon = (ImageView)convertView.findViewById(R.id.icon);
		holder.button = (Button)convertView.findViewById(R.id.button);
		holder.info = (TextView)convertView.findViewById(R.id.contact_info);
		holder.title = (TextView)convertView.findViewById(R.id.contact_title);
		holder.webView = (WebView)convertView.findViewById(R.id.contact_web);
		
		// Only layouts that contain this WebView get it; turning off its clicks and focus keeps it
		// from taking those itself.
		if (holder.webView != null) {
			holder.webView.setClickable(false);
			holder.webView.setEnabled(false);
			holder.webView.setLongClickable(false);
			holder.webView.setFocusable(false);
			holder.webView.setFocusableInTouchMode(false);
			
		}
		
		convertView.setTag(holder);
	}
	
	public void bindView(int position, View convertView, ViewGroup parent) {
		final ContactInfo item = getItem(position);
		final int type = getItemViewType(position);

		final ContactHolder holder = (ContactHolder) convertView.getTag();

		final ImageView image = holder.icon;
		
		//If the view type is button then set the button to open the link specified in info.
		if(type == 2) {
			final Button button = holder.button;
			// Set image based on site
			final String info = item.getInfo();
			
			int imageResource = 0;
			
			// Checks run in this order and the first match wins, so info containing both the
			// facebook and twitter patterns gets the facebook image.
			if(info.contains(FACEBOOK_PATTERN)) {
				imageResource = R.drawable.contact_button_facebook;
			} 
			else if(info.contains(PINTEREST_PATTERN)) {
				imageResource = R.drawable.contact_button_pinterest;
			} 
			else if(info.contains(TWITTER_PATTERN)) {
				imageResource = R.drawable.contact_button_twitter;
			} 
			else if(info.contains(YELP_PATTERN)) {
				imageResource = R.drawable.contact_button_yelp;
			}
						
			// With a site image the button shows no text; otherwise it falls back to the generic
			// button background, labelled with the item title.
			if(imageResource != 0) {
				button.setBackgroundResource(imageResource);
				button.setText("");
			} else {
				button.setBackgroundResource(R.drawable.login_button);
				button.setText(item.getTitle());
			}
			
			// info is captured from this bind, so a recycled button gets a fresh listener for its
			// current item.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(info));
					context.startActivity(intent);
				}
			});
		} else if (type != 3) {
		
			holder.info.setText(item.getInfo());
		
			if(image != null) {
				image.setImageResource(item.getLogo());
			}
			
			if(holder.title != null) {
				holder.title.setText(item.getTitle());
			}
			
			// Use web view to get static map image url for contact info
			if(holder.webView != null) {
				// getWidth is 0 before the first layout pass, so the URL then uses 320; a laid-out
				// 480-pixel view gives size=480x150.
				int width = holder.webView.getWidth();
				String address = "";
				try {
					// Encoding keeps spaces and commas in the address from breaking the query
					// string; if it fails, the empty default is used.
					address = URLEncoder.encode(item.getInfo(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				final String url = String.format(MAP_URL, address, (width > 0) ? width : 320);
				if (LogConstants.DEBUG) Log.d(TAG, "Map URL: " + url);
				holder.webView.loadUrl(url);
			}
		}
	}
	
	private class ContactHolder {
		//Holders for single-view, info-button, map-icon
		ImageView icon;
		Button button;
		TextView info;
		
		//Holder for map icon (title to accompany info)
		TextView title;
		WebView webView;
	}

}
