/*
 * Feeds the gallery grid with one picture, name and rating per stone, and filters the same way as
 * the library list. The filter scans myStonesTemp, records the names and image URIs of the
 * matches, and publishResults swaps myGallery to the result. getView inflates a new cell on every
 * call and fills it only when the stone has image bytes, an image URI and a non-empty name. When a
 * search finds nothing, the adapter signals invalidation instead of a change.
 */
package de.zentebex.stone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class myGalleryAdapter extends ArrayAdapter<tab_stones> implements Filterable {
    /**
     * The initial empty list is replaced in the constructor; later publishResults swaps in each
     * search result.
     */
    private List<tab_stones> myGallery = new ArrayList<>();
    /**
     * Full gallery list that every search scans; an empty search returns it unchanged.
     */
    private ArrayList<tab_stones> myStonesTemp;
    private Context context;
    private static final String LOG_TAG = myGalleryAdapter.class.getSimpleName();
    StoneFilter mStoneFilter;
    /**
     * Image URIs and names of the last matches, in filtered-list order, for callers that open a
     * picture.
     */
    private ArrayList<String> myFilterTempImage;
    private ArrayList<String> myFilterTempName;
    private int filtercount = 0;



    public myGalleryAdapter(Context context, int layoutResourceId, ArrayList<tab_stones> mGallery){
        super(context, layoutResourceId, mGallery);
        this.context = context;
        this.myGallery = mGallery;
        myStonesTemp = mGallery;
        myFilterTempImage = new ArrayList<>();
        myFilterTempName = new ArrayList<>();
    }

    @Override
    public int getCount(){
        return myGallery.size();
    }

    public int getFilterCount(){
        return filtercount;
    }

    public ArrayList<String> getFilterStringImage(){
        return myFilterTempImage;
    }

    public ArrayList<String> getFilterStringNamee(){
        return myFilterTempName;
    }

    @Override
    public tab_stones getItem(int position){
        return myGallery.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row;
        tab_stones myOneStone = myGallery.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and each call inflates a fresh cell without a parent, so no field
        // needs resetting when the check below fails.
        row = inflater.inflate(R.layout.gallery_items, null);
        ImageView image = row.findViewById(R.id.galleryImage);
        TextView txtPicture = row.findViewById(R.id.galleryTextView);
        RatingBar myRating = row.findViewById(R.id.rating);
        // "".equals(null) is false, so a null name passes and only an empty name blocks; a failing
        // cell keeps the layout's default content.
        if(myOneStone.getImage() != null && !"".equals(myOneStone.getName()) && myOneStone.getImageURI() != null){
            Log.d(LOG_TAG, "Adapter: " + myOneStone.getId() + " Inhalt: " + myOneStone.toString());
            txtPicture.setText(myOneStone.getName());
            myRating.setRating(myOneStone.getRating());

            // A null bitmap from undecodable bytes leaves the image view empty.
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(myOneStone.getImage()));
            image.setBackground(null);
            image.setImageBitmap(bitmap);
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        if(mStoneFilter == null){
            mStoneFilter = new StoneFilter();
        }
        return mStoneFilter;
    }

    private class StoneFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<tab_stones> filterList;
            FilterResults results = new FilterResults();
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            boolean enableSearch = shared.getBoolean("sw_enableFullsearch", false);

            if((constraint != null) && (constraint.length() != 0)){
                filterList = new ArrayList<>();
                // Each search starts from the full gallery, not from the previous result. The shown
                // list changes only in publishResults.
                myFilterTempImage.clear();
                myFilterTempName.clear();
                // Matches are found by a case-insensitive substring test against toString when
                // full search is on, otherwise against filterString.
                for(tab_stones g : myStonesTemp){
                    if(enableSearch){
                        Log.d(LOG_TAG,"Long Filter: "+ g.toString());
                        if(g.toString().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filterList.add(g);
                            myFilterTempImage.add(g.getImageURI());
                            myFilterTempName.add(g.getName());
                        }
                    } else {
                        Log.d(LOG_TAG,"Short Filter: "+ g.filterString());
                        if(g.filterString().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filterList.add(g);
                            myFilterTempImage.add(g.getImageURI());
                            myFilterTempName.add(g.getName());
                        }
                    }
                }
                results.values = filterList; //Values
                results.count = filterList.size(); //Number of units with filter txt
                Log.d(LOG_TAG,"Results Values: "+ filterList.toString());
                Log.d(LOG_TAG,"Results Count: "+ results.count);
            } else {
                // An empty or null constraint restores the whole gallery list.
                results.values = myStonesTemp ;
                results.count = myStonesTemp.size();
                Log.d(LOG_TAG,"myStone Size: "+ results.count);

            }
            Log.d(LOG_TAG, "Return Results!!!!");
            filtercount = results.count;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            myGallery = (ArrayList<tab_stones>) results.values;
            filtercount = results.count;
            Log.i(LOG_TAG,"Count in Adapter: " + getFilterCount());
            // With matches the grid is told the data changed; with zero matches it is told the
            // data set is invalid.
            if(results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
