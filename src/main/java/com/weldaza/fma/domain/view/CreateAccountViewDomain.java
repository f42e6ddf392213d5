/*
 * Holds the form model for creating or updating a client account and runs the server calls behind
 * it. Each value of the nested enum describes one form field, with its info object, required flag,
 * validator and the widget class that renders it. Because enum constants are singletons, that
 * state is shared by every instance of this class. fetchCreateAccountInfo starts the liability and
 * required-fields lookups, and the required-fields response may start a referral lookup. A latch
 * joins these before the listener hears the result on the Handler's thread, and validateFields and
 * execAsyncAddOrUpdateClientRequest then check and send only the fields currently marked required.
 */
package com.weldaza.fma.domain.view;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.model.GetLiabilityInfoResponse;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.model.LiabilityInfo;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;
import com.weldaza.fma.model.views.createaccount.ValidateEmptyText;
import com.weldaza.fma.model.views.createaccount.ValidateNull;
import com.weldaza.fma.model.views.createaccount.ValidateTextEmail;
import com.weldaza.fma.model.views.createaccount.ValidateTextPassword;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateClientRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientReferralTypesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLiabilityInfoSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncGetRequiredClientFieldsRequest;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldGender;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldText;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Instances own the in-flight requests and the lookup results, while field values and required
 * flags live in the enum, so building a new instance resets them through resetFieldValues.
 */
public class CreateAccountViewDomain extends ViewDomain {

    /**
     * Declaration order here is the order getRequiredFields returns, and ConfirmPassword relies on
     * Password being declared before it.
     */
    public enum CreateAccountFields {
        /**
         * Username is validated with ValidateTextEmail instead of the default empty-text check,
         * and its value is what gets stored as the client username after a successful save.
         */
        Username(R.string.create_account_label_username, R.string.create_account_hint_username, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                true, new ValidateTextEmail()),
        /**
         * Email has no view class, so createWidgetView returns null for it; only
         * updateFieldValuesWithClient fills its value, from the client's email.
         */
        Email(R.string.create_account_label_email, R.string.create_account_hint_email, null, true),
        Password(R.string.create_account_label_password, R.string.create_account_hint_password, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                true),
        /**
         * Password precedes this constant, so Password.getInfo() already returns its info object
         * when this field's ValidateTextPassword is built; moving Password below it would change
         * what that call sees.
         */
        ConfirmPassword(R.string.create_account_label_confirmpassword, R.string.create_account_hint_confirmpassword, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                true, new ValidateTextPassword(Password.getInfo())),
        FirstName(R.string.create_account_label_first_name, R.string.create_account_hint_first_name, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                true),
        MiddleName(R.string.create_account_label_middle_name, R.string.create_account_hint_middle_name, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                false),
        LastName(R.string.create_account_label_last_name, R.string.create_account_hint_last_name, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                true),
        /**
         * Becomes required when the server lists IsMale, and updateFieldValuesWithClient fills it
         * with the client's gender lower-cased.
         */
        Gender(R.string.create_account_label_gender, R.string.create_account_hint_gender, CreateAccountFieldGender.class, false),
        AddressLine1(R.string.create_account_label_address_line1, R.string.create_account_hint_address_line1, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
                false),
        City(R.string.create_account_label_city, R.string.create_account_hint_city, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                false),
        State(R.string.create_account_label_state, R.string.create_account_hint_state, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                false),
        PostalCode(R.string.create_account_label_postal_code, R.string.create_account_hint_postal_code, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT,
                false),
        MobilePhone(R.string.create_account_label_mobile_phone, R.string.create_account_hint_mobile_phone, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_PHONE,
                false),
        HomePhone(R.string.create_account_label_home_phone, R.string.create_account_hint_home_phone, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_PHONE,
                false),
        WorkPhone(R.string.create_account_label_work_phone, R.string.create_account_hint_work_phone, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_PHONE,
                false),
        BirthDate(R.string.create_account_label_birth_date, R.string.create_account_hint_birth_date, CreateAccountFieldDate.class, false),
        /**
         * When the server requires this field a referral-types lookup runs, and the fetch is
         * reported as failed if that lookup leaves no options.
         */
        ReferredBy(R.string.create_account_label_referred_by, R.string.create_account_hint_referred_by, CreateAccountFieldSpinner.class, false),
        EmergencyContactInfoName(R.string.create_account_label_emergency_contact_info_name, R.string.create_account_hint_emergency_contact_info_name, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                false),
        EmergencyContactInfoRelationship(R.string.create_account_label_emergency_contact_info_relationship, R.string.create_account_hint_emergency_contact_info_relationship, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                false),
        EmergencyContactInfoPhone(R.string.create_account_label_emergency_contact_info_phone, R.string.create_account_hint_emergency_contact_info_phone, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_PHONE,
                false),
        /**
         * Has no view class, so createWidgetView returns null; it becomes required only when the
         * liability lookup returns an enabled release, and updateFieldValuesWithClient never fills
         * it.
         */
        LiabilityRelease(0, 0, null, false, new ValidateNull())
        ;

