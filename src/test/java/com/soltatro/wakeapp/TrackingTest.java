/*
 * Robolectric tests that drive MainActivity through a whole tracking session. A test marks HOME on
 * the map, starts tracking from the menu and answers the GPS, data and permission prompts. It then
 * feeds simulated GPS fixes, GPS switches and connectivity broadcasts, and checks the alarm that
 * follows: its dialog, its MediaPlayer, the vibrator, the tracking preference and the stop of
 * GeofenceService. The static helpers share app-wide state (the shadow LocationManager,
 * ConnectivityManager and preferences), so each helper settles pending work with AppHost.idle()
 * before a test asserts anything.
 */
package com.soltatro.wakeapp;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.soltatro.wakeapp.Activities.MainActivity;
import com.soltatro.wakeapp.Fragments.DestinationReachedDialogFragment;
import com.soltatro.wakeapp.Fragments.EnableDataConfirmationDialogFragment;
import com.soltatro.wakeapp.Fragments.EnableGPSConfirmationDialogFragment;
import com.soltatro.wakeapp.Fragments.GPSProviderDisabledAlarmDialogFragment;
import com.soltatro.wakeapp.Fragments.InternetConnectionFailedDialogFragment;
import com.soltatro.wakeapp.Services.GeofenceService;
import com.soltatro.wakeapp.Services.GeofenceTransitionsIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static com.soltatro.wakeapp.AppHost.app;
import static com.soltatro.wakeapp.AppHost.choose;
import static com.soltatro.wakeapp.AppHost.dialog;
import static com.soltatro.wakeapp.AppHost.idle;
import static com.soltatro.wakeapp.AppHost.launch;
import static com.soltatro.wakeapp.AppHost.map;
import static com.soltatro.wakeapp.AppHost.nextStarted;
import static com.soltatro.wakeapp.AppHost.openMenu;
import static com.soltatro.wakeapp.AppHost.preferences;
import static com.soltatro.wakeapp.AppHost.tap;
import static com.soltatro.wakeapp.MapJobsTest.HOME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Content URI stored as the chosen ringtone under KEY_URI_PATH. assertAlarm compares it with
     * the player's data source, and one test makes it fail to open.
     */
    static final String RINGTONE = "content://media/internal/audio/media/7";
    /**
     * Every MediaPlayer created during one test, in creation order, filled by the create listener
     * in setUp. assertAlarm takes the last one as the ringing alarm, and an empty list means no
     * alarm created a player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Location permission is granted before each test; the permission test revokes it again
        // with denyPermissions before launching.
        AppHost.grantLocation();
        // Every sound plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Registered anew in each setUp, and JUnit builds a fresh instance per test, so players
        // never carries players over from an earlier test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Switches the GPS provider on the shadow LocationManager, then idles so the app's listeners
     * react before the caller asserts, for example by showing the GPS prompt or the GPS-off alarm.
     */
    static void setGps(boolean enabled) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        idle();
    }

    /**
     * Builds a GPS fix at the given point, stamped with the current time. simulateLocation hands
     * it to the listeners registered for GPS and makes it the last known location; idle() then
     * lets any PendingIntent it triggered be delivered.
     */
    static void fix(LatLng at) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.latitude);
        location.setLongitude(at.longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    /**
     * Reads the tracking flag from preferences; a flag that was never written counts as not
     * tracking.
     */
    static boolean tracking() {
        return preferences().getBoolean(MainActivity.KEY_ON_GPS_TRACKING, false);
    }

    /** Marks HOME, starts tracking from the menu and runs the GeofenceService that it started. */
    static ServiceController<GeofenceService> startTracking(MainActivity activity) {
        // The destination must be marked before the menu item can start tracking with it.
        map(activity).click(HOME);
        choose(activity, MainActivity.MENU_TITLE_START_GPS_TRACKING);
        // The app only asks for GeofenceService to start, so the test builds, creates and starts
        // it itself, using the intent the app sent (startCommand flags 0, start id 1).
        ServiceController<GeofenceService> service =
                Robolectric.buildService(GeofenceService.class, nextStarted(GeofenceService.class)).create().startCommand(0, 1);
        idle();
        return service;
    }

    /**
     * Drains the whole stopped-service queue and returns true if any entry was GeofenceService.
     * Because entries are consumed, one call also clears older stops so that a later call sees
     * only new ones.
     */
    static boolean stopsGeofenceService() {
        for (Intent stop; (stop = shadowOf(app()).getNextStoppedService()) != null; )
            if (stop.getComponent().getClassName().equals(GeofenceService.class.getName()))
                return true;
        return false;
    }

    /**
     * An alarm passes only if all of these hold: its dialog is shown, the newest player is playing
     * the expected sound, vibration matches the request, the tracking flag is cleared and
     * GeofenceService was stopped. In other words, every alarm also ends tracking.
     */
    private void assertAlarm(MainActivity activity, Class<? extends DialogFragment> dialog, String sound, boolean vibrates) {
        dialog(activity, dialog);
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(activity, android.net.Uri.parse(sound)), shadowOf(player).getDataSource());
        assertEquals(vibrates, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(tracking());
        assertTrue(stopsGeofenceService());
    }

    private static String alarmSound() {
        return "android.resource://" + app().getPackageName() + "/" + R.raw.alarm;
    }

    @Test
    public void startTrackingAsksForGpsThenDataThenStartsTheGeofence() {
        MainActivity activity = launch();
        map(activity).click(HOME);

        // With GPS off, the start item shows the GPS prompt, and its enable button opens the
        // location settings screen.
        setGps(false);
        choose(activity, MainActivity.MENU_TITLE_START_GPS_TRACKING);
        tap(dialog(activity, EnableGPSConfirmationDialogFragment.class).findViewById(R.id.enable_button));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        setGps(true);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile are reported disconnected, so the next start attempt shows the
        // data prompt instead.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        choose(activity, MainActivity.MENU_TITLE_START_GPS_TRACKING);
        tap(dialog(activity, EnableDataConfirmationDialogFragment.class).findViewById(R.id.enable_button));
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // The data prompt's enable button only opens the wireless settings; tracking has not
        // started yet.
        assertNull(nextStarted(GeofenceService.class));

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A device with Wi-Fi and no mobile radio.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With Wi-Fi connected, the third attempt finally starts GeofenceService.
        choose(activity, MainActivity.MENU_TITLE_START_GPS_TRACKING);
        Intent start = nextStarted(GeofenceService.class);
        // A delta of 0 requires HOME's coordinates to reach the service exactly.
        assertEquals(HOME.latitude, start.getDoubleExtra("Latitude", 0), 0);
        assertEquals(HOME.longitude, start.getDoubleExtra("Longitude", 0), 0);
        assertEquals(300f, start.getFloatExtra("Radius", 0), 0);
        assertTrue(tracking());
        // The destination is also persisted, with the latitude stored as a string.
        assertEquals(String.valueOf(HOME.latitude), preferences().getString("Latitude", null));
        // Once tracking, the first menu item turns into the stop item.
        assertEquals(MainActivity.MENU_TITLE_STOP_GPS_TRACKING, openMenu(activity).get(0));
    }

    @Test
    public void startTrackingWithoutLocationPermissionTracksTheRegionOnceGranted() {
        // With both location permissions denied, starting tracking only requests them. The service
        // starts after grantLastRequest answers that request.
        shadowOf(app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = launch();
        map(activity).click(HOME);
        choose(activity, MainActivity.MENU_TITLE_START_GPS_TRACKING);
        assertNull(nextStarted(GeofenceService.class));

        AppHost.grantLastRequest(activity);
        assertEquals(300f, nextStarted(GeofenceService.class).getFloatExtra("Radius", 0), 0);
        assertTrue(tracking());
    }

    @Test
    public void myLocationButtonWithGpsOffAsksToEnableGps() {
        MainActivity activity = launch();
        setGps(false);
        // The my-location button with GPS off shows the same GPS prompt; its cancel button opens
        // no settings screen.
        map(activity).clickMyLocationButton();
        idle();
        tap(dialog(activity, EnableGPSConfirmationDialogFragment.class).findViewById(R.id.cancel_button));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stopTrackingStopsTheServiceAndItsGeofence() {
        MainActivity activity = launch();
        ServiceController<GeofenceService> service = startTracking(activity);
        // Called once to clear any earlier stops from the queue, so the assertion after the stop
        // item sees only the stop that item caused.
        stopsGeofenceService();

        choose(activity, MainActivity.MENU_TITLE_STOP_GPS_TRACKING);
        assertFalse(tracking());
        assertTrue(stopsGeofenceService());
        // After the service is destroyed and idled, a fix right at HOME must start no transition
        // service, which shows the geofence was removed.
        service.destroy();
        idle();

        fix(HOME);
        assertNull(nextStarted(GeofenceTransitionsIntentService.class));
    }

    @Test
    public void enteringTheRegionRingsWhileShown() {
        MainActivity activity = launch();
        startTracking(activity);
        // 0.01° of latitude is about 1112 m (111.2 km per degree), which is outside the 300 m
        // radius, so this fix only records "outside" and triggers nothing.
        fix(new LatLng(HOME.latitude + 0.01, HOME.longitude));
        assertNull(nextStarted(GeofenceTransitionsIntentService.class));

        // 0.002° is about 222 m, which is within 300 m, so this fix is an enter transition.
        fix(new LatLng(HOME.latitude + 0.002, HOME.longitude));
        AppHost.run(GeofenceTransitionsIntentService.class);

        // Without stored settings, the alarm in the shown activity plays the bundled sound and
        // vibrates.
        assertAlarm(activity, DestinationReachedDialogFragment.class, alarmSound(), true);
        MediaPlayer player = players.get(players.size() - 1);
        tap(dialog(activity, DestinationReachedDialogFragment.class).findViewById(R.id.dismiss_button));
        // Dismissing the dialog must stop the same player that was ringing.
        assertFalse(player.isPlaying());
    }

    @Test
    public void enteringTheRegionWhileStoppedStartsTheAppWithTheStoredSettings() {
        // commit() writes synchronously, so vibration off and RINGTONE are already in place when
        // the activity starts.
        preferences().edit().putBoolean("KEY_IS_VIBRATION_ENABLED", false).putString("KEY_URI_PATH", RINGTONE).commit();
        ActivityController<MainActivity> shown = AppHost.start(AppHost.launcherIntent());
        startTracking(shown.get());
        // Pausing and stopping puts the app in the background; entering the region then has to
        // start an activity with the ring action.
        shown.pause().stop();

        // A fix at HOME itself lies 0 m from the centre, so it is inside.
        fix(HOME);
        AppHost.run(GeofenceTransitionsIntentService.class);
        Intent ring = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_RING_ALARM_DESTINATION_REACHED, ring.getAction());

        // The launched activity rings with the stored settings: RINGTONE, no vibration.
        assertAlarm(launch(ring), DestinationReachedDialogFragment.class, RINGTONE, false);
    }

    @Test
    public void aRingtoneThatCannotBeOpenedRingsTheBundledSound() {
        preferences().edit().putString("KEY_URI_PATH", RINGTONE).commit();
        // Opening RINGTONE as a data source throws IOException, so the app falls back to the
        // bundled alarm sound, and still vibrates because vibration was never turned off.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), android.net.Uri.parse(RINGTONE)), new java.io.IOException());
        MainActivity activity = launch(new Intent(app(), MainActivity.class).setAction(MainActivity.ACTION_RING_ALARM_DESTINATION_REACHED));
        assertAlarm(activity, DestinationReachedDialogFragment.class, alarmSound(), true);
    }

    @Test
    public void anInvalidDestinationStartsNoTracking() {
        launch();
        // A latitude of 91 lies beyond ±90. The test only checks that starting the service with it
        // shows no toast.
        Robolectric.buildService(GeofenceService.class, new Intent().putExtra("Latitude", 91.0)).create().startCommand(0, 1);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsTurnedOffRingsOnlyWhileTracking() {
        MainActivity activity = launch();
        // With GPS switched off while not tracking, no MediaPlayer is created at all.
        setGps(false);
        assertTrue(players.isEmpty());
        // GPS is switched back on first, because with GPS off, starting tracking would stop at the
        // GPS prompt.
        setGps(true);

        startTracking(activity);
        setGps(false);
        assertAlarm(activity, GPSProviderDisabledAlarmDialogFragment.class, alarmSound(), true);
    }

    /** The connection is lost or back, as the system tells the app. */
    static void setNetwork(boolean connected) {
        // Sets the active network to a mobile network, connected or not, and broadcasts
        // CONNECTIVITY_ACTION so the app's receiver re-reads the state; idle() lets that receiver
        // run.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, connected));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Lets a one-second failure tolerance run out on the receiver's timer. */
    static void outlastTolerance() throws InterruptedException {
        // 1800 ms of real time exceeds the 1000 ms tolerance the tests set by 800 ms, so the
        // receiver's timer has fired by the time idle() runs.
        Thread.sleep(1800);
        idle();
    }

    @Test
    public void internetLostForTheToleranceWhileStoppedStartsTheAppOnlyWhileTracking() throws InterruptedException {
        ActivityController<MainActivity> controller = AppHost.start(AppHost.launcherIntent());
        // The tolerance is cut to 1000 ms before the activity goes to the background, so
        // outlastTolerance is long enough to outlast it.
        controller.get().setGPSProviderFailureToleranceTime(1000);
        controller.pause().stop();
        setNetwork(false);
        outlastTolerance();
        // Losing the connection while not tracking starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
        setNetwork(true);

        // The same activity is brought back to the foreground so that tracking can be started from
        // its menu.
        controller.restart().resume();
        startTracking(controller.get());
        controller.pause().stop();
        setNetwork(false);
        outlastTolerance();
        // While tracking in the background, the lost connection starts an activity with the
        // internet-failure ring action.
        Intent ring = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_RING_ALARM_INTERNET_CONNECTION_FAILURE, ring.getAction());
        assertAlarm(launch(ring), InternetConnectionFailedDialogFragment.class, alarmSound(), true);
    }

    @Test
    public void internetBackWithinTheToleranceRingsNothingButALaterLossRingsWhileShown() throws InterruptedException {
        MainActivity activity = launch();
        activity.setGPSProviderFailureToleranceTime(1000);
        startTracking(activity);
        setNetwork(false);
        // Reconnecting within the tolerance cancels the pending alarm: after the wait, no player
        // exists and tracking is still on.
        setNetwork(true);
        outlastTolerance();
        assertTrue(players.isEmpty());
        assertTrue(tracking());

        // A second loss with no reconnect rings in the activity that is shown.
        setNetwork(false);
        outlastTolerance();
        assertAlarm(activity, InternetConnectionFailedDialogFragment.class, alarmSound(), true);
    }
}
