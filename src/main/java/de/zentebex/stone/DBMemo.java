/*
 * Wraps one SQLite stone table behind create, read, update and delete calls that hand back
 * tab_stones objects. The constructor only builds a StoneDBHelper, and the database field stays
 * null until open() fetches a writable database, so open() must run before any query method;
 * close() releases it through the helper. insertMemo and updateStone write a row and then read it
 * back by id. Every row read passes through cursorToStoneMemo, which also rewrites old image
 * folder names. getAllLager lists the distinct storage places that getAllStones and
 * getStones2Lager can then filter on.
 */
package de.zentebex.stone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

public class DBMemo {

    // Logcat Tag
    private static final String LOG_TAG = DBMemo.class.getSimpleName();

    // Hält die Referenz auf das DbHelper Objekt
    private StoneDBHelper dbHelper;

    // Hält die Referenz auf unsere Android Stein Datenbank
    private SQLiteDatabase database;

    // Spaltennamen aller Spalten
    private String[] columns = {StoneDBHelper.COLUMN_ID,
            StoneDBHelper.COLUMN_DATE,
            StoneDBHelper.COLUMN_NAME,
            StoneDBHelper.COLUMN_LAGERPLATZ,
            StoneDBHelper.COLUMN_KATEGORIE,
            StoneDBHelper.COLUMN_BESCHREIBUNG,
            StoneDBHelper.COLUMN_IMAGE,
            StoneDBHelper.COLUMN_IMAGEURI,
            StoneDBHelper.COLUMN_PREIS,
            StoneDBHelper.COLUMN_SECURESTONE,
            StoneDBHelper.COLUMN_RATING};


    /**
     * Only creates the helper and opens no database, so dbPath and every query method fail until
     * open() has been called.
     */
    public DBMemo(Context context) {
        Log.d(LOG_TAG, "Unsere DataSource erzeugt jetzt den dbHelper.");
        dbHelper = new StoneDBHelper(context);

    }

    /**
     * Stores the writable database in the field that all other methods share; getWritableDatabase
     * lets the helper create or upgrade the file if needed.
     */
    public void open() {
        Log.d(LOG_TAG, "Eine Referenz auf die Datenbank wird jetzt angefragt.");
        database = dbHelper.getWritableDatabase();
        Log.d(LOG_TAG, "Datenbank-Referenz erhalten. Pfad zur Datenbank: " + database.getPath());
    }

    /**
     * Closes through the helper, which closes the database it handed out; the field still holds
     * that reference, so open() must be called again before any further query.
     */
    public void close() {
        dbHelper.close();
        Log.d(LOG_TAG, "Datenbank mit Hilfe des DbHelpers geschlossen.");
    }

    /**
     * Needs open() first, because database is null before that.
     */
    public String dbPath() {
        return (database.getPath());
    }

    // CREATE
    public tab_stones insertMemo(String StringDate,
                                 String Stringname,
                                 String StringLagerplatz,
                                 String StringKategorie,
                                 String StringBeschreibung,
                                 byte[] myImage,
                                 String strURI,
                                 int myState,
                                 float myRating) {

        // Builds the row from the arguments, inserts it and reads it back by the new id, so the
        // returned object carries the id and whatever the table stores for columns not written
        // here, such as COLUMN_PREIS.
        ContentValues values = new ContentValues();

        values.put(StoneDBHelper.COLUMN_DATE, StringDate);
        values.put(StoneDBHelper.COLUMN_NAME, Stringname);
        values.put(StoneDBHelper.COLUMN_LAGERPLATZ, StringLagerplatz);
        values.put(StoneDBHelper.COLUMN_KATEGORIE, StringKategorie);
        values.put(StoneDBHelper.COLUMN_BESCHREIBUNG, StringBeschreibung);
        values.put(StoneDBHelper.COLUMN_SECURESTONE, myState);
        values.put(StoneDBHelper.COLUMN_RATING, myRating);
        Log.i(LOG_TAG, "Image und ImageURI URI: " + strURI);
        // Both image columns are written unless the image is null and the URI is exactly the empty
        // string; a null URI still counts as present, because "".equals(null) is false. For
        // example, myImage null with strURI "" leaves both columns out of the insert.
        if ((myImage != null) || !"".equals(strURI)) {
            values.put(StoneDBHelper.COLUMN_IMAGE, myImage);
            values.put(StoneDBHelper.COLUMN_IMAGEURI, strURI);
            Log.i(LOG_TAG, "Image und ImageURI gesetzt! URI: "+strURI);
        }
        // gibt die id des neu eingefügten Eintrags zurück.
        long insertId = database.insert(StoneDBHelper.TABLE_STONES, null, values);
        Log.i(LOG_TAG, "Eintrag hinzugefügt! ID: " + insertId);
        // 'wandelt die ID in einen korrespondierenden Datensatz um'
        Cursor cursor = database.query(StoneDBHelper.TABLE_STONES, columns, StoneDBHelper.COLUMN_ID + "=" + insertId, null, null, null, null);
        // The id-equality query yields at most one row, and the cursor must sit on it before
        // cursorToStoneMemo reads any column.
        cursor.moveToFirst();
        // macht aus dem Datensatz ein Java Objekt 'tab_stones'
        tab_stones newStone = cursorToStoneMemo(cursor);
        //hier wird der Cursor wieder geschlossen.
        cursor.close();
        Log.i(LOG_TAG, "Cursor String: "+newStone.toString());
        return newStone;
    }

