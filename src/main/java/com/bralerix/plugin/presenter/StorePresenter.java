/*
 * Loads the theme store page by page from ThemeRepository and hands the view only the themes whose
 * package name is not among those installed when the presenter was built. start and loadMore both
 * run the same fetch, and an AtomicBoolean lets only one request be open at a time: it is set when
 * a request starts and cleared in the callback's onComplete. pageNum is shared between calls and
 * decides which page the next request asks for.
 */
package com.bralerix.plugin.presenter;

import com.bralerix.plugin.contract.StoreContract;
import com.bralerix.plugin.repository.ThemeRepository;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.request.model.ResultData;
import com.bralerix.plugin.request.model.ThemeList;
import com.bralerix.plugin.request.request.RequestManager;
import com.bralerix.plugin.themestore.StoreShortCutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

public class StorePresenter implements StoreContract.Presenter {

    private ThemeRepository mRepository;

    private StoreContract.View mView;

    private List<Item> mUnInstalledPkg;
    private List<String> mInstalledPkg;

    private int pageNum;

    private AtomicBoolean mIsLoading;

    public StorePresenter(StoreContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mRepository = ThemeRepository.INSTANCE;
        mUnInstalledPkg = new ArrayList<>();
        pageNum = 1;
        mIsLoading = new AtomicBoolean(false);
        // The installed-package list is read once here, so a theme installed after construction is
        // not filtered from later pages.
        mInstalledPkg = mRepository.getInstalledThemesPackageName();
    }

    @Override
    public void start() {
        fetchThemes();
    }

    private void fetchThemes() {
        // Only the caller that flips the flag from false to true sends a request; a loadMore made
        // while one is open is dropped, not queued.
        if (mIsLoading.compareAndSet(false, true)) {
            mRepository.fetchStoreThemes(pageNum, new RequestManager.Callback<ResultData<ThemeList>>() {

                @Override
                public void success(Response<ResultData<ThemeList>> response, ResultData<ThemeList> data) {
                    if (data != null && data.data != null) {
                        if (data.data.themeList.size() == 0) {
                            // An empty page sends the counter back to the first page.
                            pageNum = 1;
                            // Reget theme list since themeList is 0
                            fetchThemes();
                        } else {
                            // The counter advances only after a non-empty page, so start asks for
                            // page 1, the next loadMore for page 2, and so on.
                            pageNum++;
                        }

                        for (Item item : data.data.themeList) {
                            // Items are matched by pkgName alone.
                            if (!mInstalledPkg.contains(item.pkgName)) {
                                mUnInstalledPkg.add(item);
                            }
                        }
                        mView.onThemeLoaded(mUnInstalledPkg);
                        // The same list is passed on every page and emptied right after
                        // onThemeLoaded returns, so each call carries only that page's items.
                        mUnInstalledPkg.clear();
                    }
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // Clearing the flag here is what lets the next fetch through.
                    mIsLoading.set(false);
                }
            });
        }
    }

    @Override
    public void resume() {
        StoreShortCutManager.removeBadger();
    }

    @Override
    public void loadMore() {
        fetchThemes();
    }
}
