package com.quavodor.modules.content.model.listener;

import android.view.View;

/**
 * Receives clicks and long clicks on adapter items, giving the item position and the view that was
 * tapped.
 */
public interface ItemClickListener {
    /**
     * @param position
     * Called when the adapter item at this position is clicked
     */
    void onClick(int position, View view);

    /**
     * @param position
     * Called when the adapter item at this position is long clicked
     */
    void onLongClick(int position, View view);
}
