/*
 * Tests VitrineActivity, Dia and WebsideActivity. The first three tests store stones with
 * Stones.add, using the places Regal and Kiste and secure flags 0 or 1. A tap or long press on a
 * place starts Bibliothek; libraryOf builds it from the started intent and reads its names once
 * the list holds one stone. The website test checks the first page loaded and that a followed link
 * is loaded into the same WebView.
 */
package de.zentebex.stone;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VitrineDiaWebsideTest {

    /**
     * The list fills while the test runs, so await polls until it shows one stone. If that never
     * happens, the names present after about 200 tries are returned.
     */
    private static List<String> libraryOf(Intent intent) throws Exception {
        final ListView list = Robolectric.buildActivity(Bibliothek.class, intent).setup().get().findViewById(R.id.lv_stones);
        Stones.await(() -> list.getAdapter().getCount() == 1);
        return Stones.shown(list);
    }

    @Test
    public void storagePlacesOpenTheirOpenAndTheirSecureStones() throws Exception {
        Stones.add("Amethyst", "Regal", 0, 5, "");
        Stones.add("Citrin", "Kiste", 0, 3, "");
        Stones.add("Opal", "Regal", 1, 4, "");
        Stones.add("Onyx", "Kiste", 1, 4, "");
        VitrineActivity vitrine = Robolectric.setupActivity(VitrineActivity.class);
        ListView places = vitrine.findViewById(R.id.lv_vitrine);
        // Each place appears once and in alphabetical order, so Kiste comes before Regal though
        // Regal was stored first.
        assertEquals(Arrays.asList("Kiste", "Regal"), Arrays.asList(places.getItemAtPosition(0), places.getItemAtPosition(1)));

        // Position 1 is Regal: a tap lists its open stone, and a long press lists its secure one.
        places.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Amethyst"), libraryOf(shadowOf(vitrine).getNextStartedActivity()));
        places.getOnItemLongClickListener().onItemLongClick(places, null, 1, 1);
        assertEquals(Arrays.asList("Opal"), libraryOf(shadowOf(vitrine).getNextStartedActivity()));
    }

    @Test
    public void slideshowSwipesThroughTheOpenStonesAndStopsAtTheLast() throws Exception {
        // Only the open stones, here the first two, make up the slideshow, because Opal is secure.
        Stones.add("Amethyst", "Regal", 0, 5, Stones.picture("a.jpg").getPath());
        Stones.add("Citrin", "Kiste", 0, 3, Stones.picture("c.jpg").getPath());
        Stones.add("Opal", "Regal", 1, 4, "");
        Dia dia = Robolectric.setupActivity(Dia.class);
        TextView name = dia.findViewById(R.id.galleryTextView);
        assertEquals("Amethyst", name.getText().toString());
        Stones.swipe(dia.findViewById(R.id.galleryImage), 300, 100);
        assertEquals("Citrin", name.getText().toString());
        Stones.swipe(dia.findViewById(R.id.galleryImage), 300, 100);
        // A further left swipe at the last stone keeps Citrin.
        assertEquals("Citrin", name.getText().toString());
        Stones.swipe(dia.findViewById(R.id.galleryImage), 100, 300);
        assertEquals("Amethyst", name.getText().toString());
    }

    @Test
    public void slideshowWithoutOpenStonesOpensEmpty() {
        Stones.add("Opal", "Regal", 1, 4, "");
        Dia dia = Robolectric.setupActivity(Dia.class);
        // With no open stone there is nothing to show; the swipe must not throw, and the caption
        // stays empty.
        Stones.swipe(dia.getWindow().getDecorView(), 300, 100);
        assertEquals("", ((TextView) dia.findViewById(R.id.galleryTextView)).getText().toString());
    }

    @Test
    public void websiteLoadsItsPageAndKeepsFollowedLinks() {
        WebView web = Robolectric.setupActivity(WebsideActivity.class).findViewById(R.id.myWebSide);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://stones.example/26-2/", shadow.getLastLoadedUrl());
        // shouldOverrideUrlLoading returns true, and the client loads the link itself into this
        // view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://stones.example/kontakt/"));
        assertEquals("https://stones.example/kontakt/", shadow.getLastLoadedUrl());
    }
}
