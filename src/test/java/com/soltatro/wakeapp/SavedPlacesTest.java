/*
 * Checks that places are saved to the database and that they can be loaded or deleted from the
 * saved-places list. Before each test, GeocodingServer, which stands in for Geocoder, is cleared,
 * the app is launched, and the DatabaseConnectionClient service started by that launch is run.
 * Saving runs the GeocoderIntentService that the menu item started, and the save dialog appears
 * only when that lookup finds an address.
 */
package com.soltatro.wakeapp;

import android.Manifest;
import android.database.Cursor;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.soltatro.wakeapp.Activities.MainActivity;
import com.soltatro.wakeapp.Database.DatabaseClient;
import com.soltatro.wakeapp.Fragments.SaveAddressDialogFragment;
import com.soltatro.wakeapp.Fragments.SavedPlacesFragment;
import com.soltatro.wakeapp.Services.DatabaseConnectionClient;
import com.soltatro.wakeapp.Services.GeocoderIntentService;
import com.soltatro.wakeapp.Services.GeofenceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.soltatro.wakeapp.AppHost.choose;
import static com.soltatro.wakeapp.AppHost.dialog;
import static com.soltatro.wakeapp.AppHost.fragment;
import static com.soltatro.wakeapp.AppHost.map;
import static com.soltatro.wakeapp.AppHost.tap;
import static com.soltatro.wakeapp.AppHost.toolbarItems;
import static com.soltatro.wakeapp.MapJobsTest.HOME;
import static com.soltatro.wakeapp.MapJobsTest.STATION;
import static com.soltatro.wakeapp.MapJobsTest.assertDestination;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingServer.class)
public class SavedPlacesTest {
    private MainActivity activity;

    @Before
    public void launch() {
        AppHost.grantLocation();
        GeocodingServer.forget();
        activity = AppHost.launch();
        // run() fails if the launch did not start this service, and the database is only used
        // after it has run.
        AppHost.run(DatabaseConnectionClient.class);
    }

    /**
     * Chooses the menu item, runs the address lookup it started, and fails unless the save dialog
     * is then on screen.
     */
    private View saveDialogFor(String menuItem) {
        choose(activity, menuItem);
        AppHost.run(GeocoderIntentService.class);
        return dialog(activity, SaveAddressDialogFragment.class);
    }

    /**
     * Each row reads name|address|latitude|longitude and is stored at the cursor's position.
     * Coordinates come back as saved strings, such as 4.9 for STATION's 4.90.
     */
    private String[] places() {
        Cursor cursor = activity.getDatabaseClient().getPlaces();
        String[] rows = new String[cursor.getCount()];
        while (cursor.moveToNext())
            rows[cursor.getPosition()] = cursor.getString(DatabaseClient.INDEX_NAME) + "|"
                    + cursor.getString(DatabaseClient.INDEX_ADDRESS) + "|" + cursor.getString(DatabaseClient.INDEX_LATITUDE)
                    + "|" + cursor.getString(DatabaseClient.INDEX_LONGITUDE);
        cursor.close();
        return rows;
    }

    @Test
    public void currentLocationIsSavedUnderItsAddressAndCancelSavesNothing() {
        choose(activity, "Save my current location");
        AppHost.run(GeocoderIntentService.class);
        // While no location is known, the lookup ends in a Location unknown toast and no dialog
        // appears.
        assertEquals("Location unknown", ShadowToast.getTextOfLatestToast());
        assertNull(fragment(activity, SaveAddressDialogFragment.class));

        TrackingTest.fix(HOME);
        GeocodingServer.knows(HOME, "Dam 1", "Amsterdam");

        View dialog = saveDialogFor("Save my current location");
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Home");
        tap(dialog.findViewById(R.id.enable_button));
        assertEquals("Place saved.", ShadowToast.getTextOfLatestToast());
        // The address lines are joined with the platform line separator, so Dam 1 and Amsterdam
        // become two lines of a single address.
        String address = "Dam 1" + System.getProperty("line.separator") + "Amsterdam";
        assertEquals(Arrays.asList("Home|" + address + "|52.37|4.89"), Arrays.asList(places()));

        // Cancel on a second save dialog adds no row.
        tap(saveDialogFor("Save my current location").findViewById(R.id.cancel_button));
        assertEquals(1, places().length);

        // Once the address is forgotten, the lookup finds nothing and no dialog appears.
        GeocodingServer.forget();
        choose(activity, "Save my current location");
        AppHost.run(GeocoderIntentService.class);
        assertNull(fragment(activity, SaveAddressDialogFragment.class));
    }

