/*
 * Defines the schema of the single `stones` table and lets Android's SQLiteOpenHelper create or
 * upgrade it. The public name and SQL constants hold the table and column names as strings. The
 * framework calls onCreate when no database file exists yet and onUpgrade when the stored version
 * is lower than DB_VERSION. A fresh table gets every column at once. An upgrade adds the rating
 * and secure columns to an older table in two independent steps.
 */
package de.zentebex.stone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class StoneDBHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = StoneDBHelper.class.getSimpleName();
    public static final String DB_NAME = "stones.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on a device whose stored database
     * has a lower version. A fresh install runs only onCreate.
     */
    public static final int DB_VERSION = 12;
    public static final String TABLE_STONES = "stones";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATE ="datum";
    public static final String COLUMN_NAME ="name";
    public static final String COLUMN_LAGERPLATZ ="lagerplatz";
    public static final String COLUMN_KATEGORIE ="kategorie";
    public static final String COLUMN_BESCHREIBUNG ="beschreibung";
    public static final String COLUMN_IMAGE ="myImage";
    public static final String COLUMN_IMAGEURI ="imageURI";
    public static final String COLUMN_PREIS ="preis";
    public static final String COLUMN_RATING = "rating";
    public static final String COLUMN_SECURESTONE = "secureStone";

    /**
     * A fresh table already contains rating and secureStone, so the ALTER statements below matter
     * only for databases created with an older schema. Date and name must be non-null on every
     * insert.
     */
    public static final String SQL_CREATE = "CREATE TABLE "
            + TABLE_STONES + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATE + " TEXT NOT NULL, "
            + COLUMN_NAME + " TEXT NOT NULL, "
            + COLUMN_LAGERPLATZ + " TEXT, "
            + COLUMN_KATEGORIE + " TEXT, "
            + COLUMN_BESCHREIBUNG + " TEXT, "
            + COLUMN_IMAGE + " BLOB, "
            + COLUMN_IMAGEURI + " Text, "
            + COLUMN_PREIS + " REAL, "
            + COLUMN_RATING + " REAL, "
            + COLUMN_SECURESTONE + " INT"
            + ");";

    public static final String SQL_DROP = "DROP TABLE IF EXISTS "
            + TABLE_STONES;

    /**
     * SQLite rejects this ALTER with a duplicate-column error if the table already has a rating
     * column.
     */
    public static final String SQL_ColumnAdd = "ALTER TABLE "
            + TABLE_STONES + " ADD COLUMN "+ COLUMN_RATING +" REAL";

    /**
     * Sets rating to 0 on every existing row, because a column added by ALTER without a default
     * holds NULL.
     */
    public static final String SQL_AddValue = "UPDATE "
            + TABLE_STONES + " SET " + COLUMN_RATING + " = 0";

    /**
     * Adds the secure flag to a table from before it; the stones in it become open (0).
     */
    public static final String SQL_SecureColumnAdd = "ALTER TABLE "
            + TABLE_STONES + " ADD COLUMN " + COLUMN_SECURESTONE + " INT DEFAULT 0";


    /**
     * The null cursor factory selects the default cursors. The database file is only opened or
     * created on the first getReadableDatabase or getWritableDatabase call, not in this
     * constructor.
     */
    public StoneDBHelper(Context context){
        super(context, DB_NAME,null,DB_VERSION);
        Log.d(LOG_TAG, "DbHelper hat die Datenbank: "+getDatabaseName() + " erzeugt." );
        }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Log.d(LOG_TAG, "Die Tabelle wird mit SQL-Befehl: " + SQL_CREATE + " angelegt." );
            db.execSQL(SQL_CREATE);          }
        catch (Exception ex){
            Log.e(LOG_TAG, "Fehler beim Anlegen der Tabelle: " + ex.getMessage() );
        }

    }

    /**
     * The old and new version numbers are ignored. Every upgrade runs the same ALTER and then the
     * UPDATE, whatever the versions are, and then adds the secure flag on its own, so that an
     * existing rating column does not keep it out.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            Log.i(LOG_TAG, "Die Tabelle mit Versionsnummer " + oldVersion + " wird entfernt." );
            // If rating already exists, this throws, and the catch also skips the UPDATE, so
            // ratings already stored keep their values.
            sqLiteDatabase.execSQL(SQL_ColumnAdd);
            Log.i(LOG_TAG,  "Spalte hinzugefügt");
            sqLiteDatabase.execSQL(SQL_AddValue);
            Log.i(LOG_TAG,"Werte hinzugefügt");
        }
        catch (SQLiteException ex){
            Log.i(LOG_TAG, "SQL Fehler: " + ex.getMessage());
        }
        try {
            sqLiteDatabase.execSQL(SQL_SecureColumnAdd);
        }
        catch (SQLiteException ex){
            Log.i(LOG_TAG, "SQL Fehler: " + ex.getMessage());
        }
    }
}
