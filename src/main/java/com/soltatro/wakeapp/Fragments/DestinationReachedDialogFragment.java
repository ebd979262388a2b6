/*
 * Shows the full-width alert dialog for a reached destination. Once attached, it tells the host
 * activity, which must implement InterActivityCommunicator, to handle the event. Its single button
 * closes the dialog, stops the alarm and asks for an interstitial ad.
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

import com.soltatro.wakeapp.Interfaces.InterActivityCommunicator;
import com.soltatro.wakeapp.R;

/**
 * This DialogFragment is called to display an on-screen message when
 * the user reaches his/her specified destination region.
 */
public class DestinationReachedDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "DestinationReachedDialogFragment";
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
        // Window features must be requested before the window gets content, so the title bar is
        // dropped while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host activity that does not implement the interface makes this cast throw
        // ClassCastException.
        communicator = (InterActivityCommunicator) getActivity();
        communicator.handleDestinationReachedEvent();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        communicator.stopAlarm();
        communicator.showInterstitialAd();
    }
    @Override
    public void onStart() {
        // Sizing is applied before super.onStart shows the dialog; the width is the display's full
        // pixel width, e.g. 1080 on a 1080-wide screen.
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
