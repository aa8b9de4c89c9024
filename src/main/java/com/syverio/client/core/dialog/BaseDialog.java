/*
 * Base for the SDK's dialogs. setDialogView inflates a layout into a title-less, non-cancelable
 * Dialog and then sizes its window, while show and close act only when the dialog is not already
 * in the state they target. Subclasses override setDialogView to look up their views after calling
 * super, and may override setWidthHeight, which setDialogView calls last. mDialog is null until
 * setDialogView runs, so that call must come before show and close.
 */
package com.syverio.client.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog {
    //对话框视图
    public View contentView;
    public Dialog mDialog;
    public Context context;

    public void close() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and adding 0.5 gives 5.0, which
     * truncates to 5.
     */
    protected int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    protected void setDialogView(Context context, int resId) {
        this.context = context;
        //获取对话框布局
        contentView = LayoutInflater.from(context).inflate(resId, null);
        // 创建一个Dialog
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        // Dialog不可取消
        mDialog.setCancelable(false);
        //重新设置宽与高
        setWidthHeight(context);
    }

    protected void setWidthHeight(Context context) {
        //对话框跟布局对象
        WindowManager.LayoutParams params = mDialog.getWindow()
                .getAttributes();
        //设置宽高
        Configuration mConfiguration = context.getResources()
                .getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Landscape fixes the width at 480 dp and portrait wraps the content; any other
        // orientation leaves the width as the window had it.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            params.width = dp2px(context, 480);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
