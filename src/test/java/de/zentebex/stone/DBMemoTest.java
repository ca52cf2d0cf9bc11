package de.zentebex.stone;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DBMemoTest {

    private static List<String> names(List<tab_stones> stones) {
        List<String> names = new ArrayList<>();
        for (tab_stones stone : stones) {
            names.add(stone.getName());
        }
        return names;
    }

    @Test
    public void insertUpdateAndDeleteChangeTheRow() {
        DBMemo db = Stones.db();
        tab_stones stone = db.insertMemo("2026-12-01", "Amethyst", "A", "Quarz", "violett", new byte[]{7}, "/p/a.jpg", 1, 4f);
        assertEquals("Amethyst_x_A_x_Quarz_x_violett_x_/p/a.jpg_x_4.0", stone.toString());
        assertEquals(1, stone.getSecureStone());

        tab_stones changed = db.updateStone(stone.getId(), "2026-12-02", "Citrin", "B", "Quarz", "gelb", null, "", 0, 2f);
        assertEquals(stone.getId(), changed.getId());
        assertEquals("2026-12-02 Citrin_x_B_x_Quarz_x_gelb_x__x_2.0 0", changed.getDatum() + " " + changed + " " + changed.getSecureStone());
        assertNull(changed.getImage());

        db.deleteStone(changed);
        assertEquals(0, db.getAllStones(false, 0, 0, "all").size());
    }

    @Test
    public void getAllStonesSortsAndFilters() {
        Stones.add("Citrin", "B", 0, 3, "");
        Stones.add("Amethyst", "A", 0, 5, "");
        Stones.add("Bergkristall", "A", 0, 3, "");
        Stones.add("Opal", "A", 1, 4, "");
        DBMemo db = Stones.db();
        assertEquals(Arrays.asList("Amethyst", "Bergkristall", "Citrin"), names(db.getAllStones(false, 0, 0, "all")));
        assertEquals(Arrays.asList("Bergkristall", "Amethyst", "Citrin"), names(db.getAllStones(false, 1, 0, "all")));
        assertEquals("Amethyst", names(db.getAllStones(false, 2, 0, "all")).get(0));
        assertEquals(3, db.getAllStones(false, 2, 0, "all").size());
        // With the rating order a rating other than 0 keeps only the stones of that rating; the
        // other orders ignore it.
        assertEquals(new HashSet<>(Arrays.asList("Citrin", "Bergkristall")), new HashSet<>(names(db.getAllStones(false, 2, 3, "all"))));
        assertEquals(Arrays.asList("Amethyst", "Bergkristall"), names(db.getAllStones(false, 0, 3, "A")));
        assertEquals(Arrays.asList("Opal"), names(db.getAllStones(true, 0, 0, "all")));
    }

    @Test
    public void storagePlacesAreListedOnceSortedAndNeverEmpty() {
        Stones.add("Citrin", "B", 0, 3, "");
        Stones.add("Amethyst", "A", 0, 5, "");
        Stones.add("Opal", "A", 1, 4, "");
        Stones.add("Onyx", "", 0, 4, "");
        DBMemo db = Stones.db();
        db.insertMemo("2026-12-01", "Jaspis", null, null, null, new byte[]{1}, "", 0, 0f);
        assertEquals(Arrays.asList("A", "B"), db.getAllLager());
        assertEquals(Arrays.asList("Amethyst"), names(db.getStones2Lager("A", false, 0)));
        assertEquals(Arrays.asList("Opal"), names(db.getStones2Lager("A", true, 0)));
    }

    @Test
    public void oldPicturePathsGetTheDottedFolder() {
        assertEquals("/sdcard/.StoneCollection/a.jpg", Stones.add("Amethyst", "A", 0, 5, "/sdcard/StoneCollection/a.jpg").getImageURI());
        assertEquals("/sdcard/.StoneCollection/b.jpg", Stones.add("Opal", "A", 0, 5, "/sdcard/.StoneCollection/b.jpg").getImageURI());
    }

    @Test
    public void upgradeAddsTheSecureFlagToATableThatHasTheRating() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("stones.db"), null);
        old.execSQL("CREATE TABLE stones(_id INTEGER PRIMARY KEY AUTOINCREMENT, datum TEXT NOT NULL, name TEXT NOT NULL, "
                + "lagerplatz TEXT, kategorie TEXT, beschreibung TEXT, myImage BLOB, imageURI Text, preis REAL, rating REAL)");
        old.execSQL("INSERT INTO stones(datum, name, rating) VALUES (?, ?, ?)", new Object[]{"2020-01-01", "Amethyst", 4});
        old.setVersion(11);
        old.close();
        assertEquals(Arrays.asList("Amethyst"), names(Stones.db().getAllStones(false, 0, 0, "all")));
    }
}
