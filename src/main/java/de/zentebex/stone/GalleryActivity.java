package de.zentebex.stone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid of the non-secured stones. A tap shows the picture in oneImage, a long press the
 * description in detailBeschreibung.
 */
public class GalleryActivity extends AppCompatActivity {

    private DBMemo dataSource;
    private myGalleryAdapter galleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        dataSource = new DBMemo(this);
        dataSource.open();
        galleryAdapter = new myGalleryAdapter(this, R.layout.gallery_items, dataSource.getAllStones(false, 0, 0, "all"));

        GridView gridView = findViewById(R.id.gv_gallery);
        gridView.setAdapter(galleryAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tab_stones stone = galleryAdapter.getItem(position);
                Intent intent = new Intent(GalleryActivity.this, oneImage.class);
                intent.putExtra("galleryTextView", stone.getName());
                intent.putExtra("galleryImage", stone.getImageURI());
                startActivity(intent);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GalleryActivity.this, detailBeschreibung.class);
                intent.putExtra("longText", galleryAdapter.getItem(position).getBeschreibung());
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        menu.removeItem(R.id.orderby);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                galleryAdapter.getFilter().filter(newText);
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataSource.close();
    }
}
