/*
 * Shows a plain dialog with one ImageView filled from the given URL through ImageLoaderFactory. A
 * mipmap resource is passed as the loader's last argument.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.sellavia.common.utils.imageload.ImageLoaderFactory;
import com.sellavia.hoopeu.R;

public class WeChatContactDialog extends BaseDialog<WeChatContactDialog> {

    private ImageView erIV;
    private String url;

    public WeChatContactDialog(Context context,String url) {
        super(context);
        this.url=url;
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public View onCreateView() {
        widthScale(0);

        View inflate = View.inflate(mContext, R.layout.dialog_wechatcontact, null);
        erIV=inflate.findViewById(R.id.erIV);
        // Loading starts when the view is created, not before show.
        ImageLoaderFactory.displayImage(getContext(),url,erIV,R.mipmap.wechat_bigcontact);
        return inflate;
    }
}