        /**
         * Created once per constant; widgets, validators and the request builder all read and
         * write the field's value through this one object.
         */
        private CreateAccountFieldInfo info;
        /**
         * Current flag, raised by lookup responses and restored from originalRequiredValue in
         * resetFieldValues.
         */
        private boolean required;
        private boolean originalRequiredValue;
        /**
         * -1 means no input type was given; createWidgetView applies it only when it is
         * non-negative.
         */
        private int inputType = -1;
        /**
         * Widget class instantiated by reflection in createWidgetView; null for fields that have
         * no widget.
         */
        private Class<? extends CreateAccountFieldView<?>> viewTypeClass;
        /**
         * Starts as ValidateEmptyText; the constructors that take a validator replace it.
         */
        private ValidateField<CreateAccountFieldInfo> validator;

        /**
         * Every other constructor chains here, so every field starts with ValidateEmptyText and a
         * parameter name equal to the constant name, e.g. FirstName is sent under "FirstName".
         */
        CreateAccountFields(int labelResource, int hintResource, Class<? extends CreateAccountFieldView<?>> viewTypeClass, boolean required) {
            this.required = required;
            this.originalRequiredValue = required;
            this.viewTypeClass = viewTypeClass;

            info = new CreateAccountFieldInfo();
            info.setHint(hintResource);
            info.setLabel(labelResource);
            info.setParameterName(name());

            validator = new ValidateEmptyText();
        }

        /**
         * Text-field variant that also records an input type for the CreateAccountFieldText
         * widget.
         */
        CreateAccountFields(int labelResource, int hintResource, Class<CreateAccountFieldText> textWidget, int inputType, boolean required) {
            this(labelResource, hintResource, textWidget, required);
            this.inputType = inputType;
        }

        CreateAccountFields(int labelResource, int hintResource, Class<CreateAccountFieldText> textWidget, int inputType, boolean required, ValidateField<CreateAccountFieldInfo> validator) {
            this(labelResource, hintResource, textWidget, inputType, required);
            this.validator = validator;
        }

        /**
         * Non-text variant with its own validator, used by LiabilityRelease to swap in
         * ValidateNull.
         */
        CreateAccountFields(int labelResource, int hintResource, Class<? extends CreateAccountFieldView<?>> customWidget, boolean required, ValidateField<CreateAccountFieldInfo> validator) {
            this(labelResource, hintResource, customWidget, required);
            this.validator = validator;
        }

