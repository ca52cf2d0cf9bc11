package de.zentebex.stone;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.ActionMenuView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test data: stones in the app's database, picture files, and a media provider that finds them. */
class Stones {

    static DBMemo db() {
        DBMemo dataSource = new DBMemo(RuntimeEnvironment.getApplication());
        dataSource.open();
        return dataSource;
    }

    static tab_stones add(String name, String lagerplatz, int secure, float rating, String imageURI) {
        DBMemo dataSource = db();
        tab_stones stone = dataSource.insertMemo("2026-12-01", name, lagerplatz, "Quarz", "Beschreibung " + name,
                new byte[]{1, 2, 3}, imageURI, secure, rating);
        dataSource.close();
        return stone;
    }

    /** The names of the stones that a list shows. */
    static List<String> shown(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((tab_stones) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** Runs the main looper and its clock until done holds, while a filter works on its own thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** The first view of the given type in a view tree, such as the action bar's SearchView. */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks an item of an activity's action bar as a finger does. */
    static void clickActionItem(Activity activity, int itemId) {
        find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu().performIdentifierAction(itemId, 0);
    }

    /** A finger that moves across the view from fromX to toX in 20 ms; from 100 to 100 it taps. */
    static void swipe(View view, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /** A 200 x 150 JPEG file. */
    static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Stands in for the media provider: every content URI of it names the given file. */
    static Uri mediaEntry(final File file) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                cursor.addRow(new Object[]{file.getAbsolutePath()});
                return cursor;
            }
            public String getType(Uri uri) { return "image/jpeg"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    }
}
