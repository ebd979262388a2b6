/*
 * Lets the user edit the destination region radius in feet or meters, depending on the host's
 * metric setting, while the stored radius stays in meters. The field starts from the current
 * radius. A text watcher trims input above the upper bound and shows a warning below the
 * recommended minimum. OK converts the value back to meters, saves it and updates the region. Any
 * button closes the dialog and, if none has been shown yet, requests an interstitial ad.
 */
package com.soltatro.wakeapp.Fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatro.wakeapp.Activities.MainActivity;
import com.soltatro.wakeapp.Interfaces.InterActivityCommunicator;
import com.soltatro.wakeapp.R;

import java.text.DecimalFormat;

public class DestinationRegionRadiusDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "DestinationRegionRadiusDialogFragment";
    /**
     * Set in both onCreateView and onActivityCreated from the host activity; the MainActivity cast
     * in onCreateView means only that activity can host this dialog.
     */
    private InterActivityCommunicator communicator;

    private TextView textView;
    private TextView textViewWarning;
    private EditText editText;
    private Button okButton;
    private Button cancelButton;

    /**
     * Both operands are compile-time constants, so the product is 3280839.9 even though they are
     * declared below.
     */
    public static final double RADIUS_UPPER_BOUND_FEET = DestinationRegionRadiusDialogFragment.RADIUS_UPPER_BOUND_M
            * DestinationRegionRadiusDialogFragment.COEFFICIENT_METERS_TO_FEET;
    /**
     * RADIUS_WARNING_LIMIT_M expressed in feet: 1000 × 3.2808399 is 3280.84, truncated to 3280.
     */
    public static final int RADIUS_WARNING_LIMIT_FEET = 3280;
    /**
     * Largest radius in meters the field accepts; the watcher trims anything longer.
     */
    public static final int RADIUS_UPPER_BOUND_M = 1000000;
    /**
     * Radii below this many meters show the warning but are still accepted.
     */
    public static final int RADIUS_WARNING_LIMIT_M = 1000;

    private static final String WARNING_TEXT_FEET = "It's not recommended to set destination " +
            "region radius less than 3280ft.";
    private static final String WARNING_TEXT_M = "It's not recommended to set destination " +
            "region radius less than 1000m.";

    public static final double COEFFICIENT_METERS_TO_FEET = 3.2808399;

    private RelativeLayout root;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = (RelativeLayout) inflater.inflate(R.layout
                .destination_region_radius_fragment_layout, container, false);
        communicator = (MainActivity)getActivity();

        okButton = root.findViewById(R.id.enable_button);
        cancelButton = root.findViewById(R.id.cancel_button);

        editText = root.findViewById(R.id.edittext);
        // Number input keeps the keyboard to digits, which the Integer.parseInt calls below
        // expect.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        textViewWarning = root.findViewById(R.id.warning_text);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // As in the other alert dialog, the title feature is requested while the view is built,
        // before the window has content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        textView = root.findViewById(R.id.textView);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        communicator = (InterActivityCommunicator) getActivity();
        // Pattern "#" rounds to a whole number without grouping separators, so the result parses
        // back with Integer.parseInt. For example, a 500 m radius shows as 1640 ft (500 ×
        // 3.2808399 = 1640.42) and gets the warning.
        DecimalFormat decimalFormat = new DecimalFormat("#");
        // The stored radius is in meters, so only the feet branch converts it before display.
        if(communicator.getMetricSystem()==MainActivity.METRIC_SYSTEM_AMERICAN){
            textView.setText("Destination region radius (ft)");
            editText.setText(""+decimalFormat.format(communicator.getRadius()*COEFFICIENT_METERS_TO_FEET));
            //Initial value is below RADIUS_WARNING_LIMIT
            if(Integer.parseInt(editText.getText().toString())<RADIUS_WARNING_LIMIT_FEET){
                textViewWarning.setText(WARNING_TEXT_FEET);
                textViewWarning.setVisibility(View.VISIBLE);
            }
        }else{
            textView.setText("Destination region radius (m)");
            editText.setText(""+decimalFormat.format(communicator.getRadius()));
            //Initial value is below RADIUS_WARNING_LIMIT
            if(Integer.parseInt(editText.getText().toString())<RADIUS_WARNING_LIMIT_M){
                textViewWarning.setText(WARNING_TEXT_M);
                textViewWarning.setVisibility(View.VISIBLE);
            }
        }

        // Added after the initial setText, so filling the field with the current radius does not
        // run these checks; the warning for that value is set just above.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is skipped, since it would not parse and holds no radius yet.
                if(!editText.getText().toString().equals("")){
                    if(communicator.getMetricSystem()==MainActivity.METRIC_SYSTEM_AMERICAN){
                        // Dropping the last typed digit brings the value back under the bound,
                        // e.g. 3280840 becomes 328084. setText calls this watcher again for the
                        // shorter text, and the checks below then run on it.
                        if(Integer.parseInt(editText.getText().toString())>RADIUS_UPPER_BOUND_FEET){
                            editText.setText(editText.getText().toString()
                                    .substring(0,editText.getText().toString().length()-1));
                        }
                        if(Integer.parseInt(editText.getText().toString())<RADIUS_WARNING_LIMIT_FEET){
                            textViewWarning.setText(WARNING_TEXT_FEET);
                            textViewWarning.setVisibility(View.VISIBLE);
                        }else{
                            textViewWarning.setVisibility(View.GONE);
                        }
                    }else{
                        // Same trim for meters: typing 1000001 leaves 100000.
                        if(Integer.parseInt(editText.getText().toString())>RADIUS_UPPER_BOUND_M){
                            editText.setText(editText.getText().toString()
                                    .substring(0,editText.getText().toString().length()-1));
                        }
                        if(Integer.parseInt(editText.getText().toString())<RADIUS_WARNING_LIMIT_M){
                            textViewWarning.setText(WARNING_TEXT_M);
                            textViewWarning.setVisibility(View.VISIBLE);
                        }else{
                            textViewWarning.setVisibility(View.GONE);
                        }
                    }

                }
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // An empty field is skipped since it holds no radius to parse.
        if(v.getId()==R.id.enable_button && !editText.getText().toString().equals("")){
            if(communicator.getMetricSystem()==MainActivity.METRIC_SYSTEM_AMERICAN){
                DecimalFormat decimalFormat = new DecimalFormat("#");

                // Feet go back to meters rounded to whole meters, e.g. 3280 ft / 3.2808399 =
                // 999.74, saved as 1000.0.
                communicator.setRadius(Double.
                        parseDouble(decimalFormat.format(Double.
                                parseDouble(editText.getText().toString())/COEFFICIENT_METERS_TO_FEET)));
            }else{
                communicator.setRadius(Double.parseDouble(editText.getText().toString()));
            }
            // Runs after setRadius so the update sees the new radius.
            communicator.updateRegion();
        }
        // Any button dismisses; only OK with a value saves the radius and updates the region.
        dismiss();
        // The ad is requested only if the host reports that none has been shown yet.
        if(!communicator.getIsInterstitialShown()) {
            communicator.showInterstitialAd();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        Point size = new Point();

        // Store dimensions of the screen in `size`

        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;

        // Use the full screen width and wrap the height, centered
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
