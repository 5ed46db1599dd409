// Stand-in for the cjj MaterialRefreshLayout library, which can't be had here: the callbacks
// for a pull-down refresh and a pull-up load more.
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
