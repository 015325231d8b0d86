/*
 * Supplies ViewPager pages that each show one static wallpaper image, loaded with Glide from four
 * candidate URLs that are tried in turn until one succeeds. The base URLs come from
 * pickMirrorUrls, which draws a host order at random and picks a low-quality or HD folder from the
 * PREVIEWQUALITY setting in the app's private SharedPreferences. instantiateItem inflates the
 * page, starts the load chain, adds the page to the container and returns the page view itself as
 * its key. destroyItem and isViewFromObject then treat that key as a CustomDrawerLayout.
 */
package hd.ihd.live.wallpapers.topwallpapers.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.customviewpager.CustomDrawerLayout;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;

import java.util.ArrayList;
import java.util.Random;

public class WallpaperPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list reference from the constructor; getCount treats null as empty, while
     * instantiateItem indexes it directly.
     */
    private ArrayList<StaticWallpaper> wallpapers = new ArrayList<>();
    /**
     * Rewritten by pickMirrorUrls every time a page is created and read right after, so only the
     * latest draw is held.
     */
    private String staticMirrorUrl1;
    private String staticMirrorUrl2;
    private String staticMirrorUrl3;
    private String staticMirrorUrl4;
    /**
     * Opened once, in the constructor, from the file named by the pref_label string resource, and
     * read again on every pickMirrorUrls call, so a quality change applies to pages created
     * afterwards.
     */
    private SharedPreferences preferences;

    public WallpaperPagerAdapter(ArrayList<StaticWallpaper> wallpapers, Context context) {
        this.wallpapers = wallpapers;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = this.context.getSharedPreferences(this.context.getString(R.string.pref_label), Context.MODE_PRIVATE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key from instantiateItem is the inflated page root, so removing it detaches the
        // whole page; the cast requires the root of image_swipe_layout to be a CustomDrawerLayout.
        container.removeView((CustomDrawerLayout) object);
    }

    @Override
    public int getCount() {
        if (wallpapers != null) {
            return wallpapers.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated without attaching, so the page joins the container exactly once, through the
        // addView call after the load has started.
        View imageLayout = inflater.inflate(R.layout.image_swipe_layout, view, false);
        ImageView imageView = imageLayout.findViewById(R.id.view_pager_image_method2);
        pickMirrorUrls();
        // Unlike the grid's thumbnails, the image name is appended exactly as stored, with no
        // extension added.
        final String url1 = staticMirrorUrl1 + String.valueOf(wallpapers.get(position).getImageName());
        final String url2 = staticMirrorUrl2 + String.valueOf(wallpapers.get(position).getImageName());
        final String url3 = staticMirrorUrl3 + String.valueOf(wallpapers.get(position).getImageName());
        final String url4 = staticMirrorUrl4 + String.valueOf(wallpapers.get(position).getImageName());
        final TextView statusText = imageLayout.findViewById(R.id.tx_loading_holder);
        statusText.setText("LOADING");
        // Pages try url1, url2, url3 and url4 in that order. Each request skips the memory cache,
        // keeps source bytes on disk and first shows a thumbnail at 30% of full size. Each
        // onException starts the next request and returns true, so Glide takes no error action on
        // the view itself.
        Glide.with(context).load(url1).skipMemoryCache(true).thumbnail(0.3f).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().
                listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Glide.with(context).load(url2).skipMemoryCache(true).thumbnail(0.3f).dontAnimate().
                                diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                Glide.with(context).load(url3).skipMemoryCache(true).thumbnail(0.3f).dontAnimate().
                                        diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                Glide.with(context).load(url4).skipMemoryCache(true).thumbnail(0.3f).dontAnimate().
                                                        diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                                                    @Override
                                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                        // Shown only once the fourth URL has failed as well.
                                                        statusText.setText("LOADING\nERROR");
                                                        return true;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                        return false;
                                                    }
                                                }).into(imageView);
                                                return true;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                return false;
                                            }
                                        }).into(imageView);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        }).into(imageView);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(imageView);
        // The returned view is the page key that isViewFromObject compares by identity.
        view.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((CustomDrawerLayout) object);
    }

    /**
     * Draws a value from 0 to 24; only 1, a 1-in-25 chance, picks the first host ordering, and
     * otherwise the swapped one is used. In both orderings a PREVIEWQUALITY of low, which is also
     * the default when it is unset, selects the low-quality folders, and any other value selects
     * the HD folders.
     */
    private void pickMirrorUrls() {
        int rand = new Random().nextInt(25) + 0;
        if (rand == 1) {
            if (this.preferences.getString("PREVIEWQUALITY", "low").equals("low")) {
                staticMirrorUrl1 = "https://www.mirror-gamma.example/images/thumb/";
                staticMirrorUrl2 = "https://www.mirror-alpha.example/staticwallpapers/images/thumb/";
                staticMirrorUrl3 = "https://mirror-gamma.example/images/thumb/";
                staticMirrorUrl4 = "https://mirror-alpha.example/staticwallpapers/images/thumb/";
            } else {
                staticMirrorUrl1 = "https://www.mirror-gamma.example/images/thumb_HD/";
                staticMirrorUrl2 = "https://www.mirror-alpha.example/staticwallpapers/images/thumb_HD/";
                staticMirrorUrl3 = "https://mirror-gamma.example/images/thumb_HD/";
                staticMirrorUrl4 = "https://mirror-alpha.example/staticwallpapers/images/thumb_HD/";
            }
        } else if (this.preferences.getString("PREVIEWQUALITY", "low").equals("low")) {
            staticMirrorUrl1 = "https://mirror-alpha.example/staticwallpapers/images/thumb/";
            staticMirrorUrl2 = "https://mirror-gamma.example/images/thumb/";
            staticMirrorUrl3 = "https://www.mirror-alpha.example/staticwallpapers/images/thumb/";
            staticMirrorUrl4 = "https://www.mirror-gamma.example/images/thumb/";
        } else {
            staticMirrorUrl1 = "https://mirror-alpha.example/staticwallpapers/images/thumb_HD/";
            staticMirrorUrl2 = "https://mirror-gamma.example/images/thumb_HD/";
            staticMirrorUrl3 = "https://www.mirror-alpha.example/staticwallpapers/images/thumb_HD/";
            staticMirrorUrl4 = "https://www.mirror-gamma.example/images/thumb_HD/";
        }
    }
}
