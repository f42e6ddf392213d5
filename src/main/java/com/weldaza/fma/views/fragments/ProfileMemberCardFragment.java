/*
 * Shows a member card for the stored client: contact details, photo, and the client id as text and
 * as a barcode, over a background with rounded corners. onCreate takes the client from
 * CredentialsManager once. onCreateView rounds the background bitmap and swaps it into a layer of
 * the card's LayerDrawable. onResume fills the card only when a client exists. The barcode format
 * comes from the gym settings, with CODE_39 when they are absent, and the id is zero-padded for
 * EAN formats before it is encoded and shown.
 */
package com.weldaza.fma.views.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.flurry.android.FlurryAgent;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Locale;

public class ProfileMemberCardFragment extends SherlockFragment {
    private static final String TAG = ProfileMemberCardFragment.class.getName();
    
    /**
     * Read once in onCreate and never refreshed here, so changes to the stored client appear only
     * when the fragment is created again.
     */
    private Client client;
    
    private ImageView profilePic;
    
    private TextView profileClientName;
    private TextView profileClientMail;
    private TextView profileClientPhone;
    private TextView profileClientAddress;
    private TextView profileClientCity;
    private TextView profileClientCountry;
    private TextView profileClientID;
    private ImageView barcode;
    
    @Override
    public void onStart() {
        super.onStart();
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
        CredentialsManager credentialsManager = 
                ((Application)getSherlockActivity().getApplication()).getCredentialsManager();
        
        client = credentialsManager.getClient();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_member_card, container, false);
        
        profilePic = (ImageView) v.findViewById(R.id.profile_pic);
        
        profileClientName = (TextView) v.findViewById(R.id.profile_client_name);
        profileClientMail = (TextView) v.findViewById(R.id.profile_client_mail);
        profileClientPhone = (TextView) v.findViewById(R.id.profile_client_phone);
        profileClientAddress = (TextView) v.findViewById(R.id.profile_client_address);
        profileClientCity = (TextView) v.findViewById(R.id.profile_client_city);
        profileClientCountry = (TextView) v.findViewById(R.id.profile_client_country);
        profileClientID = (TextView) v.findViewById(R.id.member_card_id);
        barcode = (ImageView) v.findViewById(R.id.member_card_barcode);
        
