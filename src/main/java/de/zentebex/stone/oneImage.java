/*
 * Shows one gallery picture with its name, both passed as intent extras. The image path is parsed,
 * checked for existence and decoded. It is rotated by the angle in its EXIF orientation tag before
 * display. A missing file shows a camera placeholder with a message, and any exception or
 * OutOfMemoryError while loading shows the placeholder as well.
 */
package de.zentebex.stone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

public class oneImage extends AppCompatActivity {
    private static final String LOG_TAG = oneImage.class.getSimpleName();
    int position = 0;
    TouchImageView galleryImage;
    private int index = 0;
    private DecimalFormat df;
    private static final ImageView.ScaleType[] scaleTypes = new ImageView.ScaleType[]{
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_CENTER,
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_gallery);
        // The extra keys match the gallery cell's view ids; either may be absent, which the catch
        // below absorbs.
        String detailName = getIntent().getStringExtra("galleryTextView");
        String detailImage = getIntent().getStringExtra("galleryImage");
        Log.i(LOG_TAG, "Name: " + detailName);
        Log.i(LOG_TAG, "ImageFile: " + detailImage);

        galleryImage = findViewById(R.id.galleryImage);
        TextView textName = findViewById(R.id.galleryTextView);

        try {
            Log.i(LOG_TAG, "detailGallery: " + detailImage);
            Uri myUri = Uri.parse(detailImage);
            // Existence is tested on the path part of the parsed string, while decoding and EXIF
            // reading below use the string as passed.
            File file = new File(myUri.getPath());

            if (file.exists()){
                // decodeFile returns null when the file cannot be decoded as an image.
                Bitmap sourceImage = BitmapFactory.decodeFile(detailImage);
                ExifInterface ei = new ExifInterface(detailImage);
                // A missing tag counts as ORIENTATION_NORMAL, and flip or transpose values also
                // leave the angle at 0, so only the three rotations below apply.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotationAngle = 0;
                if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotationAngle = 90;
                }
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotationAngle = 180;
                }
                if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotationAngle = 270;
                }
                // With ROTATE_90, a 4000 by 3000 bitmap becomes 3000 by 4000 before display.
                if (rotationAngle != 0){
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotationAngle);
                    Bitmap rotatedImage = Bitmap.createBitmap(sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), matrix,true);
                    // The unrotated bitmap is recycled to free its pixel memory at once, since
                    // only the rotated copy is shown.
                    sourceImage.recycle();
                    sourceImage = rotatedImage;
                }

                textName.setText(detailName);
                galleryImage.setImageBitmap(sourceImage);
            } else {
                galleryImage.setImageResource(R.drawable.camera);
                textName.setText("File " + detailImage + " not found!");
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.i("Bitmapfehler: " + detailImage, String.valueOf(e.getMessage()));
            galleryImage.setImageResource(R.drawable.camera);
            textName.setText("File not found!");
        }
    }
}
