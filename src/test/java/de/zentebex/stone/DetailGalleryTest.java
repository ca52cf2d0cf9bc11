/*
 * Drives the detailGallery activity under Robolectric with three pictures and checks what its
 * caption and image show; the last picture has no file. The helper open builds the activity from
 * an intent that carries a start position and two parallel lists, one of image paths and one of
 * names. Each test must call open before shown or image read the viewer field. Swipes and taps
 * come from Stones.swipe. The slideshow test writes the timer preference before it opens the
 * activity.
 */
package de.zentebex.stone;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailGalleryTest {

    private detailGallery viewer;

    private void open(int position) throws IOException {
        // The two lists are parallel: index i of images goes with index i of names. The first two
        // paths are real 200 x 150 JPEGs written by Stones.picture, and the third names no file so
        // that the placeholder case is reached.
        ArrayList<String> images = new ArrayList<>(Arrays.asList(Stones.picture("a.jpg").getPath(), Stones.picture("b.jpg").getPath(), "/nowhere/c.jpg"));
        ArrayList<String> names = new ArrayList<>(Arrays.asList("Amethyst", "Bergkristall", "Citrin"));
        Intent intent = new Intent().putExtra("position", position)
                .putStringArrayListExtra("imageList", images).putStringArrayListExtra("nameList", names);
        viewer = Robolectric.buildActivity(detailGallery.class, intent).setup().get();
    }

    private String shown() {
        return ((TextView) viewer.findViewById(R.id.galleryTextView)).getText().toString();
    }

    private View image() {
        return viewer.findViewById(R.id.galleryImage);
    }

    @Test
    public void swipesStepThroughThePicturesAndStopAtTheLast() throws Exception {
        open(0);
        assertEquals("Amethyst", shown());
        // Moving from x 300 to x 100 is a swipe to the left, which advances one picture.
        Stones.swipe(image(), 300, 100);
        assertEquals("Bergkristall", shown());
        Stones.swipe(image(), 300, 100);
        assertEquals("File /nowhere/c.jpg not found!", shown());
        // The image view now holds the camera drawable built from a resource, and this is checked
        // through its shadow rather than by pixels.
        assertEquals(R.drawable.camera, shadowOf(((ImageView) image()).getDrawable()).getCreatedFromResId());
        // The missing picture has no touch listener of its own; the screen takes the swipe.
        Stones.swipe(viewer.getWindow().getDecorView(), 300, 100);
        // A left swipe at the last picture leaves the caption as it was, so stepping stops at the
        // end.
        assertEquals("File /nowhere/c.jpg not found!", shown());
        // Moving from 100 to 300 is a swipe to the right, which steps back one picture.
        Stones.swipe(viewer.getWindow().getDecorView(), 100, 300);
        assertEquals("Bergkristall", shown());
    }

    @Test
    public void slideshowShowsTheNextPictureAfterTheSetSeconds() throws Exception {
        // The timer is stored as a string of seconds. One second stays well within the bound of
        // await, which runs 200 rounds of 10 ms of looper time, about 2 seconds in all.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("et_diaTimer", "1").commit();
        open(0);
        Stones.clickActionItem(viewer, R.id.startDia);
        Stones.await(() -> !shown().equals("Amethyst"));
        // The second click of the same item is expected to stop the slideshow, so the caption
        // stays on the second picture.
        Stones.clickActionItem(viewer, R.id.startDia);
        assertEquals("Bergkristall", shown());
    }

    @Test
    public void tapTogglesFullScreen() throws Exception {
        open(0);
        View decor = viewer.getWindow().getDecorView();
        // Down and up at the same x make a tap. The first tap sets the immersive sticky flag on
        // the decor view and the second tap clears it.
        Stones.swipe(image(), 100, 100);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        Stones.swipe(image(), 100, 100);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
