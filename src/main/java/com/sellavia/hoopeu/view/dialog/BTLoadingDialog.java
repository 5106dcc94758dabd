/*
 * A loading dialog that outside taps do not close, whose image spins one full turn per second for
 * as long as it is shown. onCreateView builds the rotation once, show starts it on the image, and
 * dismiss clears it.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.sellavia.hoopeu.R;

@Deprecated
public class BTLoadingDialog extends BaseDialog<BTLoadingDialog> {

    private ImageView loadIV;
    private RotateAnimation rotateAnimation;

    public BTLoadingDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        setCanceledOnTouchOutside(false);
        widthScale(0);
        View inflate = View.inflate(mContext, R.layout.dialog_btloading, null);
        loadIV = inflate.findViewById(R.id.loadIV);
        // The pivot sits at 0.5 of the image's own width and height, so it turns about its center.
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        //旋转后是否保持旋转后的效果
        rotateAnimation.setFillAfter(true);
        //重复的次数 -1表示不停的重复 0只执行一次 其他 自定义次数
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        //控制动画的执行效果
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);

        return inflate;
    }

    @Override
    public void setUiBeforShow() {

    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the endlessly repeating rotation when the dialog closes.
        if(loadIV!=null){
            loadIV.clearAnimation();
        }
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show(), once the view is built; the null checks skip the spin if
        // onCreateView has not yet set the fields.
        if (loadIV != null && rotateAnimation != null) {
            loadIV.startAnimation(rotateAnimation);
        }
    }
}
