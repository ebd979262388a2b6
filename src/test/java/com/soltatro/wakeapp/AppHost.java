package com.soltatro.wakeapp;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.soltatro.wakeapp.Activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the device does around the app in the tests: launching it and running its main thread. */
public class AppHost {

    public static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch(intent);
    }

    public static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public static Toolbar toolbar(MainActivity activity) {
        return (Toolbar) activity.findViewById(R.id.my_toolbar);
    }
}
