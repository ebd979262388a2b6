/*
 * Drives the map screen as a user would. Tapping the map or picking a searched place sets a single
 * destination marker with a circle around it, and the radius dialog changes that circle in the
 * chosen units. Street view can move the destination, and the destination survives a restart. The
 * static helpers here are also used by the saved-places and settings tests.
 */
package com.soltatro.wakeapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.soltatro.wakeapp.Activities.MainActivity;
import com.soltatro.wakeapp.Fragments.DestinationRegionRadiusDialogFragment;
import com.soltatro.wakeapp.Services.GeofenceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.soltatro.wakeapp.AppHost.choose;
import static com.soltatro.wakeapp.AppHost.dialog;
import static com.soltatro.wakeapp.AppHost.idle;
import static com.soltatro.wakeapp.AppHost.launch;
import static com.soltatro.wakeapp.AppHost.map;
import static com.soltatro.wakeapp.AppHost.openMenu;
import static com.soltatro.wakeapp.AppHost.tap;
import static com.soltatro.wakeapp.AppHost.toolbarItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    static final LatLng HOME = new LatLng(52.37, 4.89), STATION = new LatLng(52.38, 4.90);
    static final String RADIUS_ITEM = "Destination region radius";

    @Before
    public void grant() {
        AppHost.grantLocation();
    }

    /**
     * Must run before launch for the chosen units to show in the radius dialog; commit() writes
     * the value at once.
     */
    static void useUnits(int metricSystem) {
        AppHost.preferences().edit().putInt("KEY_METRIC_SYSTEM", metricSystem).commit();
    }

    /**
     * A destination is exactly one marker and one circle, both at the point, and the circle's
     * radius in metres must match exactly.
     */
    static void assertDestination(GoogleMap map, LatLng at, double radius) {
        assertEquals(1, map.getMarkers().size());
        assertEquals(at, map.getMarkers().get(0).getPosition());
        assertEquals(1, map.getCircles().size());
        assertEquals(at, map.getCircles().get(0).getCenter());
        assertEquals(radius, map.getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void tapMarksOneDestinationAndOffersItsMenu() {
        MainActivity activity = launch();
        // With nothing marked, the menu offers only these three items.
        assertEquals(Arrays.asList("Save my current location", "Load location", "Settings"), openMenu(activity));

        GoogleMap map = map(activity);
        map.click(HOME);
        map.click(STATION);

        // The second tap moves the destination to STATION and still leaves one marker and one
        // circle, at the default radius of 300 metres.
        assertDestination(map, STATION, 300);
        // Marking a point adds tracking, saving the marked location, the radius and street view to
        // the menu.
        assertEquals(Arrays.asList("Start GPS tracking", "Save marked location", "Load location", RADIUS_ITEM,
                "Settings", "Destination street view"), openMenu(activity));
    }

    @Test
    public void searchedPlaceBecomesTheDestinationAndAnErrorKeepsIt() {
        MainActivity activity = launch();
        tap(activity, R.id.action_search);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, HOME.latitude)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, HOME.longitude));

        GoogleMap map = map(activity);
        assertDestination(map, HOME, 300);
        assertEquals(HOME, map.getCamera().target);
        assertEquals(15f, map.getCamera().zoom, 0);

        tap(activity, R.id.action_search);
        picker = shadowOf(activity).getNextStartedActivityForResult();
        // A picker error with status 8 must leave the earlier destination and radius as they were.
        shadowOf(activity).receiveResult(picker.intent, PlaceAutocomplete.RESULT_ERROR,
                new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, 8));
        assertDestination(map, HOME, 300);
    }

    static View openRadiusDialog(MainActivity activity) {
        choose(activity, RADIUS_ITEM);
        return dialog(activity, DestinationRegionRadiusDialogFragment.class);
    }

    static void type(View dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
    }

    static String shown(View dialog) {
        return ((EditText) dialog.findViewById(R.id.edittext)).getText().toString();
    }

    static int warning(View dialog) {
        return dialog.findViewById(R.id.warning_text).getVisibility();
    }

    @Test
    public void radiusInMetresWarnsBelowOneKilometreAndRedrawsTheCircle() {
        useUnits(MainActivity.METRIC_SYSTEM_SI);
        MainActivity activity = launch();
        GoogleMap map = map(activity);
        map.click(HOME);

        View dialog = openRadiusDialog(activity);
        // In metres the dialog opens on the current 300 and warns, because the warning stays on
        // below 1000: 999 shows it and 1000 hides it.
        assertEquals("300", shown(dialog));
        assertEquals(View.VISIBLE, warning(dialog));
        type(dialog, "1000");
        assertEquals(View.GONE, warning(dialog));
        type(dialog, "999");
        assertEquals(View.VISIBLE, warning(dialog));
        // Eight digits are held to 1000000 metres. The feet test holds 32808399 to 3280839, which
        // is 1000000 / 0.3048 rounded down, so both limits are the same distance.
        type(dialog, "10000000");
        assertEquals("1000000", shown(dialog));
        type(dialog, "1200");
        tap(dialog.findViewById(R.id.enable_button));

        assertDestination(map, HOME, 1200);
        dialog = openRadiusDialog(activity);
        // An empty entry confirmed with Enable keeps the last radius rather than clearing it or
        // setting it to zero.
        type(dialog, "");
        tap(dialog.findViewById(R.id.enable_button));
        assertDestination(map, HOME, 1200);
        choose(activity, "Start GPS tracking");
        Intent tracking = AppHost.nextStarted(GeofenceService.class);
        // The tracking service receives the radius in metres as a float extra named Radius.
        assertEquals(1200f, tracking.getFloatExtra("Radius", 0), 0);
    }

    @Test
    public void radiusInFeetIsStoredInMetresAndCancelChangesNothing() {
        useUnits(MainActivity.METRIC_SYSTEM_AMERICAN);
        MainActivity activity = launch();
        GoogleMap map = map(activity);
        map.click(HOME);

        View dialog = openRadiusDialog(activity);
        // In feet the default 300 metres shows as 984, since 300 / 0.3048 is 984.25, and the
        // warning is on; 3280 feet already hides it.
        assertEquals("984", shown(dialog));
        assertEquals(View.VISIBLE, warning(dialog));
        type(dialog, "3280");
        assertEquals(View.GONE, warning(dialog));
        type(dialog, "3281");
        tap(dialog.findViewById(R.id.enable_button));
        // 3281 feet is 1000.05 metres (3281 × 0.3048), yet the circle holds exactly 1000, so the
        // fraction is dropped on the way in.
        assertDestination(map, HOME, 1000);

        dialog = openRadiusDialog(activity);
        type(dialog, "32808399");
        assertEquals("3280839", shown(dialog));
        tap(dialog.findViewById(R.id.cancel_button));
        assertDestination(map, HOME, 1000);
    }

    static StreetViewPanorama panorama(MainActivity activity) {
        return ((StreetViewPanoramaFragment) activity.getFragmentManager().findFragmentById(R.id.streetviewpanorama))
                .getStreetViewPanorama();
    }

    @Test
    public void streetViewOpensAtTheDestinationAndCloseMovesItWhereThePanoramaIs() {
        MainActivity activity = launch();
        GoogleMap map = map(activity);
        map.click(HOME);

        choose(activity, "Destination street view");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panorama_frame).getVisibility());
        assertEquals(Arrays.asList("Close"), toolbarItems(activity));
        StreetViewPanorama panorama = panorama(activity);
        assertEquals(HOME, panorama.getLocation().position);

        // Moving the panorama before closing is what carries the destination to STATION, and the
        // radius stays at 300 metres.
        panorama.setPosition(STATION);
        tap(activity, R.id.action_clear);

        assertEquals(View.GONE, activity.findViewById(R.id.panorama_frame).getVisibility());
        assertEquals(Arrays.asList("Search", "Menu"), toolbarItems(activity));
        assertDestination(map, STATION, 300);
    }

    @Test
    public void streetViewWithoutPanoramaHidesAfterTwoAndAHalfSeconds() throws InterruptedException {
        MainActivity activity = launch();
        map(activity).click(HOME);
        choose(activity, "Destination street view");
        panorama(activity).setPosition(null);

        // The hide after two and a half seconds is waited for in real time, with 200 ms to spare,
        // and then idle() runs whatever was posted to the main thread.
        Thread.sleep(2700);
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.panorama_frame).getVisibility());
        assertEquals("Street view not covered by Google Maps", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destinationAndRadiusAreRestoredAfterARestart() {
        useUnits(MainActivity.METRIC_SYSTEM_SI);
        // start() is used instead of launch() because it returns the controller, so the first
        // activity can be paused and stopped before the second launch.
        ActivityController<MainActivity> first = AppHost.start(AppHost.launcherIntent());
        map(first.get()).click(HOME);
        View dialog = openRadiusDialog(first.get());
        type(dialog, "1500");
        tap(dialog.findViewById(R.id.enable_button));
        first.pause().stop();

        // The second launch clears the static marked coordinates as a new process would, so the
        // destination and its 1500-metre radius must come from what the first run stored.
        MainActivity second = launch();
        assertDestination(map(second), HOME, 1500);
    }
}
