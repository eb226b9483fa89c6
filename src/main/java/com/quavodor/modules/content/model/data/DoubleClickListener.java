/*
 * Turns plain clicks into single or double clicks, based on the time since the previous click on
 * this listener.
 */
package com.quavodor.modules.content.model.data;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

  private static final long DOUBLE_CLICK_TIME_DELTA = 800;//milliseconds
  long lastClickTime = 0;

  public abstract void onSingleClick(View v);

  public abstract void onDoubleClick(View v);

  @Override
  public void onClick(View v) {
    long clickTime = System.currentTimeMillis();
    // At 1000 then 1500 ms the gap is 500, which is under 800, so the second click counts as a
    // double.
    if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
      onDoubleClick(v);
    } else {
      onSingleClick(v);
    }
    lastClickTime = clickTime;
  }
}