        /**
         * Builds the widget through its public constructor taking a Context, found by reflection.
         * A missing constructor or a failing newInstance is printed and yields null, as does a
         * null view class. The value is read first and pushed back with setWidgetValue after
         * setInfo. The widget is tagged with this constant so callers can map a view back to its
         * field.
         */
        public View createWidgetView(Context ctx) {
            final String value = info.getValue();
            CreateAccountFieldView<?> widg = null;

            if (viewTypeClass != null) {
                try {
                    Constructor<?> con = viewTypeClass.getConstructor(Context.class);
                    widg = (CreateAccountFieldView<?>) con.newInstance(ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (widg != null) {
                widg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                widg.setInfo(info);
                if (widg instanceof CreateAccountFieldText && inputType >= 0) {
                    ((CreateAccountFieldText) widg).setInputType(inputType);
                }
                widg.setTag(this);
                widg.setWidgetValue(value);
            }
            return widg;
        }

        public CreateAccountFieldInfo getInfo() {
            return info;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        /**
         * Delegates to the field's validator with its info; validateFields calls this only for
         * required fields.
         */
        public boolean isValid() {
            return validator.validate(info);
        }

        /**
         * The flag passed to the constructor, kept so resetFieldValues can undo flags raised by
         * server responses.
         */
        public boolean getOriginalRequiredValue() {
            return this.originalRequiredValue;
        }

    }


    /**
     * Names used in the required-fields response, matched exactly with equals; EmergContact covers
     * all three emergency-contact fields and IsMale maps to Gender.
     */
    private static final String ADDRESS_LINE = "AddressLine1";

    private static final String BIRTH_DATE = "BirthDate";

    private static final String CITY = "City";

    private static final String EMERG_CONTACT = "EmergContact";

    private static final String HOME_PHONE = "HomePhone";

    private static final String IS_MALE = "IsMale";

    private static final String MIDDLE_NAME = "MiddleName";

    private static final String MOBILE_PHONE = "MobilePhone";

    private static final String POSTAL_CODE = "PostalCode";

    private static final String REFERRED_BY = "ReferredBy";

    private static final String STATE = "State";

    private static final String TAG = CreateAccountViewDomain.class.getSimpleName();

    private static final String WORK_PHONE = "WorkPhone";

    /**
     * Source of the stored client and password, and passed to every server request.
     */
    private CredentialsManager credentialsManager;
    /**
     * May be null; every callback site checks it before use.
     */
    private CreateAccountViewListener listener;

    /**
     * Stays null until a liability response arrives, and is set back to null on a liability error;
     * a null value makes the required-fields outcome an error.
     */
    private LiabilityInfo liabilityInfo;
    /**
     * Returned directly by getReferralOptions and refilled in place, so a caller's reference
     * reflects later lookups.
     */
    private List<String> referralOptions;

    /**
     * Each field holds the latest request of its kind so a repeat call or cancelRequests can
     * cancel it; only the add/update request clears its own field when it completes.
     */
    private AsyncGetClientReferralTypesRequest asyncGetClientReferralTypesRequest;
    private AsyncGetLiabilityInfoSQLRequest asyncGetLiabilityInfoSQLRequest;
    private AsyncGetRequiredClientFieldsRequest asyncGetRequiredClientFieldsRequest;
    private AsyncAddOrUpdateClientRequest asyncAddOrUpdateClientsRequest;

    /**
     * Two counts gate the required-fields result: one is released by the liability lookup and one
     * by the referral lookup, or at once when ReferredBy is not required. Each fetch starts a new
     * latch, since a CountDownLatch cannot be reset.
     */
    private CountDownLatch countdown = new CountDownLatch(2);
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the latch outcome
     * is delivered on that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Callbacks for the fetch and the save; requiredFieldsFetched receives the list built by
     * getRequiredFields.
     */
    public interface CreateAccountViewListener {
        void requiredFieldsFetched(List<CreateAccountFields> requiredFields);
        void requiredFieldsEndedWithErrors(Exception exception);
        void asyncAddOrUpdateClientsRequestFinished(AddOrUpdateClientResponse response);
        void asyncAddOrUpdateClientsRequestFinishedWithErrors(Exception exception);
    }

    /**
     * resetFieldValues runs here, so constructing a new domain clears the values and required
     * flags left in the shared enum by any earlier one.
     */
    public CreateAccountViewDomain(CredentialsManager credentialsManager,
            CreateAccountViewListener listener) {
        this.referralOptions = new ArrayList<String>();
        this.credentialsManager = credentialsManager;
        this.listener = listener;
        this.resetFieldValues();
    }

    /**
     * Nulling the required-fields request also makes a pending latch result fail the identity
     * check in its posted runnable, so that result is dropped.
     */
    public void cancelRequests() {
        if (asyncGetRequiredClientFieldsRequest != null) {
            asyncGetRequiredClientFieldsRequest.cancel();
            asyncGetRequiredClientFieldsRequest = null;
        }
        if (asyncAddOrUpdateClientsRequest != null) {
            asyncAddOrUpdateClientsRequest.cancel();
            asyncAddOrUpdateClientsRequest = null;
        }
        if (asyncGetClientReferralTypesRequest != null) {
            asyncGetClientReferralTypesRequest.cancel();
            asyncGetClientReferralTypesRequest = null;
        }
        if (asyncGetLiabilityInfoSQLRequest != null) {
            asyncGetLiabilityInfoSQLRequest.cancel();
            asyncGetLiabilityInfoSQLRequest = null;
        }
    }

    /**
     * Sets each value to the empty string and restores each required flag to the constructor's
     * default.
     */
    private void resetFieldValues() {
        CreateAccountFields[] fields = CreateAccountFields.values();
        for (CreateAccountFields f : fields) {
            f.getInfo().setValue("");
            f.setRequired(f.getOriginalRequiredValue());
        }
    }

    /**
     * Copies the stored client into fields whose value is null or empty, so anything already
     * entered is kept; with no stored client nothing changes. A getter returning null stores null,
     * and fields without a case, such as LiabilityRelease, are left alone.
     */
    public void updateFieldValuesWithClient() {
        Client client = credentialsManager.getClient();
        if (client != null) {
            CreateAccountFields[] fields = CreateAccountFields.values();
            for (CreateAccountFields f : fields) {
                if (f.getInfo().getValue() == null || "".equals(f.getInfo().getValue())) {
                    final String value;
                    switch(f) {
                        case AddressLine1:
                            value = client.getAddressLine1();
                            f.getInfo().setValue(value);
                            break;
                        case BirthDate:
                            // A missing birth date leaves the field untouched; otherwise it is
                            // written as a four-digit year, two-digit month and two-digit day
                            // joined by hyphens.
                            if (client.getBirthDate() != null) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String birthDate = sdf.format(client.getBirthDate());
                                f.getInfo().setValue(birthDate);
                            }
                            break;
                        case City:
                            value = client.getCity();
                            f.getInfo().setValue(value);
                            break;
                        case MiddleName:
                            value = client.getMiddleName();
                            f.getInfo().setValue(value);
                            break;
                        // Both password fields take the stored password, so ConfirmPassword
                        // matches Password for an existing client.
                        case ConfirmPassword:
                        case Password:
                            value = credentialsManager.getClientPassword();
                            f.getInfo().setValue(value);
                            break;
                        // Username and Email are both filled from the client's email.
                        case Email:
                        case Username:
                            value = client.getEmail();
                            f.getInfo().setValue(value);
                            break;
                        case EmergencyContactInfoName:
                            value = client.getEmergencyContactInfoName();
                            f.getInfo().setValue(value);
                            break;
                        case EmergencyContactInfoPhone:
                            value = client.getEmergencyContactInfoPhone();
                            f.getInfo().setValue(value);
                            break;
                        case EmergencyContactInfoRelationship:
                            value = client.getEmergencyContactInfoRelationship();
                            f.getInfo().setValue(value);
                            break;
                        case FirstName:
                            value = client.getFirstName();
                            f.getInfo().setValue(value);
                            break;
                        case Gender:
                            // Lower-cased, e.g. "Male" becomes "male"; a null gender leaves the
                            // field as it is.
                            if (client.getGender() != null) {
                                f.getInfo().setValue(client.getGender().toLowerCase());
                            }
                            break;
                        case HomePhone:
                            value = client.getHomePhone();
                            f.getInfo().setValue(value);
                            break;
                        case LastName:
                            value = client.getLastName();
                            f.getInfo().setValue(value);
                            break;
                        case MobilePhone:
                            value = client.getMobilePhone();
                            f.getInfo().setValue(value);
                            break;
                        case PostalCode:
                            value = client.getPostalCode();
                            f.getInfo().setValue(value);
                            break;
                        case ReferredBy:
                            value = client.getReferredBy();
                            f.getInfo().setValue(value);
                            break;
                        case State:
                            value = client.getState();
                            f.getInfo().setValue(value);
                            break;
                        case WorkPhone:
                            value = client.getWorkPhone();
                            f.getInfo().setValue(value);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * A fresh latch of two is made before either request starts, so both completions count down
     * this fetch's latch and not one already used up.
     */
    public void fetchCreateAccountInfo() {
        countdown = new CountDownLatch(2);
        lookForLiabilityInfo();
        lookForRequiredClientFields();
    }

    /**
     * Cancels any earlier referral lookup before starting a new one; the required-fields response
     * calls this when ReferredBy is listed.
     */
    public void lookupReferredByFields() {
        if (asyncGetClientReferralTypesRequest != null) {
            asyncGetClientReferralTypesRequest.cancel();
        }
        asyncGetClientReferralTypesRequest = new AsyncGetClientReferralTypesRequest("GetClientReferralTypes", credentialsManager );
        asyncGetClientReferralTypesRequest.execute(createClientReferralTypesResponseListener());
    }

    /**
     * Releases one of the latch's two counts; when no referral lookup starts, the required-fields
     * response counts down this share itself.
     */
    private void clientReferralRequestDone() {
        countdown.countDown();
    }

    private ServerRequestTaskListener<GetClientReferralTypesResponse> createClientReferralTypesResponseListener() {
        return new ServerRequestTaskListener<GetClientReferralTypesResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetClientReferralTypesResponse data,
                    String resultCode) {
                // Success replaces the options with the server's list and releases the latch.
                referralOptions.clear();
                referralOptions.addAll(data.getClientReferralTypes());
                clientReferralRequestDone();
            }

            @Override
            public void onServerRequestTaskError(Exception error, String resultCode) {
                // An error empties the options but still releases the latch, so the waiting thread
                // need not sit out its timeout; the empty list later turns a required ReferredBy
                // into an error outcome.
                referralOptions.clear();
                clientReferralRequestDone();
            }
        };
    }

    /**
     * Cancels any earlier liability request first; the response fills liabilityInfo and may mark
     * LiabilityRelease required.
     */
    public void lookForLiabilityInfo() {
        if (asyncGetLiabilityInfoSQLRequest != null) {
            asyncGetLiabilityInfoSQLRequest.cancel();
        }
        asyncGetLiabilityInfoSQLRequest = new AsyncGetLiabilityInfoSQLRequest("GetLiabilityInfo", credentialsManager);
        asyncGetLiabilityInfoSQLRequest.execute(createLiabilityInfoResponseListener());
    }

    private void liabilityInfoRequestDone() {
        countdown.countDown();
    }

    private ServerRequestTaskListener<GetLiabilityInfoResponse> createLiabilityInfoResponseListener() {
        return new ServerRequestTaskListener<GetLiabilityInfoResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetLiabilityInfoResponse data,
                    String resultCode) {
                LiabilityInfo info = data.getLiabilityInfo();
                // A missing liability record is replaced by a default LiabilityInfo, so a
                // successful response never leaves liabilityInfo null.
                liabilityInfo = info != null ? info : new LiabilityInfo();
                // A release is required only when the server enables it. A disabled release, or
                // none on record, leaves the flag as reset.
                if (liabilityInfo.isEnabled()) {
                    CreateAccountFields.LiabilityRelease.setRequired(true);
                }
                liabilityInfoRequestDone();
            }

            @Override
            public void onServerRequestTaskError(Exception error, String resultCode) {
                // Null here makes the pending required-fields outcome an error.
                liabilityInfo = null;
                liabilityInfoRequestDone();
            }
        };
    }

    /**
     * Cancels any earlier required-fields request; its response handler raises required flags and
     * then waits on the latch.
     */
    public void lookForRequiredClientFields() {
        if (asyncGetRequiredClientFieldsRequest != null) {
            asyncGetRequiredClientFieldsRequest.cancel();
        }
        asyncGetRequiredClientFieldsRequest = new AsyncGetRequiredClientFieldsRequest("", credentialsManager);
        asyncGetRequiredClientFieldsRequest.execute(createRequiredClientFieldsResponseListener());
    }

    private ServerRequestTaskListener<GetRequiredClientFieldsResponse> createRequiredClientFieldsResponseListener() {
        return new ServerRequestTaskListener<GetRequiredClientFieldsResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetRequiredClientFieldsResponse data, String resultCode) {
                // Each listed name raises the matching field's flag and unknown names are ignored;
                // flags are only raised here, never lowered.
                List<String> requiredClientFields = data.getRequiredClientFields();
                boolean referredByRequired = false;
                for (String f : requiredClientFields) {
                    if (ADDRESS_LINE.equals(f)) {
                        CreateAccountFields.AddressLine1.setRequired(true);
                    } else if (STATE.equals(f)) {
                        CreateAccountFields.State.setRequired(true);
                    } else if (CITY.equals(f)) {
                        CreateAccountFields.City.setRequired(true);
                    } else if (POSTAL_CODE.equals(f)) {
                        CreateAccountFields.PostalCode.setRequired(true);
                    } else if (HOME_PHONE.equals(f)) {
                        CreateAccountFields.HomePhone.setRequired(true);
                    } else if (BIRTH_DATE.equals(f)) {
                        CreateAccountFields.BirthDate.setRequired(true);
                    } else if (MIDDLE_NAME.equals(f)) {
                        CreateAccountFields.MiddleName.setRequired(true);
                    } else if (MOBILE_PHONE.equals(f)) {
                        CreateAccountFields.MobilePhone.setRequired(true);
                    } else if (WORK_PHONE.equals(f)) {
                        CreateAccountFields.WorkPhone.setRequired(true);
                    } else if (EMERG_CONTACT.equals(f)) {
                        CreateAccountFields.EmergencyContactInfoName.setRequired(true);
                        CreateAccountFields.EmergencyContactInfoPhone.setRequired(true);
                        CreateAccountFields.EmergencyContactInfoRelationship.setRequired(true);
                    } else if (IS_MALE.equals(f)) {
                        CreateAccountFields.Gender.setRequired(true);
                    } else if (REFERRED_BY.equals(f)) {
                        referredByRequired = true;
                        CreateAccountFields.ReferredBy.setRequired(true);
                        // The referral response, not this handler, then releases the latch's
                        // second count.
                        lookupReferredByFields();
                    }
                }
                // Without a referral lookup, release its share of the latch right away
                if(!referredByRequired) {
                    countdown.countDown();
                }

                // countdown.await blocks, so it runs on a separate thread and the outcome is
                // posted back through mHandler rather than blocking the thread delivering this
                // response. It is dropped if cancelRequests or a new fetch has replaced this request.
                final AsyncGetRequiredClientFieldsRequest request = asyncGetRequiredClientFieldsRequest;
                new Thread(new Runnable(){
                    @Override
                    public void run()
                    {
                        try {
                            // Waits at most ten seconds, and an interrupt is printed and ignored.
                            // Either way the outcome is still posted, decided by whatever
                            // liabilityInfo and referralOptions hold then; e.g. on a first fetch
                            // whose liability response is still pending, liabilityInfo is null and
                            // the listener gets an error.
                            countdown.await(10, TimeUnit.SECONDS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (CreateAccountViewDomain.this.listener != null) {
                            mHandler.post(new Runnable(){
                                @Override
                                public void run() {
                                    if (request != asyncGetRequiredClientFieldsRequest) {
                                        return;
                                    }
                                    // Reports an error when ReferredBy is required but no options
                                    // arrived, or when the liability lookup failed or has not
                                    // answered; otherwise the listener gets the current required
                                    // fields.
                                    if ((CreateAccountFields.ReferredBy.isRequired() && referralOptions.isEmpty()) ||
                                            liabilityInfo == null) {
                                        CreateAccountViewDomain.this.listener.requiredFieldsEndedWithErrors(new Exception(""));
                                    } else {
                                        CreateAccountViewDomain.this.listener.requiredFieldsFetched(getRequiredFields());
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onServerRequestTaskError(Exception error, String resultCode) {
                // A failed required-fields request reports at once without waiting on the latch;
                // the liability lookup started alongside it still runs and counts down.
                if (CreateAccountViewDomain.this.listener != null) {
                    CreateAccountViewDomain.this.listener.requiredFieldsEndedWithErrors(error);
                }
            }
        };
    }

    /**
     * Lists the fields whose flag is set, in enum declaration order, as a new list on each call.
     */
    public List<CreateAccountFields> getRequiredFields() {
        List<CreateAccountFields> requiredFields = new ArrayList<CreateAccountFields>();
        for (CreateAccountFields f : CreateAccountFields.values()) {
            if (f.isRequired()) {
                requiredFields.add(f);
            }
        }
        return requiredFields;
    }

    public LiabilityInfo getLiabilityInfo() {
        return liabilityInfo;
    }

    public List<String> getReferralOptions() {
        return referralOptions;
    }

    /**
     * Uses &= instead of && so every required field's validator runs even after one fails; e.g. an
     * invalid Username and a valid Password give false with both checked. Optional fields are
     * never validated.
     */
    public boolean validateFields() {
        boolean allValidated = true;
        List<CreateAccountFields> requiredFields = getRequiredFields();
        for (CreateAccountFields f : requiredFields) {
            allValidated &= f.isValid();
        }
        return allValidated;
    }

    public void execAsyncAddOrUpdateClientRequest() {
        execAsyncAddOrUpdateClientRequest(false);
    }

    /**
     * Cancels any earlier save, then sends only the required fields keyed by parameter name, e.g.
     * "FirstName" maps to the entered first name; optional fields the user filled are not
     * included.
     */
    public void execAsyncAddOrUpdateClientRequest(boolean updateCurrentClient) {
        if (asyncAddOrUpdateClientsRequest != null) {
            asyncAddOrUpdateClientsRequest.cancel();
        }

        Map<String, String> fields = new HashMap<String, String>();
        List<CreateAccountFields> requiredFields = getRequiredFields();
        for (CreateAccountFields field : requiredFields) {
            final CreateAccountFieldInfo info = field.getInfo();
            fields.put(info.getParameterName(), info.getValue());
        }

        Client clientToUpdate = null;
        // With updateCurrentClient false, or with no stored client, clientToUpdate stays null and
        // the request carries no existing client; otherwise the stored client is given the stored
        // password before it is sent.
        if (updateCurrentClient) {
            clientToUpdate = credentialsManager.getClient();
        }
        if (clientToUpdate != null) {
            clientToUpdate.setPassword(credentialsManager.getClientPassword());
        }
        asyncAddOrUpdateClientsRequest = new AsyncAddOrUpdateClientRequest("AddOrUpdateClientRequest",
                credentialsManager, clientToUpdate, fields);
        asyncAddOrUpdateClientsRequest.execute(createAsyncAddOrUpdateClientRequestListener());
    }

    private ServerRequestTaskListener<AddOrUpdateClientResponse> createAsyncAddOrUpdateClientRequestListener() {
        return new ServerRequestTaskListener<AddOrUpdateClientResponse>() {

            @Override
            public void onServerRequestTaskComplete(AddOrUpdateClientResponse data, String resultCode) {
                if (LogConstants.DEBUG) Log.d(TAG, "AddOrUpdateClientRequest response=" + data);
                final Client updatedClient = data.getClient();

                // Credentials are updated only on success, with the username taken from the
                // Username field and not the Email field; the listener is told in both cases and
                // must check the response itself.
                if (data.isSuccess()) {
                    credentialsManager.setClient(updatedClient);
                    credentialsManager.setClientUsername(CreateAccountFields.Username.getInfo().getValue());
                    credentialsManager.setClientPassword(CreateAccountFields.Password.getInfo().getValue());
                }

                // Cleared before notifying, so a listener that starts another save does not cancel
                // the request that just finished.
                asyncAddOrUpdateClientsRequest = null;
                if (CreateAccountViewDomain.this.listener != null) {
                    CreateAccountViewDomain.this.listener.asyncAddOrUpdateClientsRequestFinished(data);
                }
            }

            @Override
            public void onServerRequestTaskError(Exception error, String resultCode) {
                if (LogConstants.DEBUG) Log.d(TAG, "AddOrUpdateClientRequest error=" + error);
                // An error leaves the stored credentials untouched and clears the request before
                // the listener is told.
                asyncAddOrUpdateClientsRequest = null;
                if (CreateAccountViewDomain.this.listener != null) {
                    CreateAccountViewDomain.this.listener.asyncAddOrUpdateClientsRequestFinishedWithErrors(error);
                }
            }
        };
    }
}
