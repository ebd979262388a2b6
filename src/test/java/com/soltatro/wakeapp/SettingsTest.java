/*
 * Checks the settings list and its three rows: the ringtone picker, the vibration switch and the
 * units spinner. It checks that the choices are stored and read back after a restart, and that
 * Back returns to the map. The units chosen here also change how the radius dialog shows
 * distances.
 */
package com.soltatro.wakeapp;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.soltatro.wakeapp.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import static com.soltatro.wakeapp.AppHost.choose;
import static com.soltatro.wakeapp.AppHost.idle;
import static com.soltatro.wakeapp.AppHost.map;
import static com.soltatro.wakeapp.AppHost.preferences;
import static com.soltatro.wakeapp.AppHost.tap;
import static com.soltatro.wakeapp.AppHost.toolbarItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Positions of the rows in the settings list, in the order the list lays them out.
     */
    static final int RINGTONE = 0, VIBRATION = 1, UNITS = 2;

    static RecyclerView openSettings(MainActivity activity) {
        choose(activity, "Settings");
        return AppHost.layOut(activity, R.id.recyclerview);
    }

    static CheckBox checkBox(RecyclerView list, int row) {
        return (CheckBox) list.getChildAt(row).findViewById(R.id.checkBox);
    }

    static Spinner units(RecyclerView list) {
        return (Spinner) list.getChildAt(UNITS).findViewById(R.id.spinner);
    }

    /**
     * Tapping the ringtone row must start the system ringtone picker for a result, with request
     * code 30.
     */
    private static ShadowActivity.IntentForResult ringtonePicker(MainActivity activity, RecyclerView list) {
        tap(list.getChildAt(RINGTONE));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(30, picker.requestCode);
        return picker;
    }

    @Test
    public void settingsAreChosenKeptAfterARestartAndBackReturnsToTheMap() {
        preferences().edit().putInt("KEY_METRIC_SYSTEM", MainActivity.METRIC_SYSTEM_SI).commit();
        ActivityController<MainActivity> first = AppHost.start(AppHost.launcherIntent());
        MainActivity activity = first.get();
        RecyclerView list = openSettings(activity);
        assertEquals(3, list.getChildCount());
        // While settings are shown, the toolbar has no items.
        assertEquals(Collections.emptyList(), toolbarItems(activity));
        assertTrue(checkBox(list, RINGTONE).isChecked());
        assertTrue(checkBox(list, VIBRATION).isChecked());
        assertEquals("SI", units(list).getSelectedItem());

        ShadowActivity.IntentForResult picker = ringtonePicker(activity, list);
        // A cancelled pick leaves the ringtone box checked and sets no tone path.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(checkBox(list, RINGTONE).isChecked());
        assertNull(activity.getUriPath());

        picker = ringtonePicker(activity, list);
        Uri tone = Uri.parse(TrackingTest.RINGTONE);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // Picking a tone clears the ringtone box.
        assertFalse(checkBox(list, RINGTONE).isChecked());
        tap(list.getChildAt(VIBRATION));
        // Position 1 of the units spinner is US, as the check after the restart shows. idle() lets
        // the work posted for the selection run.
        units(list).setSelection(1);
        idle();

        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Search", "Menu"), toolbarItems(activity));
        // Back restores Search and Menu and puts the ad view back under the map layout.
        assertSame(activity.findViewById(R.id.map_layout), activity.getFragmentAdView().getParent());
        first.pause().stop();

        MainActivity second = AppHost.launch();
        // The second launch reads back the stored tone and vibration turned off, and the settings
        // rows show the same.
        assertEquals(TrackingTest.RINGTONE, second.getUriPath());
        assertFalse(second.getIsVibrationEnabled());
        list = openSettings(second);
        assertFalse(checkBox(list, RINGTONE).isChecked());
        assertFalse(checkBox(list, VIBRATION).isChecked());
        assertEquals("US", units(list).getSelectedItem());

        second.onBackPressed();
        idle();
        map(second).click(MapJobsTest.HOME);
        // With US units, the default 300-metre radius shows as 984 feet.
        assertEquals("984", MapJobsTest.shown(MapJobsTest.openRadiusDialog(second)));
    }
}