        final View backgroundImage = v.findViewById(R.id.member_card_bg);
        // The cast requires the layout to give member_card_bg a LayerDrawable background that
        // contains an image_layer layer.
        final LayerDrawable layer = ((LayerDrawable) backgroundImage.getBackground());
        final Resources res = getResources();
        final Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.background);
        // The corner radius comes from a dimension resource, in pixels.
        final Bitmap bitmap = getRoundedRectBitmap(bmp, res.getDimension(R.dimen.member_card_radio_corner));
        final Drawable image = new BitmapDrawable(res, bitmap);
        layer.setDrawableByLayerId(R.id.image_layer, image);
        
        return v;
    }
    
    public Bitmap getRoundedRectBitmap(Bitmap bitmap, float pixels) {
        // Same size as the input, with ARGB_8888 so the cut corners can be transparent.
        final Bitmap result = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(result);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // The radius is scaled by 1.4: a 10px dimension gives 14px corners.
        final float roundPx = pixels * 1.4f;
        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent so that everything outside the mask stays
        // empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The rounded rectangle acts only as a mask; under SRC_IN only its alpha matters, not its
        // grey colour.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the bitmap's pixels only where the mask is opaque, so the corners come out
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        
        return result;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		
        // Without a client, the views keep their layout defaults.
        if (client != null) {
            updateProfileInfo();
        }
    }
    
    /**
     * Does no extra work beyond the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
    
    protected void updateProfileInfo() {
        String phone = ""; 
        
        // Same phone choice as the profile header: mobile, then home, then work.
        if (client.getMobilePhone().length() > 0) {
            phone = client.getMobilePhone();
        } else if (client.getHomePhone().length() > 0) {
            phone = client.getHomePhone();
        } else {
            phone = client.getWorkPhone();
        }
        
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        
        Phonenumber.PhoneNumber phoneNumber = null;
        
        try {
            phoneNumber = phoneUtil.parse(phone, Locale.getDefault().getCountry());
        } catch (NumberParseException e) {
            // Do nothing
        }
        
        if (phoneNumber != null) {
            phone = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        }
        
        CredentialsManager credentialsManager = 
                ((Application)getSherlockActivity().getApplication()).getCredentialsManager();
        
        // Null when either the gym info or its settings are missing.
        GymSettings settings = credentialsManager.getGymInfo() == null ? null : credentialsManager.getGymInfo().getSettings();
        BarcodeFormat barcodeType = settings == null ? BarcodeFormat.CODE_39 : settings.getBarcodeType();
        
        profileClientName.setText(client.getFirstName() + " " + client.getLastName());
        profileClientMail.setText(client.getEmail());
        
        // A null or empty phone hides the row rather than showing a blank line. The address, city
        // and country rows below follow the same rule.
        if (phone != null && !"".equals(phone)) {
            profileClientPhone.setVisibility(View.VISIBLE);
            profileClientPhone.setText(phone);
        } else {
            profileClientPhone.setVisibility(View.GONE);
        }
        
        String clientAddress = client.getAddressLine1();
        if (clientAddress != null && !"".equals(clientAddress)) {
            profileClientAddress.setVisibility(View.VISIBLE);
            profileClientAddress.setText(client.getAddressLine1());
        } else {
            profileClientAddress.setVisibility(View.GONE);
        }
        
        String clientCity = client.getCity();
        if (clientCity != null && !"".equals(clientCity)) {
            profileClientCity.setVisibility(View.VISIBLE);
            profileClientCity.setText(client.getCity());
        } else {
            profileClientCity.setVisibility(View.GONE);
        }
        
        String clientCountry = client.getCountry();
        if (clientCountry != null && !"".equals(clientCountry)) {
            profileClientCountry.setVisibility(View.VISIBLE);
            profileClientCountry.setText(client.getCountry());
        }
        else {
            profileClientCountry.setVisibility(View.GONE);
        }
        
        // The id is padded once and used for both the barcode and the text, so the two always
        // match.
        String idString = getDataString(client.getId(), barcodeType);
        generateBarCode(idString, barcode, barcodeType);
        profileClientID.setText(idString);
        
        retrieveProfilePic(client.getPhotoURL());
    }

    private void retrieveProfilePic(String photoURL) {
        profilePic.setImageResource(R.drawable.cell_people);
        
        if (photoURL != null) {
    		final HttpImageAsync req = new HttpImageAsync();
    		req.addObserver(new ImageDownloadObserver(photoURL, profilePic));
    		profilePic.setTag(photoURL);
    		req.request(photoURL);
    	}
    }
    
    /**
     * Method to pad the data to the correct length for the barcode type, if necessary
     */
    private String getDataString(String data, BarcodeFormat format) {
        // Formats other than EAN_13 and EAN_8 pass the data through unchanged.
        String dataString = data;

        switch (format) {
            case EAN_13: {
                int dataLength = data.length();
                // Prepends 13 zeros, then drops as many leading characters as the data has,
                // leaving 13 characters that end in the data. For example, "12345" makes 18
                // characters, and substring(5) gives "0000000012345".
                dataString = ("0000000000000" + data).substring(dataLength).substring(0, 13);
                break;
            }
                
            case EAN_8: {
                int dataLength = data.length();
                // Same padding to 8 characters: "12345" becomes "0000000012345", and substring(5)
                // gives "00012345".
                dataString = ("00000000" + data).substring(dataLength).substring(0, 8);
                break;
            }
                
            default:
                break;
        }
        
        return dataString;
    }
    
    /**
     * Generates the barcode
     */
    public void generateBarCode(String data, ImageView v, BarcodeFormat barcodeType) {
        if (LogConstants.DEBUG) Log.d(TAG, "Generating code for ID " + data);
        
        Resources res = getResources();
        
        // The dimensions are truncated to whole pixels.
        int width = (int) res.getDimension(R.dimen.member_card_barcode_width);
        // The height is 90% of the dimension: 100px gives 90.
        int height = (int) (res.getDimension(R.dimen.member_card_barcode_height) * .9f); 

        Bitmap mBitmap = null;
        Writer writer = new MultiFormatWriter(); 

        try {
            // Encodes into a matrix of the requested size. The loops below read exactly width by
            // height cells from it.
            BitMatrix bm = writer.encode(data, barcodeType, width, height);
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 

            // Each cell is copied to a black or white pixel, with one setPixel call per pixel.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) { 
                    mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);  
                }  
            }  
        } catch (WriterException e) {
            e.printStackTrace();
        }
        
        if (mBitmap != null) {
            v.setImageBitmap(mBitmap);  
        }
    } 
}
