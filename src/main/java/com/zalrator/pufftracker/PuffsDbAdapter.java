package com.zalrator.pufftracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

/**
 * Stores one row per recorded puff, each holding its time in epoch milliseconds.
 */
public class PuffsDbAdapter {
	
    // Database fields
    public static final String KEY_PUFF_DATE = "date";

    // Database creation sql statement
    private static final String DATABASE_CREATE =
        "create table puffs(_id integer primary key autoincrement, date integer not null);";

    private static final String PUFFS_TABLE_NAME = "puffs";
    private static final String DATABASE_NAME = "PuffTracker.db";
    /**
     * Raising this number runs onUpgrade on existing installs, which discards all recorded puffs.
     */
    private static final int DATABASE_VERSION = 2;

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Existing rows are dropped, not migrated, before the table is recreated.
            db.execSQL("DROP TABLE IF EXISTS puffs");
            onCreate(db);
        }
    }
    

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    
    
    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public PuffsDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the puffs database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public PuffsDbAdapter open() throws SQLException {
        // The first call to getWritableDatabase on a new install runs onCreate. Other methods use
        // mDb, so this must run before them.
        this.mDbHelper = new DatabaseHelper(this.mCtx);
        this.mDb = this.mDbHelper.getWritableDatabase();
        return this;
    }

    
    public void close() {
        this.mDbHelper.close();
    }
    
    
    /**
     * Record a new puff with the current time
     * 
     * @return the time of the puff in milliseconds
     */
    public long recordPuff() {
        ContentValues initialValues = new ContentValues();
        Date now = new Date();
        // Milliseconds since the epoch, stored in the integer date column.
        initialValues.put(KEY_PUFF_DATE, now.getTime());
        this.mDb.insert(PUFFS_TABLE_NAME, null, initialValues);
        return now.getTime();
    }
    
    
    /**
     * remove all puff records
     */
    public void resetPuffs() {
        // A null where clause deletes every row. AUTOINCREMENT ids keep rising afterwards.
        this.mDb.delete(PUFFS_TABLE_NAME, null, null);
    }
    
    
    /**
     * Return a Cursor over the list of all puffs in the database
     * 
     * @return Cursor over all puffs
     */
    public Cursor fetchPuffs() {
        // Ordering by _id gives insertion order, which callers rely on to treat the last row as
        // the latest puff.
        return this.mDb.rawQuery("select " + KEY_PUFF_DATE + " FROM " + PUFFS_TABLE_NAME + " ORDER BY _ID", null);
    }

}
