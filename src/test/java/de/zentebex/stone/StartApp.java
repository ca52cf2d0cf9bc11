/*
 * Builds the activity named by the launch intent the package manager reports for the app, and if
 * that activity started another one, builds that one too. It then prints the class name and title
 * of the screen it reached and walks its view tree, printing each shown TextView that has text. It
 * asserts nothing, so it fails only if building a screen throws.
 */
package de.zentebex.stone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: launches the launcher activity as Android does,
 * follows the activity that it opens and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("de.zentebex.stone"));
        // Only one hop is followed; a screen that the second activity starts in turn is not built.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = open(next);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class is looked up from the component name so that any activity the intent names can
        // be built; asSubclass throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void print(View view) {
        // Hidden views and empty texts are skipped, so only text on screen is printed.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The walk is depth-first, so a group's text comes before its children's, and the children
        // print in their child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
