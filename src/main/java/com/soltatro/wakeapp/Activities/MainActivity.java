/*
 * Runs the main map screen: the user marks a destination by tapping the map, by place search or
 * from street view, and a circle of the current radius is drawn around it. From the popup menu the
 * user can start or stop GeofenceService for that destination, save or load places, open settings,
 * or open street view. The destination (static markedCoordinates), the radius and the user's alarm
 * settings are shared with the fragments through the InterActivityCommunicator methods, saved to
 * the package-named SharedPreferences in onStop and read back in onCreate and onMapReady. When the
 * activity is started with one of the three ring actions, it plays the alarm, shows the matching
 * dialog, stops GeofenceService and clears the tracking flag. Toolbar contents are rebuilt in
 * onPrepareOptionsMenu from a set of mode flags that the menu handlers and fragments set before
 * calling invalidateOptionsMenu.
 */
package com.soltatro.wakeapp.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soltatro.wakeapp.BroadcastReceivers.GeofenceReceiver;
import com.soltatro.wakeapp.BroadcastReceivers.RunTimeBroadcastReceiver;
import com.soltatro.wakeapp.Database.DatabaseClient;
import com.soltatro.wakeapp.Fragments.DestinationReachedDialogFragment;
import com.soltatro.wakeapp.Fragments.DestinationRegionRadiusDialogFragment;
import com.soltatro.wakeapp.Fragments.EnableDataConfirmationDialogFragment;
import com.soltatro.wakeapp.Fragments.EnableGPSConfirmationDialogFragment;
import com.soltatro.wakeapp.Fragments.GPSProviderDisabledAlarmDialogFragment;
import com.soltatro.wakeapp.Fragments.InternetConnectionFailedDialogFragment;
import com.soltatro.wakeapp.Fragments.SaveAddressDialogFragment;
import com.soltatro.wakeapp.Fragments.SavedPlacesFragment;
import com.soltatro.wakeapp.Fragments.SettingsFragment;
import com.soltatro.wakeapp.Interfaces.InterActivityCommunicator;
import com.soltatro.wakeapp.R;
import com.soltatro.wakeapp.RecyclerViewAdapters.SavedPlacesRecyclerViewAdapter;
import com.soltatro.wakeapp.Services.DatabaseConnectionClient;
import com.soltatro.wakeapp.Services.GeocoderIntentService;
import com.soltatro.wakeapp.Services.GeofenceService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Single host and callback target for the map, the street view panorama, the location API client
 * and the fragments, which reach it through InterActivityCommunicator rather than touching its
 * fields.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, InterActivityCommunicator, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, OnStreetViewPanoramaReadyCallback{

    /**
     * Copied into isTestModeEnabled; while true, onCreate and initializeAds take ad unit ids from
     * getAdId's test strings instead of the production string resources.
     */
    private final static boolean IS_TEST_MODE_ENABLED = true;

    private GoogleMap mMap;
    private GoogleApiClient apiClient;

    /**
     * The destination, or null until one is marked; the popup menu offers only three items while
     * it is null. It is static, so every instance of this activity in the process sees the same
     * value.
     */
    private static LatLng markedCoordinates;
    /**
     * String forms of the stored destination, read from preferences in onMapReady and parsed only
     * when both are present.
     */
    private String markedCoordinatesLatitude;
    private String markedCoordinatesLongitude;

    /**
     * Request code for the place search overlay, matched in onActivityResult; the ringtone picker
     * uses the literal 30 instead.
     */
    private int AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Radius in metres, used both for the drawn circle and for the service extra; onCreate
     * replaces this starting value with the stored one or 300.
     */
    private double geofenceRadius = 1000;

    private PopupMenu popupMenu;
    private Location currentLocation;
    private FragmentManager fragmentManager;
    private Context context;
    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    private RelativeLayout mapPanel;

    private DatabaseClient databaseClient;
    /**
     * Picks which coordinates AddressResultReceiver puts in the save dialog: the last fetched
     * current location when true, the marked destination when false.
     */
    private boolean isSaveCurrentPlacePressed = false;
    /**
     * One-shot toolbar mode flags read by onPrepareOptionsMenu; isOnChangeMenu,
     * isOnItemRemovalMenu and isOnLoadMenuRetrieval are cleared there once applied, so each one
     * affects a single rebuild.
     */
    private boolean isOnChangeMenu = false;
    private boolean isOnItemRemovalMenu = false;
    private boolean isOnLoadMenuRetrieval = false;
    private AdView adViewFragment, adViewDialogFragment;
    private InterstitialAd interstitialAd;
    /**
     * Set when an interstitial is closed and cleared in onStop, so the tracking and load menu
     * items try to show an interstitial at most once between two stops.
     */
    private boolean isInterstitialShown = false;
    private RunTimeBroadcastReceiver broadcastReceiver;
    private GeofenceReceiver geofenceReceiver;
    /**
     * Exposed only through the communicator getter and setter; nothing in this class reads it.
     */
    private int GPSProviderFailureToleranceTime = 30000;
    /**
     * Values of metricSystem; onCreate picks AMERICAN for a US locale and SI otherwise when no
     * choice has been stored.
     */
    public static final int METRIC_SYSTEM_SI = 0, METRIC_SYSTEM_AMERICAN = 1;
    /**
     * Written false in onResume and true in onStop, so it is true while the activity is not in the
     * foreground.
     */
    public static final String KEY_ACTIVITY_STATE = "KEY_ACTIVITY_STATE";
    private static final String KEY_URI_PATH = "KEY_URI_PATH", KEY_IS_VIBRATION_ENABLED = "KEY_IS_VIBRATION_ENABLED";
    /**
     * Keys under which onStop saves the destination and radius as strings and the metric system as
     * an int.
     */
    private static final String KEY_MARKED_COORDINATES_LATITUDE = "KEY_MARKED_COORDINATES_X", KEY_MARKED_COORDINATES_LONGITUDE = "KEY_MARKED_COORDINATES_Y"
            ,KEY_GEOFENCE_RADIUS = "KEY_GEOFENCE_RADIUS", KEY_METRIC_SYSTEM = "KEY_METRIC_SYSTEM";
    private boolean isVibrationEnabled = true;
    private String uriPath = null;
    private CheckBox defaultRingtoneCheckBox;
    private MediaPlayer mediaPlayer;
    /**
     * -1 means no unit system chosen yet; onCreate resolves it from the locale, and onStop stores
     * whatever value it then holds.
     */
    private int metricSystem = -1;
    private boolean isOnSettingsMenu = false;
    private boolean isOnMapMenu = false;
    private boolean isTestModeEnabled = IS_TEST_MODE_ENABLED;
    /**
     * Size the dialog banner is put back to by resetDialogFragmentLayoutParams.
     */
    private ViewGroup.LayoutParams defaultDialogFragmentLayoutParams;
    private static final int AD_TYPE_BANNER = 0, AD_TYPE_INTERSTITIAL = 1;
    /**
     * Popup items are created from and dispatched on these exact strings, so each constant is both
     * the shown label and the key that selects its handler.
     */
    private static final String MENU_TITLE_LOAD_PLACE = "Load location", MENU_TITLE_SETTINGS = "Settings",
            MENU_TITLE_SAVE_CURRENT_PLACE = "Save my current location", MENU_TITLE_SAVE_MARKED_PLACE = "Save marked location",
            MENU_TITLE_DESTINATION_REGION_RADIUS = "Destination region radius", MENU_TITLE_DESTINATION_STREET_VIEW = "Destination street view",
            KEY_LATITUDE = "Latitude", KEY_LONGITUDE = "Longitude", KEY_RADIUS = "Radius";
    /**
     * KEY_ON_GPS_TRACKING is the stored flag that decides whether the first popup item reads start
     * or stop tracking; it is set when GeofenceService is started here and cleared on stop or on
     * any ring action.
     */
    public static final String MENU_TITLE_START_GPS_TRACKING = "Start GPS tracking", MENU_TITLE_STOP_GPS_TRACKING = "Stop GPS tracking", KEY_ON_GPS_TRACKING = "GPSTracking";
    /**
     * Intent actions that start this activity in alarm mode; onCreate compares
     * getIntent().getAction() against each.
     */
    public final static String ACTION_RING_ALARM_DESTINATION_REACHED = "ring_alarm", ACTION_RING_ALARM_GPS_PROVIDER_FAILURE = "ACTION_RING_ALARM_GPS_PROVIDER_FAILURE",
    ACTION_RING_ALARM_INTERNET_CONNECTION_FAILURE = "ACTION_RING_ALARM_INTERNET_CONNECTION_FAILURE";
    private RelativeLayout root;
    /**
     * True while the panorama frame is shown; it hides the street view menu item and selects the
     * street view toolbar in onPrepareOptionsMenu.
     */
    private boolean isOnStreetView = false;
    private StreetViewPanorama streetViewPanorama;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Ads are prepared first so the layout banner exists before any fragment calls
        // addFragmentAdViewToMainActivity or removeFragmentAdViewFromMainActivity.
        initializeAds();
        mapPanel = findViewById(R.id.map_layout);
        fragmentManager = getSupportFragmentManager();
        // The database client is delivered later through DatabaseReceiver, so getDatabaseClient
        // returns null until that result arrives.
        startDatabaseConnectionIntentService();
        connectApiClient();
        initializeToolbar();
        // The map arrives asynchronously in onMapReady; mMap stays null until then, so
        // putMarkerWithRegion cannot run before it.
        configureMap();
        configureRecyclerView();

        interstitialAd = new InterstitialAd(this);

        if (isTestModeEnabled)
            interstitialAd.setAdUnitId(getAdId(AD_TYPE_INTERSTITIAL));
        else
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id));

        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);

        // When the user closes an interstitial, the next one is preloaded, the once-per-session
        // flag is set and any alarm sound still playing is stopped.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest interstitialAdRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(interstitialAdRequest);
                isInterstitialShown = true;

                if(mediaPlayer != null)
                {
                    if(mediaPlayer.isPlaying())
                    {
                        mediaPlayer.stop();
                    }
                }

                super.onAdClosed();
            }
        });

        // Every read and write of settings in this class uses this same private file named after
        // the package.
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Must be assigned before the ring branches below, because playAlarm gets the vibrator
        // service through context.
        context = this;

        //Retrieve user's customizations through shared preferences.
        uriPath  = sharedPreferences.getString(KEY_URI_PATH, null);
        isVibrationEnabled = sharedPreferences.getBoolean(KEY_IS_VIBRATION_ENABLED, true);

        //When started by an alarm action, ring the alarm and stop geofencing.
        if(getIntent().getAction().equals(ACTION_RING_ALARM_DESTINATION_REACHED))
        {
            playAlarm();
            showDestinationReachedFragment();
            sendRemoveGeofencesIntent();
            sharedPreferences.edit().putBoolean(KEY_ON_GPS_TRACKING, false).commit();
        }

        else if(getIntent().getAction().equals(ACTION_RING_ALARM_GPS_PROVIDER_FAILURE))
        {
            playAlarm();
            showGPSProviderFailureFragment();
            sendRemoveGeofencesIntent();
            sharedPreferences.edit().putBoolean(KEY_ON_GPS_TRACKING, false).commit();
        }

        else if(getIntent().getAction().equals(ACTION_RING_ALARM_INTERNET_CONNECTION_FAILURE))
        {
            playAlarm();
            showInternetConnectionFailedFragment();
            sharedPreferences.edit().putBoolean(KEY_ON_GPS_TRACKING, false).commit();
            sendRemoveGeofencesIntent();
        }

        /*Get a reference to the root layout in order to add only ads*/
        root = getWindow().getDecorView().findViewById(R.id.fragment_layout).findViewById(R.id.map_layout);

        // For example, a locale country of "US" with no stored value gives METRIC_SYSTEM_AMERICAN,
        // and "DE" gives METRIC_SYSTEM_SI; a stored value other than -1 is kept as it is.
        String currentCountry = context.getResources().getConfiguration().locale.getCountry();
        metricSystem = sharedPreferences.getInt(KEY_METRIC_SYSTEM, -1);

        if(metricSystem == -1)
        {
            if(currentCountry.equals("US"))
                metricSystem = METRIC_SYSTEM_AMERICAN;
            else
                metricSystem = METRIC_SYSTEM_SI;
        }

        //Register a broadcast receiver at runtime.
        broadcastReceiver = new RunTimeBroadcastReceiver(this);
        // Two app-defined ring actions plus the system broadcast sent when location providers are
        // switched on or off.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RING_INTERNET_CONNECTION_FAILED");
        intentFilter.addAction("ACTION_RING_DESTINATION_REACHED");
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");

        // Unregistering a receiver that is not registered throws, and the catch then registers it,
        // so both paths end with broadcastReceiver registered once.
        try{
            unregisterReceiver(broadcastReceiver);
            registerReceiver(broadcastReceiver, intentFilter);
        }catch (Exception e){
            registerReceiver(broadcastReceiver, intentFilter);
        }

        //Watch the internet connection while GPS tracking is on.
        geofenceReceiver = new GeofenceReceiver(this);
        // Listens for connectivity changes; onDestroy unregisters it and ignores any failure.
        registerReceiver(geofenceReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The radius is stored as text; with nothing stored the default "300" gives 300.0, and
        // onStop writes it back in the same form, for example "500.0".
        geofenceRadius = Double.parseDouble(sharedPreferences.getString(KEY_GEOFENCE_RADIUS, "300"));
    }

    /**
     * Makes the panorama frame visible and asks for the panorama; the view is positioned later in
     * onStreetViewPanoramaReady.
     */
    private void showStreetView()
    {

        FrameLayout streetViewPanoramaFrameLayout = findViewById(R.id.fragment_layout)
                .findViewById(R.id.panorama_frame);
        streetViewPanoramaFrameLayout.setVisibility(View.VISIBLE);

        // StreetViewPanoramaFragment is a framework fragment, so it is looked up with
        // getFragmentManager and not the support manager held in fragmentManager.
        StreetViewPanoramaFragment streetViewPanoramaFragment =
                (StreetViewPanoramaFragment) getFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);

        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);

    }

    /**
     * Vibrates for 3000 ms when enabled, then plays either the bundled sound or the chosen
     * ringtone; only the chosen ringtone is cut off by a timer after 12 s.
     */
    @Override
    public void playAlarm()
    {

        if(this.isVibrationEnabled)
        {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(3000);
        }

        // The player of an earlier alarm is released before a new one is made.
        if(mediaPlayer != null)
            mediaPlayer.release();

        if(uriPath == null)
        {
            mediaPlayer = MediaPlayer.create(this, R.raw.alarm);
            // A newly created player is never playing, so this start always happens.
            if(mediaPlayer.isPlaying() == false)
                mediaPlayer.start();
        }
        else
        {
            // MediaPlayer.create returns null when the URI cannot be opened, for example when the
            // chosen ringtone no longer exists; the bundled sound rings instead.
            mediaPlayer = MediaPlayer.create(this, Uri.parse(uriPath));
            if(mediaPlayer == null)
                mediaPlayer = MediaPlayer.create(this, R.raw.alarm);

             /*Start playing the alarm*/
            if(mediaPlayer.isPlaying() == false)
            {
                mediaPlayer.start();
                // The Timer thread stops the player after 1000 * 12 = 12000 ms unless it has
                // already ended.
                Timer timer = new Timer();

                TimerTask timerTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        if(mediaPlayer.isPlaying())
                        {
                            mediaPlayer.stop();
                        }
                    }
                };

                timer.schedule(timerTask, (1000 * 12));
            }
        }

    }

    /**
     * Call only after playAlarm has created mediaPlayer.
     */
    @Override
    public void stopAlarm()
    {
        mediaPlayer.stop();
    }

    /**
     * Opens the system wireless settings screen so the user can turn on data.
     */
    @Override
    public void enableData()
    {
        Intent intent = new Intent();
        intent.setAction("android.settings.WIRELESS_SETTINGS");
        startActivity(intent);
    }

    @Override
    public void showDestinationReachedFragment()
    {
        DestinationReachedDialogFragment destinationReachedDialogFragment = new DestinationReachedDialogFragment();
        // Exceptions from show are swallowed, so the dialog is skipped, for example when it is
        // requested after the activity state has been saved.
        try{
            destinationReachedDialogFragment.show(fragmentManager, "DestinationReachedDialogFragment");
        }catch (Exception exception){}


    }

    @Override
    public AdView getFragmentAdView()
    {
        return adViewFragment;
    }

    /**
     * The banner goes back onto the map layout when a fragment that covered the map is closed.
     */
    @Override
    public void addFragmentAdViewToMainActivity()
    {
        root.addView(adViewFragment);
    }

    @Override
    public void removeFragmentAdViewFromMainActivity()
    {
        root.removeView(adViewFragment);
    }

    /**
     * Geofences are removed only by stopping GeofenceService; no extras are sent.
     */
    @Override
    public void sendRemoveGeofencesIntent()
    {
        Intent removeGeofencesIntent = new Intent(context, GeofenceService.class);
        stopService(removeGeofencesIntent);
    }

    /**
     * The start intent of GeofenceService for the marked destination and the current radius.
     */
    private Intent newGeofenceServiceIntent()
    {
        // Needs markedCoordinates to be non-null; the radius is narrowed to float, so 300.0 is
        // sent as 300.0f.
        Intent intent = new Intent(context, GeofenceService.class);
        intent.putExtra(KEY_LONGITUDE, markedCoordinates.longitude);
        intent.putExtra(KEY_LATITUDE, markedCoordinates.latitude);
        intent.putExtra(KEY_RADIUS, (float) geofenceRadius);
        return intent;
    }

    private void initializeAds()
    {
        // The layout banner takes its ad unit from the layout, so only the request is built here.
        adViewFragment = findViewById(R.id.adview);

        AdRequest adRequestFragment = new AdRequest.Builder().build();
        adViewFragment.loadAd(adRequestFragment);

        //Prepare banner for dialogFragment.
        adViewDialogFragment = new AdView(this);
        adViewDialogFragment.setAdSize(AdSize.BANNER);

        if (isTestModeEnabled)
            adViewDialogFragment.setAdUnitId(getAdId(AD_TYPE_BANNER));
        else
            adViewDialogFragment.setAdUnitId(getResources().getString(R.string.banner_ad_id));

        // The same request object is reused for the dialog banner's first load.
        adViewDialogFragment.loadAd(adRequestFragment);
        // The banner has no parent yet, so it has no layout params to read: it wraps its content.
        // resetDialogFragmentLayoutParams restores these after a dialog has changed them.
        defaultDialogFragmentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds a new client on each call; getCurrentLocation calls this again when the client is not
     * connected.
     */
    private void connectApiClient()
    {
        apiClient = new GoogleApiClient.Builder(this)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();

    }

    private void configureRecyclerView()
    {

    }

    private void configureMap()
    {
        // onMapReady receives the map once it is ready.
        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void  onDestroy()
    {
        super.onDestroy();
        // The layout banner is destroyed, the API client disconnected and both receivers
        // unregistered, with unregister failures ignored.
        if (adViewFragment != null)
            adViewFragment.destroy();

        apiClient.disconnect();

        try{
            unregisterReceiver(broadcastReceiver);
        }catch (Exception exception){}

        try{
            unregisterReceiver(geofenceReceiver);
        }catch (Exception exception){}

    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        putMarkerWithRegion(latLng);
    }

    /**
     * Clears the map first, so at most one marker and one circle exist, and records the point as
     * the destination.
     */
    @Override
    public void putMarkerWithRegion(LatLng latLng)
    {
        mMap.clear();
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        mMap.addMarker(markerOptions);
        markedCoordinates = latLng;

        // The radius is read when called, so after setRadius the circle changes only once
        // updateRegion redraws it; a fill alpha of 40 of 255 gives a faint blue.
        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)
                .radius(geofenceRadius)
                .strokeWidth(5)
                .fillColor(Color.argb(40, 0 , 0, 255))
                .strokeColor(Color.BLUE);
        mMap.addCircle(circleOptions);

    }

    @Override
    public MenuInflater retrieveMenuInflater()
    {
        return getMenuInflater();
    }

    @Override
    public void invalidateToolbarMenu()
    {
        invalidateOptionsMenu();
    }

    /**
     * The next onPrepareOptionsMenu swaps the map items for the saved places items and then clears
     * this flag.
     */
    @Override
    public void setOnChangeMenu(boolean onChangeMenu)
    {
        this.isOnChangeMenu = onChangeMenu;
    }

    @Override
    public boolean isOnLoadMenuRetrieval()
    {
        return isOnLoadMenuRetrieval;
    }

    /**
     * While true, onPrepareOptionsMenu skips its first block and shows the saved places items
     * unless removal mode takes precedence.
     */
    @Override
    public void setOnLoadMenuRetrieval(boolean onLoadMenuRetrieval)
    {
        this.isOnLoadMenuRetrieval = onLoadMenuRetrieval;
    }

    @Override
    public void showInterstitialAd()
    {
        interstitialAd.show();
    }

    /**
     * True once an interstitial has been closed since the last onStop.
     */
    @Override
    public boolean getIsInterstitialShown()
    {
        return isInterstitialShown;
    }

    @Override
    public int getGPSProviderFailureToleranceTime()
    {
        return GPSProviderFailureToleranceTime;
    }

    @Override
    public void setGPSProviderFailureToleranceTime(int GPSProviderFailureToleranceTime)
    {
        this.GPSProviderFailureToleranceTime = GPSProviderFailureToleranceTime;
    }

    @Override
    public void showInternetConnectionFailedFragment()
    {
        InternetConnectionFailedDialogFragment internetConnectionFailedDialogFragment =
                new InternetConnectionFailedDialogFragment();

        internetConnectionFailedDialogFragment.show(fragmentManager, "InternetConnectionFailedDialogFragment");
    }

    @Override
    public void showGPSProviderFailureFragment()
    {
        GPSProviderDisabledAlarmDialogFragment gpsProviderDisabledAlarmDialog =
                new GPSProviderDisabledAlarmDialogFragment();

        gpsProviderDisabledAlarmDialog.show(fragmentManager, "GPSProviderDisabledAlarmDialogFragment");
    }

    /**
     * Forwards to the runtime receiver only once it exists.
     */
    @Override
    public void setIntentReceived(boolean intentReceived)
    {
        if(broadcastReceiver != null)
        {
            broadcastReceiver.setIntentReceived(intentReceived);
        }
    }

    @Override
    public void setIsVibrationEnabled(boolean isVibrationEnabled)
    {
        this.isVibrationEnabled = isVibrationEnabled;
    }

    @Override
    public void setIsOnMapMenu(boolean isOnMapMenu)
    {
        this.isOnMapMenu = isOnMapMenu;
    }

    @Override
    public void setIsOnSettingsMenu(boolean isOnSettingsMenu)
    {
        this.isOnSettingsMenu = isOnSettingsMenu;
    }

    /**
     * Opens the picker with request code 30; the checkbox is kept so onActivityResult can tick it
     * again when the user cancels or chooses no ringtone.
     */
    @Override
    public void getRingtonePicker(Intent intent, CheckBox defaultRingtoneCheckbox)
    {
        startActivityForResult(intent, 30);
        this.defaultRingtoneCheckBox = defaultRingtoneCheckbox;
    }

    /**
     * Saved to preferences in onStop.
     */
    @Override
    public void setMetricSystem(int metricSystem)
    {
        this.metricSystem = metricSystem;
    }

    @Override
    public int getMetricSystem()
    {
        return metricSystem;
    }

    /**
     * Null selects the bundled alarm sound in playAlarm; saved in onStop.
     */
    @Override
    public void setUriPath(String uriPath)
    {
        this.uriPath = uriPath;
    }

    @Override
    public String getUriPath()
    {
        return uriPath;
    }

    @Override
    public boolean getIsVibrationEnabled()
    {
        return isVibrationEnabled;
    }

    /**
     * If neither location permission is granted, fine location is requested with code 2 and the
     * rest is skipped, including restoring the saved destination.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);

        }
        else
        {
            mMap.setMyLocationEnabled(true);
            // Warns with a dialog when GPS is off; returning false leaves the default my-location
            // camera move in place.
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {

                    LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
                    if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    {
                        EnableGPSConfirmationDialogFragment enableGPSConfirmationDialogFragment = new EnableGPSConfirmationDialogFragment();
                        enableGPSConfirmationDialogFragment.show(fragmentManager, "EnableGPSConfirmationDialogFragment");
                    }
                    return false;
                }
            });

            // For example, stored "48.85" and "2.35" become LatLng(48.85, 2.35) and are drawn with
            // the current radius through updateRegion.
            markedCoordinatesLatitude = sharedPreferences.getString(KEY_MARKED_COORDINATES_LATITUDE, null);
            markedCoordinatesLongitude = sharedPreferences.getString(KEY_MARKED_COORDINATES_LONGITUDE, null);
            if(markedCoordinatesLatitude != null && markedCoordinatesLongitude != null)
            {
                markedCoordinates = new LatLng(Double.parseDouble(markedCoordinatesLatitude), Double.parseDouble(markedCoordinatesLongitude));
                updateRegion();
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.toolbar_items_map, menu);
        return true;
    }

    /**
     * Dispatches on toolbar item ids; the popup menu items are handled in the listener below by
     * title.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if (item.getItemId() == R.id.action_search)
        {
            // The search overlay returns through onActivityResult with AUTOCOMPLETE_REQUEST_CODE;
            // a repairable Play services error does nothing here.
            try
            {
                Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(this);
                startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
            }
            catch (GooglePlayServicesRepairableException e)
            {

            }
            catch (GooglePlayServicesNotAvailableException e)
            {
                Toast.makeText(context, "Server down",
                        Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.action_menu)
        {

            // The popup is anchored to the toolbar's action_menu view, so initializeToolbar must
            // have run first.
            popupMenu = new PopupMenu(this, toolbar.findViewById(R.id.action_menu));
            MenuInflater menuInflater = this.getMenuInflater();
            menuInflater.inflate(R.menu.toolbar_items_map, popupMenu.getMenu());
            popupMenu.getMenu().removeItem(R.id.action_search);

            // Without a destination only save current, load and settings are offered; with one,
            // save marked, radius and, outside street view, street view are added as well.
            if(markedCoordinates == null)
            {
                popupMenu.getMenu().clear();
                popupMenu.getMenu().add(MENU_TITLE_SAVE_CURRENT_PLACE);
                popupMenu.getMenu().add(MENU_TITLE_LOAD_PLACE);
                popupMenu.getMenu().add(MENU_TITLE_SETTINGS);
            }
            else
            {
                popupMenu.getMenu().clear();
                popupMenu.getMenu().add(MENU_TITLE_SAVE_CURRENT_PLACE);
                popupMenu.getMenu().add(MENU_TITLE_SAVE_MARKED_PLACE);
                popupMenu.getMenu().add(MENU_TITLE_LOAD_PLACE);
                popupMenu.getMenu().add(MENU_TITLE_DESTINATION_REGION_RADIUS);
                popupMenu.getMenu().add(MENU_TITLE_SETTINGS);

                if(isOnStreetView == false)
                    popupMenu.getMenu().add(MENU_TITLE_DESTINATION_STREET_VIEW);

                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                boolean isOnGPSTracking = sharedPreferences.getBoolean(KEY_ON_GPS_TRACKING, false);

                // The first item, added with the save current title, is renamed to start or stop
                // tracking, so with a destination marked that slot is used for tracking.
                if(isOnGPSTracking)
                    popupMenu.getMenu().getItem(0).setTitle(MENU_TITLE_STOP_GPS_TRACKING);
                else
                    popupMenu.getMenu().getItem(0).setTitle(MENU_TITLE_START_GPS_TRACKING);

            }

            popupMenu.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            if (item.getTitle().toString().equals(MENU_TITLE_START_GPS_TRACKING))
                            {

                                // The interstitial is shown only when it has not been closed this
                                // session and has finished loading.
                                if(MainActivity.this.isInterstitialShown == false)
                                {
                                    if(interstitialAd.isLoaded())
                                        interstitialAd.show();
                                }

                                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                // getNetworkInfo is called for both network types; it returns
                                // null for a type that the device does not have.
                                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                boolean wifiIsConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();

                                NetworkInfo mobileDataNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                boolean dataIsConnected = mobileDataNetworkInfo != null && mobileDataNetworkInfo.isConnected();

                                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                                        (wifiIsConnected || dataIsConnected == true))
                                {

                                    // Without fine location permission, code 1 is requested and
                                    // onRequestPermissionsResult starts the service; if a
                                    // rationale should be shown, nothing happens.
                                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                        // Should we show an explanation?
                                        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                                                Manifest.permission.ACCESS_FINE_LOCATION)) {

                                            // No explanation needed, we can request the permission.
                                            ActivityCompat.requestPermissions((Activity) context,
                                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                    1);

                                        }
                                    }
                                    else
                                    {

                                        // The destination and radius are saved as strings, for
                                        // example "2.35", "48.85" and "300.0", next to the
                                        // tracking flag.
                                        Intent intent = newGeofenceServiceIntent();

                                        /*Store data persistently*/
                                        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString(KEY_LONGITUDE, markedCoordinates.longitude + "");
                                        editor.putString(KEY_LATITUDE, markedCoordinates.latitude + "");
                                        editor.putString(KEY_RADIUS, geofenceRadius + "");

                                        // Any running service is stopped before the new
                                        // destination is started.
                                        stopService(intent);
                                        startService(intent);

                                        editor.putBoolean(KEY_ON_GPS_TRACKING, true);
                                        editor.commit();
                                    }
                                }

                                else if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                                {

                                    EnableGPSConfirmationDialogFragment enableGPSConfirmationDialogFragment = new EnableGPSConfirmationDialogFragment();
                                    enableGPSConfirmationDialogFragment.show(fragmentManager, "EnableGPSConfirmationDialogFragment");

                                }

                                else if(wifiIsConnected == false && dataIsConnected == false)
                                {
                                    EnableDataConfirmationDialogFragment enableDataConfirmationDialogFragment = new EnableDataConfirmationDialogFragment();
                                    enableDataConfirmationDialogFragment.show(fragmentManager, "EnableDataConfirmationDialogFragment");
                                }
                            }

                            else if(item.getTitle().toString().equals(MENU_TITLE_SAVE_CURRENT_PLACE))
                            {
                                // The flag must be set before the query, because
                                // AddressResultReceiver reads it when the address arrives.
                                isSaveCurrentPlacePressed = true;
                                queryCurrentAddress();
                            }

                            else if(item.getTitle().toString().equals(MENU_TITLE_SAVE_MARKED_PLACE))
                            {
                                isSaveCurrentPlacePressed = false;
                                queryMarkedAddress();
                            }

                            else if(item.getTitle().toString().equals(MENU_TITLE_LOAD_PLACE))
                            {

                                // Unlike the tracking path, this shows the interstitial without
                                // checking that it has loaded.
                                if(isInterstitialShown == false)
                                    interstitialAd.show();

                                // The saved places list is added over map_layout and put on the
                                // back stack, so Back removes it; the banner is taken off first.
                                removeFragmentAdViewFromMainActivity();
                                SavedPlacesFragment savedPlacesFragment = new SavedPlacesFragment();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.add(R.id.map_layout, savedPlacesFragment, "SavedPlacesFragment");
                                fragmentTransaction.addToBackStack("SavedPlacesFragment");
                                fragmentTransaction.commit();
                            }

                            else if(item.getTitle().toString().equals(MENU_TITLE_DESTINATION_REGION_RADIUS))
                            {
                                DestinationRegionRadiusDialogFragment destinationRegionRadiusDialogFragment = new DestinationRegionRadiusDialogFragment();
                                destinationRegionRadiusDialogFragment.show(getSupportFragmentManager(), "DestinationRegionRadiusDialogFragment");
                            }

                            else if(item.getTitle().toString().equals(MENU_TITLE_SETTINGS))
                            {
                                removeFragmentAdViewFromMainActivity();

                                // The settings flag is set before the rebuild so
                                // onPrepareOptionsMenu strips the search, menu and clear items.
                                isOnSettingsMenu = true;
                                invalidateOptionsMenu();

                                SettingsFragment settingsFragment = new SettingsFragment();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.add(R.id.map_layout, settingsFragment, "SettingsFragment");
                                fragmentTransaction.addToBackStack("SettingsFragment");
                                fragmentTransaction.commit();
                            }

                            else if (item.getTitle().toString().equals(MENU_TITLE_STOP_GPS_TRACKING))
                            {
                                /*Reset the tracking item title*/
                                popupMenu.getMenu().getItem(0).setTitle(MENU_TITLE_START_GPS_TRACKING);

                                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean(KEY_ON_GPS_TRACKING, false);
                                editor.commit();

                                Intent intent = new Intent(context, GeofenceService.class);
                                stopService(intent);
                            }

                            else if (item.getTitle().toString().equals(MENU_TITLE_DESTINATION_STREET_VIEW))
                            {
                                showStreetView();
                                // Setting the flag before invalidating hides the street view item
                                // and shows the street view toolbar with its close item.
                                isOnStreetView = true;
                                invalidateOptionsMenu();
                            }
                            // Every popup item is reported as handled, whether or not its title
                            // matched a branch.
                            return true;
                        }
                    });

            popupMenu.show();

        }
        else if(item.getItemId() == R.id.delete_icon)
        {
            // Needs SavedPlacesFragment to be present under this tag; the adapter enters removal
            // mode and the toolbar switches to the removal menu.
            SavedPlacesFragment savedPlacesFragment = (SavedPlacesFragment) fragmentManager.findFragmentByTag("SavedPlacesFragment");
            SavedPlacesRecyclerViewAdapter recyclerViewAdapter = savedPlacesFragment.getSavedPlacesRecyclerViewAdapter();
            recyclerViewAdapter.setOnRemoval(true);
            isOnItemRemovalMenu = true;
            invalidateOptionsMenu();

        }

        else if(item.getItemId() == R.id.clear_icon)
        {
            SavedPlacesFragment savedPlacesFragment = (SavedPlacesFragment) fragmentManager.findFragmentByTag("SavedPlacesFragment");
            SavedPlacesRecyclerViewAdapter recyclerViewAdapter = savedPlacesFragment.getSavedPlacesRecyclerViewAdapter();
            recyclerViewAdapter.removeSelectedListItems();
        }

        else if(item.getItemId() == R.id.action_clear)
        {
            // Closes street view; if the panorama found a location, the destination moves to the
            // panorama's position, so walking in street view can change it.
            View view = findViewById(R.id.fragment_layout);
            View frameLayout = view.findViewById(R.id.panorama_frame);
            frameLayout.setVisibility(View.GONE);
            isOnStreetView = false;
            invalidateOptionsMenu();

            if(streetViewPanorama.getLocation() != null)
                putMarkerWithRegion(streetViewPanorama.getLocation().position);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the destination in a Location and sends it to GeocoderIntentService; the Handler made
     * here is on the main thread, so the result runs there.
     */
    private void queryMarkedAddress()
    {
        Location markedLocation = new Location(LocationManager.GPS_PROVIDER);
        markedLocation.setLatitude(markedCoordinates.latitude);
        markedLocation.setLongitude(markedCoordinates.longitude);

        AddressResultReceiver addressResultReceiver = new AddressResultReceiver(new Handler(), this);
        Intent intent = new Intent(this, GeocoderIntentService.class);
        intent.putExtra("Location", markedLocation);
        intent.putExtra("ResultReceiver", addressResultReceiver);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                // The camera zooms to level 15 on the place, and the place becomes the destination
                // with its circle.
                markedCoordinates = place.getLatLng();

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15F);
                mMap.animateCamera(cameraUpdate);
                putMarkerWithRegion(place.getLatLng());

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);
            }
        }
        else if(requestCode == 30)
        {
            if (resultCode == RESULT_OK)
            {
                // A null picked URI means the user picked no sound, and the bundled alarm is then
                // used with the default checkbox ticked; in that case the null is saved only in
                // onStop.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (uri != null)
                {
                    uriPath = uri.toString();

                    //Store changes persistently
                    SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(KEY_URI_PATH, uriPath);
                    editor.commit();

                } else
                {
                    uriPath = null;
                    defaultRingtoneCheckBox.setChecked(true);
                }

            } else if(resultCode == RESULT_CANCELED)
            {
                // On cancel the stored ringtone is left as it was, and the default checkbox is
                // ticked again.
                defaultRingtoneCheckBox.setChecked(true);
            }

        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if(adViewFragment != null)
            adViewFragment.pause();

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(adViewFragment != null)
            adViewFragment.resume();

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Marks the activity as in the foreground; onStop sets the same key back to true.
        editor.putBoolean(KEY_ACTIVITY_STATE, false);
        editor.commit();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {

            // Request code 1 comes from the tracking menu and code 2 from onMapReady. Code 3, from
            // getCurrentLocation, needs nothing here: the user saves again once it is granted.
            case 1:
            {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    // The destination and radius are sent as on the menu path, and the tracking
                    // flag is set once the service has been started.
                    Intent intent = newGeofenceServiceIntent();

                    stopService(intent);
                    startService(intent);
                    sharedPreferences.edit().putBoolean(KEY_ON_GPS_TRACKING, true).commit();

                } else {

                    // Permission denied.
                    Toast.makeText(this, "PERMISSION DENIED", Toast.LENGTH_LONG).show();

                }
                return;
            }

            // Checks the granted permissions again instead of grantResults and only turns on the
            // location layer; the my-location button listener and the saved destination from
            // onMapReady are not set up on this path.
            case 2:
            {

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    mMap.setMyLocationEnabled(true);
                }
            }
        }
    }

    public void initializeToolbar()
    {
        // The toolbar is also the anchor for the popup menu.
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public String getRemainingDistance()
    {
        return null;
    }

    @Override
    public String getDestination()
    {
        return null;
    }

    @Override
    public Location getCurrentLocation() throws SecurityException
    {

        // Returns a location only when the client is connected and fine location is granted;
        // otherwise it reconnects or requests permission code 3 and returns null.
        Location currentLocation = null;

        if (apiClient.isConnected())
        {
            // The permission request is asynchronous. Without permission getLastLocation is not
            // called and null is returned, so the caller has to try again once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            3);
                }
            }

            else
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }

        else {
            // This call returns null, and a later call can succeed once the client has connected.
            connectApiClient();
        }

        return currentLocation;
    }

    @Override
    public FragmentManager retrieveFragmentManager() {
        return getSupportFragmentManager();
    }

    public void queryCurrentAddress()
    {
        // Kept in a field because AddressResultReceiver reads it when the address arrives; it can
        // be null and is sent to the service as it is.
        currentLocation = getCurrentLocation();
        AddressResultReceiver addressResultReceiver = new AddressResultReceiver(new Handler(), this);
        Intent intent = new Intent(this, GeocoderIntentService.class);
        intent.putExtra("Location", currentLocation);
        intent.putExtra("ResultReceiver", addressResultReceiver);
        startService(intent);
    }

    @Override
    public void showSavedPlacesFragment()
    {

        // Unlike the load menu item, which adds the list over map_layout, this hides the map panel
        // and replaces the contents of fragment_layout.
        mapPanel.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SavedPlacesFragment savedPlacesFragment = new SavedPlacesFragment();
        fragmentTransaction.replace(R.id.fragment_layout, savedPlacesFragment, "SavedPlacesFragment");
        fragmentTransaction.addToBackStack("SavedPlacesFragment");
        fragmentTransaction.commit();
    }

    /*get Current place or Marked place*/
    class AddressResultReceiver extends ResultReceiver
    {
        MainActivity mainActivity;

        public AddressResultReceiver(Handler handler, MainActivity mainActivity)
        {
            super(handler);
            this.mainActivity = mainActivity;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            if (resultCode == GeocoderIntentService.RESULT_CODE_SUCCESS)
            {
                String address = resultData.getString("Address");

                //Show the save dialog with the found address
                SaveAddressDialogFragment saveAddressDialogFragment = new SaveAddressDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ADDRESS_KEY", address);

                // The coordinates are passed as strings, for example "48.85" and "2.35".
                if (isSaveCurrentPlacePressed)
                {
                    bundle.putString("LATITUDE_KEY", currentLocation.getLatitude() + "");
                    bundle.putString("LONGITUDE_KEY", currentLocation.getLongitude() + "");
                }

                else
                {
                    bundle.putString("LATITUDE_KEY", markedCoordinates.latitude + "");
                    bundle.putString("LONGITUDE_KEY", markedCoordinates.longitude + "");
                }

                saveAddressDialogFragment.setArguments(bundle);
                saveAddressDialogFragment.show(fragmentManager, "");
            }
        }
    }

    @Override
    public DatabaseClient getDatabaseClient()
    {
        // Null until DatabaseReceiver has stored the client.
        return databaseClient;
    }

    @Override
    public void setRadius(double radius)
    {
        // Does not redraw; callers use updateRegion to resize the circle, and onStop saves the
        // value.
        this.geofenceRadius = radius;
    }

    @Override
    public double getRadius()
    {
        return geofenceRadius;
    }

    @Override
    public void updateRegion()
    {
        // Redraws the marker and circle for the current destination with the current radius, so
        // markedCoordinates must be set.
        putMarkerWithRegion(markedCoordinates);
    }

    @Override
    public void handleDestinationReachedEvent()
    {
    }

    @Override
    public void enableGPS()
    {
        // Opens the system location settings so the user can turn GPS on.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    @Override
    public AdView getDialogFragmentAdView()
    {
        return adViewDialogFragment;
    }

    /**
     * Puts back the wrap-content size, undoing any size a dialog gave the shared banner.
     */
    @Override
    public void resetDialogFragmentLayoutParams()
    {
        adViewDialogFragment.setLayoutParams(defaultDialogFragmentLayoutParams);
    }

    @Override
    public void reloadDialogFragmentAd()
    {
        AdRequest adRequestDialogFragment = new AdRequest.Builder().build();
        adViewDialogFragment.loadAd(adRequestDialogFragment);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
    }

    @Override
    public void onConnectionSuspended(int i)
    {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
    }

    /**
     * Points the panorama at the destination, then checks 2.5 s later whether a panorama was found
     * there.
     */
    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        streetViewPanorama.setUserNavigationEnabled(true);
        streetViewPanorama.setPosition(markedCoordinates);
        this.streetViewPanorama = streetViewPanorama;

        TimerThread timerThread = new TimerThread();
        timerThread.start();
    }

    /**
     * Sleeps 2500 ms off the UI thread, then runs the coverage check on the UI thread, where views
     * may be changed.
     */
    class TimerThread extends Thread
    {

        @Override
        public void run()
        {
            try
            {
                sleep(2500);
                MainActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        testStreetViewPanorama();
                    }
                });

            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            super.run();
        }
    }

    private void testStreetViewPanorama()
    {
        // A null location after the wait is taken as no street view coverage: the frame is hidden,
        // the flag cleared, the toolbar rebuilt and a toast shown.
        if (streetViewPanorama.getLocation() == null)
        {
            View view = findViewById(R.id.fragment_layout);
            View frameLayout = view.findViewById(R.id.panorama_frame);
            frameLayout.setVisibility(View.GONE);
            isOnStreetView = false;
            invalidateOptionsMenu();
            Toast.makeText(this, "Street view not covered by Google Maps", Toast.LENGTH_LONG).show();
            isOnStreetView = false;
        }
    }

    /**
     * Starts DatabaseConnectionClient with a receiver that hands back the database client.
     */
    private void startDatabaseConnectionIntentService()
    {

        Intent intent = new Intent(this, DatabaseConnectionClient.class);
        DatabaseReceiver databaseReceiver = new DatabaseReceiver(new Handler());
        intent.putExtra("RESULT_RECEIVER" ,databaseReceiver);
        startService(intent);

    }

    class DatabaseReceiver extends ResultReceiver
    {

        public DatabaseReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            super.onReceiveResult(resultCode, resultData);
            // Reads the client from the DATABASE_ADAPTER key on the Handler's thread and stores it
            // for getDatabaseClient.
            MainActivity.this.databaseClient = (DatabaseClient) resultData.get("DATABASE_ADAPTER");

        }
    }

    /**
     * Test ad unit ids by ad type; any other type gives null.
     */
    private String getAdId(int adType)
    {
        if(adType == AD_TYPE_BANNER)
            return getResources().getString(R.string.banner_ad_test_id);

        else if(adType == AD_TYPE_INTERSTITIAL)
            return getResources().getString(R.string.interstitial_ad_test_id);

        return null;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // Each setting is committed at once, so it is on disk before the activity is stopped.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        sharedPreferences.edit().putBoolean(KEY_ACTIVITY_STATE, true).commit();

        /*Preserve URI data*/
        sharedPreferences.edit().putString(KEY_URI_PATH, uriPath).commit();

        /*Preserve metric system*/
        sharedPreferences.edit().putInt(KEY_METRIC_SYSTEM, metricSystem).commit();

        /*Preserve the vibration state*/
        sharedPreferences.edit().putBoolean(KEY_IS_VIBRATION_ENABLED, isVibrationEnabled).commit();

        /*save the marked location*/
        if(markedCoordinates != null)
        {
            sharedPreferences.edit().putString(KEY_MARKED_COORDINATES_LATITUDE, "" + markedCoordinates.latitude).commit();
            sharedPreferences.edit().putString(KEY_MARKED_COORDINATES_LONGITUDE, "" + markedCoordinates.longitude).commit();
        }

        sharedPreferences.edit().putString(KEY_GEOFENCE_RADIUS, "" + geofenceRadius).commit();
        // Cleared so the next session may show an interstitial again.
        isInterstitialShown = false;
        super.onStop();
    }

    /**
     * Rebuilds the toolbar from the mode flags; menus only gain items here, and removeItem on a
     * missing id does nothing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(isOnLoadMenuRetrieval == false)
        {
            // In change mode the saved places items replace search and menu; if neither map item
            // is present, the map items are inflated back with only search kept.
            if (isOnChangeMenu)
            {
                MenuInflater menuInflater = this.getMenuInflater();
                menuInflater.inflate(R.menu.toolbar_items_saved_places, menu);
                menu.removeItem(R.id.action_search);
                menu.removeItem(R.id.action_menu);
                isOnChangeMenu = false;
            }

            else if (menu.findItem(R.id.action_menu) == null && menu.findItem(R.id.action_search) == null)
            {
                menu.removeItem(R.id.delete_icon);
                MenuInflater menuInflater = this.getMenuInflater();
                menuInflater.inflate(R.menu.toolbar_items_map, menu);
                menu.removeItem(R.id.action_menu);
                menu.removeItem(R.id.action_clear);
            }
        }

        // Removal mode wins over load retrieval; when both are set, isOnLoadMenuRetrieval stays
        // true and takes effect on the next rebuild.
        if(isOnItemRemovalMenu)
        {
            menu.removeItem(R.id.delete_icon);
            MenuInflater menuInflater = this.getMenuInflater();
            menuInflater.inflate(R.menu.toolbar_item_removal_menu, menu);
            menu.removeItem(R.id.action_search);
            menu.removeItem(R.id.action_menu);
            menu.removeItem(R.id.action_clear);
            isOnItemRemovalMenu = false;

        }

        else if(isOnLoadMenuRetrieval)
        {
            menu.removeItem(R.id.clear_icon);
            MenuInflater menuInflater = this.getMenuInflater();
            menuInflater.inflate(R.menu.toolbar_items_saved_places, menu);
            isOnLoadMenuRetrieval = false;
            menu.removeItem(R.id.action_search);
            menu.removeItem(R.id.action_menu);
            menu.removeItem(R.id.action_clear);
        }

        else if(isOnSettingsMenu)
        {
            menu.removeItem(R.id.action_search);
            menu.removeItem(R.id.action_menu);
            menu.removeItem(R.id.action_clear);
        }
        
        else if (isOnMapMenu && !isOnStreetView)
        {
            MenuInflater menuInflater = this.getMenuInflater();
            menuInflater.inflate(R.menu.toolbar_items_map, menu);
            menu.removeItem(R.id.action_search);
            menu.removeItem(R.id.action_menu);
            menu.removeItem(R.id.action_clear);
            menu.removeItem(R.id.action_clear);
        }

        else if(isOnStreetView)
        {
            MenuInflater menuInflater = this.getMenuInflater();
            menuInflater.inflate(R.menu.toolbar_items_map, menu);
            menu.removeItem(R.id.action_search);
            menu.removeItem(R.id.action_search);
            menu.removeItem(R.id.action_menu);
            menu.removeItem(R.id.action_menu);
            menu.removeItem(R.id.action_clear);
        }

        else
        {
            // On the plain map the street view close item is hidden.
            menu.removeItem(R.id.action_clear);
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
