/*
 * Shows a gym's contact details as a tappable list. On each resume it first fills the list from
 * gym info cached in the credentials manager, then always starts a server request for fresh gym
 * info and rebuilds the list when the reply arrives. initContactList turns a Contact into
 * ContactInfo rows, each added only when its value is non-empty: a header row, the address,
 * opening hours, comments, business name, phone, email, website, and link rows. The pending
 * request is kept in a field so onStop can cancel it, and both listener callbacks clear that field
 * once the request ends.
 */
package com.weldaza.fma.views.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ContactArrayAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends SherlockListFragment {

	private static final String TAG = ContactFragment.class.getSimpleName();
	/**
	 * Holds the in-flight request: set in asyncGetContact and cleared by either listener callback,
	 * so a non-null value tells onStop there is still something to cancel.
	 */
	private AsyncGetGymInfoRequest asyncGetGymInfoRequest;
	private DialogHelper dialogHelper;

	protected Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Created here because it needs the activity; onResume, onStop and the listener all use
		// it, and this callback runs before onResume.
		dialogHelper = new DialogHelper(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		
		CredentialsManager credentialsManager = ((Application)getActivity().getApplication()).getCredentialsManager();
		
		// When no gym info is cached yet, the list is cleared and stays empty until the server
		// reply arrives.
		Contact contact = credentialsManager.getGymInfo() != null ? credentialsManager.getGymInfo().getContact() : null;
		if (contact == null) {
			setListAdapter(null);
		} else {
			setListAdapter(new ContactArrayAdapter(getActivity(), initContactList(contact)));
		}
		
		// Runs on every resume, even when cached data is already shown, and covers the screen with
		// a modal progress dialog until a callback or onStop hides it.
		asyncGetContact(credentialsManager);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ContactInfo c = (ContactInfo) l.getItemAtPosition(position);

		// type 1 marks the address entry
		if (c.getType() == 1) {
			// Uri.encode escapes the address so spaces and commas do not break the query, e.g. "1
			// Main St" becomes "1%20Main%20St"; with 0,0 coordinates the map app searches for the
			// text given in q.
			String uri = String.format("geo:0,0?q=%s", Uri.encode(c.getInfo()));
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getSherlockActivity(),
				ApplicationConstants.FLURRY_API_KEY);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getSherlockActivity());

		// The progress dialog is hidden here only when a request is still pending; after a
		// callback it has already been hidden.
		if (asyncGetGymInfoRequest != null) {
			asyncGetGymInfoRequest.cancel();
			dialogHelper.hideModalProgressDialog();
		}
	}

	protected void asyncGetContact(CredentialsManager credentialsManager) {
		asyncGetGymInfoRequest = new AsyncGetGymInfoRequest("getContact",
				credentialsManager.getGymId(),
				credentialsManager);
		asyncGetGymInfoRequest
				.execute(createAsyncGetGymInfoListener());
		dialogHelper.showModalProgressDialog();
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GymInfo> createAsyncGetGymInfoListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GymInfo>() {

			@Override
			public void onServerRequestTaskComplete(GymInfo contact,
					String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetGymInfo response=" + contact);
				}
				// Clearing the field means a later onStop will neither cancel nor hide the dialog
				// again.
				asyncGetGymInfoRequest = null;
				
				// The fresh reply replaces whatever list onResume built from the cached gym info.
				setListAdapter(new ContactArrayAdapter(getActivity(),
						initContactList(contact.getContact())));
				
				dialogHelper.hideModalProgressDialog();
			}

			@Override
			public void onServerRequestTaskError(Exception exception,
					String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetGymInfo error=" + exception);
				}
				asyncGetGymInfoRequest = null;
				dialogHelper.hideModalProgressDialog();
				// On failure the cached list shown by onResume stays in place behind the error
				// dialog.
				dialogHelper.showConnectionErrorDialog();
			}
		};
	}

	/**
	 * Row order comes from add order plus one insert: header first, then address, hours, comments,
	 * business name, phone, email, website, Facebook, Twitter and extra links. Any missing or
	 * empty value simply leaves out its row.
	 */
	private List<ContactInfo> initContactList(Contact c) {
		List<ContactInfo> list = new ArrayList<ContactInfo>();

		ContactInfo info = new ContactInfo();
		// Header row with type 3 and no text; it always exists, so the address insert at index 1
		// always has a valid position.
		info.setType(3);
		list.add(info);

		StringBuilder sb = new StringBuilder();
		String item = c.getMonday();
		if (item != null && !"".equals(item))
			sb.append(getString(R.string.contact_days_monday, item));
		// For example, with Monday empty and only Tuesday set, the builder holds a newline
		// followed by the Tuesday line, and the replaceFirst below strips that leading newline.
		item = c.getTuesday();
		if (item != null && !"".equals(item))
			sb.append("\n").append(getString(R.string.contact_days_tuesday, item));
		item = c.getWednesday();
		if (item != null && !"".equals(item))
			sb.append("\n").append(getString(R.string.contact_days_wednesday, item));
		item = c.getThursday();
		if (item != null && !"".equals(item))
			sb.append("\n").append(getString(R.string.contact_days_thursday, item));
		item = c.getFriday();
		if (item != null && !"".equals(item))
			sb.append("\n").append(getString(R.string.contact_days_friday, item));
		item = c.getSaturday();
		if (item != null && !"".equals(item))
			sb.append("\n").append(getString(R.string.contact_days_saturday, item));
		item = c.getSunday();
		if (item != null && !"".equals(item))
			sb.append("\n").append(getString(R.string.contact_days_sunday, item));
		
		// toString never returns null here. It is empty only when no day has hours, and then the
		// hours row is skipped. Without Monday hours, the newline before the first line is dropped.
		item = sb.toString().replaceFirst("^\n", "");
		if (item != null && !"".equals(item)) {
			info = new ContactInfo();
			info.setInfo(item);
			info.setLogo(R.drawable.ic_clock);
			info.setTitle(getString(R.string.contact_title_hours));
			list.add(info);
		}
		
		item = c.getComments();
		if (item != null && !"".equals(item)) {
			info = new ContactInfo();
			info.setInfo(item);
			info.setLogo(R.drawable.ic_comments);
			info.setTitle(getString(R.string.contact_title_comments));
			list.add(info);
		}

		item = c.getTitle();
		if (item != null && !"".equals(item)) {
			info = new ContactInfo();
			info.setInfo(item);
			info.setLogo(R.drawable.ic_contact);
			info.setTitle(getString(R.string.contact_title_business));
			list.add(info);
		}

		item = c.getAddress();
		// The address row appears only when the customization flag is on. Its type 1 is what makes
		// onListItemClick open a map for it.
		if (ApplicationConstants.CUSTOMIZATION_SHOW_CONTACT_MAP
				&& item != null && !"".equals(item)) {
			info = new ContactInfo();
			info.setInfo(item);
			info.setLogo(R.drawable.ic_building);
			info.setTitle(getString(R.string.contact_title_address));
			info.setType(1);
			// the address goes right after the header
			list.add(1, info);
		}

		item = c.getPhone();
		if (item != null && !"".equals(item)) {
			info = new ContactInfo();
			info.setInfo(item);
			info.setTitle(getString(R.string.contact_title_phone));
			info.setLogo(R.drawable.ic_phone);
			list.add(info);
		}

		item = c.getEmail();
		if (item != null && !"".equals(item)) {
			info = new ContactInfo();
			info.setInfo(item);
			info.setTitle(getString(R.string.contact_title_email));
			info.setLogo(R.drawable.ic_envelope);
			list.add(info);
		}

		item = c.getWebsite();
		if (item != null && !"".equals(item)) {
			info = new ContactInfo();
			info.setInfo(item);
			info.setTitle(getString(R.string.contact_title_website));
			info.setLogo(R.drawable.ic_website);
			list.add(info);
		}

		item = c.getFacebook();
		if (item != null && !"".equals(item)) {
			info = new ContactInfo();
			// Facebook and Twitter rows are type 2 with no title. Extra links are also type 2 but
			// carry their label as the title.
			info.setType(2);
			info.setInfo(item);
			list.add(info);
		}

		item = c.getTwitter();
		if (item != null && !"".equals(item)) {
			info = new ContactInfo();
			info.setType(2);
			info.setInfo(item);
			list.add(info);
		}
		
		List<ExtraLink> links = c.getExtraLinks();
		// A null or empty link list adds no rows.
		if (links != null && links.size() > 0) {
			for (ExtraLink link : links) {				
				info = new ContactInfo();
				info.setType(2);
				info.setInfo(link.getUrl());
				info.setTitle(link.getLabel());
				list.add(info);
			}
		}

		return list;
	}
}
