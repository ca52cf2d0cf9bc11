/*
 * Tests the start path: LockActivity with and without a fingerprint sensor, then MainActivity's
 * buttons and its storage permission request. Before the lock activity is built, a fake sensor is
 * set up through ShadowFingerprintManager. Each authentication result is delivered by idling the
 * main looper, and only then are the started intents read from the activity's shadow. Tests that
 * need a chosen start screen write the sp_startScreen preference first.
 */
package de.zentebex.stone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the shadow behind the app's FingerprintManager, whose hardware and enrolment flags
     * the tests set.
     */
    private ShadowFingerprintManager sensor() {
        Context app = RuntimeEnvironment.getApplication();
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    /**
     * The permission and the sensor state must be in place before setupActivity, because the
     * activity is built at the end of this method.
     */
    private ShadowActivity lockWithFinger() {
        // USE_FINGERPRINT is a normal permission, which Android grants at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        sensor().setIsHardwareDetected(true);
        sensor().setHasEnrolledFingerprints(true);
        return shadowOf(Robolectric.setupActivity(LockActivity.class));
    }

    private static String next(ShadowActivity activity) {
        Intent intent = activity.getNextStartedActivity();
        // Returns null once nothing more was started, and otherwise the full class name of the
        // target.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void withoutSensorTheLockOpensTheMainScreen() {
        ShadowActivity lock = shadowOf(Robolectric.setupActivity(LockActivity.class));
        // Without detected hardware, the lock screen opens the main screen straight away, with no
        // finger.
        assertEquals(MainActivity.class.getName(), next(lock));
    }

    @Test
    public void fingerOpensTheMainScreenAndTheChosenStartScreen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("sp_startScreen", "Bibliothek").commit();
        ShadowActivity lock = lockWithFinger();
        // With a sensor, nothing opens until a finger is accepted.
        assertNull(next(lock));
        sensor().authenticationSucceeds();
        // Idling the main looper delivers the authentication result before the intents are read.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity gives the newest first.
        assertEquals(Bibliothek.class.getName(), next(lock));
        // Both screens were started, and Bibliothek, the chosen start screen, was started later.
        assertEquals(MainActivity.class.getName(), next(lock));
    }

    @Test
    public void unknownStartScreenFallsBackToTheMainScreen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("sp_startScreen", "Kiste").commit();
        ShadowActivity lock = lockWithFinger();
        sensor().authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        // Kiste is not one of the start screen values, so only the main screen starts.
        assertEquals(MainActivity.class.getName(), next(lock));
        assertNull(next(lock));
    }

    @Test
    public void failedFingerShowsToastAndOpensNothing() {
        ShadowActivity lock = lockWithFinger();
        sensor().authenticationFails();
        ShadowLooper.idleMainLooper();
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        // A failed match only shows the toast, and no intent follows it.
        assertNull(next(lock));
    }

    @Test
    public void mainScreenButtonsOpenTheirScreens() {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        // buttons and screens are parallel arrays: button i must open screen i.
        int[] buttons = {R.id.btn_bibliothek, R.id.btn_new, R.id.btn_gallery, R.id.btn_vitrine,
                R.id.btn_dia, R.id.btn_webside, R.id.btn_settings};
        Class<?>[] screens = {Bibliothek.class, NewActivity.class, GalleryActivity.class,
                VitrineActivity.class, Dia.class, WebsideActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // next removes each intent it returns, so each click is checked against its own intent
            // only.
            assertEquals(screens[i].getName(), next(shadowOf(main)));
        }
    }

    @Test
    public void mainScreenAsksForStorageAndMakesThePictureFolderOnTheGrant() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // MainActivity asks for write access to external storage as it starts, and the request
        // code is kept for the reply.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(storage, request.requestedPermissions[0]);
        // As on a first start: no picture folder yet (earlier tests may have left pictures in it).
        for (File picture : MainActivity.ImagePath.listFiles()) {
            picture.delete();
        }
        // delete fails on a folder that still holds files, hence the loop above.
        assertTrue(MainActivity.ImagePath.delete());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The grant is answered with the request's own code and permissions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // On the grant, the picture folder is made again.
        assertTrue(MainActivity.ImagePath.isDirectory());

        // With the permission now granted, a second MainActivity asks for nothing.
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission());
    }
}
