/*
 * Shows a confirmation dialog with no title, a message and Enable and Cancel buttons, stretched to
 * the full screen width and centered. Either button dismisses it, and Enable then calls the host
 * activity through the InterActivityCommunicator taken from it in onActivityCreated. Subclasses
 * change the text by overriding getMessage and the action by overriding enable, as the
 * data-connection dialog does.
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

/**
 * Asks the user to turn the GPS provider on; Enable opens the location settings, Cancel only
 * dismisses.
 */
public class EnableGPSConfirmationDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "EnableGPSConfirmationDialogFragment";
    /**
     * Set in onActivityCreated by casting the host activity, so the host must implement
     * InterActivityCommunicator or that cast fails. It is protected so subclasses can call other
     * actions on it.
     */
    protected InterActivityCommunicator communicator;

    private Button enableButton;
    private Button cancelButton;

    protected RelativeLayout root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = (RelativeLayout) inflater.inflate(R.layout.enable_confirmation_dialog_fragment_layout,
                container, false);
        enableButton = root.findViewById(R.id.enable_button);
        cancelButton = root.findViewById(R.id.cancel_button);
        enableButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ((TextView) root.findViewById(R.id.textView)).setText(getMessage());
        // A window feature must be requested before the dialog's content is set, and
        // DialogFragment sets that content only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        communicator = (InterActivityCommunicator) getActivity();
    }

    protected String getMessage() {
        return "GPS is turned off. Enable GPS to track your destination.";
    }

    /**
     * Opens the settings screen where the missing provider is turned on.
     */
    protected void enable() {
        communicator.enableGPS();
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss first, and only the enable button's id goes on to enable(), so
        // Cancel just closes the dialog.
        dismiss();
        if (v.getId() == R.id.enable_button) {
            enable();
        }
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        Point size = new Point();

        // Store dimensions of the screen in `size`

        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;

        // Use the full screen width and wrap the height, centered
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // The size and gravity are set before super.onStart(), which shows the dialog, so it
        // appears at this size from the start.
        super.onStart();
    }
}
