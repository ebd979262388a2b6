/*
 * Shows a dialog with no title bar that asks for a name for an address. On save, it stores the
 * name with the address, latitude and longitude from its arguments, using the database client from
 * the hosting activity. The arguments must hold strings under the three key constants, because
 * onClick reads them only when save is pressed. onActivityCreated must have run before any click,
 * since it sets the communicator that both the save path and the interstitial check use. After
 * either button, the dialog closes and an interstitial ad is shown unless the communicator reports
 * one was already shown.
 */
package com.soltatro.wakeapp.Fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.soltatro.wakeapp.Activities.MainActivity;
import com.soltatro.wakeapp.Database.DatabaseClient;
import com.soltatro.wakeapp.Interfaces.InterActivityCommunicator;
import com.soltatro.wakeapp.R;

public class SaveAddressDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Argument keys: callers put the address and coordinates as strings under these, and onClick
     * reads them back with getString.
     */
    public static final String KEY_ADDRESS = "ADDRESS_KEY";
    public static final String KEY_LATITUDE = "LATITUDE_KEY";
    public static final String KEY_LONGITUDE = "LONGITUDE_KEY";

    private RelativeLayout root;
    private Button saveButton;
    private Button cancelButton;
    private EditText adressNameEditText;
    private InterActivityCommunicator communicator;



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = (RelativeLayout)inflater.inflate(R.layout.address_details_dialog_fragment_layout, container, false);
        cancelButton = root.findViewById(R.id.cancel_button);
        saveButton = root.findViewById(R.id.enable_button);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        adressNameEditText = root.findViewById(R.id.edittext);
        // Removes the dialog title bar; window features have to be requested before content is
        // added to the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        communicator = (MainActivity)getActivity();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the dialog starts, it is widened to the full display width, kept to the height
        // of its content and centred.
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {

        // Only the save button stores a place; the cancel button falls through to the dismiss
        // below.
        if(v.getId()==R.id.enable_button){
            DatabaseClient client = communicator.getDatabaseClient();
            String addressName = adressNameEditText.getText().toString();
            String address = getArguments().getString(KEY_ADDRESS);
            String latitude = getArguments().getString(KEY_LATITUDE);
            String longitude = getArguments().getString(KEY_LONGITUDE);
            client.insertPlace(address, addressName, latitude, longitude);

        }
        dismiss();

        if (!communicator.getIsInterstitialShown()){
            communicator.showInterstitialAd();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
