/*
 * Shows the text from the intent extra "longText" in one TextView; a missing extra gives null,
 * which TextView shows as empty text.
 */
package de.zentebex.stone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class detailBeschreibung extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_beschreibung);

        // Übergebenen Text aus Intent einlesen
        String showText = getIntent().getStringExtra("longText");

        // TextView suchen und Text hinzufügen
        TextView longText = findViewById(R.id.beschreibungDetail);
        longText.setText(showText);
    }
}
