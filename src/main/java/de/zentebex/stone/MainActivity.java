package de.zentebex.stone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;

/**
 * The main screen: a button for each screen that nothing else opens.
 */
public class MainActivity extends AppCompatActivity {

    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1001;

    /**
     * Folder of the full-size pictures. It is made when the class is first used, so it exists
     * before any screen writes into it; on a first start it is made once storage is granted.
     */
    public static final File ImagePath = new File(Environment.getExternalStorageDirectory(), ".StoneCollection");

    static {
        ImagePath.mkdirs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        openOnClick(R.id.btn_bibliothek, Bibliothek.class);
        openOnClick(R.id.btn_new, NewActivity.class);
        openOnClick(R.id.btn_gallery, GalleryActivity.class);
        openOnClick(R.id.btn_vitrine, VitrineActivity.class);
        openOnClick(R.id.btn_dia, Dia.class);
        openOnClick(R.id.btn_webside, WebsideActivity.class);
        openOnClick(R.id.btn_settings, SettingsActivity.class);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImagePath.mkdirs();
        }
    }

    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
