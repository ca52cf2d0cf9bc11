package de.zentebex.stone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;

/**
 * The main screen: a button for each screen that nothing else opens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Folder of the full-size pictures. It is made when the class is first used, so it exists
     * before any screen writes into it.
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
