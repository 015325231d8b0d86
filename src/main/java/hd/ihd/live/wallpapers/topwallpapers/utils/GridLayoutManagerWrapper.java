/*
 * Supplies a RecyclerView grid layout manager that can be built from XML attributes or from a
 * context and column count.
 */
package hd.ihd.live.wallpapers.topwallpapers.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager whose only change is that supportsPredictiveItemAnimations() always returns
 * false.
 */
public class GridLayoutManagerWrapper extends GridLayoutManager {

    public GridLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridLayoutManagerWrapper(Context context, int columns) {
        super(context, columns);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // False makes RecyclerView skip the extra pre-layout pass used for predictive add, remove
        // and move animations.
        return false;
    }
}
