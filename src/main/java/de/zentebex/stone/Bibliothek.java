/*
 * Shows the stone records held by DBMemo in a ListView, with search, three sort modes, a rating
 * filter, a picture gallery, and a contextual action bar to delete, edit, mass-edit or view
 * entries. readAllStones is the single path that loads data: it queries dataSource with the secure
 * flag, orderBy, myRating and the storage place from the intent, then builds a fresh
 * myArrayAdapter each time. positionSet and externl_position carry a list position across reloads
 * and the gallery round trip, so the list scrolls back to the row the user touched. The image
 * fields carry a picture from the camera or gallery result in onActivityResult to the save handler
 * of the open edit dialog, so that dialog must exist before a picture arrives. dataSource is
 * opened in onCreate and onResume and closed in onPause.
 */
package de.zentebex.stone;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Each list reload replaces arrayAdapter, so code that holds the adapter across a reload must
 * fetch it again from the field.
 */
public class Bibliothek extends AppCompatActivity {

    private static final String LOG_TAG = Bibliothek.class.getSimpleName();
    /**
     * Request code for the camera capture intent; onActivityResult tells the camera result from a
     * gallery pick by it.
     */
    public static final int cameraID = 10;
    /**
     * Request code for the gallery pick started by loadImage.
     */
    private static final int RESULT_LOAD_IMG = 20;
    /**
     * Request code passed with the camera permission request made from the edit dialog's image.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1000;
    /**
     * Opened in onCreate and onResume and closed in onPause; every query and update in this
     * activity goes through it.
     */
    private DBMemo dataSource;
    private AdView mAdView;
    ArrayList<tab_stones> StoneList = new ArrayList<tab_stones>();
    ListView lv_stones;
    ArrayAdapter<tab_stones> StoneArrayAdapter;
    /**
     * When true, the next readAllStones or onResume scrolls to externl_position and then clears
     * both fields, so each stored position is used once.
     */
    boolean positionSet;
    /**
     * Read from the "Secure" extra with default 0; 1 makes readAllStones ask for secured stones,
     * and any value other than 0 stops the storage-place query.
     */
    int getSecure;
    /**
     * Storage place from the "getLager" extra; it narrows the query when getSecure is 0 and is
     * also fed to the adapter filter as text.
     */
    String getLager;
    /**
     * Bitmap of the stone being edited, decoded from its stored bytes; when no new picture was
     * taken it is re-encoded on save.
     */
    Bitmap myImage = null;
    /**
     * Image bytes that the edit dialog writes back through updateStone; starts as the stone's
     * stored bytes.
     */
    byte[] ImageByte = null;
    EditText searchEditText = null;
    ImageView img_stone;
    /**
     * Target file of the last camera capture; the save handler copies it to the image folder when
     * the last pick came from the camera.
     */
    File imageFile = null;
    Bitmap cameraImage;
    /**
     * 45 x 35 JPEG thumbnail of the last picked picture, stored as the stone's image bytes on
     * save.
     */
    byte[] imageByte;
    /**
     * Full-size JPEG of the last gallery pick, written to a new file on save.
     */
    byte[] imageToByte;
    /**
     * Shared path: createImageFile sets it to the camera target, onActivityResult reads it to
     * decode the photo, and the save handler overwrites it with the stored file path.
     */
    String imageURI;
    String oldimageURI;
    /**
     * True when the last picture came from the gallery, false when it came from the camera; it
     * picks which save branch runs.
     */
    boolean imageLoad = false;
    /**
     * Set by a successful camera or gallery result and cleared whenever an edit dialog opens or
     * closes, so a picture applies only to the dialog it was taken in.
     */
    boolean imageChanged = false;
    /**
     * Sort mode passed to getAllStones; the menu cycles it through 0, 1 and 2.
     */
    int orderBy = 0;
    RatingBar _searchRating;
    /**
     * Rating value passed to getAllStones; it is set from the rating bar shown in sort mode 2.
     */
    float myRating;
    float rating = 0;
    float ratingNo = 0;
    /**
     * Snapshot of the checked rows taken when a contextual action is clicked.
     */
    SparseBooleanArray touchedStoneEntryPositions;
    int previousPosition = -1;
    int count = 0;
    long previousMil = 0;
    boolean firstTap = true;
    /**
     * List position to restore after the next reload or return from the gallery.
     */
    int externl_position;
    /**
     * Last search text; readAllStones and onResume apply it again to a rebuilt adapter so the
     * filter survives a reload.
     */
    String searchTextSet;
    private myArrayAdapter arrayAdapter;
    /**
     * Image paths handed to the gallery, in the same order as tempArrayName so index i in both
     * lists describes the same stone.
     */
    private ArrayList<String> tempArrayImage;
    private ArrayList<String> tempArrayName;
    /**
     * True while the search box holds text; the item click then takes the gallery lists from the
     * adapter's filter result.
     */
    boolean filterSet;

