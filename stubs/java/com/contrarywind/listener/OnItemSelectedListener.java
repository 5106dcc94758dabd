// Stand-in for Android-PickerView's OnItemSelectedListener (com.contrarywind, not served): the user
// turned a WheelView to another item.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
