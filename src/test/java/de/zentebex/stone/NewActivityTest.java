/*
 * Fills in NewActivity's fields, saves through the options menu and reads the result back from the
 * database with DBMemo.getAllStones. The first test checks a full save and that the library screen
 * then lists the stone. The second checks that a missing name stops the save with a toast. The
 * third long-presses the image to start the picture picker and answers its pick intent with a
 * content URI that Stones.mediaEntry resolves to a test file. It then checks the copied file and
 * the stored thumbnail.
 */
package de.zentebex.stone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewActivityTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void save(Activity activity) {
        // Calls the activity's handler with a fake menu item that carries the save id, so no menu
        // needs to be shown.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
    }

    @Test
    public void savedStoneLandsInTheTableAndTheLibrary() {
        NewActivity activity = Robolectric.setupActivity(NewActivity.class);
        type(activity, R.id.et_datum, "2026-12-17");
        type(activity, R.id.et_name, "Amethyst");
        type(activity, R.id.et_lagerplatz, "Regal A");
        type(activity, R.id.et_kategorie, "Quarz");
        type(activity, R.id.et_beschreibung, "violett");
        ((RatingBar) activity.findViewById(R.id.rating)).setRating(4);
        save(activity);
        // A successful save finishes the activity.
        assertTrue(activity.isFinishing());

        List<tab_stones> stones = Stones.db().getAllStones(false, 0, 0, "all");
        assertEquals(1, stones.size());
        tab_stones stone = stones.get(0);
        // The expected text joins the date to the stone's toString. That string holds the typed
        // fields in order, separated by _x_, with an empty field before the rating 4.0.
        assertEquals("2026-12-17_Amethyst_x_Regal A_x_Quarz_x_violett_x__x_4.0", stone.getDatum() + "_" + stone);
        // No secure flag was set, so the stone is stored as open, with flag 0.
        assertEquals(0, stone.getSecureStone());
        // Without a picture the row holds the placeholder's bytes, which decode.
        assertNotNull(BitmapFactory.decodeByteArray(stone.getImage(), 0, stone.getImage().length));

        ListView list = Robolectric.setupActivity(Bibliothek.class).findViewById(R.id.lv_stones);
        assertEquals("Amethyst", ((tab_stones) list.getItemAtPosition(0)).getName());
    }

    @Test
    public void stoneWithoutNameIsNotSaved() {
        NewActivity activity = Robolectric.setupActivity(NewActivity.class);
        type(activity, R.id.et_datum, "2026-12-17");
        save(activity);
        assertEquals("Datum und Name fehlen!", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the table without a row.
        assertEquals(0, Stones.db().getAllStones(false, 0, 0, "all").size());
    }

    @Test
    public void pickedPictureIsWrittenIntoTheImageFolder() throws Exception {
        File picked = Stones.picture("picked.jpg");
        NewActivity activity = Robolectric.setupActivity(NewActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // Long-pressing the image starts an activity for a result, and its intent is then taken
        // from the shadow.
        activity.findViewById(R.id.img_stone).performLongClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The reply's data is a media URI. Stones.mediaEntry answers a query on that URI with the
        // test file's path.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Stones.mediaEntry(picked)));

        type(activity, R.id.et_datum, "2026-12-17");
        type(activity, R.id.et_name, "Rosen-Quarz");
        save(activity);

        tab_stones stone = Stones.db().getAllStones(false, 0, 0, "all").get(0);
        File saved = new File(stone.getImageURI());
        assertEquals(MainActivity.ImagePath, saved.getParentFile());
        // The file name is the stone name with its hyphen dropped, then an underscore, digits and
        // .jpg; Rosen-Quarz gives RosenQuarz_ followed by digits.
        assertTrue(saved.getName().matches("RosenQuarz_\\d+\\.jpg"));
        // The saved file must equal the picked one byte for byte, so it is a copy and not a
        // re-encoded image.
        assertArrayEquals(java.nio.file.Files.readAllBytes(picked.toPath()), java.nio.file.Files.readAllBytes(saved.toPath()));
        Bitmap thumbnail = BitmapFactory.decodeByteArray(stone.getImage(), 0, stone.getImage().length);
        // The thumbnail stored in the row is 45 x 35, taken from the 200 x 150 picture.
        assertEquals(45, thumbnail.getWidth());
        assertEquals(35, thumbnail.getHeight());
    }
}
