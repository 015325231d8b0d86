/*
 * Binds StaticWallpaper items to grid cells, loading each thumbnail through Glide from a chain of
 * mirrors, and opens ImageDisplayActivity when a cell is tapped. The click listener is set once
 * per holder and reads the current adapter position. The list held in wallpapers at click time is
 * what gets published to WallpaperListHolder. The fragment starts the viewer when one was given,
 * and otherwise the activity does. One of the two must therefore be set.
 */
package hd.ihd.live.wallpapers.topwallpapers.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.ImageDisplayActivity;
import hd.ihd.live.wallpapers.topwallpapers.d.WallpaperListHolder;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of static wallpapers. A tap hands the whole list to the viewer through WallpaperListHolder
 * and opens ImageDisplayActivity at that position for result (request code 2), which comes back
 * to the fragment or activity that built this adapter.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

    /**
     * The static thumbnail mirrors, tried in this order until one answers.
     */
    private static final String[] THUMB_MIRRORS = {
            "https://mirror-alpha.example/staticwallpapers/images/thumb/",
            "https://mirror-gamma.example/images/thumb/",
            "https://www.mirror-alpha.example/staticwallpapers/images/thumb/",
            "https://www.mirror-gamma.example/images/thumb/"};

    private LayoutInflater inflater;
    private List<StaticWallpaper> wallpapers = new ArrayList<>();
    private Context context;
    /**
     * This is set by the fragment constructors, and when it is non-null the viewer's result is
     * delivered to the fragment.
     */
    private Fragment fragment;
    /**
     * This is set only by the activity constructor and used only when fragment is null.
     */
    private Activity activity;

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView statusText;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.grid_image_small);
            statusText = itemView.findViewById(R.id.tx_loading_holder);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bounds check covers a tap that arrives after setItems shrank or nulled
                    // the list but before the row was rebound.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && wallpapers != null && wallpapers.size() > position) {
                        // Only ARRAYPOSITION travels in the intent, so the items must already be
                        // in WallpaperListHolder before the viewer starts.
                        WallpaperListHolder.setWallpapers(wallpapers);
                        Intent intent = new Intent(context, ImageDisplayActivity.class);
                        intent.putExtra("ARRAYPOSITION", position);
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, 2);
                        } else {
                            activity.startActivityForResult(intent, 2);
                        }
                    }
                }
            });
        }
    }

    public WallpaperAdapter(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public WallpaperAdapter(Fragment fragment, Context context, ArrayList<StaticWallpaper> wallpapers) {
        this(fragment, context);
        this.wallpapers = wallpapers;
    }

    /**
     * In this variant fragment stays null, so taps start the viewer from this activity.
     */
    public WallpaperAdapter(Activity activity, ArrayList<StaticWallpaper> wallpapers) {
        this.activity = activity;
        this.context = activity;
        this.wallpapers = wallpapers;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Holds the given list itself, not a copy. A null list counts as empty.
     */
    public void setItems(List<StaticWallpaper> wallpapers) {
        this.wallpapers = wallpapers;
        notifyDataSetChanged();
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(inflater.inflate(R.layout.grid_image_view, parent, false));
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, int position) {
        // A recycled holder may still show the error text of an earlier bind.
        holder.statusText.setText("LOADING");
        // Each bind starts from the first mirror, at index 0.
        loadThumbnail(holder, wallpapers.get(position).getImageName(), 0);
    }

    /**
     * Loads from the mirror at index; each failure moves to the next one, and after the last the
     * status text reports the error.
     */
    private void loadThumbnail(final WallpaperViewHolder holder, final String imageName, final int index) {
        // The source is cached on disk and the memory cache is skipped. thumbnail(0.1f) also
        // requests a tenth-size version to show first, and dontAnimate removes the crossfade.
        Glide.with(context).load(THUMB_MIRRORS[index] + imageName).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).thumbnail(0.1f).dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // With four mirrors, a failure at index 0 retries index 1, then 2, then 3,
                        // and a failure at index 3 sets the error text. Returning true marks the
                        // failure as handled, so Glide applies no error drawable of its own.
                        if (index + 1 < THUMB_MIRRORS.length) {
                            loadThumbnail(holder, imageName, index + 1);
                        } else {
                            holder.statusText.setText("LOADING\nERROR");
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the image into the ImageView as usual.
                        return false;
                    }
                }).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which matches the null case of setItems.
        return wallpapers != null ? wallpapers.size() : 0;
    }
}
