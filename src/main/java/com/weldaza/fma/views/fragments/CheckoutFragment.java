package com.weldaza.fma.views.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.GetAcceptedCardTypeResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncCheckoutShoppingCartRequest;
import com.weldaza.fma.server.api.xml.AsyncGetAcceptedCardTypeRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.flurry.android.FlurryAgent;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Enter credit card information and checkout a purchase. */
public class CheckoutFragment extends SherlockFragment implements View.OnFocusChangeListener {

    /** The logger tag. */
    protected static final String TAG = CheckoutFragment.class.getSimpleName();

    /** The argument key to retrieve the list of services selected from the purchase. */
    public static final String ARG_SERVICES = "CheckoutFragment.ARG_SERVICES";

    /** The argument key to retrieve if using account balance. */
    public static final String ARG_USE_ACCOUNT_BALANCE = "CheckoutFragment.ARG_USE_ACCOUNT_BALANCE";

    private static final String INFO_RETRIEVED_SAVED_STATE = "CheckoutFragment.INFO_RETRIEVED_SAVED_STATE";

    private static final String CLIENT_CC_SAVED_STATE = "CheckoutFragment.CLIENT_CC_SAVED_STATE";

    private static final String VALID_CC_SAVED_STATE = "CheckoutFragment.VALID_CC_SAVED_STATE";

    private static final String EXP_MONTH_SAVED_STATE = "CheckoutFragment.EXP_MONTH_SAVED_STATE";

    private static final String EXP_YEAR_SAVED_STATE = "CheckoutFragment.EXP_YEAR_SAVED_STATE";

    /** Used to format the card expiration date. */
    private final SimpleDateFormat formatterMMYYYY = new SimpleDateFormat("MM/yyyy");

    /** Used to format the price into currency. */
    private final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();

    /** The list of selected services. */
    private List<Service> selectedServices;

    /** Holds if the client wants to use the account balance. */
    private boolean useAccountBalance;

    /** Descriptors for the new credit card view so it can be properly shown/hidden. */
    private ViewGroup newBillingCCView;

    /** Credit card fields. */
    private EditText cardNumber;
    private EditText cardHolderName;
    private EditText cardExpirationDate;
    private EditText postalCode;

    private TextView grandTotal;
    private TextView acceptedCards;

    /** Stored credit card fields. */
    private ViewGroup useStoredCCView;
    private CheckBox useStoredCC;
    private TextView storedCCInfo;

    /** The checkout button. */
    private Button checkout;

    private ViewGroup validatePasswordView;

    /** The password for re-authentication. */
    private EditText password;

    private DialogHelper dialogHelper;

    /** True if the {@link AsyncGetClientsRequest} has already succeeded, false otherwise. */
    private boolean infoRetrieved;

    /** List of the card types returned from the server. */
    private ArrayList<String> cardTypes;

    /** The client credit card returned from the server. May be null. */
    private ClientCreditCard clientCC;

    /** The exp date month selected from the date picker. */
    private String selectedExpDateMonth;

    /** The exp date year selected from the date picker. */
    private String selectedExpDateYear;

    /** The Async Request to Get the Client's Stored Credit Card Information. */
    private AsyncGetClientsRequest asyncGetClientsRequest;

    /** The Async Request to Check Out With the Client's Credit Card Information. */
    private AsyncCheckoutShoppingCartRequest asyncCheckoutShoppingCartRequest;

    /** The Async request to GetAcceptedCardType. */
    private AsyncGetAcceptedCardTypeRequest asyncGetAcceptedCardRequest;

    private AsyncValidateLoginRequest asyncValidateLoginRequest;

