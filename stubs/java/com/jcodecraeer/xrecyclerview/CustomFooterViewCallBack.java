// Stand-in for com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack (drives a custom load-more footer); the library is not served by any registry.
package com.jcodecraeer.xrecyclerview;

import android.view.View;

public interface CustomFooterViewCallBack {

    void onLoadingMore(View footView);

    void onLoadMoreComplete(View footView);

    void onSetNoMore(View footView, boolean noMore);
}
