/*
 * A callback that receives the index of a selected item.
 */
package com.quavodor.modules.content.model.data;

public interface OnItemSelected {

  public void onSelected(int index);
}
