/*
 * Binds a list of Category objects to rows that show each title. A tap opens
 * CategoryWallpapersActivity with the tapped Category as the CATEGORY extra. setItems replaces the
 * list as a whole and triggers a full rebind, and getItemCount shows a null list as empty.
 */
package hd.ihd.live.wallpapers.topwallpapers.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.CategoryWallpapersActivity;
import hd.ihd.live.wallpapers.topwallpapers.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per category, showing its title; a tap opens CategoryWallpapersActivity on it.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * It starts empty, so an adapter built with the two-argument constructor shows no rows instead
     * of failing.
     */
    private List<Category> categories = new ArrayList<>();

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.category_title);
        }
    }

    public CategoryAdapter(Context context, String type) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The caller's list itself is kept, so later changes to it appear only after setItems or a
     * notify call.
     */
    public CategoryAdapter(Context context, List<Category> categories, String type) {
        this(context, type);
        this.categories = categories;
    }

    public void setItems(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(inflater.inflate(R.layout.category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        holder.title.setText(categories.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so a row
                // that moved since binding still opens its current category. NO_POSITION, reported
                // for a row being removed, is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Intent intent = new Intent(context, CategoryWallpapersActivity.class);
                intent.putExtra("CATEGORY", categories.get(position));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }
}
