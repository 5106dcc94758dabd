/*
 * Bottom dialog with three linked wheels for province, city and district over a nested list; each
 * level is read from the entry chosen one level up. onCreateView finds starting positions by
 * matching the names passed in, then builds the wheels from the top level down. The wheel
 * listeners keep the three index fields consistent by resetting every lower level when a higher
 * one moves. Submit closes the dialog and hands the three names at the current indices to this
 * class's own listener interface.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.flyco.animation.SlideEnter.SlideBottomEnter;
import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.WheelCityBean;

import java.util.List;

public class SelecCityDialog extends BottomBaseDialog<SelecCityDialog> implements View.OnClickListener {

    private WheelView provinceTV;
    private WheelView cityTV;
    private WheelView districtTV;
    private List<WheelCityBean> wheelCityBeans;
    /**
     * Shared cursor into the nested data: provinceIndex picks from wheelCityBeans, cityIndex from
     * that province's city list and districtIndex from that city's area list. The adapters and
     * onClick read these live, so each must stay within the list chosen by the ones above it.
     */
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;
    private String province;
    private String city;
    private String district;
    private OnItemClickListener mOnItemClickListener;

    public SelecCityDialog(Context context, List<WheelCityBean> wheelCityBeans, String province, String city, String district, OnItemClickListener onItemClickListener) {
        super(context);
        this.mOnItemClickListener = onItemClickListener;
        this.wheelCityBeans = wheelCityBeans;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    @Override
    public View onCreateView() {
        widthScale(1f);
        showAnim(new SlideBottomEnter().duration(300));
        View inflate = View.inflate(getContext(), R.layout.dialog_selectcity, null);
        provinceTV = inflate.findViewById(R.id.provinceTV);
        cityTV = inflate.findViewById(R.id.cityTV);
        districtTV = inflate.findViewById(R.id.districtTV);
        inflate.findViewById(R.id.cancelTV).setOnClickListener(this);
        inflate.findViewById(R.id.sumbitTV).setOnClickListener(this);
        provinceTV.setCyclic(false);
        provinceTV.setTextColorOut(ContextCompat.getColor(getContext(),R.color.tv_gray999));
        provinceTV.setTextColorCenter(ContextCompat.getColor(getContext(),R.color.tv_gray333));
        cityTV.setCyclic(false);
        cityTV.setTextColorOut(ContextCompat.getColor(getContext(),R.color.tv_gray999));
        cityTV.setTextColorCenter(ContextCompat.getColor(getContext(),R.color.tv_gray333));
        districtTV.setCyclic(false);
        districtTV.setTextColorOut(ContextCompat.getColor(getContext(),R.color.tv_gray999));
        districtTV.setTextColorCenter(ContextCompat.getColor(getContext(),R.color.tv_gray333));
        // Each level starts at its first entry, so names that match nothing open the wheels at the
        // top. The data needs at least one province with one city and one area for these positions
        // to exist.
        provinceIndex = 0;
        cityIndex = 0;
        districtIndex = 0;
        for (int i = 0; i < wheelCityBeans.size(); i++) {
            // Provinces match by substring, while cities and districts match by exact equality and
            // only inside the matched parent. The loops do not stop at a hit, so a later match
            // overwrites an earlier one. For example, if two province names both contain the given
            // text, the second one is selected.
            if (wheelCityBeans.get(i).name.contains(province)) {
                provinceIndex = i;
                for (int j = 0; j < wheelCityBeans.get(i).city.size(); j++) {
                    if (city.equals(wheelCityBeans.get(i).city.get(j).name)) {
                        cityIndex = j;
                        for (int k = 0; k < wheelCityBeans.get(i).city.get(j).area.size(); k++) {
                            if (district.equals(wheelCityBeans.get(i).city.get(j).area.get(k))) {
                                districtIndex = k;
                            }
                        }
                    }
                }
            }
        }
        provinceTV.setAdapter(getProvinceAdapter());
        provinceTV.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // A new province invalidates the old city and district positions, so both drop to
                // 0 and their adapters are rebuilt from the new province's lists.
                provinceIndex = index;
                cityIndex = 0;
                districtIndex = 0;
                cityTV.setAdapter(getCityAdapter());
                cityTV.setCurrentItem(cityIndex);
                districtTV.setAdapter(getDistrictAdapter());
                districtTV.setCurrentItem(districtIndex);
            }
        });
        provinceTV.setCurrentItem(provinceIndex);
        // This line must come after the matching loop, because getCityAdapter reads provinceIndex
        // at the moment it runs.
        cityTV.setAdapter(getCityAdapter());
        cityTV.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                cityIndex = index;
                districtIndex = 0;
                districtTV.setAdapter(getDistrictAdapter());
                districtTV.setCurrentItem(districtIndex);
            }
        });
        cityTV.setCurrentItem(cityIndex);
        districtTV.setAdapter(getDistrictAdapter());
        districtTV.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                districtIndex = index;
            }
        });
        districtTV.setCurrentItem(districtIndex);
        return inflate;
    }

    private ArrayWheelAdapter getProvinceAdapter() {
        return new ArrayWheelAdapter<WheelCityBean>(wheelCityBeans) {
            @Override
            public String getItem(int index) {
                return wheelCityBeans.get(index).name;
            }
        };
    }

    /**
     * Both the list handed to the wheel and getItem read provinceIndex when they are called, so
     * this adapter is only valid until the province changes; that is why the province listener
     * replaces it.
     */
    private ArrayWheelAdapter getCityAdapter() {
        return new ArrayWheelAdapter<WheelCityBean.CityBean>(wheelCityBeans.get(provinceIndex).city) {
            @Override
            public String getItem(int index) {
                return wheelCityBeans.get(provinceIndex).city.get(index).name;
            }
        };
    }

    /**
     * Depends on both provinceIndex and cityIndex. The area entries are plain strings and are
     * returned as they are.
     */
    private ArrayWheelAdapter getDistrictAdapter() {
        return new ArrayWheelAdapter<String>(wheelCityBeans.get(provinceIndex).city.get(cityIndex).area) {
            @Override
            public String getItem(int index) {
                return wheelCityBeans.get(provinceIndex).city.get(cityIndex).area.get(index);
            }
        };
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTV:
                dismiss();
                break;
            case R.id.sumbitTV:
                dismiss();
                if (mOnItemClickListener != null) {
                    // The district is the area string itself. All three names come from the data
                    // at the current indices, not from the names passed to the constructor.
                    mOnItemClickListener.cityBack(wheelCityBeans.get(provinceIndex).name, wheelCityBeans.get(provinceIndex).city.get(cityIndex).name, wheelCityBeans.get(provinceIndex).city.get(cityIndex).area.get(districtIndex));
                }
                break;
        }
    }


    /**
     * Callback for the confirmed selection, separate from the shared OnItemClickListener used by
     * the other dialogs.
     */
    public interface OnItemClickListener {
        void cityBack(String province, String city, String district);
    }
}
