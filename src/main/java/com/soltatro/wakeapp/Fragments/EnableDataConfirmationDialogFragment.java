package com.soltatro.wakeapp.Fragments;

/**
 * Asks the user to connect to Wi-Fi or mobile data; Enable opens the wireless settings, Cancel
 * only dismisses. Same layout and window as the GPS confirmation.
 */
public class EnableDataConfirmationDialogFragment extends EnableGPSConfirmationDialogFragment {
    /**
     * Distinct from the GPS dialog's tag, so each dialog can be found or shown by its own tag.
     */
    public static final String TAG = "EnableDataConfirmationDialogFragment";

    @Override
    protected String getMessage() {
        return "No internet connection. Enable Wi-Fi or mobile data to track your destination.";
    }

    @Override
    protected void enable() {
        communicator.enableData();
    }
}
