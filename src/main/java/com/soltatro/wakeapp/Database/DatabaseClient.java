package com.soltatro.wakeapp.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

/**
 * This class represents the Client object to the locations database.
 */

public class DatabaseClient implements Parcelable {
    /**
     * Column positions in cursors from getPlaces, in table creation order.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_ADDRESS = 1;
    public static final int INDEX_NAME = 2;
    public static final int INDEX_LATITUDE = 3;
    public static final int INDEX_LONGITUDE = 4;

    private SQLiteHelper helper;
    private SQLiteDatabase database;
    private Context context;

    public DatabaseClient(Context context){
        // The arguments are ignored; SQLiteHelper always uses its own name and version.
        helper = new SQLiteHelper(context,null,null,0);
        this.context = context;
    }

    /**
     * This method attempts to store the place data in the database.
     * If the place is not stored, a Toast message is shown for indication.
     * @param address Address of the place.
     * @param name Name of the place.
     * @param latitude Latitude of the place.
     * @param longitude Longitude of the place.
     */
    public void insertPlace(String address, String name, String latitude, String longitude){
        ContentValues contentValues = new ContentValues();
        contentValues.put(SQLiteHelper.COLUMN_ADDRESS, address);
        contentValues.put(SQLiteHelper.COLUMN_NAME, name);
        contentValues.put(SQLiteHelper.COLUMN_LATITUDE, latitude);
        contentValues.put(SQLiteHelper.COLUMN_LONGITUDE, longitude);

        // insert returns -1 when the row is not written, for example when a NOT NULL column is
        // given null.
        long insertId = database.insert(SQLiteHelper.TABLE_NAME, null, contentValues);
        // Callers must call connect first, or database is still null here.
        if(insertId ==-1 ){//Places could not be saved.
            Toast.makeText(context, "Place could not be saved.", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(context, "Place saved.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method removes the specified place from the database given its unique Id
     * @param id Unique Id of the place to remove.
     */
    public void deletePlace(int id){
        // Deleting an id that does not exist removes no rows and raises no error.
        database.delete(SQLiteHelper.TABLE_NAME,
                SQLiteHelper.COLUMN_ID + " = ?", new String[]{""+id});
    }

    /**
     * Method called to receive all saved places in the database
     * @return Cursor that contains all records of saved places.
     */
    public Cursor getPlaces(){
        // Returns every column of every row; the caller closes the cursor.
        return database.query(helper.TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * This method establishes connection to the database. If you want to try
     * insert and delete the database, you'd need to call this method first,
     * i.e. initialize the database.
     */
    public void connect() {
        // Opening the database creates the table on first use via onCreate.
        database = helper.getWritableDatabase();
    }

    // Responsible for handling connections to the Places Database
    private class SQLiteHelper extends SQLiteOpenHelper{
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "PLACES";
        private static final String TABLE_NAME = "PLACE_TABLE";

        private static final String COLUMN_ID = "_ID";
        private static final String COLUMN_ADDRESS = "_ADDRESS";
        private static final String COLUMN_NAME = "_NAME";

        private static final String COLUMN_LATITUDE = "_LATITUDE";
        private static final String COLUMN_LONGITUDE = "_LONGITUDE";


        private SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // DATABASE_VERSION must be raised when the schema changes, which triggers onUpgrade.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // Coordinates are stored as text, so they are saved exactly as received and not
                // checked as numbers.
                db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COLUMN_ADDRESS + " TEXT NOT NULL, " +
                        COLUMN_NAME + " TEXT NOT NULL, " +
                        COLUMN_LATITUDE + " TEXT NOT NULL, " +
                        COLUMN_LONGITUDE +" TEXT NOT NULL );");
            } catch (SQLiteException e) {
                Toast.makeText(context, "Database could not be configured", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping the table deletes every saved place before it is recreated.
            db.execSQL("DROP TABLE IF EXISTS " +TABLE_NAME);
            onCreate(db);
        }
    }



    public static final Parcelable.Creator<DatabaseClient> CREATOR =
            new Parcelable.Creator<DatabaseClient>() {
                public DatabaseClient createFromParcel(Parcel in) {
                    return new DatabaseClient(in);
                }

                public DatabaseClient[] newArray(int size) {
                    return new DatabaseClient[size];
                }
            };
    /** Constructors **/
    protected DatabaseClient(Parcel in){
        // Takes the fields from the client held by the binder that writeToParcel writes.
        DatabaseClient client = ((ClientBinder)in.readStrongBinder()).client;
        helper = client.helper;
        database = client.database;
        context = client.context;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The helper, database and context cannot be marshalled, so a binder that holds this
        // client is written; within the app's process it is read back as the same object.
        dest.writeStrongBinder(new ClientBinder(this));
    }

    private static class ClientBinder extends Binder {
        private final DatabaseClient client;

        private ClientBinder(DatabaseClient client) {
            this.client = client;
        }
    }
}
