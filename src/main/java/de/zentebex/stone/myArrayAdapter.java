/*
 * Backs the stone list with two references: myStones is what getCount, getItem and getView read,
 * and myStonesTemp is the full list every search scans. StoneFilter reads the
 * "sw_enableFullsearch" preference to pick between the long text from toString and the short one
 * from filterString. It collects the matches along with their names and image URIs, and
 * publishResults swaps myStones to the result and refreshes the view. Selected rows are kept as
 * positions in a SparseBooleanArray. Those positions refer to whatever list is shown at the time,
 * so they change meaning after a filter.
 */
package de.zentebex.stone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class myArrayAdapter extends ArrayAdapter<tab_stones> implements Filterable {

    private static final String LOG_TAG = myArrayAdapter.class.getSimpleName();
    /**
     * List the view reads; publishResults replaces it with the search result, so after a search
     * all positions index the filtered list.
     */
    private ArrayList<tab_stones> myStones;
    /**
     * Unfiltered list; every search scans it and an empty search text returns it as is.
     */
    private ArrayList<tab_stones> myStonesTemp;
    /**
     * Caches each row's child views in the row's tag, so findViewById runs only when a row is
     * first inflated.
     */
    private static class ViewHolder {
        TextView tv_name;
        TextView tv_lagerplatz;
        TextView tv_kategorie;
        TextView tv_beschreibung;
        ImageView img_stone;
        Switch switchSecure;
        TextView tv_search;
        RatingBar rating;
    }
    /**
     * Keys are positions in the shown list; only true is stored, because deselecting deletes the
     * key, so size() is the selected count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private Context context;
    private StoneFilter filter;
    /**
     * Match count of the last search, written on the filter's worker thread and again on the UI
     * thread in publishResults.
     */
    private int filtercount = 0;
    /**
     * Image URIs and names of the matches in the same order as the filtered list; cleared only by
     * a non-empty search, so an empty search leaves the previous entries.
     */
    private ArrayList<String> myFilterTempImage;
    private ArrayList<String> myFilterTempName;


    public myArrayAdapter(@NonNull Context context, int resource, @NonNull ArrayList<tab_stones> stones) {
        super(context, resource, stones);
        this.context = context;
        myStones = stones;
        // Both fields start as the same list object; remove() takes a stone out of both lists.
        myStonesTemp = stones;
        mSelectedItemsIds = new SparseBooleanArray();
        myFilterTempImage = new ArrayList<>();
        myFilterTempName = new ArrayList<>();
    }

    @Override
    public int getCount(){
        // Counts myStones instead of the list handed to super, so after filtering the ListView
        // sees only the matches.
        return myStones.size();
    }

    public int getFilterCount(){
        return filtercount;
    }

    public ArrayList<String> getFilterStringImage(){
        return myFilterTempImage;
    }

    /**
     * Returns the same list object the filter refills, so a caller holding it sees later searches.
     */
    public ArrayList<String> getFilterStringNamee(){
        return myFilterTempName;
    }

    @Override
    public tab_stones getItem(int position){
        return myStones.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent){
        ViewHolder viewHolder;
        Log.d(LOG_TAG, "Position: " + position);

        // Inflates only when no recycled row is passed in; otherwise the holder stored in the tag
        // below is reused.
        if(convertView == null){
            viewHolder = new ViewHolder();
            LayoutInflater myInflater = LayoutInflater.from(getContext());
            convertView = myInflater.inflate(R.layout.libary_listview, parent, false);

            viewHolder.tv_name = convertView.findViewById(R.id.lv_name);
            viewHolder.tv_lagerplatz = convertView.findViewById(R.id.lv_lagerplatz);
            viewHolder.tv_kategorie = convertView.findViewById(R.id.lv_kategorie);
            viewHolder.tv_beschreibung = convertView.findViewById(R.id.lv_beschreibung);
            viewHolder.img_stone = convertView.findViewById(R.id.lv_image);
            viewHolder.switchSecure = convertView.findViewById(R.id.switch_secure);
            viewHolder.rating = convertView.findViewById(R.id.rating);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d(LOG_TAG, "ViewHolder bereits gesetzt!");
        }

        tab_stones stone = getItem(position);
        Log.d(LOG_TAG, "CustomArray Position: " + position + " Name: " + stone.getName());
        viewHolder.tv_name.setText(stone.getName());
        viewHolder.tv_lagerplatz.setText(stone.getLagerplatz());
        viewHolder.tv_kategorie.setText(stone.getKategorie());
        viewHolder.tv_beschreibung.setText(stone.getBeschreibung());
        viewHolder.rating.setRating(stone.getRating());

        // A description longer than one line is swapped for a hint; getLineCount returns 0 while
        // the TextView has no layout yet, so a freshly inflated row keeps the full text.
        if(viewHolder.tv_beschreibung.getLineCount() > 1){
            viewHolder.tv_beschreibung.setText("Doubleclick for more infos!");
        }


        // Only the value 1 marks a stone red on white; 0, the default for stones built without
        // this field, and any other value get the translucent background.
        if(stone.getSecureStone() == 1){
            viewHolder.tv_name.setBackgroundColor(Color.RED);
            viewHolder.tv_name.setTextColor(Color.WHITE);
        } else {
            // The colour string is ARGB, so the leading 66 is the alpha and the colour is partly
            // transparent.
            viewHolder.tv_name.setBackgroundColor(Color.parseColor("#66009688"));
            viewHolder.tv_name.setTextColor(Color.BLACK);        }

        if(stone.getImage() != null){
            // decodeStream returns null for bytes that are not an image; the background is cleared
            // only on success, and setImageBitmap(null) then leaves the view empty.
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(stone.getImage()));
            if (bitmap != null ){
                viewHolder.img_stone.setBackground(null);

            }
            viewHolder.img_stone.setImageBitmap(bitmap);
        } else {
            // Needed because a recycled row may still show the previous stone's picture.
            viewHolder.img_stone.setImageBitmap(null);
        }



        return convertView;
    }

    public void toggleSelection(int position){
        Log.d(LOG_TAG, "ToggleSelection: "+ position);
        // SparseBooleanArray.get returns false for a missing key, so the first toggle selects and
        // the second deselects.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    @Override
    public void remove(tab_stones object){
        // Removing from both lists keeps a stone deleted from a filtered view from coming back
        // when the search is cleared; while unfiltered both fields are one list and the second
        // call finds nothing.
        myStones.remove(object);
        myStonesTemp.remove(object);
        notifyDataSetChanged();
    }

    public ArrayList<tab_stones> getMyList(){
        return myStones;
    }

    public void removeSelection(){
        // Allocates a new array instead of clearing, so an array obtained earlier from
        // getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if(value) {
            mSelectedItemsIds.put(position, value);
            Log.d(LOG_TAG,"selectView: "+position);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount(){
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds(){
        return mSelectedItemsIds;
    }

    @Override
    public Filter getFilter() {
        if(filter == null){
            filter = new StoneFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position ){
        // The id is the position, so the id of a stone changes after filtering or removal.
        return position;
    }


    /**
     * performFiltering runs on a worker thread and publishResults on the UI thread, so the shown
     * list changes only in publishResults.
     */
    private class StoneFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence charSequence){
            ArrayList<tab_stones> filterlist;
            FilterResults results = new FilterResults();
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            // Off by default, which selects the short match on name, storage place, category and
            // rating.
            boolean enableSearch = shared.getBoolean("sw_enableFullsearch", false);


            if((charSequence != null) && (charSequence.length() != 0)){
                filterlist = new ArrayList<>();
                // Each search starts again from the full list, so typing a different text does not
                // narrow an earlier result. The shown list changes only in publishResults.
                myFilterTempImage.clear();
                myFilterTempName.clear();
                for(tab_stones g : myStonesTemp){
                    if(enableSearch){
                        Log.d(LOG_TAG,"Long Filter: "+ g.toString());
                        // Both sides are uppercased for a case-insensitive substring test; for
                        // example "quar" matches a stone named "Quartz" because "QUARTZ_x_..."
                        // contains "QUAR".
                        if(g.toString().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            filterlist.add(g);
                            myFilterTempImage.add(g.getImageURI());
                            myFilterTempName.add(g.getName());
                        }
                    } else {
                        Log.d(LOG_TAG,"Short Filter: "+ g.filterString());
                        if(g.filterString().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            filterlist.add(g);
                            myFilterTempImage.add(g.getImageURI());
                            myFilterTempName.add(g.getName());
                        }
                    }
                }
                results.values = filterlist; //Values
                results.count = filterlist.size(); //Number of units with filter txt
                Log.d(LOG_TAG,"Results Values: "+ filterlist.toString());
                Log.d(LOG_TAG,"Results Count: "+ results.count);
            } else {
                // An empty or null text yields the full list object itself, so publishResults
                // makes myStones and myStonesTemp one list again.
                results.values = myStonesTemp ;
                results.count = myStonesTemp.size();
                Log.d(LOG_TAG,"myStone Size: "+ results.count);
            }
            Log.d(LOG_TAG, "Return Results!!!!");
            filtercount = results.count;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // The cast holds because performFiltering always stores an ArrayList of stones in
            // values.
            myStones = (ArrayList<tab_stones>) results.values;
            filtercount = results.count;
            Log.d(LOG_TAG,"!!!! publishedResults !!!!");
            notifyDataSetChanged();
        }
    }
}