    /**
     * Sends each text change to the adapter's filter; the null check covers a change before
     * readAllStones has built an adapter.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (arrayAdapter != null) {
                arrayAdapter.getFilter().filter(s);
            }
            Log.d(LOG_TAG, "Filter: " + s);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bibliothek);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lv_stones = findViewById(R.id.lv_stones);

        positionSet = false;

        searchTextSet = "";

        // Both extras come from the intent that started the activity; a missing "Secure" extra
        // counts as 0.
        getLager = getIntent().getStringExtra("getLager");
        getSecure = getIntent().getIntExtra("Secure", 0);

        Log.d(LOG_TAG, "getLager: " + getLager);
        Log.d(LOG_TAG, "getSecure: " + getSecure);

        // The data source must be open before readAllStones queries it a few lines below.
        dataSource = new DBMemo(this);
        dataSource.open();

        mAdView = findViewById(R.id.adView);

        // Create an ad request; test ads are delivered to the registered test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // Created here because the item click handler clears and fills these lists, and that can
        // happen before any search has run.
        tempArrayImage = new ArrayList<String>();
        tempArrayName = new ArrayList<String>();

        // Builds arrayAdapter, which the action bar callbacks and the item click handler call
        // into.
        readAllStones();

       initializeContextualActionBar();

    }

    /**
     * Wires the list's multi-select action mode and the single-tap handler that opens the gallery.
     */
    private void initializeContextualActionBar() {
        Log.d(LOG_TAG, "CAB initialisiert!");
        dataSource.open();

        // In this mode a long press starts the action mode and further taps check or uncheck rows
        // while it is open.
        lv_stones.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        lv_stones.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Number of checked rows, kept so onPrepareActionMode can pick the menu items; reset
            // to 0 when the mode ends.
            int selCount = 0;

            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                Log.i(LOG_TAG, "Item ausgewählt: " + position);
                // The title follows the ListView's own count, for example three checked rows give
                // "3 Selected".
                selCount = lv_stones.getCheckedItemCount();
                mode.setTitle(selCount + " Selected");
                // Calls toggleSelection method from ListViewAdapter Class
                arrayAdapter.toggleSelection(position);
                // Makes the framework call onPrepareActionMode again so the visible menu items
                // match the new count.
                mode.invalidate();
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                // A new action mode starts with nothing selected, also after a dialog that did not
                // reload the list.
                arrayAdapter.removeSelection();
                // Inflate the menu for the CAB
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_cab_libary, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                // With exactly one row checked, change and detail are shown and mass change is
                // hidden; with any other count, for example 3, only mass change of these three is
                // shown.
                MenuItem changeItem = menu.findItem(R.id.cab_change);
                MenuItem detailItem = menu.findItem(R.id.cab_detail);
                MenuItem massChangeItem = menu.findItem(R.id.cab_masschange);
                if (selCount == 1) {
                    changeItem.setVisible(true);
                    detailItem.setVisible(true);
                    massChangeItem.setVisible(false);
                    Log.d(LOG_TAG, "Selected Item in onPrepare: " + lv_stones.getCheckedItemCount());
                } else {
                    changeItem.setVisible(false);
                    detailItem.setVisible(false);
                    massChangeItem.setVisible(true);
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                Log.d(LOG_TAG, "onActionItemClicked ausgeführt!");
                // Taken before any case runs, because each case ends the action mode while its
                // dialog is still open.
                touchedStoneEntryPositions = lv_stones.getCheckedItemPositions();
                Log.d(LOG_TAG, "Item Position gesetzt: " + lv_stones.getCheckedItemCount());

                switch (item.getItemId()) {
                    case R.id.cab_delete:
                        Log.i(LOG_TAG, "Delete Start: " + touchedStoneEntryPositions.size());

                        // The delete runs only after the user confirms in this dialog; the action
                        // mode is finished right after the dialog is shown.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Bibliothek.this);
                        builder.setIcon(R.drawable.ic_delete_forever_black_24dp);
                        builder.setTitle(R.string.DeleteDialog);
                        builder.setMessage(R.string.QuestionDelete);

                        builder.create();

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(LOG_TAG, "No Button!");
                                // User dismissed dialog
                                dialog.dismiss();
                            }
                        });

                        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The confirm handler reads the adapter's selection, because the
                                // action mode, and with it the ListView's checks, has ended by the
                                // time the user answers.
                                touchedStoneEntryPositions = arrayAdapter.getSelectedIds();
                                Log.i(LOG_TAG, "Yes Button: " + lv_stones.getCheckedItemCount());
                                // The array can hold entries whose value is false, so only keys
                                // with a true value are deleted.
                                for (int i = 0; i < touchedStoneEntryPositions.size(); i++) {
                                    boolean isItemChecked = touchedStoneEntryPositions.valueAt(i);
                                    Log.i(LOG_TAG, "Delete Position: " + touchedStoneEntryPositions);
                                    if (isItemChecked) {
                                        int selectedId = touchedStoneEntryPositions.keyAt(i);
                                        // Positions stay valid through the loop because the
                                        // adapter is rebuilt only after it, by readAllStones.
                                        tab_stones myDeleteStone = (tab_stones) lv_stones.getItemAtPosition(selectedId);
                                        Log.i(LOG_TAG, "Position im ListView: " + selectedId);
                                        Log.i(LOG_TAG, "Eintrag: " + myDeleteStone.toString());
                                        String imageURI = myDeleteStone.getImageURI();
                                        Log.i(LOG_TAG, "ID: " + myDeleteStone.getId());
                                        dataSource.deleteStone(myDeleteStone);
                                        Log.d(LOG_TAG, "Daten gelöscht!");

                                        // The row is removed first; a stone without a path skips
                                        // the file, and a failed file delete is only logged.
                                        if (imageURI != null && imageURI.length() > 0) {
                                            File deleteImageFile = new File(imageURI);
                                            Log.i(LOG_TAG, "File for delete: " + deleteImageFile);

                                            boolean deleted = deleteImageFile.delete();

                                            if (deleted) {
                                                Log.d(LOG_TAG, "Bild-Datei gelöscht!");
                                            } else {
                                                Log.d(LOG_TAG, "Bild-Datei konnte nicht gelöscht werden!");
                                            }
                                        }
                                        // After several deletions the last deleted position is
                                        // kept, so the reload scrolls near where the rows were.
                                        externl_position = selectedId;
                                        Log.i(LOG_TAG, "Position inListView DELETE: " + externl_position);
                                        positionSet = true;
                                    }
                                }
                                // readAllStones builds a new adapter from the database, so the
                                // deleted rows disappear from the list.
                                arrayAdapter.notifyDataSetChanged();
                                readAllStones();
                            }
                        });

                        builder.show();
                        // Ends the action mode at once; the dialog stays open on its own.
                        mode.finish();
                        return true;
                    // The change item is shown only with one checked row, so this loop opens one
                    // edit dialog in the normal case.
                    case R.id.cab_change:
                        Log.i(LOG_TAG, "Eintrag ändern: " + touchedStoneEntryPositions.size());
                        for (int i = 0; i < touchedStoneEntryPositions.size(); i++) {
                            boolean isItemChecked = touchedStoneEntryPositions.valueAt(i);
                            Log.i(LOG_TAG, "Eintrag i: " + i);
                            if (isItemChecked) {
                                int selectedId = touchedStoneEntryPositions.keyAt(i);
                                // Index of the first row on screen, used to turn the adapter
                                // position into a child index.
                                int first = lv_stones.getFirstVisiblePosition();
                                externl_position = selectedId;
                                Log.i(LOG_TAG, "Position inListView: " + externl_position);
                                positionSet = true;
                                tab_stones myStone = (tab_stones) lv_stones.getItemAtPosition(selectedId);
                                Log.d(LOG_TAG, "Eintrag Name: " + myStone.getName());
                                // getChildAt counts only the rows on screen, so the adapter
                                // position is made relative to the first visible row. A checked
                                // row scrolled off screen has no view to reset.
                                View v = lv_stones.getChildAt(selectedId - first);
                                if (v != null) {
                                    v.setBackgroundColor(Color.TRANSPARENT);
                                }
                                // The dialog gets the position so the list scrolls back to this
                                // row after saving.
                                createEditStoneDialog(myStone, externl_position).show();
                                // Keeps the soft keyboard hidden when the edit dialog opens.
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                Log.i(LOG_TAG, "Nach Ändern!");
                            }
                        }
                        mode.finish();
                        break;

                    case R.id.cab_masschange:
                        Log.i(LOG_TAG, "Eintrage ändern: " + touchedStoneEntryPositions.size());
                        // Uses the adapter's selection, which the mass dialog receives and loops
                        // over after the action mode has ended.
                        touchedStoneEntryPositions = arrayAdapter.getSelectedIds();
                        // SparseBooleanArray keys are kept in ascending order, so externl_position
                        // ends as the highest checked position; checked rows 2, 5 and 9 give 9.
                        for (int j = 0; j < touchedStoneEntryPositions.size(); j++) {
                            boolean isItemChecked = touchedStoneEntryPositions.valueAt(j);
                            Log.i(LOG_TAG, "Eintrag i: " + j);
                            if (isItemChecked) {
                                int selectedId = touchedStoneEntryPositions.keyAt(j);
                                externl_position = selectedId;
                            }
                        }

                        Log.i(LOG_TAG, "Starte Dialog for mass-change");

                        createMassEditStoneDialog(touchedStoneEntryPositions, externl_position).show();
                        mode.finish();
                        break;

                    // Opens a full-screen dialog with the picture stored at the stone's path, its
                    // name and its description.
                    case R.id.cab_detail:
                        Log.i(LOG_TAG, "Eintrag ändern: " + touchedStoneEntryPositions.size());
                        for (int i = 0; i < touchedStoneEntryPositions.size(); i++) {
                            boolean isItemChecked = touchedStoneEntryPositions.valueAt(i);
                            Log.i(LOG_TAG, "Eintrag i: " + i);
                            if (isItemChecked) {
                                int selectedId = touchedStoneEntryPositions.keyAt(i);
                                int first = lv_stones.getFirstVisiblePosition();
                                externl_position = selectedId;
                                Log.i(LOG_TAG, "Position inListView: " + externl_position);
                                positionSet = true;
                                tab_stones myStone = (tab_stones) lv_stones.getItemAtPosition(selectedId);
                                Log.d(LOG_TAG, "Eintrag Name: " + myStone.getName());
                                // Same conversion as in the change case: a checked row off screen
                                // has no view.
                                View v = lv_stones.getChildAt(selectedId - first);
                                if (v != null) {
                                    v.setBackgroundColor(Color.TRANSPARENT);
                                }

                                final Dialog detailDialog = new Dialog(Bibliothek.this, android.R.style.Theme_DeviceDefault_NoActionBar_Overscan);
                                detailDialog.setContentView(R.layout.activity_detail_beschreibung);
                                TextView myBeschreibung = detailDialog.findViewById(R.id.beschreibungDetail);
                                TextView myName = detailDialog.findViewById(R.id.titelDetail);
                                ImageView mImage = detailDialog.findViewById(R.id.imageDetail);
                                String imageURI = myStone.getImageURI();

                                // A missing file clears the picture; a null path makes Uri.parse
                                // throw, and that and decode failures, including running out of
                                // memory, are caught and logged, leaving the image view as it was.
                                try {
                                    Uri myUri = Uri.parse(imageURI);
                                    File file = new File(myUri.getPath());
                                    if (file.exists() == true && imageURI != "") {
                                        Bitmap bitmap = BitmapFactory.decodeFile(imageURI);
                                        mImage.setImageBitmap(bitmap);
                                    } else {
                                        mImage.setImageBitmap(null);
                                    }
                                } catch (Exception | OutOfMemoryError e) {
                                    Log.i("Bitmapfehler: " + imageURI, String.valueOf(e.getMessage()));
                                }

                                myName.setText(myStone.getName());
                                myBeschreibung.setText(myStone.getBeschreibung());

                                detailDialog.show();
                                // The action mode ends once the detail dialog is showing.
                                mode.finish();
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                Log.i(LOG_TAG, "Nach Details!");
                            }
                        }
                        break;

                    // Only hides the soft keyboard for the view that has focus.
                    case R.id.activity_new:
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        break;

                    // Items not handled here return false so the framework can handle them.
                    default:
                        return false;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                selCount = 0;
            }
        });

        // A single tap outside action mode opens the gallery at the tapped stone.
        lv_stones.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //when an item of ListView is pressed the Gallery activity starts, the image name and a index position is given to be able to match the right image with in the image folder
                Log.d(LOG_TAG, "Position 2: " + position);
                Log.d(LOG_TAG, "ID: " + id);
                tab_stones myStone = (tab_stones) parent.getItemAtPosition(position);

                // With a search active the lists come from the adapter's filter result, so gallery
                // index i matches list row i; without one they are rebuilt from every adapter item
                // in list order.
                if (filterSet) {
                    tempArrayImage = arrayAdapter.getFilterStringImage();
                    tempArrayName = arrayAdapter.getFilterStringNamee();
                } else {
                    tempArrayName.clear();
                    tempArrayImage.clear();
                    for (int i = 0; i < arrayAdapter.getCount(); i++) {
                        tempArrayImage.add(arrayAdapter.getItem(i).getImageURI());
                        tempArrayName.add(arrayAdapter.getItem(i).getName());
                        Log.d(LOG_TAG, "********* Name Stein im Array: " + " " + arrayAdapter.getItem(i).getName());
                    }
                }

                Log.i(LOG_TAG, "Position: " + position);
                Log.d(LOG_TAG, "imageURI0: " + myStone.getImageURI());
                Log.i(LOG_TAG, "Count: " + count);

                        // A stone with no stored image bytes opens nothing on tap.
                        if (myStone.getImage() != null) {//the gallery won't open when the image is missing

                            Intent galleryIntent = new Intent(Bibliothek.this, detailGallery.class);        //create a intent to open the Detailgallery activity and pass the image name and position index of the ListView item that is pressed
                            galleryIntent.putExtra("galleryTextView", myStone.getName());
                            galleryIntent.putExtra("galleryImage", myStone.getImageURI());
                            // This is the position in the list as currently shown, filtered or
                            // not, which matches the index in the two lists passed below.
                            galleryIntent.putExtra("position", position);
                            galleryIntent.putStringArrayListExtra("imageList", tempArrayImage);
                            galleryIntent.putStringArrayListExtra("nameList", tempArrayName);
                            Log.i(LOG_TAG, "********* Imagelist: " + arrayAdapter.getFilterStringImage().size());
                            Log.i(LOG_TAG, "********* Namelist: " + arrayAdapter.getFilterStringNamee().size());

                            // On return onResume sees positionSet and only scrolls to this row
                            // instead of reloading the list.
                            externl_position = position;
                            positionSet = true;

                            Bibliothek.this.startActivity(galleryIntent);
                        }

            }
        });
    }

    /**
     * Builds a dialog that applies storage place, category, description, rating and secure flag to
     * every checked stone at once; date, name, image bytes and image path of each stone are always
     * kept.
     */
    private AlertDialog createMassEditStoneDialog(final SparseBooleanArray selectedIDs, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Bibliothek.this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        View v = inflater.inflate(R.layout.activity_masschange, null);
        // Fields start empty because an empty field means keep each stone's own value.
        final EditText et_lagerplatz = v.findViewById(R.id.et_lagerplatz);
        et_lagerplatz.setText("");
        final EditText et_kategorie = v.findViewById(R.id.et_kategorie);
        et_kategorie.setText("");
        final EditText et_beschreibung = v.findViewById(R.id.et_beschreibung);
        et_beschreibung.setText("");
        final Switch switchSecure = v.findViewById(R.id.switch_secure);
        switchSecure.setChecked(false);
        final RatingBar ratingBar = v.findViewById(R.id.rating);
        ratingBar.setRating(0);

        // These boxes decide whether the rating bar and the switch apply; without them a rating of
        // 0 or an off switch could not be told apart from no change.
        final CheckBox changeRating = v.findViewById(R.id.changeRating);
        final CheckBox changeSecure = v.findViewById(R.id.changeSecure);


        builder.setView(v)
                .setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {


                        String lagerplatz = et_lagerplatz.getText().toString();
                        String kategorie = et_kategorie.getText().toString();
                        String beschreibung = et_beschreibung.getText().toString();

                        // Loops over the adapter's selection; entries with a false value are
                        // skipped.
                        for (int j = 0; j < selectedIDs.size(); j++) {
                            boolean isItemChecked = selectedIDs.valueAt(j);
                            Log.i(LOG_TAG, "Change Position: " + selectedIDs);
                            if (isItemChecked) {
                                int selectedId = selectedIDs.keyAt(j);
                                // Positions refer to the list as it was when the action mode ran;
                                // the list is reloaded only after the loop.
                                tab_stones myOldStone = (tab_stones) lv_stones.getItemAtPosition(selectedId);
                                Log.i(LOG_TAG, "Position im ListView: " + selectedId);
                                Log.i(LOG_TAG, "Eintrag: " + myOldStone.toString());
                                Log.i(LOG_TAG, "ID: " + myOldStone.getId());

                                // empty fields keep the stone's current values
                                if (TextUtils.isEmpty(et_lagerplatz.getText())) {
                                    lagerplatz = myOldStone.getLagerplatz();
                                }

                                if (TextUtils.isEmpty(et_kategorie.getText())) {
                                    kategorie = myOldStone.getKategorie();
                                }

                                if (TextUtils.isEmpty(et_beschreibung.getText())) {
                                    beschreibung = myOldStone.getBeschreibung();
                                }

                                // With the box unchecked the stone keeps its rating even if the
                                // bar was moved; checked, a bar at 3.5 sets 3.5 on every selected
                                // stone.
                                Float rating = 0f;
                                if (changeRating.isChecked()) {
                                    rating = ratingBar.getRating();
                                } else {
                                    rating = myOldStone.getRating();
                                }

                                // With the box checked the switch gives 1 for on and 0 for off;
                                // unchecked, each stone keeps its own flag.
                                int secure = 0;
                                if (changeSecure.isChecked()) {
                                    secure = switchSecure.isChecked() ? 1 : 0;
                                } else {
                                    secure = myOldStone.getSecureStone();
                                }

                                tab_stones myNewStone = dataSource.updateStone(myOldStone.getId(),
                                        myOldStone.getDatum(),
                                        myOldStone.getName(),
                                        lagerplatz,
                                        kategorie,
                                        beschreibung,
                                        myOldStone.getImage(),
                                        myOldStone.getImageURI(),
                                        secure,
                                        rating);


                                Log.i(LOG_TAG, "Alter Eintrag - ID: " + myOldStone.getId() + " Inhalt: " + myOldStone.toString());
                                Log.i(LOG_TAG, "Neuer Eintrag - ID: " + myNewStone.getId() + " Inhalt: " + myNewStone.toString());
                            }
                        }

                        // The list scrolls back to the highest checked position passed in by the
                        // caller.
                        positionSet = true;
                        externl_position = position;
                        Log.i(LOG_TAG, "****************** Position nach Dialog: " + externl_position);
                        imageChanged = false;
                        dialog.dismiss();
                        Log.i(LOG_TAG, "Dialog closed!");
                        arrayAdapter.notifyDataSetChanged();
                        readAllStones();
                    }
                })
                .setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel saves nothing but still reloads the list and scrolls back to the
                        // same position.
                        positionSet = true;
                        externl_position = position;
                        imageChanged = false;
                        dialog.cancel();
                        arrayAdapter.notifyDataSetChanged();
                        readAllStones();
                    }
                });
        return builder.create();
    }

    /**
     * Builds the edit dialog for one stone, prefilled with its values; tapping the picture starts
     * the camera and a long press opens the gallery, and the save handler writes all fields and
     * any new picture back through updateStone.
     */
    private AlertDialog createEditStoneDialog(final tab_stones myStone, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Bibliothek.this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        View v = inflater.inflate(R.layout.activity_new, null);
        final EditText et_datum = v.findViewById(R.id.et_datum);
        et_datum.setText(String.valueOf(myStone.getDatum()));
        final EditText et_name = v.findViewById(R.id.et_name);
        et_name.setText(String.valueOf(myStone.getName()));
        final EditText et_lagerplatz = v.findViewById(R.id.et_lagerplatz);
        et_lagerplatz.setText(String.valueOf(myStone.getLagerplatz()));
        final EditText et_kategorie = v.findViewById(R.id.et_kategorie);
        et_kategorie.setText(String.valueOf(myStone.getKategorie()));
        final EditText et_beschreibung = v.findViewById(R.id.et_beschreibung);
        et_beschreibung.setText(String.valueOf(myStone.getBeschreibung()));
        final Switch switchSecure = v.findViewById(R.id.switch_secure);
        // Only 1 turns the switch on; any other stored value shows it off.
        if (myStone.getSecureStone() == 1) {
            switchSecure.setChecked(true);
        } else {
            switchSecure.setChecked(false);
        }
        // Stored in the field because onActivityResult draws the new picture into this view, so it
        // must belong to the dialog that is open.
        img_stone = v.findViewById(R.id.img_stone);
        final RatingBar ratingBar = v.findViewById(R.id.rating);
        ratingBar.setRating(myStone.getRating());

        // Reset so that neither an image picked in an earlier dialog nor the image of the stone
        // changed before is saved into this stone.
        imageChanged = false;
        myImage = null;
        ImageByte = myStone.getImage();
        // The picture listeners are attached only when the stone already has image bytes, so a
        // stone without a picture cannot get one in this dialog.
        if (myStone.getImage() != null) {
            myImage = BitmapFactory.decodeStream(new ByteArrayInputStream(myStone.getImage()));
            img_stone.setImageBitmap(myImage);
            img_stone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without camera permission this tap only asks for it; the camera does not
                    // start in the same tap.
                    if (ContextCompat.checkSelfPermission(Bibliothek.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        ActivityCompat.requestPermissions(Bibliothek.this,
                                new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        // Permission has already been granted
                        invokeCamera();
                    }

                }
            });

            // A long press picks a picture from the gallery; its result arrives in
            // onActivityResult.
            img_stone.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    loadImage();
                    return false;
                }
            });
        }

        builder.setView(v)
                .setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // read the user text input

                        String datum = et_datum.getText().toString();
                        String name = et_name.getText().toString();
                        String lagerplatz = et_lagerplatz.getText().toString();
                        String kategorie = et_kategorie.getText().toString();
                        String beschreibung = et_beschreibung.getText().toString();
                        Float rating = ratingBar.getRating();
                        int secureStatus = switchSecure.isChecked() ? 1 : 0;

                        // Update the row only if date and name are filled in
                        if (!TextUtils.isEmpty(datum) && !TextUtils.isEmpty(name)) {

                            // new file with random numbers in it / the bitmap from the gallery will be saved in it
                            int randomNum = new Random().nextInt(1000);
                            String myName = name.replaceAll("[-+.^:,?/]", "");
                            String imageTitle = myName + "_" + randomNum + ".jpg";
                            File sourceFile = new File(MainActivity.ImagePath, (imageTitle));
                            // The stone keeps its current path unless a new picture is stored
                            // below.
                            imageURI = myStone.getImageURI();
                            if (imageChanged) {
                                // A gallery pick, or no camera file, writes the full-size gallery
                                // bytes; a camera pick copies the captured file in 1 KB chunks. On
                                // either failure the old path is kept and only a log entry is
                                // written.
                                if (imageLoad || imageFile == null) {
                                    try {
                                        sourceFile.createNewFile();
                                        OutputStream output = new FileOutputStream(sourceFile);
                                        output.write(imageToByte);
                                        output.close();
                                        Log.i(LOG_TAG, "Bild gespeichert: " + sourceFile + " File-Space: " + sourceFile.length());
                                        imageURI = sourceFile.toString();
                                        Log.i(LOG_TAG, "imageURI2: " + imageURI);
                                    } catch (Exception e) {
                                        Log.i(LOG_TAG, "Bild nicht gespeichert: " + sourceFile);
                                    }
                                } else {
                                    try {
                                        InputStream in = new FileInputStream(imageFile);
                                        OutputStream out = new FileOutputStream(sourceFile);

                                        byte[] buf = new byte[1024];
                                        int len;
                                        while ((len = in.read(buf)) > 0) {
                                            out.write(buf, 0, len);
                                        }
                                        in.close();
                                        out.close();
                                        imageURI = sourceFile.toString();
                                        Log.i(LOG_TAG, "imageURI1: " + imageURI);
                                        Log.d(LOG_TAG, "File verschoben: " + sourceFile);
                                    } catch (FileNotFoundException ex) {
                                        ex.printStackTrace();
                                        Log.d(LOG_TAG, "File nicht verschoben: " + sourceFile);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.d(LOG_TAG, "File nicht verschoben: " + sourceFile);
                                    }
                                }

                                // In both branches the 45 x 35 thumbnail from onActivityResult
                                // becomes the stored image bytes.
                                img_stone.setImageBitmap(BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length));
                                ImageByte = imageByte;
                            } else {
                                Log.i(LOG_TAG, "Status myImage: " + myImage);
                                // With no new picture, the stone's current bitmap is re-encoded as
                                // PNG, so the stored bytes change format but show the same image;
                                // a stone without a picture keeps null.
                                if (myImage != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    myImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    ImageByte = stream.toByteArray();
                                    img_stone.setImageBitmap(BitmapFactory.decodeByteArray(ImageByte, 0, ImageByte.length));
                                }
                            }

                            // The row keeps its id; every other column is taken from the dialog,
                            // and the image columns from the steps above.
                            tab_stones updateStone = dataSource.updateStone(myStone.getId(), datum, name, lagerplatz, kategorie, beschreibung, ImageByte, imageURI, secureStatus, rating);
                            Log.i(LOG_TAG, "Alter Eintrag - ID: " + myStone.getId() + " Inhalt: " + myStone.toString());
                            Log.i(LOG_TAG, "Neuer Eintrag - ID: " + updateStone.getId() + " Inhalt: " + updateStone.toString());

                            Log.i(LOG_TAG, "Alte Fotodatei: " + myStone.getImageURI());
                            Log.i(LOG_TAG, "Neue Fotodatei: " + updateStone.getImageURI());

                            // Once the row points at a different file, the previous file is
                            // removed; a failed delete is only logged. A stone without a path has
                            // no previous file.
                            if (myStone.getImageURI() != null && !myStone.getImageURI().equals(updateStone.getImageURI())) {

                                File deleteImageFile = new File(myStone.getImageURI());
                                Log.i(LOG_TAG, "File for delete: " + deleteImageFile);

                                boolean deleted = deleteImageFile.delete();

                                if (deleted) {
                                    Log.i(LOG_TAG, "Bild-Datei gelöscht!");
                                } else {
                                    Log.i(LOG_TAG, "Bild-Datei konnte nicht gelöscht werden!");
                                }
                            }

                            // The reload rebuilds the adapter and scrolls back to the edited row.
                            positionSet = true;
                            externl_position = position;
                            Log.i(LOG_TAG, "****************** Position nach Dialog: " + externl_position);
                            imageChanged = false;
                            dialog.dismiss();
                            Log.i(LOG_TAG, "Dialog closed!");
                            arrayAdapter.notifyDataSetChanged();
                            readAllStones();
                        } else {
                            // The dialog closes after this click anyway, so with an empty date or
                            // name nothing is saved and the entered values are dropped.
                            Log.i(LOG_TAG,"Ein Eintrag enthielt keinen Text. Daher Abbruch der Änderung.");
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only clears the flag; a picture taken in this dialog is not
                        // stored in the stone.
                        imageChanged = false;
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled camera or gallery leaves the
     * dialog's picture unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == cameraID) {
                Log.i(LOG_TAG, "Bild übertragen.");
                // The camera wrote the photo to the path that createImageFile stored in imageURI
                // before the capture started.
                cameraImage = BitmapFactory.decodeFile(imageURI);
                Log.i(LOG_TAG, "Bildlink: " + imageURI);
                // The photo shown and stored is a 45 x 35 thumbnail; the full photo stays in
                // imageFile and is copied on save.
                Bitmap resizedCameraImage = Bitmap.createScaledBitmap(cameraImage, 45, 35, true);
                img_stone.setImageBitmap(resizedCameraImage);
                img_stone.setBackground(null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                resizedCameraImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                imageByte = stream.toByteArray();
                // false makes the save handler copy imageFile instead of writing gallery bytes.
                imageLoad = false;
                imageChanged = true;
            } else if (requestCode == RESULT_LOAD_IMG) {
                // The picked content URI is resolved to a file path through the MediaStore DATA
                // column so the full picture can be decoded from disk.
                Uri selectedImage = data.getData();
                Log.i(LOG_TAG, "Bild gespeichert: " + selectedImage);

                String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                Bitmap full = BitmapFactory.decodeFile(picturePath);
                // The thumbnail is scaled to 45 x 35 without filtering, unlike the camera path.
                Bitmap compressImage = Bitmap.createScaledBitmap(full, 45, 35, false);
                img_stone.setImageBitmap(compressImage);
                img_stone.setBackground(null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                compressImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                imageByte = stream.toByteArray();

                ByteArrayOutputStream streamImage = new ByteArrayOutputStream();
                // The full picture is re-encoded as JPEG at quality 100; the save handler writes
                // these bytes to a new file.
                full.compress(Bitmap.CompressFormat.JPEG, 100, streamImage);
                imageToByte = streamImage.toByteArray();
                Log.i(LOG_TAG, "Bild übertragen.");
                // true makes the save handler write imageToByte instead of copying a camera file.
                imageLoad = true;
                imageChanged = true;
            }
        }
    }

    /**
     * Starts the camera only when some app can handle the capture intent and a target file could
     * be created; otherwise it only logs.
     */
    private void invokeCamera() {
        Log.i(LOG_TAG, "Kamera starten.");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //Ensure that there's a cammera acitivity to handle the intent

        if (cameraIntent.resolveActivity(getPackageManager()) != null) {

            //Create the file, where the photo should go
            imageFile = null;


            try {
                imageFile = createImageFile();
            } catch (IOException ex) {
                Log.i(LOG_TAG, "Fehler: " + ex);
                //Error occured while creating the file
            }
            Log.d(LOG_TAG, "imageFile: " + imageFile);
            // Continue only if the File was successfully create
            if (imageFile != null) {

                // The file is shared through the app's FileProvider authority so the camera app
                // can write to it without direct file access.
                Uri photoURI = FileProvider.getUriForFile(Bibliothek.this,
                        "de.zentebex.stone.fileprovider",
                        imageFile);
                Log.i(LOG_TAG, "photoFile: " + photoURI);
                // The URI grants let the camera app read and write the shared file.
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, cameraID);
            }
        }
    }

    /**
     * Creates a unique empty file in the app's external pictures folder and, as a side effect,
     * stores its path in imageURI, which onActivityResult later decodes.
     */
    private File createImageFile() throws IOException {

        //Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix joins "JPEG_", the local time as yyyyMMdd_HHmmss and "_"; createTempFile then
        // adds a unique part and the ".jpg" suffix.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Log.i(LOG_TAG, "storageDir: " + storageDir);

        // Creates the pictures folder on first use.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
            Log.d(LOG_TAG, "storageDir: " + storageDir + " angelegt!");
        }

        File image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg",               /* suffix */
                storageDir            /* directory */
        );

        //Save a file: path for using it
        imageURI = image.getAbsolutePath();
        Log.i(LOG_TAG, "CreateImageFile -> imageUri: " + imageURI);

        return image;
    }

    /**
     * Opens the system picker for images in external storage; the choice arrives in
     * onActivityResult under RESULT_LOAD_IMG.
     */
    private void loadImage() {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        final MenuItem item = menu.findItem(R.id.search);
        final MenuItem itemSort = menu.findItem(R.id.orderby);
        // The rating filter bar sits in the activity layout and is shown only in sort mode 2.
        final LinearLayout _searchRatingBar = findViewById(R.id.searchRatingBar);

        _searchRating = findViewById(R.id.searchRating);

        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Every keystroke filters the adapter; the gallery lists are cleared so the next tap
            // fills them again for the current filter.
            public boolean onQueryTextChange(String newText) {
                searchTextSet = newText;
                tempArrayImage.clear();
                tempArrayName.clear();
                filterSet = true;

                // An empty query turns filterSet off, so the next tap rebuilds the gallery lists
                // from all items.
                if (newText.length() < 1) {
                    filterSet = false;
                }

                arrayAdapter.getFilter().filter(newText);

                Log.i(LOG_TAG, "Suchstring Change: " + newText);
                return true;
            }

            // Submitting does nothing more because filtering already happened on each change.
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });

        // Each tap advances the sort mode 0, 1, 2 and wraps: from 2 the increment gives 3, which
        // becomes 0.
        itemSort.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.i(LOG_TAG, "Sortierung geändert: " + orderBy);
                orderBy++;
                if (orderBy >= 3) {
                    orderBy = 0;
                }

                switch (orderBy) {
                    case 0:
                        itemSort.setIcon(getDrawable(R.drawable.ic_sort_by_alpha_black_24dp));
                        _searchRatingBar.setVisibility(View.GONE);
                        break;
                    case 1:
                        itemSort.setIcon(getDrawable(R.drawable.ic_format_list_numbered_black_24dp));
                        _searchRatingBar.setVisibility(View.GONE);
                        break;
                    case 2:

                        // Entering mode 2 resets the rating to 0, and from then on each change of
                        // the bar reloads the list with the new value.
                        _searchRating.setRating(0);
                        myRating = 0;
                        _searchRating
                                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                    @Override
                                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                        myRating = _searchRating.getRating();
                                        readAllStones();
                                    }
                                });
                        itemSort.setIcon(getDrawable(R.drawable.ic_star_border_black_24dp));
                        _searchRatingBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // Reloads with the new sort mode; returning false leaves the item to normal menu
                // handling.
                readAllStones();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Queries the database and replaces the adapter; any RuntimeException on the way is logged and
     * shown as a toast, leaving the previous list in place.
     */
    private void readAllStones() {
        try {
            boolean isSecuredStone = false;
            // Only getSecure 1 asks for secured stones.
            if (getSecure == 1) isSecuredStone = true;

            // The first query covers all storage places; it is replaced below when a storage place
            // is given and getSecure is 0. With getSecure 1 and a storage place the "all" result
            // stays.
            ArrayList<tab_stones> stones = dataSource.getAllStones(isSecuredStone, orderBy, myRating, "all");

            // After a dialog or gallery return, the rebuilt list scrolls to the stored row, the
            // position is used up, and the last search text is applied again.
            if (positionSet == true) {
                if (getLager != null && getSecure == 0) {
                    stones = dataSource.getAllStones(isSecuredStone, orderBy, myRating, getLager);
                }
                Log.d(LOG_TAG, "Array True: " + stones.size());
                arrayAdapter = new myArrayAdapter(Bibliothek.this, R.layout.libary_listview, stones);
                lv_stones.setAdapter(arrayAdapter);
                Log.d(LOG_TAG, "Position nach Gallery: " + externl_position);
                // Both calls are made: the smooth scroll animates and setSelection moves the list
                // to the row.
                lv_stones.smoothScrollToPosition(externl_position);
                lv_stones.setSelection(externl_position);
                positionSet = false;
                externl_position = 0;
                if (searchTextSet.length() > 0) {
                    arrayAdapter.getFilter().filter(searchTextSet);
                }
            } else {
                if (getLager != null && getSecure == 0) {
                    stones = dataSource.getAllStones(isSecuredStone, orderBy, myRating, getLager);
                }
                Log.d(LOG_TAG, "Array False: " + stones.size());
                arrayAdapter = new myArrayAdapter(Bibliothek.this, R.layout.libary_listview, stones);
                lv_stones.setAdapter(arrayAdapter);
                if (getLager != "") {
                    // The storage place also goes to the adapter as filter text.
                    arrayAdapter.getFilter().filter(getLager);
                }
            }
        } catch (RuntimeException e) {
            Log.d(LOG_TAG, "ERROR readAllStones: " + e.getMessage());
            Toast.makeText(this, "Fehler beim Laden der Bibliothek!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On first start this runs right after onCreate, so the list is loaded a second time here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Reopens the data source closed in onPause before any query runs.
        dataSource.open();

        // The extras come from the same intent as in onCreate, so these values do not change while
        // the activity lives.
        getLager = getIntent().getStringExtra("getLager");
        getSecure = getIntent().getIntExtra("Secure", 0);

        Log.d(LOG_TAG, "getLager: " + getLager);
        Log.d(LOG_TAG, "getSecure: " + getSecure);

        // Set by a gallery tap: the list is only scrolled back and the search reapplied, without a
        // new database query; otherwise the list is reloaded.
        if (positionSet == true) {
            Log.d(LOG_TAG, "Position nach Gallery on Resume: " + externl_position);
            lv_stones.smoothScrollToPosition(externl_position);

            positionSet = false;
            externl_position = 0;
            if (searchTextSet.length() > 0) {
                arrayAdapter.getFilter().filter(searchTextSet);
            }
        } else {
            readAllStones();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closed on every pause; onResume opens it again before the list is used.
        dataSource.close();
        Log.d(LOG_TAG, "Die Datenquelle wird geschlossen.");
    }
}
