/*
 * Shows a cart of chosen services with subtotal, tax, any applied account credit and the total,
 * and starts checkout from it. The services arrive as a fragment argument. On each resume,
 * updateUI redraws the figures, and the client's balance is fetched from the server until one
 * fetch succeeds; a positive balance is offered to the user through a yes/no alert. The checkout
 * button sends anonymous users to login, zero-total carts to a comp-sale request, and carts fully
 * covered by a chosen balance to a direct checkout request; every other cart goes to a separate
 * checkout fragment. The fetched and chosen balance flags survive recreation through saved state.
 */
package com.weldaza.fma.views.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncCheckoutShoppingCartRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientAccountBalancesRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.ServicesArrayAdapter;
import com.flurry.android.FlurryAgent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class ShoppingCartFragment extends SherlockListFragment {
	/**
	 * Request code passed when the login activity is started for an anonymous user who presses
	 * checkout.
	 */
	public static final int LOGIN_REQUEST_CODE = 50;

	/**
	 * The argument value must be a serializable ArrayList of Service, because onCreate casts it
	 * without a check.
	 */
	public static final String ARG_SERVICES = "ShoppingCart.ARG_SERVICES";

	protected static final String TAG = ShoppingCartFragment.class.getSimpleName();

	/**
	 * Keys for the two balance flags written in onSaveInstanceState and read back in onCreateView.
	 */
	private static final String SAVED_INSTANCE_USE_ACCOUNT_BALANCE = "ShoppingCartFragment.SAVED_INSTANCE_USE_ACCOUNT_BALANCE";
	private static final String SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED = "ShoppingCartFragment.SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED";

	private TextView taxTotal;
	private TextView total;
	private TextView appliedCredit;
	private TextView subtotal;
	private ViewGroup appliedCreditContainer;
	private Button checkout;

	/**
	 * Currency format for the device's default locale, used for every amount on screen and for the
	 * balance in the alert.
	 */
	private final NumberFormat formatter = NumberFormat.getCurrencyInstance();
	/**
	 * Set when a checkout request starts and cleared in both of its callbacks, so onDestroy
	 * cancels only a request still running.
	 */
	private AsyncCheckoutShoppingCartRequest asyncCheckoutShoppingCartRequest;

	/**
	 * Stays null when the fragment has no arguments; updateUI then shows zero amounts and onResume
	 * skips the balance fetch.
	 */
	private ArrayList<Service> selectedServices;
	private Button removeBalance;
	protected DialogHelper dialogHelper;

	private CredentialsManager credentialsManager;

	/**
	 * Whether the user chose to apply the balance: Yes in the balance alert sets it, while the
	 * remove button, No, or a balance of zero or less clear it.
	 */
	private boolean useAccountBalance;

	private AsyncGetClientAccountBalancesRequest asyncGetClientAccountBalancesRequest;
	/**
	 * True after a successful balance response, which stops onResume from fetching again; any
	 * failure resets it so the next resume retries.
	 */
	private boolean clientAccountBalanceRetrieved;

	@Override
	public void onStart() {
		// Each start and stop of the fragment opens and closes one analytics session.
		super.onStart();
		// Mark in Flurry
		FlurryAgent.onStartSession(getSherlockActivity(), ApplicationConstants.FLURRY_API_KEY);
	}

	@Override
	public void onStop() {
		super.onStop();
		// End with Flurry
		FlurryAgent.onEndSession(getSherlockActivity());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			selectedServices = (ArrayList<Service>) args.getSerializable(ARG_SERVICES);
		}
		// Both helpers come from the hosting activity, so they exist from onCreate on, before any
		// view or callback uses them.
		dialogHelper = new DialogHelper(getSherlockActivity());
		credentialsManager = ((Application) getSherlockActivity().getApplication()).getCredentialsManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shoppingcart, container, false);

		taxTotal = (TextView) v.findViewById(R.id.shoppingcart_taxes);
		total = (TextView) v.findViewById(R.id.shoppingcart_total);
		appliedCredit = (TextView) v.findViewById(R.id.shoppingcart_appliedcredit);
		subtotal = (TextView) v.findViewById(R.id.shoppingcart_subtotal);
		appliedCreditContainer = (ViewGroup) v.findViewById(R.id.applied_credit_container);

		
		checkout = (Button) v.findViewById(R.id.checkout_button);
		checkout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkoutPressed();
			}
		});
		
		// Clears only the flag and redraws; the balance stored on the client stays, so the total
		// goes back to the full amount.
		removeBalance = (Button) v.findViewById(R.id.remove_button);
		removeBalance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				useAccountBalance = false;
				updateUI();
			}
		});

		// The flags are restored here rather than in onCreate; onResume runs later and reads them,
		// so a recreated fragment neither fetches nor prompts again.
		if(savedInstanceState != null) {
			clientAccountBalanceRetrieved = savedInstanceState.getBoolean(SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED);
			useAccountBalance = savedInstanceState.getBoolean(SAVED_INSTANCE_USE_ACCOUNT_BALANCE);
		}

		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED, clientAccountBalanceRetrieved);
		outState.putBoolean(SAVED_INSTANCE_USE_ACCOUNT_BALANCE, useAccountBalance);
	}

	/**
	 * Example: two services at 10.00 and 0.00 with a tax rate of 0.10 make a total of 11.00. With
	 * a balance of 20 and useAccountBalance set, the cart checks out directly. With a balance of
	 * 5, the cart goes to the checkout fragment, which gets the flag.
	 */
	private void checkoutPressed() {
		// First check if we have Credentials.
		if (credentialsManager.isAnonymousUser()) {
			NavigationActivityHelper.startLoginActivityForResult(getSherlockActivity(), LOGIN_REQUEST_CODE);
		} 
		// If we have credentials, then we want to check whether Current user has added credit.
		else if (isCompSale()) {
			// The comp-sale test comes before the credit test, because a zero total would also
			// count as fully covered by any balance.
			executeCompSale();
		} 
		else if (isCreditEnough() && useAccountBalance) {
			executeCheckoutWithEnoughCredit();
		} else {
			// if we are here then either the credit on the account is not enough or the Client is not using it.
			// therefore we go to CheckoutFragment
			((MainTabActivity) getSherlockActivity()).addFragmentToStack(NavigationActivityHelper.getCheckoutFragment(selectedServices,useAccountBalance));
		}

	}

	private void executeCheckoutWithEnoughCredit() {
		// this is a checkout where the Client is using their balance and the balance is enough for the purchase.
		asyncCheckoutShoppingCart(false);
	}

	private void executeCompSale() {
		asyncCheckoutShoppingCart(true);
	}

	private void updateUI() {
		if (selectedServices != null) {
			setListAdapter(new ServicesArrayAdapter(getSherlockActivity(), selectedServices));

			// With fewer than seven rows the list wraps its content and loses its weight; with
			// seven or more, the layout's own sizing is kept.
			if (selectedServices.size() < 7) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getListView().getLayoutParams());
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.weight = 0;
				getListView().setLayoutParams(params);
			}

			double taxGrandTotal = getTaxTotal();
			double subtotal = getSubTotal();
			double grandTotal = subtotal + taxGrandTotal;
			double accountBalance = 0;
			// The balance counts only when a client is stored and the user chose it; otherwise the
			// applied credit below is zero.
			if (credentialsManager.getClient() != null && useAccountBalance) {
				accountBalance = credentialsManager.getClient().getAccountBalance();
			}

			// Credit is the smaller of the balance and the total, e.g. a total of 11 with a
			// balance of 20 applies 11 and shows 0; a balance of 5 applies 5 and shows 6.
			double appliedCredit = accountBalance > grandTotal ? grandTotal : accountBalance;

			taxTotal.setText(formatter.format(taxGrandTotal));
			this.subtotal.setText(formatter.format(subtotal));
			total.setText(formatter.format(grandTotal - appliedCredit));
			
			// The credit row shows only when some credit applies; its amount is negated so it
			// reads as a deduction.
			appliedCreditContainer.setVisibility(appliedCredit > 0 ? View.VISIBLE : View.GONE);
			this.appliedCredit.setText(formatter.format(-appliedCredit));
			
			
		} else {
			// Only the tax and total fields are reset here; the subtotal and credit fields keep
			// whatever they showed before.
			taxTotal.setText(formatter.format(0));
			total.setText(formatter.format(0));
		}
	}

	private boolean isCompSale() {
		// Exact double comparison, e.g. a cart whose services all have an online price of 0 gives
		// 0 + 0 and counts as a comp sale.
		return getSubTotal() + getTaxTotal() == 0;
	}

	/**
	 * Ignores useAccountBalance; checkoutPressed combines the two. The result is true when the
	 * stored balance is at least the total, since the applied credit then equals it.
	 */
	private boolean isCreditEnough() {
		double grandTotal = getSubTotal() + getTaxTotal();

		double accountBalance = 0;
		if (credentialsManager.getClient() != null) {
			accountBalance = credentialsManager.getClient().getAccountBalance();
		}
		double appliedCredit = accountBalance > grandTotal ? grandTotal : accountBalance;

		return grandTotal - appliedCredit == 0;
	}

	/**
	 * Each service adds price times its own rate, e.g. 10.00 at 0.08 plus 5.00 at 0 gives 0.80.
	 */
	private double getTaxTotal() {
		double result = 0;
		// Sums are accumulated in double, so a total of cents compares equal to the same amount
		// from the server; the zero checks in isCompSale and isCreditEnough compare these values
		// exactly. Requires selectedServices to be non-null.
		for (Service s : selectedServices) {
			result += s.getOnlinePrice() * s.getTaxRate();
		}
		return result;
	}

	private double getSubTotal() {
		double result = 0;
		for (Service s : selectedServices) {
			result += s.getOnlinePrice();
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Configure navigation bar
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		// Enables the home button and shows it as up navigation.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Update the UI
		updateUI();
		
		// Only retrieve the account balance from the server if the shopping cart isn't empty
		if(!clientAccountBalanceRetrieved && selectedServices != null && getSubTotal() > 0) {
			asyncGetClientAccountBalances();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The balance request is cancelled and dropped on every pause; since the flag is still
		// false, the next onResume starts a new one.
		if(asyncGetClientAccountBalancesRequest != null) {
			asyncGetClientAccountBalancesRequest.cancel();
			asyncGetClientAccountBalancesRequest = null;
		}
		
		// Hides the progress dialog, which would otherwise still show from a balance request that
		// was just cancelled.
		dialogHelper.hideModalProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A checkout still pending would answer a fragment that is gone. It is not restarted:
		// the user sees the cart again and checks out anew.
		if(asyncCheckoutShoppingCartRequest != null) {
			asyncCheckoutShoppingCartRequest.cancel();
		}
	}

	// ----------------------------------------------------------------------------------------
	// Get the client account balance.
	// ----------------------------------------------------------------------------------------

	private void asyncGetClientAccountBalances() {
		// Keeps at most one balance request in flight by cancelling any earlier one before
		// replacing it.
		if(asyncGetClientAccountBalancesRequest != null) {
			asyncGetClientAccountBalancesRequest.cancel();
		}
		
		asyncGetClientAccountBalancesRequest = new AsyncGetClientAccountBalancesRequest("GetClientAccountBalancesRequest", credentialsManager, credentialsManager.getClientId());
		// This modal dialog is hidden in both callbacks and in onPause.
		dialogHelper.showModalProgressDialog(R.string.getclasses_retrieving_account_balance);
		asyncGetClientAccountBalancesRequest.execute(createAsyncGetClientAccountBalancesRequestListener());
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetClientAccountBalancesResponse> createAsyncGetClientAccountBalancesRequestListener() {

		return new AsyncServerRequestTask.ServerRequestTaskListener<GetClientAccountBalancesResponse>() {
			@Override
			public void onServerRequestTaskComplete(GetClientAccountBalancesResponse response, String taskTag) {
				dialogHelper.hideModalProgressDialog();
				
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClientsRequest response=" + response);
				}
				
				// Cleared once the task is done, so onPause has nothing left to cancel.
				asyncGetClientAccountBalancesRequest = null;
				
				if(response.isSuccess()) {
					// Captured before the alert shows, so the button handlers update this client
					// object; when no client is stored, the client from the response is stored
					// instead.
					final Client storedClient = credentialsManager.getClient();
					// Get the account balance from the server
					final Double balance = response.getClient().getAccountBalance();
					
					final String balanceString = formatter.format(balance);
					clientAccountBalanceRetrieved = true;
					
					// Only a positive balance leads to a prompt. Yes stores the balance and
					// applies it. No stores a zero balance, so isCreditEnough later finds no
					// credit.
					if(balance > 0) {
						new AlertDialog.Builder(getSherlockActivity())
						.setTitle(R.string.shoppingcart_account_balance_available_title)
						.setIcon(R.drawable.ic_money)
						.setMessage(getString(R.string.shoppingcart_account_balance_available_alert, balanceString))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								useAccountBalance = true;
								if(storedClient != null) {
									storedClient.setAccountBalance(balance);
								} 
								else {
									credentialsManager.setClient(response.getClient());
								}
								updateUI();
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Store a zero account balance for the client
								if(storedClient != null) {
									storedClient.setAccountBalance(0.0);
								}
								else {
									credentialsManager.setClient(response.getClient());
									credentialsManager.getClient().setAccountBalance(0.0);
								}
								updateUI();
								useAccountBalance = false;
							}
						})
						.show();
					} 
					else {
						// A zero or negative balance needs no prompt and is never applied.
						useAccountBalance = false;
					}
					
				}
				else {
					// An unsuccessful response leaves the flag false so a later resume asks again;
					// no error dialog is shown on this path.
					clientAccountBalanceRetrieved = false;
				}				
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClientsRequest error=" + exception);
				}
				
				// A failed request is also retried on the next resume, after the user sees the
				// connection error dialog.
				clientAccountBalanceRetrieved = false;
				asyncGetClientAccountBalancesRequest = null;
				
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();				
			}
		};
	}

	
	
	// ----------------------------------------------------------------------------------------
	// Shopping cart check-out
	// ----------------------------------------------------------------------------------------
	protected void asyncCheckoutShoppingCart(boolean compASale) {
		// The modal progress dialog blocks further presses until one of the checkout callbacks
		// hides it.
		dialogHelper.showModalProgressDialog(R.string.progress_dialog_loading_message);

		Application application = (Application) getSherlockActivity().getApplication();
		
		// Check for comp sale
		if (compASale) {
			// A comp sale is sent without an amount.
			asyncCheckoutShoppingCartRequest = new AsyncCheckoutShoppingCartRequest(
					"CheckoutShoppingCart", 
					application.getCredentialsManager(),
					selectedServices);
			
			asyncCheckoutShoppingCartRequest.execute(createCheckoutShoppingCartListener(application.getCredentialsManager().getClientId(), true));
		} 
		
		// Account Balance 
		else {
			double taxGrandTotal = getTaxTotal();
			double subtotal = getSubTotal();
			double grandTotal = subtotal + taxGrandTotal;

			// Credit covers the whole cart here, so the full grand total is sent as the amount,
			// with two decimals in the US locale so the separator is always a dot, e.g. 11.0
			// becomes "11.00".
			asyncCheckoutShoppingCartRequest = new AsyncCheckoutShoppingCartRequest(
					"CheckoutShoppingCart", 
					application.getCredentialsManager(),
					selectedServices, String.format(Locale.US, "%.2f", grandTotal));
			
			asyncCheckoutShoppingCartRequest.execute(createCheckoutShoppingCartListener(application.getCredentialsManager().getClientId(), false));
		}
	}

	/**
	 * The client ID and the sale type are captured when the request starts, for the analytics
	 * event logged on completion.
	 */
	private AsyncServerRequestTask.ServerRequestTaskListener<CheckoutShoppingCartResponse> createCheckoutShoppingCartListener(final String clientId,final boolean isCompSale) {
		return new AsyncServerRequestTask.ServerRequestTaskListener<CheckoutShoppingCartResponse>() {
			@Override
			public void onServerRequestTaskComplete(final CheckoutShoppingCartResponse response, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "CheckoutShoppingCart response=" + response);
				}
				dialogHelper.hideModalProgressDialog();

				asyncCheckoutShoppingCartRequest = null;

		    	Map<String, String> parameters = ((Application)getSherlockActivity().getApplication()).getFlurryParameters();
		    	parameters.put("clientID", clientId);
		    	parameters.put("API response Status", response.getStatus());
		    	// Only comp sales and balance checkouts call this method, so the balance flag is
		    	// logged as the inverse of the comp-sale flag.
		    	parameters.put("UseAccountBalance", String.valueOf(!isCompSale));
		    	parameters.put("isComp-a-Sale", String.valueOf(isCompSale));
		    	FlurryAgent.logEvent("CheckoutShoppingCartWithClient", parameters);
		    	
				// On success, dismissing the confirmation pops the activity's fragment stack back
				// to its root, leaving the cart.
				if (response.isSuccess()) {
					dialogHelper.showAlertDialog(R.string.check_out, R.string.checkout_success, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							((MainTabActivity) getSherlockActivity()).popFragmentStackToRoot();
						}
					});
				} else {
					// A mapped message resource is preferred; the empty_message resource marks a
					// response with no mapped resource, so the server's raw message text is shown
					// instead.
					if (response.getHumanizedMessageResource() != R.string.empty_message) {
						dialogHelper.showAlertDialog(R.string.dialog_error_title, response.getHumanizedMessageResource(), null);
					} else {
						dialogHelper.showAlertDialog(getString(R.string.dialog_error_title), response.getMessage(), null);
					}
				}
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "CheckoutShoppingCart error=" + exception);
				}
				// Cleared before the dialogs change, so onDestroy does not cancel a request that
				// has already failed.
				asyncCheckoutShoppingCartRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();
			}
		};
	}
}
