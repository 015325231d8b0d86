/*
 * Extends the app bar's coordinator behavior so that, after the base class handles each nested
 * pre-scroll and nested scroll, a non-touch scroll is halted once the bar has reached the end it
 * is moving toward. Both overrides call the superclass first, so the offset read in the check
 * already reflects the movement just applied.
 */
package hd.ihd.live.wallpapers.topwallpapers.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Only the unconsumed part of the scroll is checked here, since that is the distance the
        // bar could not take up.
        stopNestedScrollIfNeeded(dyUnconsumed, child, target,type);
    }

    // Stops non-touch (fling) nested scrolling once the app bar is fully expanded or collapsed
    private void stopNestedScrollIfNeeded(int dy, AppBarLayout abl, View target, int type) {
        // Touch scrolls are left alone.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            // The offset is 0 when fully expanded and minus the total scroll range when fully
            // collapsed; with a range of 200 the collapsed offset is -200.
            int currentOffset = getTopAndBottomOffset();
            // A negative dy moves toward expanding and a positive dy toward collapsing, so the
            // scroll is stopped only when it keeps pushing past the end already reached.
            if ((dy < 0 && currentOffset == 0)
                    || (dy > 0 && currentOffset == -abl.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
