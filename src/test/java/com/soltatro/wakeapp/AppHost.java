package com.soltatro.wakeapp;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.soltatro.wakeapp.Activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and its user do around the app in the tests: launching it as a new process
 * would, running its main thread, granting permissions and tapping what is on screen.
 */
public class AppHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    public static MainActivity launch() {
        return launch(launcherIntent());
    }

    public static MainActivity launch(Intent intent) {
        return start(intent).get();
    }

    /** A new process: nothing is left of an earlier one but what it stored. */
    public static ActivityController<MainActivity> start(Intent intent) {
        // MainActivity keeps markedCoordinates in a static field that outlives an activity in the
        // same JVM; clearing it makes each start behave like a fresh process.
        try {
            Field marked = MainActivity.class.getDeclaredField("markedCoordinates");
            marked.setAccessible(true);
            marked.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // what those steps posted to the main thread.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The user answers the app's last permission request by granting location. */
    public static void grantLastRequest(MainActivity activity) {
        grantLocation();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result array has one entry, so this answers requests that named a single permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** The next start of this service that the app asked for, or null; other starts before it are passed over. */
    public static Intent nextStarted(Class<?> service) {
        // Each call consumes recorded starts, so a start of another service passed over here is
        // gone for later calls.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; )
            if (intent.getComponent().getClassName().equals(service.getName()))
                return intent;
        return null;
    }

    /** Runs the next start of this IntentService that the app asked for, as the system would. */
    public static <T extends IntentService> void run(Class<T> service) {
        Intent intent = nextStarted(service);
        if (intent == null)
            throw new AssertionError(service.getSimpleName() + " was not started");
        // Runs the whole lifecycle once for the queued intent, then lets the main thread handle
        // what the service posted.
        Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        idle();
    }

    public static SharedPreferences preferences() {
        return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
    }

    public static void idle() {
        // Runs every task due on the main looper, so posted work and callbacks finish before the
        // next assertion.
        shadowOf(getMainLooper()).idle();
    }

    public static Toolbar toolbar(MainActivity activity) {
        return (Toolbar) activity.findViewById(R.id.my_toolbar);
    }

    /** The titles of the toolbar's items, in order. */
    public static List<String> toolbarItems(MainActivity activity) {
        Menu menu = toolbar(activity).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    public static void tap(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Lays a list out on a phone-sized screen, so that its rows are there to tap. */
    public static RecyclerView layOut(MainActivity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // A RecyclerView has no child rows until it is measured and laid out; here it gets exactly
        // 480 by 800 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    public static GoogleMap map(MainActivity activity) {
        // An array so the anonymous callback can set it; it stays null unless idle() delivers
        // onMapReady.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        idle();
        return map[0];
    }

    /** Opens the toolbar's Menu and returns the popup's item titles. */
    public static List<String> openMenu(MainActivity activity) {
        tap(activity, R.id.action_menu);
        // Items are read after the tap, from the popup MainActivity holds in its popupMenu field.
        Menu menu = popupMenu(activity).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /** Opens the toolbar's Menu and chooses the item with this title. */
    public static void choose(MainActivity activity, String title) {
        // Opens the menu first, so the index refers to the items shown now, which change with the
        // app's state.
        int index = openMenu(activity).indexOf(title);
        if (index < 0)
            throw new AssertionError("No menu item " + title);
        MenuBuilder menu = (MenuBuilder) popupMenu(activity).getMenu();
        // Acts on the item as a tap on it would, with no flags.
        menu.performItemAction(menu.getItem(index), 0);
        idle();
    }

    private static PopupMenu popupMenu(MainActivity activity) {
        try {
            Field field = MainActivity.class.getDeclaredField("popupMenu");
            field.setAccessible(true);
            return (PopupMenu) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        // Only added fragments count; the first of the type wins, and null means none is added.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isAdded())
                return (T) fragment;
        return null;
    }

    /** The view of the dialog on screen of this type. */
    public static View dialog(MainActivity activity, Class<? extends DialogFragment> type) {
        DialogFragment dialog = fragment(activity, type);
        // Fails the test when the dialog is absent or not showing, rather than returning null.
        if (dialog == null || !dialog.getDialog().isShowing())
            throw new AssertionError(type.getSimpleName() + " is not shown");
        return dialog.getView();
    }
}
