package de.zentebex.stone;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BibliothekTest {

    private Bibliothek library;
    private ListView list;

    private void open() throws InterruptedException {
        library = Robolectric.setupActivity(Bibliothek.class);
        list = library.findViewById(R.id.lv_stones);
        Stones.await(() -> list.getChildCount() > 0);
    }

    private List<String> shown() {
        return Stones.shown(list);
    }

    /** Long presses the rows, which starts the action mode, and clicks one of its items. */
    private void actionMode(int itemId, int... rows) {
        for (int row : rows) {
            list.setItemChecked(row, true);
        }
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsTheOpenStones() throws Exception {
        Stones.add("Citrin", "B", 0, 3, "");
        Stones.add("Opal", "A", 1, 4, "");
        Stones.add("Amethyst", "A", 0, 5, "");
        open();
        assertEquals(Arrays.asList("Amethyst", "Citrin"), shown());
        // No "Fehler beim Laden der Bibliothek!" from a read before the data source is open.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void searchIsShortUnlessFullSearchIsOn() throws Exception {
        Stones.add("Amethyst", "A", 0, 5, "");
        Stones.add("Citrin", "B", 0, 3, "");
        open();
        SearchView search = Stones.find(library.getWindow().getDecorView(), SearchView.class);
        search.setQuery("Beschreibung Citrin", false);
        Stones.await(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());

        PreferenceManager.getDefaultSharedPreferences(library).edit().putBoolean("sw_enableFullsearch", true).commit();
        search.setQuery("beschreibung citrin", false);
        Stones.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Citrin"), shown());
    }

    @Test
    public void sortCyclesNameNewestAndRatingWithItsBar() throws Exception {
        Stones.add("Citrin", "B", 0, 3, "");
        Stones.add("Amethyst", "A", 0, 5, "");
        Stones.add("Bergkristall", "A", 0, 3, "");
        open();
        View ratingBar = library.findViewById(R.id.searchRatingBar);
        Stones.clickActionItem(library, R.id.orderby);
        assertEquals(Arrays.asList("Bergkristall", "Amethyst", "Citrin"), shown());
        Stones.clickActionItem(library, R.id.orderby);
        assertEquals(View.VISIBLE, ratingBar.getVisibility());
        assertEquals("Amethyst", shown().get(0));
        ((RatingBar) library.findViewById(R.id.searchRating)).setRating(3);
        assertEquals(2, shown().size());
        assertFalse(shown().contains("Amethyst"));
        Stones.clickActionItem(library, R.id.orderby);
        assertEquals(View.GONE, ratingBar.getVisibility());
        assertEquals(Arrays.asList("Amethyst", "Bergkristall", "Citrin"), shown());
    }

    @Test
    public void tapOpensThePictureViewerAtThatStone() throws Exception {
        Stones.add("Amethyst", "A", 0, 5, "/p/a.jpg");
        Stones.add("Citrin", "B", 0, 3, "/p/c.jpg");
        open();
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(detailGallery.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(Arrays.asList("/p/a.jpg", "/p/c.jpg"), intent.getStringArrayListExtra("imageList"));
        assertEquals(Arrays.asList("Amethyst", "Citrin"), intent.getStringArrayListExtra("nameList"));
    }

    @Test
    public void deleteAsksThenRemovesTheRowAndItsPicture() throws Exception {
        File picture = Stones.picture("amethyst.jpg");
        Stones.add("Amethyst", "A", 0, 5, picture.getPath());
        Stones.add("Citrin", "B", 0, 3, "");
        open();
        actionMode(R.id.cab_delete, 1);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Amethyst", "Citrin"), shown());

        // The stone of the declined question is no longer selected.
        actionMode(R.id.cab_delete, 0);
        assertTrue(picture.exists());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(picture.exists());
        assertEquals(Arrays.asList("Citrin"), shown());
        assertEquals(1, Stones.db().getAllStones(false, 0, 0, "all").size());
    }

    @Test
    public void changeSavesTheFieldsAndACameraPicture() throws Exception {
        File oldPicture = Stones.picture("old.jpg");
        Stones.add("Amethyst", "A", 0, 5, oldPicture.getPath());
        open();
        actionMode(R.id.cab_change, 0);
        AlertDialog edit = dialog();
        ((EditText) edit.findViewById(R.id.et_name)).setText("Rosenquarz");
        ((EditText) edit.findViewById(R.id.et_lagerplatz)).setText("C");

        // The user allows the camera, and a camera app is there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Camera";
        shadowOf(library.getPackageManager()).addResolveInfoForIntent(capture, camera);
        edit.findViewById(R.id.img_stone).performClick();
        Intent started = shadowOf(library).getNextStartedActivityForResult().intent;
        // The camera app writes its photo into the file that the FileProvider's address names.
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(library.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(Stones.picture("photo.jpg").renameTo(photo));
        shadowOf(library).receiveResult(started, Activity.RESULT_OK, null);
        click(edit, DialogInterface.BUTTON_POSITIVE);

        tab_stones stone = Stones.db().getAllStones(false, 0, 0, "all").get(0);
        assertEquals("Rosenquarz_x_C", stone.getName() + "_x_" + stone.getLagerplatz());
        assertEquals(MainActivity.ImagePath, new File(stone.getImageURI()).getParentFile());
        assertTrue(new File(stone.getImageURI()).exists());
        assertFalse(oldPicture.exists());
    }

    @Test
    public void changeTakesAPictureFromTheGallery() throws Exception {
        Stones.add("Amethyst", "A", 0, 5, "");
        open();
        actionMode(R.id.cab_change, 0);
        AlertDialog edit = dialog();
        edit.findViewById(R.id.img_stone).performLongClick();
        Intent pick = shadowOf(library).getNextStartedActivityForResult().intent;
        shadowOf(library).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Stones.mediaEntry(Stones.picture("picked.jpg"))));
        click(edit, DialogInterface.BUTTON_POSITIVE);

        tab_stones stone = Stones.db().getAllStones(false, 0, 0, "all").get(0);
        assertTrue(new File(MainActivity.ImagePath, new File(stone.getImageURI()).getName()).exists());
    }

    @Test
    public void massChangeKeepsEmptyFieldsAndUntickedValues() throws Exception {
        Stones.add("Amethyst", "A", 0, 5, "");
        Stones.add("Citrin", "B", 0, 3, "");
        Stones.add("Onyx", "C", 0, 1, "");
        open();
        actionMode(R.id.cab_masschange, 0, 1);
        AlertDialog change = dialog();
        ((EditText) change.findViewById(R.id.et_kategorie)).setText("Edelstein");
        ((CheckBox) change.findViewById(R.id.changeRating)).setChecked(true);
        ((RatingBar) change.findViewById(R.id.rating)).setRating(2);
        // The switch is on, but secure is not ticked: the stones stay open.
        ((Switch) change.findViewById(R.id.switch_secure)).setChecked(true);
        click(change, DialogInterface.BUTTON_POSITIVE);

        List<tab_stones> stones = Stones.db().getAllStones(false, 0, 0, "all");
        assertEquals("Amethyst_x_A_x_Edelstein_x_Beschreibung Amethyst_x__x_2.0", stones.get(0).toString());
        assertEquals("Citrin_x_B_x_Edelstein_x_Beschreibung Citrin_x__x_2.0", stones.get(1).toString());
        assertEquals("Onyx_x_C_x_Quarz_x_Beschreibung Onyx_x__x_1.0", stones.get(2).toString());
    }

    @Test
    public void detailsShowNameDescriptionAndPicture() throws Exception {
        Stones.add("Amethyst", "A", 0, 5, Stones.picture("a.jpg").getPath());
        open();
        actionMode(R.id.cab_detail, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Amethyst", ((TextView) details.findViewById(R.id.titelDetail)).getText().toString());
        assertEquals("Beschreibung Amethyst", ((TextView) details.findViewById(R.id.beschreibungDetail)).getText().toString());
        assertNotNull(((ImageView) details.findViewById(R.id.imageDetail)).getDrawable());
    }

    @Test
    public void searchChangesTheShownRowsOnlyWithItsResultAndRemovalReachesTheFullList() throws Exception {
        Stones.add("Amethyst", "A", 0, 5, "");
        Stones.add("Citrin", "B", 0, 3, "");
        open();
        myArrayAdapter adapter = (myArrayAdapter) list.getAdapter();
        adapter.getFilter().filter("Citrin");
        Stones.await(() -> adapter.getCount() == 1);
        // On a device the filtering runs on its own thread (here filter() runs it at once), so the
        // shown rows must stay until its result is published on the main thread.
        ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "Amethyst"));
        assertEquals(Arrays.asList("Citrin"), shown());

        adapter.remove(adapter.getItem(0));
        adapter.getFilter().filter("");
        Stones.await(() -> adapter.getCount() == 1);
        assertEquals(Arrays.asList("Amethyst"), shown());
    }

    @Test
    public void changeAndDetailsWorkOnARowScrolledOffScreen() throws Exception {
        for (int i = 10; i < 40; i++) {
            Stones.add("Stein " + i, "A", 0, 3, "");
        }
        open();
        // The first row is checked with the list scrolled down, as after checking it and scrolling.
        list.setSelection(29);
        ShadowLooper.idleMainLooper();
        assertTrue(list.getFirstVisiblePosition() > 0);
        actionMode(R.id.cab_change, 0);
        assertEquals("Stein 10", ((EditText) dialog().findViewById(R.id.et_name)).getText().toString());
        actionMode(R.id.cab_detail, 0);
        assertEquals("Stein 10", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titelDetail)).getText().toString());
    }

    @Test
    public void changeOfAStoneWithoutPictureAfterOneWithPictureKeepsItWithout() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(45, 35, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        DBMemo db = Stones.db();
        db.insertMemo("2026-12-01", "Amethyst", "A", "Quarz", "", png.toByteArray(), "", 0, 5f);
        db.insertMemo("2026-12-01", "Citrin", "B", "Quarz", "", null, null, 0, 3f);
        open();
        actionMode(R.id.cab_change, 0);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        actionMode(R.id.cab_change, 1);
        ((EditText) dialog().findViewById(R.id.et_kategorie)).setText("Edelstein");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        tab_stones citrin = db.getAllStones(false, 0, 0, "all").get(1);
        assertEquals("Citrin_x_B_x_Edelstein_x__x_null_x_3.0", citrin.toString());
        assertNull(citrin.getImage());
    }
}
