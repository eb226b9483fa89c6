package com.quavodor.modules.ana.controller;

/**
 * Must be implemented in order to load more items.
 */
public interface OnLoadMoreListener {
    /**
     * It receives no page or count, so the implementer must track what to load next.
     */
    void onLoadMore();
}
