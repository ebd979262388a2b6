/*
 * Alerts that the GPS provider was turned off during tracking, reusing the destination-reached
 * layout with its own heading. Once attached, it calls the host's setIntentReceived(false);
 * RunTimeBroadcastReceiver's GPS branch ignores further provider changes until its own flag of
 * that name is cleared. The button closes the dialog and stops the alarm.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatro.wakeapp.Interfaces.InterActivityCommunicator;
import com.soltatro.wakeapp.R;

public class GPSProviderDisabledAlarmDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "GPSProviderDisabledAlarmDialogFragment";
    private InterActivityCommunicator communicator;

    private Button dismissButton;

    protected RelativeLayout root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = (RelativeLayout) inflater.inflate(R.layout.destination_reached_dialog_fragment,
                container, false);
        dismissButton = root.findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(this);
        ((TextView)root.findViewById(R.id.textView)).setText("GPS provider failure");
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        communicator = (InterActivityCommunicator) getActivity();
        communicator.setIntentReceived(false);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Unlike the destination dialog, no interstitial ad is requested on dismissal.
        communicator.stopAlarm();
    }
    @Override
    public void onStart() {
        // Sizing is set before super.onStart shows the dialog: full display width, wrapped height,
        // centered.
        Window window = getDialog().getWindow();
        Point size = new Point();

        // Store dimensions of the screen in `size`

        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;

        // Use the full screen width and wrap the height, centered
        window.setLayout(width,WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