    @Override
    public void onStart() {
        super.onStart();

        // Every session started here is ended in onStop.
        FlurryAgent.onStartSession(getSherlockActivity(), ApplicationConstants.FLURRY_API_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(getSherlockActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get arguments (if any)
        final Bundle args = getArguments();
        if (args != null) {
            @SuppressWarnings("unchecked")
            final ArrayList<Service> serializable = (ArrayList<Service>) args
                    .getSerializable(ARG_SERVICES);
            // Passing ARG_SERVICES is required, since grandTotal iterates this list without a null
            // check.
            this.selectedServices = serializable;
            this.useAccountBalance = args.getBoolean(ARG_USE_ACCOUNT_BALANCE);
        }

        // Restoring the first three values lets onResume skip both server requests after a
        // configuration change; the picked expiration month and year go with the field's text.
        if (savedInstanceState != null) {
            this.clientCC = (ClientCreditCard) savedInstanceState.get(CLIENT_CC_SAVED_STATE);
            this.cardTypes = savedInstanceState.getStringArrayList(VALID_CC_SAVED_STATE);
            this.infoRetrieved = savedInstanceState.getBoolean(INFO_RETRIEVED_SAVED_STATE);
            this.selectedExpDateMonth = savedInstanceState.getString(EXP_MONTH_SAVED_STATE);
            this.selectedExpDateYear = savedInstanceState.getString(EXP_YEAR_SAVED_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_checkout, container, false);

        this.newBillingCCView = (ViewGroup) v.findViewById(R.id.new_credit_card);

        this.checkout = (Button) v.findViewById(R.id.checkout);

        // New CC fields
        this.cardNumber = (EditText) v.findViewById(R.id.card_number);
        this.cardHolderName = (EditText) v.findViewById(R.id.cardholder_name);
        this.cardExpirationDate = (EditText) v.findViewById(R.id.expiration_date);
        this.postalCode = (EditText) v.findViewById(R.id.postal_code);
        this.cardNumber.setOnFocusChangeListener(this);
        this.cardHolderName.setOnFocusChangeListener(this);
        this.cardExpirationDate.setOnFocusChangeListener(this);
        this.postalCode.setOnFocusChangeListener(this);

        this.grandTotal = (TextView) v.findViewById(R.id.grand_total);
        this.acceptedCards = (TextView) v.findViewById(R.id.checkout_accepted_cards);

        // Stored CC fields
        this.useStoredCCView = (ViewGroup) v.findViewById(R.id.stored_credit_card);
        this.storedCCInfo = (TextView) v.findViewById(R.id.stored_cc_info);
        this.useStoredCC = (CheckBox) v.findViewById(R.id.use_stored_cc);

        // Confirm password fields
        this.validatePasswordView = (ViewGroup) v.findViewById(R.id.confirm_password_container);
        this.password = (EditText) v.findViewById(R.id.password);

        // Helpers
        this.dialogHelper = new DialogHelper(getSherlockActivity());

        // Initially hide the payment info UI.
        this.newBillingCCView.setVisibility(View.GONE);
        this.validatePasswordView.setVisibility(View.GONE);
        this.useStoredCC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateUI(isChecked);
            }
        });

        // Exp. Date must not have a soft keyboard
        this.cardExpirationDate.setFocusable(false);
        this.checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeCheckout();
            }
        });
        this.cardExpirationDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is the only way to fill the expiration field, since the field cannot
                // take focus.
                dialogHelper.showExpDatePickerDialog(R.string.checkout_hint_cc_expiration, mDateSetListener);
            }
        });

        this.acceptedCards.setText("");
        // The displayed total has the account balance deducted when the user opted in.
        this.grandTotal.setText(currencyFormatter.format(grandTotal(true)));
        updateFieldStates();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        asyncGetAcceptedCard();
        asyncGetClientStoredCard();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pending requests are cancelled and their fields cleared, so onResume starts new ones
        // instead of finding stale references.
        if (this.asyncValidateLoginRequest != null) {
            this.asyncValidateLoginRequest.cancel();
            this.asyncValidateLoginRequest = null;
        }

        if (this.asyncGetAcceptedCardRequest != null) {
            this.asyncGetAcceptedCardRequest.cancel();
            this.asyncGetAcceptedCardRequest = null;
        }
        if (this.asyncGetClientsRequest != null) {
            this.asyncGetClientsRequest.cancel();
            this.asyncGetClientsRequest = null;
        }

        // The progress dialog shown by the client request would otherwise stay up while the
        // fragment is paused.
        this.dialogHelper.hideModalProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A checkout still pending would answer a fragment that is gone. It is not restarted:
        // the user sees the form again and checks out anew.
        if (this.asyncCheckoutShoppingCartRequest != null) {
            this.asyncCheckoutShoppingCartRequest.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This will be null if server did not return any results when we queried it
        outState.putSerializable(CLIENT_CC_SAVED_STATE, this.clientCC);
        // A null list is saved as it is, and the next onResume then fetches the card types again.
        outState.putStringArrayList(VALID_CC_SAVED_STATE, this.cardTypes);

        outState.putBoolean(INFO_RETRIEVED_SAVED_STATE, this.infoRetrieved);
        outState.putString(EXP_MONTH_SAVED_STATE, this.selectedExpDateMonth);
        outState.putString(EXP_YEAR_SAVED_STATE, this.selectedExpDateYear);
    }

    /**
     * Executes an Async Request to Get the Stored Credit Card Information of the current client
     */
    private void asyncGetClientStoredCard() {
        // The request is skipped when the card is already known or an earlier request succeeded,
        // even one that returned no stored card. Either way onResume does not fetch again, for
        // example after rotation.
        if (this.clientCC == null && !this.infoRetrieved) {
            final CredentialsManager credentialsManager = ((Application) getSherlockActivity()
                    .getApplication()).getCredentialsManager();
            final String clientID = credentialsManager.getClient().getId();
            if (this.asyncGetClientsRequest != null) {
                // do not execute the GetClientsRequest twice concurrently
                this.asyncGetClientsRequest.cancel();
            }
            // The "GetClientsRequest" tag is passed back to the listener as taskTag.
            this.asyncGetClientsRequest = new AsyncGetClientsRequest("GetClientsRequest",
                    credentialsManager, clientID, true);
            this.dialogHelper.showModalProgressDialog(R.string.checkout_retrieving_user_info);
            this.asyncGetClientsRequest.execute(createAsyncGetClientsRequestListener());
        } else {
            // already have the CC info retrieved, just update the UI
            updateUI(useStoredCC.isChecked());
        }
    }

    /**
     * Creates a response listener for Asynchronous Get Client requests.
     * 
     * @return The response listener.
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse> createAsyncGetClientsRequestListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse>() {
            @Override
            public void onServerRequestTaskComplete(final GetClientsResponse response, final String taskTag) {
                dialogHelper.hideModalProgressDialog();
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetClientsRequest response=" + response);
                }
                asyncGetClientsRequest = null;
                if (response.isSuccess()) {
                    clientCC = response.getClient().getClientCreditCard();
                    // Checking the box calls updateUI through the change listener, which shows the
                    // stored card section when clientCC is not null.
                    useStoredCC.setChecked(true);
                    infoRetrieved = true;
                }
            }

            @Override
            public void onServerRequestTaskError(final Exception exception, final String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetClientsRequest error=" + exception);
                }

                // Leaving infoRetrieved false lets the next onResume retry the request.
                infoRetrieved = false;
                asyncGetClientsRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    /**
     * Without a stored card the checkbox state is ignored and the new card form is always shown.
     */
    private void updateUI(boolean useStoredCC) {
        if (this.clientCC == null) {
            // We don't have stored cc info, show the billing form
            this.useStoredCCView.setVisibility(View.GONE);
            this.newBillingCCView.setVisibility(View.VISIBLE);
            this.validatePasswordView.setVisibility(View.GONE);
        } else {
            // We have stored CC info, update UI accordingly
            this.useStoredCCView.setVisibility(View.VISIBLE);
            // With a stored card the checkbox switches between the new card form and the password
            // field, and only one of the two is visible at a time.
            this.newBillingCCView.setVisibility(useStoredCC ? View.GONE : View.VISIBLE);
            this.validatePasswordView.setVisibility(useStoredCC ? View.VISIBLE : View.GONE);

            if (useStoredCC) {
                // Update stored info
                storedCCInfo.setText(getString(R.string.checkout_use_stored_cc_info, this.clientCC.getCardType(),
                        this.clientCC.getLastFour(), this.clientCC.getExpMonth(), this.clientCC.getExpYear()));
                checkout.setEnabled(true);

            } else {
                // The new card form is shown again: checkout needs its fields.
                updateFieldStates();
            }
        }

    }

    /**
     * @param applyAccountBalance {@code true} to apply the account balance if the user has opted in, {@code false} to
     *            return the raw grand total
     * @return The total cost of the selected services.
     */
    private double grandTotal(boolean applyAccountBalance) {
        double grandTotal = 0D;

        // selectedServices is set only from ARG_SERVICES in onCreate, so this loop needs that
        // argument before onCreateView runs.
        for (Service service : this.selectedServices) {
            // Each service adds its online price plus tax, with the tax rate as a fraction: a
            // price of 10.00 at rate 0.08 adds 10.80.
            grandTotal += service.getOnlinePrice() * (service.getTaxRate() + 1);
        }

        // The balance is subtracted only when the caller asks for it. The screen shows
        // grandTotal(true), while checkout sends grandTotal(false) together with the
        // useAccountBalance flag. With services totalling 16.20 and a balance of 5.00, the screen
        // shows 11.20 and 16.20 is sent. A balance larger than the total gives a negative value.
        if (this.useAccountBalance && applyAccountBalance) {
            final Application application = (Application) getSherlockActivity().getApplication();
            final Client client = application.getCredentialsManager().getClient();
            grandTotal -= client.getAccountBalance();
        }

        return grandTotal;
    }

    /**
     * Used to retrieve the accepted card types from the server.
     */
    protected void asyncGetAcceptedCard() {
        // Card types are fetched only while cardTypes is null. An unsuccessful or failed response
        // sets it back to null, so the next onResume retries.
        if (this.cardTypes == null) {
            final Application application = (Application) getSherlockActivity().getApplication();
            this.asyncGetAcceptedCardRequest = new AsyncGetAcceptedCardTypeRequest("GetServices",
                    application.getCredentialsManager());
            this.asyncGetAcceptedCardRequest.execute(createGetAcceptedCardListener());
        } else {
            // already fetched the accepted card types, just update UI
            updateCreditCardTypes();
        }
    }

    /**
     * Sets the accepted cards field based on if the card types is null using the correct resource String.
     */
    private void updateCreditCardTypes() {
        if (this.cardTypes != null && this.cardTypes.size() > 0) {
            final String cards = TextUtils.join(", ", this.cardTypes);
            this.acceptedCards.setText(getString(R.string.checkout_cards_accepted, cards));
        } else {
            this.acceptedCards.setText("");
        }
    }

    /**
     * @return {@link ServerRequestTaskListener<GetAcceptedCardTypeResponse>}
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<GetAcceptedCardTypeResponse> createGetAcceptedCardListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetAcceptedCardTypeResponse>() {
            @Override
            public void onServerRequestTaskComplete(final GetAcceptedCardTypeResponse response, final String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetAcceptedCardType response=" + response);
                }

                asyncGetAcceptedCardRequest = null;
                if (response.isSuccess()) {
                    // make a copy of the returned card list
                    cardTypes = new ArrayList<String>(response.getCards());
                } else {
                    cardTypes = null;
                }
                updateCreditCardTypes();
                updateFieldStates();
            }

            @Override
            public void onServerRequestTaskError(final Exception exception, final String taskTag) {
                cardTypes = null;
                updateFieldStates();
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetAcceptedCardType error=" + exception);
                }

                asyncGetAcceptedCardRequest = null;
            }
        };
    }

    /**
     * Based on text field input, enable/disable the checkout button.
     */
    private void updateFieldStates() {
        // Clear away any illegal whitespace
        cardNumber.setText(cardNumber.getText().toString().trim());
        cardHolderName.setText(cardHolderName.getText().toString().trim());
        cardExpirationDate.setText(cardExpirationDate.getText().toString().trim());
        postalCode.setText(postalCode.getText().toString().trim());

        // Enable if the stored card is used or all fields have a value
        boolean enabled = (this.clientCC != null && this.useStoredCC.isChecked())
                || this.cardNumber.getText().length() > 0
                && this.cardHolderName.getText().length() > 0
                && this.cardExpirationDate.getText().length() > 0
                && this.postalCode.getText().length() > 0;

        // This runs on focus loss, after a date is picked, at view creation and after some
        // responses. Unless the stored card is used, checkout stays disabled until all four new
        // card fields hold text that is not only whitespace.
        checkout.setEnabled(enabled);
    }

    /**
     * Updates the credit card expiration date field text.
     * 
     * @param day
     * @param month
     * @param year
     */
    private void changeDate(int day, int month, int year) {
        final Calendar now = Calendar.getInstance();
        final Date thisMonth = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1).getTime();
        // Only the picked month and year are used: both dates are the first of their month, so a
        // card expiring this month is valid and the day chosen in the dialog has no effect.
        final Date selectedExpDate = new GregorianCalendar(year, month, 1).getTime();

        // A month earlier than the current one raises an alert and leaves the field and the
        // stored month and year unchanged.
        if (selectedExpDate.compareTo(thisMonth) < 0) {
            dialogHelper.showAlertDialog(android.R.string.dialog_alert_title,
                    R.string.dialog_expiration_date_invalid);
        } else {
            // Set the exp date text and store a copy internally
            cardExpirationDate.setText(formatterMMYYYY.format(selectedExpDate));
            // Add 1 because Calendar.MONTH starts at 0 when building this field
            selectedExpDateMonth = "" + (month + 1);
            // Month and year are kept as plain strings for the checkout request, without zero
            // padding: a monthOfYear of 2 is stored as "3".
            selectedExpDateYear = "" + year;
        }

        // update the pay btn enable status
        updateFieldStates();
    }

    /**
     * Date picker listener listens for finish, and updates credit card exp date field text.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            changeDate(dayOfMonth, monthOfYear, year);
        }
    };

    /**
     * Checks specific fields for correct information
     * @return Whether the credit card information is valid
     */
    private boolean validateNewCCFields() {
        // check if the credit card number is valid
        return luhnTest(this.cardNumber.getText().toString());
    }

    /**
     * Checkout using credit card.
     */
    protected void asyncCheckoutShoppingCartCard() {

        if (this.clientCC == null || !useStoredCC.isChecked()) {
            // Test the string as a valid CC#, if true, contact the server
            if (validateNewCCFields()) {
                // using the newly entered payment information
                dialogHelper.showModalProgressDialog(R.string.progress_dialog_loading_message);
                final Application application = (Application) getSherlockActivity().getApplication();
                this.asyncCheckoutShoppingCartRequest = new AsyncCheckoutShoppingCartRequest("CheckoutShoppingCart",
                        application.getCredentialsManager(), this.cardNumber.getText().toString(),
                        this.selectedExpDateMonth, this.selectedExpDateYear, this.selectedServices,
                        String.format(Locale.US, "%.2f", grandTotal(false)), this.useAccountBalance);
                this.asyncCheckoutShoppingCartRequest.execute(createCheckoutShoppingCartListener(application.getCredentialsManager().getClientId()));
            } else {
                // If credit is not valid, warn user.
                this.dialogHelper.showAlertDialog(R.string.dialog_error_title, R.string.checkout_cc_number_invalid);
            }
        } else {
            // using the client's stored credit card information
            dialogHelper.showModalProgressDialog(R.string.progress_dialog_loading_message);
            final Application application = (Application) getSherlockActivity().getApplication();
            // The stored card is identified only by its last four digits; no expiration month or
            // year is sent on this path.
            final String lastFourCC = this.clientCC.getLastFour();
            asyncCheckoutShoppingCartRequest = new AsyncCheckoutShoppingCartRequest(
                "CheckoutShoppingCart",
                application.getCredentialsManager(), lastFourCC, this.selectedServices,
                String.format(Locale.US, "%.2f", grandTotal(false)), this.useAccountBalance);
            this.asyncCheckoutShoppingCartRequest.execute(createCheckoutShoppingCartListener(application.getCredentialsManager().getClientId()));
        }
    }

    /**
     * @return {@link ServerRequestTaskListener<CheckoutShoppingCartResponse>}
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<CheckoutShoppingCartResponse> createCheckoutShoppingCartListener(
            final String clientId) {
        return new AsyncServerRequestTask.ServerRequestTaskListener<CheckoutShoppingCartResponse>() {
            @Override
            public void onServerRequestTaskComplete(final CheckoutShoppingCartResponse response, final String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "CheckoutShoppingCart response=" + response);
                }

                asyncCheckoutShoppingCartRequest = null;
                dialogHelper.hideModalProgressDialog();

                // Send to Flurry
                final Map<String, String> parameters = ((Application) getSherlockActivity().getApplication()).getFlurryParameters();
                parameters.put("clientID", clientId);
                parameters.put("UseAccountBalance", String
                        .valueOf(CheckoutFragment.this.useAccountBalance));
                // The event is logged for successful and unsuccessful responses alike; connection
                // errors go to onServerRequestTaskError and are not logged.
                parameters.put("API response Status", response.getStatus());
                FlurryAgent.logEvent("CheckoutShoppingCartWithClient", parameters);

                if (response.isSuccess()) {
                    // tell the user the checkout succeeded, then pop back to the root.
                    dialogHelper.showAlertDialog(R.string.check_out, R.string.checkout_success, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((MainTabActivity) getSherlockActivity()).popFragmentStackToRoot();
                        }
                    });
                } else {
                    // Show any error with the payment information/ other error
                    if (response.getHumanizedMessageResource() != R.string.empty_message) {
                        dialogHelper.showAlertDialog(R.string.dialog_error_title, response.getHumanizedMessageResource(),
                                null);
                    } else {
                        dialogHelper.showAlertDialog(getString(R.string.dialog_error_title), response.getMessage(), null);
                    }
                }
            }

            @Override
            public void onServerRequestTaskError(final Exception exception, final String taskTag) {
                updateFieldStates();

                if (LogConstants.DEBUG) {
                    Log.d(TAG, "CheckoutShoppingCart error=" + exception);
                }

                asyncCheckoutShoppingCartRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    /**
     * @param number in a string that represents the card number
     * @return boolean true if the number is valid, false if the number is invalid
     */
    public static boolean luhnTest(String number) {
        int undoubledSum = 0;
        int doubledSum = 0;
        // The number is reversed so index 0 is the check digit; even indices are added as they are
        // and odd indices are doubled. For "79927398713" the undoubled digits 3,7,9,7,9,7 sum to
        // 42, the doubled digits 1,8,3,2,9 give 2,7,6,4,9 summing to 28, and 70 % 10 == 0, so it
        // passes.
        String reverse = new StringBuffer(number).reverse().toString();
        for (int i = 0;i < reverse.length();i++) {
            int digit = Character.digit(reverse.charAt(i), 10);
            if (i % 2 == 0) { // this is for odd digits, they are 1-indexed in
                // the
                // algorithm
                undoubledSum += digit;
            } else { // add 2 * digit for 0-4, add 2 * digit - 9 for 5-9
                // Doubling 5 to 9 yields 10 to 18; subtracting 9 equals adding the two digits of
                // the product, e.g. 2 * 8 = 16 and 1 + 6 = 7.
                doubledSum += 2 * digit;
                if (digit >= 5) {
                    doubledSum -= 9;
                }
            }
        }
        return (undoubledSum + doubledSum) % 10 == 0;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Field states are rechecked only when a field loses focus, not on every keystroke.
        if (!hasFocus) {
            updateFieldStates();
        }
    }

    private void executeCheckout() {
        // Paying with the stored card takes three steps: a local password length check, then a
        // server login check, and only then the checkout. A new card goes straight to checkout.
        if (this.clientCC != null && this.useStoredCC.isChecked()) {
            if (isValidPassword(this.password.getText().toString())) {
                asyncValidateLogin();
            } else {
                this.dialogHelper.showAlertDialog(
                        getString(R.string.dialog_validation_error_title),
                        getString(R.string.dialog_invalid_password_message, Integer.valueOf(ApplicationConstants.MIN_LOGIN_PASSWORD_LENGTH)));
            }
        } else if (this.clientCC == null || !this.useStoredCC.isChecked()) {
            asyncCheckoutShoppingCartCard();
        }
    }

    protected void asyncValidateLogin() {
        if (this.asyncValidateLoginRequest != null) {
            this.asyncValidateLoginRequest.cancel();
        }
        final CredentialsManager credentialsManager = ((Application) getSherlockActivity().getApplication()).getCredentialsManager();
        this.asyncValidateLoginRequest = new AsyncValidateLoginRequest("ValidateLogin",
                credentialsManager, credentialsManager.getClientUsername(), this.password
                        .getText().toString());
        this.asyncValidateLoginRequest.execute(createAsyncValidateLoginListener());
        // The dialog is shown after execute; both listener paths hide it, on success through the
        // checkout listener.
        this.dialogHelper.showModalProgressDialog(R.string.checkout_validating);
    }

    /**
     * @return ServerRequestTaskListener
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse> createAsyncValidateLoginListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse>() {
            @Override
            public void onServerRequestTaskComplete(ValidateLoginResponse response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "ValidateLogin response=" + response);
                }
                asyncValidateLoginRequest = null;
                if (response != null && response.isSuccess()) {
                    // Attempt to checkout
                    asyncCheckoutShoppingCartCard();
                } else {
                    dialogHelper.hideModalProgressDialog();
                    dialogHelper.showAlertDialog(R.string.dialog_invalid_login_title,
                            R.string.checkout_validation_error);
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "ValidateLogin error=" + exception);
                }

                asyncValidateLoginRequest = null;
                dialogHelper.hideModalProgressDialog();

                // any new username/password returns an ApplicationException
                if (exception instanceof ApplicationException) {
                    // Show a more customized message to the user.
                    dialogHelper.showAlertDialog(R.string.dialog_invalid_login_title,
                            R.string.checkout_validation_error);
                } else {
                    dialogHelper.showConnectionErrorDialog();
                }
            }
        };
    }

    private static boolean isValidPassword(String password) {
        // Only the length is checked locally; the password itself is checked by the ValidateLogin
        // request.
        return password.length() >= ApplicationConstants.MIN_LOGIN_PASSWORD_LENGTH;
    }
}
