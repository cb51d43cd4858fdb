/*
 * Backs the store grid with an append-only list of items. Each item is bound to a holder that
 * shows a loading indicator, loads the preview image asynchronously and opens the detail screen on
 * click. mShowCount and mClickCount are shared by all holders and count every bind and click for
 * the tracking events. The preview's tag holds the position last bound, so a late image result for
 * a recycled holder is dropped.
 */
package com.bralerix.plugin.themestore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.utils.ImageLoader;

import im.amomo.loading.LoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter {

    private List<Item> mThemes;
    private int mShowCount;
    private int mClickCount;

    public StoreAdapter(){
        mThemes = new ArrayList<>();
    }

    /**
     * Appends the items and notifies only the inserted range, so existing items are not rebound;
     * themes must not be null.
     */
    public void addThemes(List<Item> themes){
        int from = getItemCount();
        mThemes.addAll(themes);
        // The new items are inserted after the old ones. With 10 items and 6 more, that is range
        // 10 to 15.
        notifyItemRangeInserted(from, themes.size());
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_theme_store_theme_recommend, parent, false);
        return new Holder(v);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Holder)holder).bindData(mThemes.get(position), position);
    }

    @Override public int getItemCount() {
        return mThemes.size();
    }

    private class Holder extends RecyclerView.ViewHolder{

        private LoadingIndicatorView livIndicator;
        private ImageView ivPreview;

        public Holder(View v) {
            super(v);
            livIndicator = (LoadingIndicatorView) v.findViewById(R.id.theme_item_loading);
            ivPreview = (ImageView)v.findViewById(R.id.theme_item_preview);
        }

        public void bindData(final Item theme, final int pos){
            // Counts every bind, including a rebind of the same position after scrolling back, so
            // the count is per bind rather than per item.
            ++mShowCount;
            StoreEvent.themeRecommendShow(theme, pos, mShowCount);
            livIndicator.setVisibility(View.VISIBLE);
            // Clears the old image first so that a recycled holder does not show the previous
            // theme while the new one loads.
            ivPreview.setImageResource(R.drawable.transparent);
            // Both callbacks compare this tag with their own pos; if the holder was bound to
            // another position since, the result is ignored.
            ivPreview.setTag(pos);

            ImageLoader.load(itemView.getContext(), theme.image, new ImageLoader.Callback<Bitmap>() {
                @Override public void onSuccess(Bitmap bitmap) {
                    int position = (int)ivPreview.getTag();
                    if(pos == position){
                        livIndicator.setVisibility(View.GONE);
                        ivPreview.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errDrawable) {
                    super.onLoadFailed(e, errDrawable);
                    // Like onSuccess, a failure for an older bind leaves the indicator alone.
                    if (pos == (int) ivPreview.getTag()) {
                        livIndicator.setVisibility(View.GONE);
                    }
                }
            });

            // The listener is replaced on each bind, so a click reports the item currently shown
            // together with its position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    ++mClickCount;
                    StoreEvent.themeRecommendClick(theme, pos, mClickCount);
                    Intent intent = ThemeStoreThemeDetailActivity.newIntent(App.getContext(), theme);
                    v.getContext().startActivity(intent);
                    StoreEvent.themeClick(theme);
                }
            });
        }
    }
}
