/*
 * Callbacks for item drag moves and swipe dismissals, by adapter position.
 */
package com.qualerix.mobile.ui.recyclerview.adapter;

public interface ItemTouchable {

    boolean onItemViewMove(int from, int to);

    void onItemViewDismiss(int position);

}
