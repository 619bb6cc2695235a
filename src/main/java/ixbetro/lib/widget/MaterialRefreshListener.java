/*
 * Callbacks from MaterialRefreshLayout; only onRefresh must be written, and the other two do
 * nothing by default.
 */
package ixbetro.lib.widget;

public abstract class MaterialRefreshListener {

	/** 刷新或加载更多结束时 (finishRefresh / finishRefreshLoadMore) */
	public void onfinish() {
	}

	public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

	public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
	}
}
