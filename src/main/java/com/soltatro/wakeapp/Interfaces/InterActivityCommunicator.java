/*
 * Declares the calls that fragments, dialogs and list adapters make on their hosting activity. The
 * fragments here get it by casting the activity, and the adapter by casting its context, so
 * whatever hosts them must implement this interface. It covers map marker and region control,
 * shared ad views and interstitials, and toolbar menu flags. It also covers settings such as
 * radius, units, vibration and GPS tolerance, plus the database client, alarm sound playback and
 * switching to status fragments.
 */
package com.soltatro.wakeapp.Interfaces;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.view.MenuInflater;
import android.widget.CheckBox;

import com.soltatro.wakeapp.Database.DatabaseClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;

public interface InterActivityCommunicator {
    void putMarkerWithRegion(LatLng latLng);

    void updateRegion();

    FragmentManager retrieveFragmentManager();

    double getRadius();

    void setRadius(double radius);

    MenuInflater retrieveMenuInflater();

    /**
     * Callers in these files call invalidateToolbarMenu after changing a menu flag, so the toolbar
     * picks up the change.
     */
    void setOnLoadMenuRetrieval(boolean onLoadMenuRetrieval);

    boolean isOnLoadMenuRetrieval();

    void removeFragmentAdViewFromMainActivity();

    void addFragmentAdViewToMainActivity();

    AdView getFragmentAdView();

    void showSavedPlacesFragment();

    void setOnChangeMenu(boolean onChangeMenu);

    void invalidateToolbarMenu();

    int getMetricSystem();

    void setMetricSystem(int metricSystem);

    DatabaseClient getDatabaseClient();

    int getGPSProviderFailureToleranceTime();

    void setGPSProviderFailureToleranceTime(int GPSProviderFailureToleranceTime);

    Location getCurrentLocation();

    String getRemainingDistance();

    String getDestination();

    void setIsOnMapMenu(boolean isOnMapMenu);

    void setIsOnSettingsMenu(boolean isOnSettingMenu);

    boolean getIsVibrationEnabled();

    void setIsVibrationEnabled(boolean isVibrationEnabled);

    void reloadDialogFragmentAd();

    AdView getDialogFragmentAdView();

    void resetDialogFragmentLayoutParams();

    boolean getIsInterstitialShown();

    void showInterstitialAd();

    void getRingtonePicker(Intent intent, CheckBox checkBox);

    void setUriPath(String uriPath);

    void playAlarm();

    void stopAlarm();

    void setIntentReceived(boolean intentReceived);

    void enableGPS();

    void enableData();

    String getUriPath();

    void sendRemoveGeofencesIntent();

    void handleDestinationReachedEvent();

    void showDestinationReachedFragment();

    void showGPSProviderFailureFragment();

    void showInternetConnectionFailedFragment();
}
