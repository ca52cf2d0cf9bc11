/*
 * Shows one stone image at a time on the full screen and steps through the stones with horizontal
 * swipes. onCreate opens the database, loads the non-secured stones into StoneList and a gallery
 * adapter, creates the gesture detector, and calls setImage to draw the stone at position. Swipes
 * on the image or on the activity reach MyGestureListener through mDetector; it moves position
 * inside the list and calls setImage again. The database stays open until onDestroy closes it.
 */
package de.zentebex.stone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Dia extends AppCompatActivity {

    private static final String LOG_TAG = Dia.class.getSimpleName();
    private DBMemo dataSource;
    tab_stones myStone;
    ArrayList<tab_stones> StoneList;
    /**
     * Index into the adapter; the fling handler keeps it between 0 and StoneList.size() - 1.
     */
    int position = 0;	// der Startwert
    /**
     * Not assigned in this class, so readAllStones passes 0, which sorts by name with no rating
     * filter; myRating likewise stays 0.
     */
    int orderBy;
    float myRating;
    int getSecure;
    String searchTextSet;
    boolean positionSet;
    int externl_position;

    private myGalleryAdapter galleryAdapter;

    TouchImageView galleryImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dia);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.i(LOG_TAG, "Gallery gestartet!");

        // DataSource erzeugen
        dataSource = new DBMemo(this);
        dataSource.open();

        // Must run before setImage, which reads the adapter built here.
        readAllStones();

        // Gestures
        mDetector = new GestureDetectorCompat(this,new MyGestureListener());

        setImage();
    }

    /**
     * Decodes the image file of the stone at position, turns it to match its EXIF orientation, and
     * shows it under the stone's name, or under "File not found!" when the file does not exist.
     */
    private void setImage() {
        // Without an open stone there is nothing to show.
        if (galleryAdapter.getCount() == 0) {
            return;
        }
        // 'Liest den aktuellen Stein aus der ArrayList'
        myStone = galleryAdapter.getItem(position);
        String text = myStone.getName();
        String strURI = myStone.getImageURI();
        galleryImage = findViewById(R.id.galleryImage);
        TextView galleryTextView = findViewById(R.id.galleryTextView);

        // WENN BILD
        try {
            Bitmap bmp = null;
            Log.i(LOG_TAG, "detailGallery: " + strURI);
            Uri uri = Uri.parse(strURI);
            // Existence is checked on the parsed URI's path, while decodeFile and ExifInterface
            // below receive strURI unchanged.
            File imgFile = new File(uri.getPath());
            if (imgFile.exists()) {
                bmp = BitmapFactory.decodeFile(strURI);
            } else {
                text = "File not found!";
            }

            /* Drehen, bei Bedarf */
            int rotate = 0;
            // A missing orientation tag falls back to normal, which leaves rotate at 0.
            ExifInterface exif = new ExifInterface(strURI);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

            Bitmap newBitmap = bmp;
            /* 'rotiert', falls notwendig */
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                // createBitmap returns a new rotated copy; for example, turning a 4000x3000 bitmap
                // by 90 degrees yields a 3000x4000 one. The source is recycled only after that
                // copy exists and only when a copy was made.
                newBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                bmp.recycle();
            }

            galleryTextView.setText(text);
            galleryImage = findViewById(R.id.galleryImage);
            galleryImage.setImageBitmap(newBitmap);

            // The image consumes every touch and feeds it to the detector, so flings on the
            // picture itself still reach onFling.
            galleryImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mDetector.onTouchEvent(event);
                    return true;
                }
            });


        } catch (Exception | OutOfMemoryError e) {
            // A decoding, EXIF or out-of-memory failure leaves the previously shown bitmap in
            // place and only replaces the text.
            Log.i("Bitmapfehler: " + strURI, String.valueOf(e.getMessage()));
            galleryTextView.setText("File not found!");
        }
    }

    // GESTURES
    private GestureDetectorCompat mDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.mDetector.onTouchEvent(event);
        // Pass activity on touch event to the gesture detector.
        return super.onTouchEvent(event);
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final String DEBUG_TAG = "Gestures";
        /**
         * Example: a fling from x=500 to x=300 at 800 px/s covers 200 > 120 and is faster than 200
         * px/s, so it counts as right to left and shows the next stone.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;	// Definition für eine Swipe-Geste
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i(LOG_TAG, "********** onFling: " + e1.toString()+e2.toString());

            // Rechts nach links
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Stops at the last stone instead of wrapping around; setImage still runs and
                // redraws the same stone.
                if (position < StoneList.size() - 1) position++;
                Log.i(LOG_TAG, "Right to Left: "+position);
                setImage();
                return false;

            }else if(e2.getX() - e1.getX()  > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                if (position > 0){
                    position--;
                }else{
                    position = 0;
                }
                Log.i(LOG_TAG, "Left to Right: "+position);
                setImage();
                return false;
            }

            // Flings that are too short, too slow or mostly vertical leave position unchanged.
            return true;
        }

    }

    private void readAllStones() {
        // Alle Steine in der Datenbank holen und in einem Adapter speichern
        try {
            StoneList = dataSource.getAllStones(false, orderBy, myRating, "all");
            galleryAdapter = new myGalleryAdapter(this, R.layout.gallery_items, StoneList);
        } catch (RuntimeException e) {
            Log.d(LOG_TAG, "ERROR readAllStones: "+e.getMessage());
            // On failure only a toast is shown, and StoneList and the adapter keep whatever values
            // they had before.
            Toast.makeText(this, "Fehler beim Laden der Bibliothek!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataSource.close();
    }

}
