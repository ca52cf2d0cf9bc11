/*
 * Receives the results of a fingerprint check and turns a success into navigation. startAuth
 * starts a scan with the given manager and crypto object, with this object as the callback. Error,
 * help and failure events each only show a toast with the text they receive. On success,
 * MainActivity is started, followed by a second activity chosen by the stored start-screen
 * preference.
 */
package de.zentebex.stone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHandler  extends FingerprintManager.AuthenticationCallback {

    private Context appContext;
    private CancellationSignal cancellationSignal;
    private static final String LOG_TAG = FingerprintHandler.class.getSimpleName();

    public FingerprintHandler(Context mContext){
        appContext = mContext;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // A fresh CancellationSignal is made on each call and kept in the field. Without the
        // fingerprint permission the method returns without scanning, so no callback ever fires.
        cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0 , this, null );
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // errString is the system text for errorCode; after an error the scan has ended and no
        // further callback comes for it.
        Toast.makeText(appContext, "Authentication error\n" + errString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Toast.makeText(appContext, "Authentication help\n" + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        // Fires for a finger that was read but not recognised; the scan goes on, so this toast can
        // appear several times in a row.
        Toast.makeText(appContext, "Authentication failed.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Log.d(LOG_TAG, "Fingerprint succeeded!");
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // MainActivity starten
        appContext.startActivity(new Intent(appContext, MainActivity.class));

        // Maps "sp_startScreen" to an activity opened over MainActivity. A missing, "Default" or
        // unknown value leaves MainActivity alone.
        String mScreen = sharedPrefs.getString("sp_startScreen", "Default");
        switch (mScreen) {
            case "Default":
                break;
            case "Bibliothek":
                appContext.startActivity(new Intent(appContext, Bibliothek.class));
                break;
            case "Neu":
                appContext.startActivity(new Intent(appContext, NewActivity.class));
                break;
            case "Gallery":
                appContext.startActivity(new Intent(appContext, GalleryActivity.class));
                break;
            default:
                break;
        }
    }

    private String getStartScreen() {
        // Reads the key "setScreen" from a separate preferences file named "StartScreen", not from
        // the default preferences read on success; a missing key gives "Default".
        SharedPreferences prefs = appContext.getSharedPreferences("StartScreen", Context.MODE_PRIVATE);
        Log.i(LOG_TAG, "getStartScreen: " + prefs.getString("setScreen", "Default"));
        return prefs.getString("setScreen", "Default");
    }
}
