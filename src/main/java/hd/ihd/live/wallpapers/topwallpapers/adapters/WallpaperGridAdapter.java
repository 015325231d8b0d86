/*
 * Feeds a RecyclerView grid of live wallpaper thumbnails. Each bound cell builds four candidate
 * .jpg URLs from the item's image id and loads them with Glide one after another until one
 * succeeds, and shows an error text if all of them fail. Tapping a cell opens VideoDisplayActivity
 * for that item, while the optional remove button hands the item to an OnWallpaperClickListener
 * instead. The host order is drawn again at random on every bind by pickMirrorUrls, which writes
 * shared fields that onBindViewHolder reads straight after. The list can come from a constructor
 * or be replaced later through setWallpapers.
 */
package hd.ihd.live.wallpapers.topwallpapers.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.VideoDisplayActivity;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Adapter for binding wallpaper data to images and setting click listener
 */
public class WallpaperGridAdapter extends RecyclerView.Adapter<WallpaperGridAdapter.WallpaperViewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts empty, so constructors that take no list report zero items. Constructors and
     * setWallpapers store the caller's list reference itself, so later changes to that list are
     * seen here, though cells only redraw after a notify call.
     */
    private List<LiveWallpaper> wallpapers = new ArrayList<>();
    private OnWallpaperClickListener listener;
    /**
     * Base URLs written by pickMirrorUrls on each bind and read immediately afterwards; they hold
     * only the most recent draw, so their values between binds carry no meaning.
     */
    private String liveMirrorUrl1;
    private String liveMirrorUrl2;
    private String liveMirrorUrl3;
    private String liveMirrorUrl4;
    /**
     * Boxed flag; only a true value makes onBindViewHolder show the remove button, and a null
     * passed through the last constructor would throw when that check unboxes it.
     */
    private Boolean showRemoveButton = false;
    private Context context;
    private Activity activity;

    /**
     * Receives the wallpaper whose remove button was tapped; plain taps on the cell open the video
     * screen directly and do not go through it.
     */
    public interface OnWallpaperClickListener {
        void onWallpaperClick(LiveWallpaper wallpaper);
    }

    /**
     * Holds one grid cell's views and wires both click handlers once, at creation; each handler
     * looks the item up by adapter position at tap time, so a recycled holder acts on the item it
     * currently shows.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView removeButton;
        public TextView statusText;
        public RelativeLayout container;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.grid_image_small);
            container = itemView.findViewById(R.id.main_relative);
            statusText = itemView.findViewById(R.id.tx_loading_holder);
            removeButton = itemView.findViewById(R.id.btn_remove);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the item is being removed or
                    // the adapter is mid-update, and the size check covers a list that shrank
                    // after layout, so a stale tap does nothing instead of indexing out of range.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && wallpapers != null && wallpapers.size() > position) {
                        // The image id and tall-video value travel as string extras under the keys
                        // IMAGEID and TALLVIDEO, so the opened activity has to read them back with
                        // exactly these keys.
                        Intent intent = new Intent(context, VideoDisplayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("IMAGEID", wallpapers.get(position).getImageId());
                        bundle.putString("TALLVIDEO", wallpapers.get(position).getTallVideo());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
            // findViewById returns null when the inflated cell has no btn_remove view, so the
            // listener is attached only when that view exists.
            if (removeButton != null) {
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        // Beyond the same position guards as the cell tap, nothing happens until a
                        // listener has been set through setListener.
                        if (listener != null && position != RecyclerView.NO_POSITION && wallpapers != null && wallpapers.size() > position) {
                            listener.onWallpaperClick(wallpapers.get(position));
                        }
                    }
                });
            }// end of set click listener
        }
    }

    /**
     * Draws a value from 0 to 24; only 1, a 1-in-25 chance, selects the first host ordering, and
     * the other 24 values select the swapped one. Since onBindViewHolder tries url2, url1, url4,
     * url3 in that order, the second field of the chosen ordering is always requested first.
     */
    private void pickMirrorUrls() {
        int rand = new Random().nextInt(25) + 0;
        if (rand == 1) {
            liveMirrorUrl1 = "https://mirror-alpha.example/livewallpapers/live_thumb/";
            liveMirrorUrl2 = "https://mirror-beta.example/livewallpapers/live_thumb/";
            liveMirrorUrl3 = "https://www.mirror-alpha.example/livewallpapers/live_thumb/";
            liveMirrorUrl4 = "https://www.mirror-beta.example/livewallpapers/live_thumb/";
        } else {
            liveMirrorUrl1 = "https://www.mirror-beta.example/livewallpapers/live_thumb/";
            liveMirrorUrl2 = "https://www.mirror-alpha.example/livewallpapers/live_thumb/";
            liveMirrorUrl3 = "https://mirror-beta.example/livewallpapers/live_thumb/";
            liveMirrorUrl4 = "https://mirror-alpha.example/livewallpapers/live_thumb/";
        }
    }

    /**
     * The Activity constructors keep the activity both as context and in the activity field;
     * without a list argument the list stays empty until setWallpapers is called.
     */
    public WallpaperGridAdapter(Activity context) {
        this.activity = context;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public WallpaperGridAdapter(Activity context, ArrayList<LiveWallpaper> wallpapers) {
        this.activity = context;
        this.context = context;
        this.wallpapers = wallpapers;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The context must be non-null, because the inflater is fetched from it here and it later
     * starts the video activity and every Glide request.
     */
    public WallpaperGridAdapter(androidx.fragment.app.Fragment fragment, Context context, ArrayList<LiveWallpaper> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public WallpaperGridAdapter(androidx.fragment.app.Fragment fragment, Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public WallpaperGridAdapter(androidx.fragment.app.Fragment fragment, Context context, ArrayList<LiveWallpaper> wallpapers, Boolean showRemoveButton) {
        this.context = context;
        this.showRemoveButton = showRemoveButton;
        this.wallpapers = wallpapers;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps in the caller's list and redraws every cell; a null list is tolerated by getItemCount,
     * which then reports zero.
     */
    public void setWallpapers(List<LiveWallpaper> wallpapers) {
        this.wallpapers = wallpapers;
        notifyDataSetChanged();
    }

    public void setListener(OnWallpaperClickListener listener) {
        this.listener = listener;
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the cell itself, while the
        // parent still supplies the layout params.
        View itemView = this.inflater.inflate(R.layout.grid_image_view, parent, false);
        return new WallpaperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final WallpaperViewHolder holder, int position) {
        // Reset on every bind because holders are reused, so a cell that showed the error text for
        // an earlier item starts again as loading.
        holder.statusText.setText("LOADING");
        // Drawn again per bind, so neighbouring cells can use different host orders; the four URLs
        // below are captured as finals, so a later bind rewriting the fields cannot change a
        // fallback chain already in flight.
        pickMirrorUrls();
        // Each URL is a base plus the image id plus .jpg, so an id of 42 gives the base followed
        // by 42.jpg.
        final String url1 = liveMirrorUrl1 + String.valueOf(wallpapers.get(position).getImageId()) + ".jpg";
        final String url2 = liveMirrorUrl2 + String.valueOf(wallpapers.get(position).getImageId()) + ".jpg";
        final String url3 = liveMirrorUrl3 + String.valueOf(wallpapers.get(position).getImageId()) + ".jpg";
        final String url4 = liveMirrorUrl4 + String.valueOf(wallpapers.get(position).getImageId()) + ".jpg";
        // Every attempt skips the memory cache, keeps the source bytes in the disk cache and first
        // shows a thumbnail at 10% of full size; returning false from onResourceReady lets Glide
        // put the loaded image into the view as usual.
        Glide.with(context).load(url2).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).thumbnail(0.1f).dontAnimate().
                listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Each onException starts the next request and returns true, which tells
                        // Glide the failure is handled so it takes no error action on the view
                        // itself; the fallback order after url2 is url1, then url4, then url3.
                        Glide.with(context).load(url1).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).skipMemoryCache(true).dontAnimate()
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        Glide.with(context).load(url4).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).skipMemoryCache(true).dontAnimate()
                                                .listener(new RequestListener<String, GlideDrawable>() {
                                                    @Override
                                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                        Glide.with(context).load(url3).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).skipMemoryCache(true).dontAnimate()
                                                                .listener(new RequestListener<String, GlideDrawable>() {
                                                                    @Override
                                                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                                        // Reached only after all four URLs have failed for
                                                                        // this cell.
                                                                        holder.statusText.setText("LOADING\nERROR");
                                                                        return true;
                                                                    }

                                                                    @Override
                                                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                                        return false;
                                                                    }
                                                                }).into(holder.imageView);
                                                        return true;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                        return false;
                                                    }
                                                }).into(holder.imageView);
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        return false;
                                    }
                                }).into(holder.imageView);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(holder.imageView);
        // The button is only ever made visible here and never hidden, so when the flag is false
        // its visibility is whatever the inflated layout gives it.
        if (showRemoveButton) {
            if (holder.removeButton != null) {
                holder.removeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list, possible through setWallpapers or a constructor, counts as zero items.
        if (wallpapers != null) {
            return wallpapers.size();
        } else {
            return 0;
        }

    }

}
