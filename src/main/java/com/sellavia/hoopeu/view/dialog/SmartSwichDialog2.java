/*
 * Shows a deprecated bottom sheet with two wheels. One lists room names taken from the given
 * RoomBean list; the other lists four fixed light types. On submit the sheet closes and reports
 * both selected indexes and their joined labels to the listener.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.animation.SlideEnter.SlideBottomEnter;
import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.view.CustomWheelView;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.RoomBean;

import java.util.ArrayList;

@Deprecated
public class SmartSwichDialog2 extends BottomBaseDialog<SmartSwichDialog2>  implements View.OnClickListener{

    private OnItemClickListener<String> mOnItemClickListener;
    private ArrayList<String> roomList;//房间
    private ArrayList<String> lightList;//灯
    /**
     * Source of the room wheel. Only roomName is read from each bean, in list order, so wheel
     * index i matches roomBeans index i.
     */
    private ArrayList<RoomBean> roomBeans;
    private CustomWheelView roomWV,lightWV;

    public SmartSwichDialog2(Context context, ArrayList<RoomBean> roomBeans, OnItemClickListener<String> mOnItemClickListener) {
        super(context);
        this.mOnItemClickListener=mOnItemClickListener;
        this.roomBeans=roomBeans;
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public View onCreateView() {
        widthScale(0.95f);
        showAnim(new SlideBottomEnter().duration(300));
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_smartswich2, null);

        inflate.findViewById(R.id.sumbitTV).setOnClickListener(this);
        roomWV=inflate.findViewById(R.id.roomWV);
        lightWV=inflate.findViewById(R.id.lightWV);
        // Both label lists are rebuilt here, so onClick depends on onCreateView having run first.
        lightList=new ArrayList();
        roomList=new ArrayList();

        // A null room list becomes empty. The room wheel is then blank and the size check in
        // onClick skips the callback.
        if (roomBeans==null){
            roomBeans=new ArrayList();
        }
        for (int i = 0; i < roomBeans.size(); i++) {
            roomList.add(roomBeans.get(i).roomName);
        }
        // The light wheel always has these four labels in this order, whatever room is chosen.
        lightList.add("吊灯");
        lightList.add("筒灯");
        lightList.add("壁灯");
        lightList.add("走道灯");
        roomWV.setData(roomList);
        lightWV.setData(lightList);

        return inflate;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sumbitTV:
                dismiss();

                // Callback arguments are the room index, the light index, and the two labels
                // joined with no separator. For room index 1 and light index 2, the text is
                // roomList.get(1) followed by lightList.get(2).
                if (roomList.size()!=0&&lightList.size()!=0&&mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(roomWV.getSelected(),lightWV.getSelected(),roomList.get(roomWV.getSelected())+lightList.get(lightWV.getSelected()));
                }
                break;
        }
    }
}
