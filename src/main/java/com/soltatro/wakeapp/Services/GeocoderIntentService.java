package com.soltatro.wakeapp.Services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns a Location into a multi-line address string and reports it to the ResultReceiver passed in
 * the intent.
 */
public class GeocoderIntentService extends IntentService{

    /**
     * Only the first geocoder match is requested and used.
     */
    private static final int NUMBER_OF_ADDRESS_RESULTS = 1;

    public static final String KEY_LOCATION = "Location";
    public static final String KEY_RESULTRECEIVER = "ResultReceiver";
    public static final String KEY_RESULT_CODE = "Result key";
    private static final String KEY_PARCELABLE_EXTRA = "Parcelable extra";
    public static final String KEY_ADDRESS = "Address";
    public static final String KEY_ADDRESS_OBJECT = "Address object";

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAILURE = 1;


    private ResultReceiver receiver;


    /* = Constructors = */
    public GeocoderIntentService(String name){
        super(name);
    }
    public GeocoderIntentService(){
        super(null);
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Additional data from the intent that has launched this service
        Bundle bundle = intent.getExtras();

        // Location object that needs to be transformed into a string
        Location location = (Location)bundle.get(KEY_LOCATION);

        // Object through which the results need to be sent
        receiver = (ResultReceiver)bundle.get(KEY_RESULTRECEIVER);

        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(),
                    NUMBER_OF_ADDRESS_RESULTS);

            // A NullPointerException is thrown when the location is null: "Location unknown" (the Toast is shown)
        }catch(IOException | IllegalArgumentException e){
            // Thrown when the geocoder is not available or the coordinates are invalid
            // The failure result is delivered (the Toast is not shown)

        }catch(NullPointerException e){
            Toast.makeText(getApplicationContext(), "Location unknown", Toast.LENGTH_LONG).show();
        }

// Puts the results in a parcel and send it to the receiver object
        if(addresses == null || addresses.size() == 0){
            deliverResultToReceiver(RESULT_CODE_FAILURE, "", null);
        }else{
            // An Address object is retrieved from the array
            Address address = addresses.get(0);
            ArrayList<String> addressParts = new ArrayList<>();

            // All the lines of the address are added to the arraylist
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++){
                addressParts.add(address.getAddressLine(i));
            }

            // The arraylist is made into a single string
            String addressFragments = TextUtils.join(System.getProperty("line.separator"),
                    addressParts);

            // The final result can be sent to receiver object for further processing
            deliverResultToReceiver(RESULT_CODE_SUCCESS, addressFragments, address);
        }
    }

    /**
     * Delivers the result through the ResultReceiver object
     * @param resultCode fail or success code
     * @param message The address (success) or an empty string (failure)
     * @param address The geocoder address object
     */
    private void deliverResultToReceiver(int resultCode, String message, Address address){
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ADDRESS, message);
        bundle.putParcelable(KEY_ADDRESS_OBJECT, address);
        receiver.send(resultCode, bundle);
    }
}
