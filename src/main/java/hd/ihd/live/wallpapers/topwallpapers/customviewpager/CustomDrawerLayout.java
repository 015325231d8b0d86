/*
 * Wraps the drawer layout so that an IllegalArgumentException or ArrayIndexOutOfBoundsException
 * thrown while deciding on touch interception is logged rather than propagated. Exceptions of any
 * other type still reach the caller.
 */
package hd.ihd.live.wallpapers.topwallpapers.customviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {
    public CustomDrawerLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException|ArrayIndexOutOfBoundsException e) {
            Log.e("LIVEWALLPAPERLOG", ""+e.getMessage());
        }
        // Reached only after a caught exception. Returning false means the drawer does not take
        // the gesture, so its children keep receiving the event.
        return false;
    }

    public CustomDrawerLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CustomDrawerLayout(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }
}
