/*
 * RecyclerView view holder that exposes its item view and routes resource lookups (strings, string
 * arrays, colors, drawables, resources) through the Context of that view.
 */
package com.qualerix.mobile.ui.recyclerview.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * <p>
 * RecyclerView的ViewHolder基类
 * </p>
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Applies a View visibility constant to the whole item view, not to any child inside it.
     */
    public void setVisibility(int visibility) {
        itemView.setVisibility(visibility);
    }

    public View getItemView() {
        return itemView;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public String getString(int id) {
        return getContext().getString(id);
    }

    public String getString(int id, Object... formatArgs) {
        return getContext().getString(id, formatArgs);
    }

    public String[] getStringArray(int id) {
        return getContext().getResources().getStringArray(id);
    }

    /**
     * Performs the same string lookup as getString(int), so the same id gives the same text.
     */
    public String getIcon(int id) {
        return getContext().getString(id);
    }

    /**
     * ContextCompat resolves the color and drawable against the item's Context across API levels,
     * including those before the Context-level methods existed.
     */
    public int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    public Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }

    public Resources getResources() {
        return getContext().getResources();
    }

}
