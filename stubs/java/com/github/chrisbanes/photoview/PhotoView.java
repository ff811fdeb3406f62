/*
 * Stand-in for the PhotoView library (com.github.chrisbanes:PhotoView), which no registry here
 * serves: an ImageView without pinch zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    /**
     * Only this constructor exists here; the library also has (Context) and (Context,
     * AttributeSet, int).
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
