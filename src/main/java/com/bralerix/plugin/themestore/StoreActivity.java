/*
 * Shows theme store items in a two-column grid and asks the presenter for more once scrolling
 * stops with the last item visible. mPresenter is only assigned through setPresenter, so it must
 * be set by the time start is called at the end of onCreate. Results arrive through onThemeLoaded
 * and are appended to the adapter, and Back always opens ThemeActivity and finishes this screen.
 */
package com.bralerix.plugin.themestore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.activity.BaseActivity;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.contract.StoreContract;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.presenter.StorePresenter;
import com.bralerix.plugin.request.model.Item;

import java.util.List;

public class StoreActivity extends BaseActivity implements StoreContract.View {

    private StoreContract.Presenter mPresenter;
    private RecyclerView mRvContent;
    private StoreAdapter mAdapter;
    /**
     * Last visible adapter position, refreshed on every scroll state change, not only when
     * scrolling stops.
     */
    private int mLastVisibleItemPos;


    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            GridLayoutManager manager = (GridLayoutManager)recyclerView.getLayoutManager();
            mLastVisibleItemPos = manager.findLastVisibleItemPosition();

            if(mAdapter != null && mPresenter != null && newState == RecyclerView.SCROLL_STATE_IDLE){
                // Loads more only when the list is idle and its last item is visible: with 20
                // items, position 19 plus 1 equals 20.
                if(mLastVisibleItemPos + 1 == mAdapter.getItemCount()){
                    mPresenter.loadMore();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        new StorePresenter(this);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content_themes);
        mAdapter = new StoreAdapter();
        mRvContent.setAdapter(mAdapter);
        mRvContent.setLayoutManager(new GridLayoutManager(this, 2));
        // The span count here must match the GridLayoutManager's 2 so that the decoration computes
        // the right column.
        mRvContent.addItemDecoration(new ItemSpaceDecoration(2, (int) getResources().getDimension(R.dimen.theme_store_item_margin)));

        findViewById(R.id.back_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRvContent.addOnScrollListener(mScrollListener);
        mPresenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.resume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mRvContent.removeOnScrollListener(mScrollListener);
    }

    @Override
    public void onBackPressed() {
        // Opens ThemeActivity explicitly instead of returning to whichever screen started this
        // one.
        startActivity(new Intent(App.getContext(), ThemeActivity.class));
        finish();
    }

    @Override
    public void setPresenter(StoreContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override public void onThemeLoaded(List<Item> themes) {
        mAdapter.addThemes(themes);
    }

}