    // UPDATE
    public tab_stones updateStone(long ID,
                                  String StringDate,
                                  String Stringname,
                                  String StringLagerplatz,
                                  String StringKategorie,
                                  String StringBeschreibung,
                                  byte[] myImage,
                                  String strURI,
                                  int myState,
                                  float myRating) {

        // Overwrites every column this class writes for the row with the given id, including the
        // image fields even when they are null, then reads the row back. If no row has that id,
        // the cursor is empty, reading it throws inside cursorToStoneMemo, and null is returned.
        ContentValues values = new ContentValues();
        values.put(StoneDBHelper.COLUMN_DATE, StringDate);
        values.put(StoneDBHelper.COLUMN_NAME, Stringname);
        values.put(StoneDBHelper.COLUMN_LAGERPLATZ, StringLagerplatz);
        values.put(StoneDBHelper.COLUMN_KATEGORIE, StringKategorie);
        values.put(StoneDBHelper.COLUMN_BESCHREIBUNG, StringBeschreibung);
        values.put(StoneDBHelper.COLUMN_IMAGE, myImage);
        values.put(StoneDBHelper.COLUMN_IMAGEURI, strURI);
        values.put(StoneDBHelper.COLUMN_SECURESTONE, myState);
        values.put(StoneDBHelper.COLUMN_RATING, myRating);
        database.update(StoneDBHelper.TABLE_STONES, values, StoneDBHelper.COLUMN_ID + "=" + ID, null);
        // 'wandelt die ID in einen korrespondierenden Datensatz um'
        Cursor cursor = database.query(StoneDBHelper.TABLE_STONES, columns, StoneDBHelper.COLUMN_ID + "=" + ID, null, null, null, null);
        cursor.moveToFirst();
        // macht aus dem Datensatz ein Java Objekt 'tab_stones'
        tab_stones myStone = cursorToStoneMemo(cursor);
        //hier wird der Cursor wieder geschlossen.
        cursor.close();
        return myStone;
    }

    // DELETE
    public void deleteStone(tab_stones stone) {
        // Only the id of the passed object selects the row; its other fields appear only in the
        // log line.
        long id = stone.getId();
        database.delete(StoneDBHelper.TABLE_STONES, StoneDBHelper.COLUMN_ID + "=" + id, null);
        Log.d(LOG_TAG, "Eintrag gelöscht! ID: " + id + " Inhalt: " + stone.toString());
    }

