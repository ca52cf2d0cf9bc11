/*
 * Shows one image at a time from a list of file paths and a parallel list of names, both passed in
 * the intent, starting at the extra "position". setImage decodes the file at position, rotates it
 * by its EXIF orientation and shows it with its name. A fling steps position forward or back, and
 * a tap toggles immersive full screen. A menu item starts or stops a background thread that
 * advances position every diaTimer milliseconds and posts setImage to the UI thread. That thread
 * and the UI thread share position and diaRunning; onPause and onStop clear diaRunning to end the
 * loop.
 */
package de.zentebex.stone;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class detailGallery extends AppCompatActivity {

    private static final String LOG_TAG = detailGallery.class.getSimpleName();
    private static final ImageView.ScaleType[] scaleTypes = {
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_CENTER
    };

    private DecimalFormat df;
    private int index = 0;
    private GestureDetectorCompat mDetector;
    TouchImageView galleryImage;
    boolean isImageFitToScreen;
    /**
     * Index i of the name list labels the path at index i of the image list, and setImage reads
     * both at position.
     */
    private ArrayList<String> tempArrayImage;
    private ArrayList<String> tempArrayName;
    // Volatile because the slideshow thread and the UI thread both move it.
    volatile int position = 0;
    /**
     * Counts taps on the play item modulo 2: 1 while the slideshow runs, 0 while it is stopped.
     */
    int playStart = 0;
    /**
     * Milliseconds between slides; onCreate overwrites it from the preferences.
     */
    int diaTimer = 5000;
    /**
     * Condition of the slideshow loop. It is volatile so that a write from the menu, onPause or
     * onStop on the UI thread is seen by the running loop.
     */
    private volatile boolean diaRunning;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_gallery);

        // Array und Werte initialisieren
        tempArrayImage = new ArrayList<>();
        tempArrayName = new ArrayList<>();
        // These replace the empty lists created just above. Both extras are required, because
        // setImage reads the lists before its try block.
        tempArrayImage = getIntent().getStringArrayListExtra("imageList");
        tempArrayName = getIntent().getStringArrayListExtra("nameList");
        position = getIntent().getIntExtra("position",0);


        //Referenz auf GestureDetector
        mDetector = new GestureDetectorCompat(this, new MyGestureListener());

        // Variable für Diashow-Timer aus Einstellungen einlesen
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The preference is stored as a string of seconds, so the default "5" gives 5 * 1000 =
        // 5000 ms. A non-numeric value throws NumberFormatException here.
        diaTimer = (Integer.parseInt(settings.getString("et_diaTimer","5")))*1000;

        // Bild anzeigen
        setImage();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add menu items to the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_detailgallery, menu);

        // Start der Diashow beim ersten Klick, dann Stop
        MenuItem playItem = menu.findItem(R.id.startDia);
        playItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Diashow starten
                playStart++;
                if (playStart >= 2) {
                    playStart = 0;
                }
                switch (playStart) {
                    case 0:
                        item.setIcon(getDrawable(android.R.drawable.ic_menu_slideshow));
                        diaRunning = false;
                        Log.i(LOG_TAG, "Stop!");
                        break;
                    case 1:
                        item.setIcon(getDrawable(android.R.drawable.ic_media_pause));
                        // Each start creates a new thread. diaRunning is set before start() so the
                        // loop's first check already sees true.
                        Thread th = new Thread(startDiaThread());
                        diaRunning = true;
                        th.start();
                        Log.i(LOG_TAG, "Start!");
                        break;
                }
                // Returning false does not consume the click, so it still goes on to
                // onOptionsItemSelected.
                return false;
            }

        });


        return super.onCreateOptionsMenu(menu);
    }

    private Runnable startDiaThread(){
        return new Runnable(){
            @Override
            public void run() {
                // The loop polls the clock without sleeping and switches once more than diaTimer
                // ms have passed since timeStamp. With 5000 that is just after 5 s, and then again
                // 5 s after each switch.
                long timeStamp = System.currentTimeMillis();
                    while (diaRunning) {
                        try {
                            if (System.currentTimeMillis() - timeStamp > diaTimer) {
                                  // Wraps around: with 4 images, position 3 goes back to 0. The
                                  // swipe handling instead stops at both ends.
                                  if (position < tempArrayImage.size()-1) {
                                            position = position+1;
                                        }else
                                            {position = 0;}
                                        timeStamp = System.currentTimeMillis();
                                        // setImage touches views, so it is posted to the UI
                                        // thread; this thread only changes position.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                setImage();
                                            }
                                        });
                                        Log.i(LOG_TAG, "Next Picture, Timer: " + diaTimer);
                            }
                        } catch (Exception ex) {
                            Log.e(LOG_TAG, "Thread-Error: " + ex.getMessage());
                        }
                    }
                }
        };
    }



    private void setImage(){

        String setName = tempArrayName.get(position);
        Log.i(LOG_TAG, "Name: " + setName);
        String setImage = tempArrayImage.get(position);
        Log.i(LOG_TAG,"ImageFile: " + setImage);

        //TouchImageView anlegen
        galleryImage = findViewById(R.id.galleryImage);
        TextView detailText = findViewById(R.id.galleryTextView);

        try {
            Log.i(LOG_TAG, "detailGallery: " + setImage);
            Uri uri = Uri.parse(setImage);
            // Existence is checked on the parsed URI's path, while decoding and EXIF use the raw
            // string; for a plain file path both name the same file.
            File imageFile = new File(uri.getPath());
            if(imageFile.exists()){

                // Bitmap anlegen und um Kameraausrichtung erkennen
                Bitmap decodedBitmap = BitmapFactory.decodeFile(setImage);
                ExifInterface exIf = new ExifInterface(setImage);
                // A file without an orientation tag reads as ORIENTATION_NORMAL and is not
                // rotated.
                int orientation = exIf.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                int exRotate = 0;

                // Only the three pure rotations are mapped; any other orientation value, mirrored
                // ones included, leaves exRotate at 0.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {exRotate = 270;}
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {exRotate = 180;}
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {exRotate = 90;}

                if (exRotate != 0) {
                    int w = decodedBitmap.getWidth();
                    int h = decodedBitmap.getHeight();

                    Matrix mtx = new Matrix();
                    mtx.postRotate(exRotate);
                    // Rotating Bitmap
                    Bitmap rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0,w, h, mtx, true);

                    // Only the rotated copy is kept, so the decoded bitmap's memory is freed at
                    // once.
                    decodedBitmap.recycle();
                    decodedBitmap = rotatedBitmap;
                }

                // Texte einsetzen
                detailText.setText(setName);
                // Bitmap anzeigen
                galleryImage.setImageBitmap(decodedBitmap);

                // Minimieren und größer ziehen
                galleryImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fullScreen();
                    }
                });

                //onTochEvent abfangen und GestureDetector zuweisen
                galleryImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent e) {
                        // Returning true claims the whole touch sequence, so the detector gets the
                        // down, move and up events it needs to recognise a fling.
                        mDetector.onTouchEvent(e);
                        return true;
                    }
                });
            }
            else {
                galleryImage.setImageResource(R.drawable.camera);
                detailText.setText("File "+ setImage +" not found!");
            }
        } catch (Exception | OutOfMemoryError e) {
            // Zeigt Fehler an, falls Bitmap nicht generiert werden konnte
            Log.i("Bitmapfehler: " + setImage,  String.valueOf(e.getMessage()));
            // Catching OutOfMemoryError as well means a bitmap too large to decode shows the
            // placeholder instead of ending the app.
            galleryImage.setImageResource(R.drawable.camera);
            detailText.setText("File not found!");
        }
    }

    public void fullScreen(){
        //Referenz auf ActionBar anlegen
        ActionBar supportActionBar = getSupportActionBar();
        // DecorView holen
        int uiOption = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOption;
        // Navigationbar und ActionBar verschwinden lassen
        boolean isImmersiveModeEnabled = ((uiOption | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOption);
        if (isImmersiveModeEnabled) {
            Log.i(LOG_TAG, "Turning immersive mode mode off. ");
            supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        } else {
            Log.i(LOG_TAG, "Turning immersive mode mode on.");
            supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        //Navigationsbar, Action Bar, NavBar immersive einstellen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Each flag is toggled with XOR, so one call hides the navigation and status bars and
            // the next call shows them again. The action bar stays visible, and only its
            // background switches between black and white.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Touches outside the image reach the same detector through the activity.
        this.mDetector.onTouchEvent(event);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The slideshow loop ends at its next check, so the thread stops changing images once the
        // activity leaves the foreground.
        diaRunning = false;
    }
    @Override
    protected void onStop() {
        super.onStop();
        diaRunning = false;
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";
        /**
         * A fling counts only with more than 120 px of horizontal travel and more than 200 px/s of
         * horizontal speed; for example, a 150 px leftward fling at 300 px/s shows the next image.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i(LOG_TAG,"********** onFling: " + e1.toString()+e2.toString());

            // e1 lies to the right of e2 when the finger moves left, which advances to the next
            // image; at the last index position stays there instead of wrapping.
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&
                    Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                // Right-to-Left
                if (position<tempArrayImage.size()-1){position = position+1;} else {position= tempArrayImage.size()-1;}
                Log.i(LOG_TAG,"Right to Left: " + position);
                Log.i(LOG_TAG,"ArraySize: " + tempArrayImage.size());
                setImage();
                return false;

            }else if(e2.getX() - e1. getX() > SWIPE_MIN_DISTANCE &&
                    Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                //Left-to-Right
                if (position>0){position--;} else{position = 0;}
                Log.i(LOG_TAG,"Left to Right: " + position);
                setImage();
                return false;

            }
            return true;
            }

        // The image's touch listener takes every touch, so a tap reaches its click listener here.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // performClick runs the click listener set in setImage, which calls fullScreen.
            return galleryImage.performClick();
        }
        }
}
