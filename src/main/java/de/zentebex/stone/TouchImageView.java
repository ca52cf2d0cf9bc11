package de.zentebex.stone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture view of detailGallery, Dia and oneImage. Its callers use only ImageView's members.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