    @Test
    public void saveCurrentLocationWithoutPermissionAsksForItAndStartsNoTracking() {
        // Location is refused first, so the save stops at asking for permission.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        TrackingTest.fix(HOME);
        GeocodingServer.knows(HOME, "Dam 1");
        choose(activity, "Save my current location");
        AppHost.run(GeocoderIntentService.class);
        assertNull(fragment(activity, SaveAddressDialogFragment.class));

        // Granting the pending request must not start tracking, and a new save then reaches the
        // dialog.
        AppHost.grantLastRequest(activity);
        assertNull(AppHost.nextStarted(GeofenceService.class));
        saveDialogFor("Save my current location");
    }

    @Test
    public void theDatabaseClientStillSavesAfterItsBundleIsParceled() {
        // Passes the client through a Parcel, as a saved bundle would, and checks that the copy
        // read back writes rows that the activity's own client then reads.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(activity.getDatabaseClient(), 0);
        parcel.setDataPosition(0);
        DatabaseClient client = parcel.readParcelable(DatabaseClient.class.getClassLoader());
        parcel.recycle();
        client.insertPlace("Dam 1", "Home", "52.37", "4.89");
        assertEquals(Arrays.asList("Home|Dam 1|52.37|4.89"), Arrays.asList(places()));
    }

    @Test
    public void markedLocationIsSavedWithItsCoordinates() {
        map(activity).click(STATION);
        GeocodingServer.knows(STATION, "Stationsplein");

        View dialog = saveDialogFor("Save marked location");
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Station");
        tap(dialog.findViewById(R.id.enable_button));

        assertEquals(Arrays.asList("Station|Stationsplein|52.38|4.9"), Arrays.asList(places()));
    }

    private RecyclerView openSavedPlaces(String... names) {
        // Coordinates are built from the counts. With Home and Work, latitude is 52.3 followed by
        // 2, the number of names, giving 52.32, and Work's longitude is 4.8 followed by its 4
        // letters, giving 4.84.
        for (String name : names)
            activity.getDatabaseClient().insertPlace("Street of " + name, name, "52.3" + names.length, "4.8" + name.length());
        choose(activity, "Load location");
        return AppHost.layOut(activity, R.id.saved_places_recyclerview);
    }

    @Test
    public void loadingAPlaceMakesItTheDestinationBackOnTheMap() {
        GoogleMap map = map(activity);
        RecyclerView list = openSavedPlaces("Home", "Work");
        // While the list shows, Delete is the toolbar's only item.
        assertEquals(Arrays.asList("Delete"), toolbarItems(activity));
        assertEquals(2, list.getChildCount());
        assertEquals("Work", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.place_name_textview)).getText());
        assertEquals("Street of Work", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.address_textview)).getText());

        // Tapping a row closes the list, makes that place the destination at the default 300
        // metres, and moves the ad view back into the map layout.
        tap(list.getChildAt(1));

        assertNull(fragment(activity, SavedPlacesFragment.class));
        assertDestination(map, new com.google.android.gms.maps.model.LatLng(52.32, 4.84), 300);
        assertSame(activity.findViewById(R.id.map_layout), activity.getFragmentAdView().getParent());
        assertEquals(Arrays.asList("Search", "Menu"), toolbarItems(activity));
    }

    @Test
    public void deleteRemovesOnlyTheCheckedPlaces() {
        RecyclerView list = openSavedPlaces("Home", "Work", "Gym");
        // Delete switches the list into selection mode: Remove becomes the only toolbar item and
        // each row shows its check box.
        tap(activity, R.id.delete_icon);
        assertEquals(Arrays.asList("Remove"), toolbarItems(activity));
        // The list is laid out again so that its rows show the change of mode.
        list.layout(0, 0, 480, 800);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.checkBox).getVisibility());

        // Home and Gym end up checked, while Work is tapped twice, checked and then unchecked, so
        // Work is the only row left after Remove.
        tap(list.getChildAt(0));
        tap(list.getChildAt(1));
        tap(list.getChildAt(1));
        tap(list.getChildAt(2));
        tap(activity, R.id.clear_icon);

        assertEquals(1, places().length);
        assertEquals("Work", places()[0].split("\\|")[0]);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        assertEquals(Arrays.asList("Delete"), toolbarItems(activity));

        tap(activity, R.id.delete_icon);
        list.layout(0, 0, 480, 800);
        // Entering delete mode again starts with no row checked.
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
    }
}
