/*
 * Pairs a store presenter, driven by start, resume and loadMore, with a view that receives loaded
 * theme items.
 */
package com.bralerix.plugin.contract;

import com.bralerix.plugin.request.model.Item;

import java.util.List;

public interface StoreContract {
    interface Presenter {
        void start();

        void resume();

        void loadMore();
    }

    interface View {
        void setPresenter(StoreContract.Presenter presenter);

        void onThemeLoaded(List<Item> themeItemList);
    }
}
