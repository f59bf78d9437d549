/*
 * Callback that receives the position of a clicked list item.
 */
package com.MELSATIX.messenger.Listeners;

public interface OnItemClickListener {
    void onItemClicked(int pos);
}
