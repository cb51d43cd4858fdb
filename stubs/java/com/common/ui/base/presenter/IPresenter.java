// Stand-in for the maker's UI library interface com.common.ui.base.presenter.IPresenter:
// a presenter that its fragment drives through the fragment's lifecycle.
package com.common.ui.base.presenter;

public interface IPresenter {

    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();
}