    // CURSOR TO STONE
    private tab_stones cursorToStoneMemo(Cursor cursor) {
        // Converts the row at the cursor's current position, so the caller must have moved the
        // cursor onto a row. Any exception while reading, such as a column absent from the
        // projection (index -1) or a cursor not on a row, is logged and becomes a null return,
        // which the list readers skip.
        try {

            int idIndex = cursor.getColumnIndex(StoneDBHelper.COLUMN_ID);
            int idDatum = cursor.getColumnIndex(StoneDBHelper.COLUMN_DATE);
            int idname = cursor.getColumnIndex(StoneDBHelper.COLUMN_NAME);
            int idLagerplatz = cursor.getColumnIndex(StoneDBHelper.COLUMN_LAGERPLATZ);
            int idkategorie = cursor.getColumnIndex(StoneDBHelper.COLUMN_KATEGORIE);
            int idBeschreibung = cursor.getColumnIndex(StoneDBHelper.COLUMN_BESCHREIBUNG);
            int idImage = cursor.getColumnIndex(StoneDBHelper.COLUMN_IMAGE);
            int idURI = cursor.getColumnIndex(StoneDBHelper.COLUMN_IMAGEURI);
            int idPreis = cursor.getColumnIndex(StoneDBHelper.COLUMN_PREIS);
            int idSecuredStone = cursor.getColumnIndex(StoneDBHelper.COLUMN_SECURESTONE);
            int idRatinglColumnIndex = cursor.getColumnIndex(StoneDBHelper.COLUMN_RATING);

            long id = cursor.getLong(idIndex);
            String date = cursor.getString(idDatum);
            String name = cursor.getString(idname);
            String lagerplatz = cursor.getString(idLagerplatz);
            String kategorie = cursor.getString(idkategorie);
            String beschreibung = cursor.getString(idBeschreibung);
            byte[] Image = cursor.getBlob(idImage);
            String imageURI = cursor.getString(idURI);
            // Alte Pfade ohne führenden Punkt im Ordnernamen korrigieren
            if(imageURI != null){
                // Example: "/storage/StoneCollection/a.jpg" becomes
                // "/storage/.StoneCollection/a.jpg". A value that already contains
                // ".StoneCollection" is left alone, so a rewritten path is not changed a second
                // time.
                if(imageURI.contains("StoneCollection") && !imageURI.contains(".StoneCollection")){
                    imageURI = imageURI.replace("StoneCollection", ".StoneCollection");
                }
            }
            Float preis = cursor.getFloat(idPreis);
            int secured = cursor.getInt(idSecuredStone);
            Float rating = cursor.getFloat(idRatinglColumnIndex);

            // 'wandelt die nun gefüllten Objekte in ein Stein um'
            return new tab_stones(id, date, name, lagerplatz, kategorie, beschreibung, Image, imageURI, preis, secured, rating);
        }catch (Exception e) {
            Log.d(LOG_TAG, "ERROR: cursorToStoneMemo: 0 Message: " + e.getMessage());
        }
        return null;
    }

    // READ ALL STONES LAGERPLÄTZE
    public ArrayList<String> getAllLager() {
        // Returns the distinct non-empty storage places in ascending order, one list entry per
        // cursor row.
        ArrayList<String> lager = new ArrayList<String>();

        // distinct=true removes duplicate places, and the selection drops empty strings. Rows
        // whose place is NULL are dropped too, because a comparison with NULL is never true in
        // SQL.
        Cursor cursor = database.query(true, StoneDBHelper.TABLE_STONES,
                new String[]{StoneDBHelper.COLUMN_LAGERPLATZ},
                StoneDBHelper.COLUMN_LAGERPLATZ + " != ''",
                null, null, null, StoneDBHelper.COLUMN_LAGERPLATZ, null);

        cursor.moveToFirst();
        Log.i(LOG_TAG, "Daten lesen!");

        int listIndex = 0;

        // On an empty result isAfterLast is true at once, so the loop is skipped and an empty list
        // is returned.
        while (!cursor.isAfterLast()) {
            int index = 0;
            if (cursor.getCount() != 0) {
                Log.i(LOG_TAG, "Cursor Daten: " + cursor.getString(index));
                if (cursor.getString(index) != "") {
                    lager.add(cursor.getString(index));
                    Log.i(LOG_TAG, "Eingefügt TRUE: " + lager.get(listIndex));
                } else {
                    lager.add("UNBEKANNT");
                    Log.i(LOG_TAG, "Eingefügt FALSE: " + lager.get(listIndex));
                }
                listIndex++;
            }
            cursor.moveToNext();
        }
        // Stelle sicher, dass der Cursor geschlossen wird!
        cursor.close();

        return lager;
    }

