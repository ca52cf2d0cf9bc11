/*
 * Tests GalleryActivity and the two screens it opens, oneImage and detailBeschreibung. Stones are
 * put into the app's database with Stones.add before each activity is set up. For a tap or long
 * press on the grid, the test takes the intent the gallery started from its shadow and builds the
 * next screen from it with open, so that intent's extras are all that passes between the screens.
 * oneImage is also opened straight from a hand-made intent to reach the missing-file case.
 */
package de.zentebex.stone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.support.v7.widget.SearchView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Returns and removes the newest intent the activity started, or null if it started none.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void gridShowsTheOpenStonesAndSearchNarrowsIt() throws Exception {
        Stones.add("Amethyst", "A", 0, 3, "");
        Stones.add("Bergkristall", "B", 0, 4, "");
        Stones.add("Opal", "B", 1, 5, "");
        GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
        final GridView grid = activity.findViewById(R.id.gv_gallery);
        // Only the two stones with secure flag 0 appear; Opal, added with flag 1, is left out of
        // the grid.
        assertEquals(2, grid.getAdapter().getCount());

        // The search view's filter works on its own thread, so the count is polled with await
        // rather than read at once.
        Stones.find(activity.getWindow().getDecorView(), SearchView.class).setQuery("kristall", false);
        Stones.await(() -> grid.getAdapter().getCount() == 1);
        // The query matches part of a name: kristall finds Bergkristall only.
        assertEquals("Bergkristall", ((tab_stones) grid.getItemAtPosition(0)).getName());
    }

    @Test
    public void tapShowsThePictureTurnedByItsExifOrientation() throws Exception {
        File picture = Stones.picture("turned.jpg");
        ExifInterface exif = new ExifInterface(picture.getPath());
        // The file is written 200 wide and 150 high, and the rotate-90 tag is saved into its EXIF
        // header.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Stones.add("Amethyst", "A", 0, 3, picture.getPath());
        GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
        GridView grid = gallery.findViewById(R.id.gv_gallery);
        // Clicks position 0, the only stone in the grid.
        grid.performItemClick(null, 0, 0);

        oneImage one = open(oneImage.class, next(gallery));
        assertEquals("Amethyst", ((TextView) one.findViewById(R.id.galleryTextView)).getText().toString());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) one.findViewById(R.id.galleryImage)).getDrawable();
        // Turned by 90 degrees, the bitmap shown is 150 wide and 200 high, which swaps the file's
        // 200 x 150.
        assertEquals(150, shown.getBitmap().getWidth());
        assertEquals(200, shown.getBitmap().getHeight());
    }

    @Test
    public void missingPictureShowsThePlaceholder() {
        // oneImage takes its caption and picture path from these two extras, and this path names
        // no file.
        Intent intent = new Intent().putExtra("galleryTextView", "Opal").putExtra("galleryImage", "/nowhere/opal.jpg");
        oneImage one = open(oneImage.class, intent);
        assertEquals("File /nowhere/opal.jpg not found!", ((TextView) one.findViewById(R.id.galleryTextView)).getText().toString());
        ImageView image = one.findViewById(R.id.galleryImage);
        assertEquals(R.drawable.camera, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void longPressShowsTheDescription() {
        Stones.add("Amethyst", "A", 0, 3, "");
        GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
        GridView grid = gallery.findViewById(R.id.gv_gallery);
        // The long-click listener is called directly with position 0, since the test has no item
        // view to press.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);

        detailBeschreibung detail = open(detailBeschreibung.class, next(gallery));
        // Stones.add stores "Beschreibung " followed by the name as the description, and that text
        // is what the detail screen shows.
        assertEquals("Beschreibung Amethyst", ((TextView) detail.findViewById(R.id.beschreibungDetail)).getText().toString());
    }
}
