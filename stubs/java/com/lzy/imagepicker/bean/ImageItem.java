// Stand-in for ImagePicker's ImageItem (com.lzy.imagepicker, not served on Maven Central): a picked image.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String path;
    public String mimeType;
}
