package com.sellavia.common.listener;

/**
 * Item choice callback of the app's dialogs and lists: (position, sub-position, item).
 */
public interface OnItemClickListener<T> {
    void onItemClick(int position, int subPosition, T item);
}
