/*
 * Builds a DatabaseClient and connects it on the IntentService worker thread. It then sends the
 * connected client to the ResultReceiver the caller put in the intent under KEY_RESULT_RECEIVER,
 * parcelled under KEY_DATABASE_CLIENT with result code 0.
 */
package com.soltatro.wakeapp.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.soltatro.wakeapp.Database.DatabaseClient;

public class DatabaseConnectionClient extends IntentService {

    // Keys for the intent
    public static final String KEY_RESULT_RECEIVER = "RESULT_RECEIVER";
    public static final String KEY_DATABASE_CLIENT = "DATABASE_ADAPTER";

    /* Constructors */
    public DatabaseConnectionClient(String name) {
        super(name);
    }
    public DatabaseConnectionClient() {
        super(null);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // The caller must supply this receiver, since the result is sent through it after the
        // connection is made.
        ResultReceiver receiver = intent.getParcelableExtra(KEY_RESULT_RECEIVER);

        // A new database client is created and connected on the worker thread of this intentservice
        DatabaseClient databaseClient = new DatabaseClient(getApplicationContext());

        databaseClient.connect();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATABASE_CLIENT, databaseClient);
        receiver.send(0, bundle);
    }
}
