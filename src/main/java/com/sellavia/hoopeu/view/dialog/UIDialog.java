/*
 * Static helpers that build, style and show centred confirmation dialogs. Every helper shows a
 * titleless NormalDialog at 80% width with 16sp centred text and zoom in/out animations. Buttons
 * are blue, or black and blue when there are two. The helpers differ in button count, labels,
 * back-key behaviour and whether a caller callback runs. Where a callback exists, it runs only
 * from the confirm or single button, after dismiss has been called. Some helpers return the shown
 * dialog so the caller can close it later.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.hoopeu.R;

public class UIDialog {
    /**
     * Single-button notice whose button only closes it. The shown dialog is returned.
     */
    public static NormalDialog showCenterDialogBuild(Context context, String title, String confirm) {
        final NormalDialog dialog = new NormalDialog(context);
        dialog.isTitleShow(false)
                .content(title)
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnNum(1)
                .btnText(confirm)
                .btnTextColor(ContextCompat.getColor(context,R.color.tv_blue))
                .widthScale(0.8f).show();
        // Unlike the other helpers, this one does not call setCancelable(false), so the back key
        // keeps the platform's default behaviour.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Two-button confirm with a fixed cancel label. The caller's callback runs only on the confirm
     * button.
     */
    public static void showCenterDialog(Context context,String title,String confirm,final OnBtnClickL onBtnClickL){
        final NormalDialog dialog=new NormalDialog(context);
        dialog.isTitleShow(false)
                .content(title)
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnText("取消",confirm)
                .btnTextColor(ContextCompat.getColor(context,R.color.black),ContextCompat.getColor(context,R.color.tv_blue))
                .widthScale(0.8f).show();
        dialog.setCanceledOnTouchOutside(false);
        // With back key and outside touches both disabled, the two buttons are the only way to
        // close the dialog.
        dialog.setCancelable(false);
        // Listeners match btnText order: the first is the left cancel button, which only
        // dismisses; the second is the right confirm button.
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();

            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                // onBtnClickL is called without a null check, so callers must pass a listener.
                onBtnClickL.onBtnClick();
            }
        });
    }

    /**
     * Same behaviour as the three-argument showCenterDialog, but it returns the shown dialog.
     */
    public static NormalDialog showCenterDialog2(Context context,String title,String confirm,final OnBtnClickL onBtnClickL){
        final NormalDialog dialog=new NormalDialog(context);
        dialog.isTitleShow(false)
                .content(title)
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnText("取消",confirm)
                .btnTextColor(ContextCompat.getColor(context,R.color.black),ContextCompat.getColor(context,R.color.tv_blue))
                .widthScale(0.8f).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();

            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                onBtnClickL.onBtnClick();
            }
        });
        return dialog;
    }

    /**
     * Two-button variant with a caller-supplied cancel label. Otherwise it behaves like the
     * three-argument version.
     */
    public static void showCenterDialog(Context context,String title,String cancel,String confirm,final OnBtnClickL onBtnClickL){
        final NormalDialog dialog=new NormalDialog(context);
        dialog.isTitleShow(false)
                .content(title)
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnText(cancel,confirm)
                .btnTextColor(ContextCompat.getColor(context,R.color.black),ContextCompat.getColor(context,R.color.tv_blue))
                .widthScale(0.8f).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();

            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                onBtnClickL.onBtnClick();
            }
        });
    }
    /**
     * Single-button dialog that can't be cancelled. Its button dismisses and then runs the
     * required callback. The dialog is returned.
     */
    public static NormalDialog showCenterSingleDialog(Context context, final String text, final String btnText, final OnBtnClickL onBtnClickL){
        final NormalDialog dialog=new NormalDialog(context);
        dialog.isTitleShow(false)
                .content(text)
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnNum(1)
                .btnText(btnText)
                .btnTextColor(ContextCompat.getColor(context,R.color.tv_blue))
                .widthScale(0.8f).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                onBtnClickL.onBtnClick();
            }
        });
        return dialog;
    }
    /**
     * Single-button notice with a fixed acknowledge label and no callback. Only its button closes
     * it.
     */
    public static void showCenterToastDialog(Context context, final String text){
        final NormalDialog dialog=new NormalDialog(context);
        dialog.isTitleShow(false)
                .content(text)
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnNum(1)
                .btnText("我知道了")
                .btnTextColor(ContextCompat.getColor(context,R.color.tv_blue))
                .widthScale(0.8f).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        });
    }
    /**
     * Shorthand for showCenterSingleDialog with the fixed acknowledge label. The returned dialog
     * is discarded.
     */
    public static void showCenterDialog(Context context,String text,final OnBtnClickL onBtnClickL){
        showCenterSingleDialog(context,text,"我知道了",onBtnClickL);

    }
}
