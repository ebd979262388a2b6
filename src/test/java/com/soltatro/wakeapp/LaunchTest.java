/*
 * Checks what a fresh launch shows: the toolbar's two actions, a single location permission
 * request and an ad view that receives layout parameters.
 */
package com.soltatro.wakeapp;

import android.Manifest;
import android.view.Menu;

import com.soltatro.wakeapp.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsSearchAndMenuAndAsksForLocationOnceTheMapIsReady() {
        MainActivity activity = AppHost.launch();

        Menu menu = AppHost.toolbar(activity).getMenu();
        assertEquals(2, menu.size());
        assertNotNull(menu.findItem(R.id.action_search));
        assertNotNull(menu.findItem(R.id.action_menu));

        // Location is not granted in this test, so launch leaves a request for fine location
        // alone, with request code 2; coarse location is not asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // After the reset, the ad view must have layout parameters, not null.
        activity.resetDialogFragmentLayoutParams();
        assertNotNull(activity.getDialogFragmentAdView().getLayoutParams());
    }
}
