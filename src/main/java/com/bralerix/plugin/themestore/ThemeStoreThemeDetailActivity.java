/*
 * Opened through newIntent, which puts the whole Item into the intent. onCreate lets the base
 * class set up, then fetchItem reads the item back and buildUi fills the preview. A download click
 * first runs the base class's onClickDownload, then opens the store page for the item's package.
 */
package com.bralerix.plugin.themestore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.request.model.Item;
import com.common.util.GooglePlay;
import com.ikeyboard.theme.cute.galaxy.wings.R;

/**
 * Detail screen of a store theme: its preview, a download button that opens the theme's store
 * page, and the theme store detail native ad.
 */
public class ThemeStoreThemeDetailActivity extends ThemeStoreBaseDetailActivity<Item> {

    private static final String EXTRA_ITEM_ID = "extra_item_id";
    private static final String EXTRA_ITEM = "extra_item";

    public static Intent newIntent(Context context, Item item) {
        Intent intent = new Intent(context, ThemeStoreThemeDetailActivity.class);
        // The package name acts as the id handed to fetchItem, but fetchItem reads the serialized
        // item rather than looking up this id.
        intent.putExtra(EXTRA_ITEM_ID, item.pkgName);
        intent.putExtra(EXTRA_ITEM, item);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fetchItem(getIntent().getStringExtra(EXTRA_ITEM_ID));
    }

    @Override
    protected int getAdmobNativeIdUnit() {
        // An ordinal is the constant's position in AdUnit, so reordering that enum changes the
        // value returned.
        return AdConstants.AdUnit.Native_Theme_Store_Detail.ordinal();
    }

    @Override
    protected int getAdmobNativeIdUnitDefault() {
        return AdConstants.AdUnit.Native_Theme_Store_Detail_Default.ordinal();
    }

    @Override
    protected String getTrackerLayoutDownloadBtn() {
        return "theme_store_theme_detail_download_btn";
    }

    /**
     * The item is the one newIntent put in with this id.
     */
    @Override
    protected void fetchItem(String id) {
        // This expects the intent built by newIntent; without the extra, mItem is null and the
        // next line throws.
        mItem = (Item) getIntent().getSerializableExtra(EXTRA_ITEM);
        buildUi(this, mItem.name, mItem.image, mItem.pkgName, mItem.designer);
    }

    @Override
    public void onClick(View v) {
        // The download button is the only view handled here.
        if (v.getId() == R.id.button_download) {
            onClickDownload();
            GooglePlay.startGooglePlayByKochava(mItem.pkgName, this);
        }
    }
}
