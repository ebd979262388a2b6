package com.soltatro.wakeapp;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.soltatro.wakeapp.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: Robolectric hosts MainActivity, launched from the manifest's launcher
 * intent as a device's launcher does, and this prints what its first screen shows. Run with
 * `mvn -q test -Dtest=Start` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = AppHost.launch();
        Menu menu = AppHost.toolbar(activity).getMenu();
        StringBuilder screen = new StringBuilder("Toolbar items:");
        // Hidden items are left out so the line lists only what is on screen.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                screen.append(" [").append(menu.getItem(i).getTitle()).append(']');
        screen.append("\nViews of activity_main:\n");
        describe(activity.findViewById(R.id.fragment_layout), "  ", screen);
        System.out.println(screen);
    }

    private static void describe(View view, String indent, StringBuilder screen) {
        screen.append(indent).append(view.getClass().getSimpleName());
        // NO_ID has no resource entry, and asking for its entry name would throw.
        if (view.getId() != View.NO_ID)
            screen.append(" @id/").append(view.getResources().getResourceEntryName(view.getId()));
        screen.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        // The toolbar's own children are not walked, since its items were already printed from its
        // menu above.
        if (view instanceof ViewGroup && !view.getClass().getName().startsWith("android.support.v7.widget.Toolbar"))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", screen);
    }
}
