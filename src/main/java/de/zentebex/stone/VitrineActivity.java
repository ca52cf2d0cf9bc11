/*
 * Lists the Lager strings read from DBMemo and opens Bibliothek for the entry that is tapped. Both
 * listeners send the tapped string as "getLager". A short tap sends "Secure" 0 and a long press
 * sends 1. The data source is opened in onCreate, opened again in onResume and closed in onPause.
 */
package de.zentebex.stone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class VitrineActivity extends AppCompatActivity {

    private static final String LOG_TAG = VitrineActivity.class.getSimpleName();
    DBMemo dataSource;
    ListView lv_stones;
    private ArrayAdapter<String> myVitrineAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitrine);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Datasource (Datenbank) öffnen
        dataSource = new DBMemo(this);
        // The adapter below reads its data before the first onResume, so the source has to be open
        // already here.
        dataSource.open();

        // Each row inflates vitrine_detail and puts its string into tv_vitrine. The list is read
        // only here, not again in onResume.
        myVitrineAdapter = new ArrayAdapter<>(this,R.layout.vitrine_detail,R.id.tv_vitrine,dataSource.getAllLager());
        Log.i(LOG_TAG,"ArrayAdapter: " + myVitrineAdapter.getCount());
        lv_stones = findViewById(R.id.lv_vitrine);
        lv_stones.setAdapter(myVitrineAdapter);

        try {

            //onItemClick für Listeneintrag anlegen
            lv_stones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // angeklicktes Lager auslesen
                    String lager = (String) parent.getItemAtPosition(position);
                    Log.d(LOG_TAG, "Position: " + position );
                    Intent intent = new Intent(VitrineActivity.this, Bibliothek.class);
                    // aktuelles Lager an Bibliothek senden
                    intent.putExtra("getLager",lager);
                    intent.putExtra("Secure",0);
                    startActivity(intent);
                }});

            lv_stones.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    String lager = (String) parent.getItemAtPosition(position);
                    Log.d(LOG_TAG, "Position: " + position );
                    Intent intent = new Intent(VitrineActivity.this, Bibliothek.class);
                    // aktuelles Lager an Bibliothek senden
                    intent.putExtra("getLager",lager);
                    intent.putExtra("Secure",1);
                    startActivity(intent);
                    // Returning true consumes the long press, so ListView does not also fire the
                    // short-click listener and start a second Bibliothek with Secure 0.
                    return true;
                }
            });
        }
        catch (Exception ex){Log.i(LOG_TAG,"ERROR: " + ex.getMessage());
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        dataSource.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the open in onResume, so the source is closed whenever the activity is not in
        // front.
        dataSource.close();
        Log.d(LOG_TAG, "Die Datenquelle wird geschlossen.");
    }
}
