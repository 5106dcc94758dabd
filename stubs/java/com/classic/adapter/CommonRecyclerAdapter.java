// Stand-in for classic CommonAdapter's CommonRecyclerAdapter (com.classic.adapter, not served on Maven
// Central): a RecyclerView adapter over its own copy of the list, one layout per item (getLayoutResId
// may choose per item), item clicks and long clicks reported with the item's position in that list.
package com.classic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<BaseAdapterHelper> {
    protected final Context mContext;
    protected final int mLayoutResId;
    protected final List<T> mData;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public CommonRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        mContext = context;
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }

    public abstract void onUpdate(BaseAdapterHelper helper, T item, int position);

    public int getLayoutResId(T item, int position) {
        return mLayoutResId;
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutResId(mData.get(position), position);
    }

    @Override
    public BaseAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseAdapterHelper helper = new BaseAdapterHelper(
                LayoutInflater.from(mContext).inflate(viewType, parent, false));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(helper, v, helper.mPosition);
                }
            }
        });
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mOnItemLongClickListener != null
                        && mOnItemLongClickListener.onItemLongClick(helper, v, helper.mPosition);
            }
        });
        return helper;
    }

    @Override
    public void onBindViewHolder(BaseAdapterHelper helper, int position) {
        helper.mPosition = position;
        onUpdate(helper, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /** Shows the given items; the list may be the one this adapter was built with. */
    public void replaceAll(List<T> elements) {
        List<T> copy = elements == null ? new ArrayList<T>() : new ArrayList<>(elements);
        mData.clear();
        mData.addAll(copy);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, int position);
    }
}
