// Stand-in for ImagePicker (com.lzy.imagepicker, not served on Maven Central): the picking options and
// the result contract of ImageGridActivity (result code 1004 with the items under "extra_result_items").
package com.lzy.imagepicker;

public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final ImagePicker INSTANCE = new ImagePicker();
    private boolean multiMode = true;
    private boolean crop = true;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }
}
