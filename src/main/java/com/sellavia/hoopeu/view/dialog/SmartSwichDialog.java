/*
 * Shows a bottom sheet with one wheel of caller-supplied strings. The wheel starts on the first
 * entry. On submit the sheet closes and, if the list has entries, reports the chosen index and
 * text to the listener.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.animation.SlideEnter.SlideBottomEnter;
import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.view.CustomWheelView;
import com.sellavia.hoopeu.R;

import java.util.ArrayList;

public class SmartSwichDialog extends BottomBaseDialog<SmartSwichDialog>  implements View.OnClickListener{

    private OnItemClickListener<String> mOnItemClickListener;
    /**
     * Entries shown on the wheel. A null list from the caller is swapped for an empty one in
     * onCreateView.
     */
    private ArrayList<String> lightBeans;
    private CustomWheelView lightWV;

    public SmartSwichDialog(Context context, ArrayList<String> lightBeans, OnItemClickListener<String> mOnItemClickListener) {
        super(context);
        this.mOnItemClickListener=mOnItemClickListener;
        this.lightBeans=lightBeans;
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public View onCreateView() {
        widthScale(0.95f);
        showAnim(new SlideBottomEnter().duration(300));
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_smartswich, null);

        inflate.findViewById(R.id.sumbitTV).setOnClickListener(this);
        lightWV=inflate.findViewById(R.id.lightWV);
        // Swapping null for an empty list lets setData and the size check in onClick run without
        // null handling.
        if (lightBeans==null){
            lightBeans=new ArrayList();
        }
        lightWV.setData(lightBeans);
        // Starts the wheel on index 0, so submitting without scrolling selects the first entry.
        lightWV.setDefault(0);
        return inflate;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sumbitTV:
                dismiss();
                // An empty wheel has nothing to select, so the callback is skipped. Otherwise it
                // gets 0, the selected index and that entry's text.
                if (lightBeans.size()!=0&&mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(0,lightWV.getSelected(),lightWV.getSelectedText());
                }
                break;
        }
    }
}