    // READ ALL STONES
    public ArrayList<tab_stones> getAllStones(boolean isSecuredStone, int orderBy, float rating, String setLager) {
        // Reads the stones whose secured flag matches isSecuredStone, optionally narrowed by
        // rating and storage place, in the chosen order. Each optional WHERE piece ends in " AND
        // ", so the secured condition must always be appended last to complete the clause.
        ArrayList<tab_stones> mStonesMemoList = new ArrayList<tab_stones>();

        String SQLQuery = "";
        String[] selectionArgs = null;
        // orderBy 0 sorts by name, 1 by id descending, and 2 by rating descending with a rating
        // filter; any other value keeps the name order with no rating filter.
        String orderByString = StoneDBHelper.COLUMN_NAME;
        switch (orderBy) {
            case 0:
                orderByString = StoneDBHelper.COLUMN_NAME;
                break;
            case 1:
                orderByString = StoneDBHelper.COLUMN_ID + " DESC";
                break;
            case 2:
                orderByString = StoneDBHelper.COLUMN_RATING + " DESC";
                // A rating of 0 matches any rating at or above zero; any other value matches only
                // that exact rating. Example: orderBy 2, rating 3.5, setLager "all" and
                // isSecuredStone false give COLUMN_RATING == 3.5 AND COLUMN_SECURESTONE == 0; with
                // rating 0 the first part becomes >= 0.0.
                SQLQuery = StoneDBHelper.COLUMN_RATING + ((rating == 0) ? " >= " : " == ") + rating + " AND ";
                break;
        }
        // Any value other than "all" restricts the result to that exact place, bound as a ?
        // argument rather than pasted into the SQL; a null setLager throws here.
        if (!setLager.equals("all")) {
            SQLQuery = SQLQuery + StoneDBHelper.COLUMN_LAGERPLATZ + " == ? AND ";
            selectionArgs = new String[]{setLager};
        }

        if (isSecuredStone) {
            SQLQuery = SQLQuery + StoneDBHelper.COLUMN_SECURESTONE + " == 1";
        } else {
            SQLQuery = SQLQuery + StoneDBHelper.COLUMN_SECURESTONE + " == 0";
        }

        Log.i(LOG_TAG, "Filter: " + SQLQuery);
        Cursor cursor = database.query(StoneDBHelper.TABLE_STONES, columns, SQLQuery, selectionArgs,
                null, null, orderByString);

        cursor.moveToFirst();
        Log.d(LOG_TAG, "Daten lesen!");
        tab_stones stone;

        // Each row goes through cursorToStoneMemo, and rows that fail to convert are dropped, so
        // the list can be shorter than the cursor.
        while (!cursor.isAfterLast()) {
            stone = cursorToStoneMemo(cursor);
            if (stone != null) {
                mStonesMemoList.add(stone);
                stone.getImage();
            }
            cursor.moveToNext();
        }
        // Stelle sicher, dass der Cursor geschlossen wird!
        cursor.close();

        return mStonesMemoList;
    }

    // READ ALL STONES by LAGER
    public ArrayList<tab_stones> getStones2Lager(String lagerplatz, boolean isSecuredStone, float rating) {
        // Reads the stones stored at exactly the given place whose secured flag matches, sorted by
        // name, with the place bound as a ? argument.
        ArrayList<tab_stones> mStonesMemoList = new ArrayList<tab_stones>();


        String SQLQuery = "";

        if (isSecuredStone) {
            SQLQuery = StoneDBHelper.COLUMN_LAGERPLATZ + " == ? AND "+StoneDBHelper.COLUMN_SECURESTONE + " == 1";
        } else {
            SQLQuery = StoneDBHelper.COLUMN_LAGERPLATZ + " == ? AND "+StoneDBHelper.COLUMN_SECURESTONE + " == 0";
        }

        Log.i(LOG_TAG, "SQL Filter: " + SQLQuery);

        // A SQLiteException from the query or the row walk is logged, and the list built so far is
        // returned, which may be empty.
        try {
            Cursor cursor = database.query(StoneDBHelper.TABLE_STONES, columns, SQLQuery, new String[]{lagerplatz},
                    null, null, StoneDBHelper.COLUMN_NAME);

            cursor.moveToFirst();
            Log.d(LOG_TAG, "Daten lesen!");
            tab_stones stone;

            while (!cursor.isAfterLast()) {
                stone = cursorToStoneMemo(cursor);
                if (stone != null) {
                    mStonesMemoList.add(stone);
                    stone.getImage();
                }
                cursor.moveToNext();
            }
            // Stelle sicher, dass der Cursor geschlossen wird!
            cursor.close();
        } catch (SQLiteException e) {
            Log.i(LOG_TAG, "SQL ERROR: "+e.getMessage());
        }

        return mStonesMemoList;
    }


}
