/*
 * A device picker that lists RobotBean entries with a selection mark and reports the marked entry
 * when submit is tapped. selectIndex is shared state: row taps set it, the adapter draws the mark
 * from it, and onClick reads it to choose the entry to report. The first entry starts out
 * selected.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.flyco.dialog.widget.base.BaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.RobotBean;
import com.sellavia.hoopeu.view.ConstraintHeightListView;

import java.util.ArrayList;

public class ChangeDeviceDialog extends BaseDialog<ChangeDeviceDialog> implements View.OnClickListener {

    private OnItemClickListener<RobotBean> onItemClickListener;
    private ArrayList<RobotBean> robotBeans;
    private CommonAdapter<RobotBean> mAdapter;
    private ConstraintHeightListView deviceLV;
    /**
     * Starts at 0, so submitting without a tap reports the first entry; the list must then hold at
     * least one entry.
     */
    private int selectIndex=0;

    public ChangeDeviceDialog(Context context, ArrayList<RobotBean> robotBeans, OnItemClickListener<RobotBean> onItemClickListener) {
        super(context);
        this.onItemClickListener = onItemClickListener;
        this.robotBeans = robotBeans;
    }

    @Override
    public View onCreateView() {
        widthScale(0.8f);

        View inflate = View.inflate(mContext, R.layout.dialog_changedevice, null);

        inflate.findViewById(R.id.cancelTV).setOnClickListener(this);
        inflate.findViewById(R.id.sumbitTV).setOnClickListener(this);

        deviceLV = inflate.findViewById(R.id.deviceLV);
        mAdapter = new CommonAdapter<RobotBean>(getContext(), R.layout.item_device3, robotBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, RobotBean item, int position) {
                // Each bind marks swichIV selected only for the row at selectIndex, so at most one
                // row shows as chosen.
                helper.setText(R.id.nameTV, item.deviceName);
                helper.setText(R.id.deviceidTV, item.deviceId);
                ((ImageView)helper.getView(R.id.swichIV)).setSelected(selectIndex==position);
            }
        };
        deviceLV.setAdapter(mAdapter);
        deviceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectIndex = position;
                // Rebinding every row moves the mark: tapping row 2 when row 0 was chosen clears
                // row 0 and marks row 2.
                mAdapter.notifyDataSetChanged();
            }
        });
        return inflate;
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancelTV) {
            dismiss();
        } else if (id == R.id.sumbitTV) {
            // Dismisses before reporting; the listener receives 0, the chosen index and that entry
            // from robotBeans.
            dismiss();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(0,selectIndex,robotBeans.get(selectIndex));
            }
        }
    }
}
