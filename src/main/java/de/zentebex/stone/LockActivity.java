package de.zentebex.stone;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The launcher. With fingerprint hardware and an enrolled finger it asks for the finger and hands
 * over to FingerprintHandler; otherwise it opens MainActivity at once.
 */
public class LockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
            TextView askFinger = new TextView(this);
            askFinger.setText(R.string.touch_sensor);
            setContentView(askFinger);
            new FingerprintHandler(this).startAuth(manager, null);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
