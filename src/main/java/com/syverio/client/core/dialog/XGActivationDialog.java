/*
 * Dialog in which the player types an activation code, shown by XGActivationCode when the server
 * asks for one. The layout holds an input panel and an error panel, and only one of them is
 * visible at a time. A failed check swaps to the error panel, and its back button swaps back. A
 * passing check closes the dialog and reports success to the listener stored by the last
 * activation request; the exit button closes it and reports failure with an empty message.
 */
package com.syverio.client.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.core.activationcode.XGActivationCode;
import com.syverio.client.core.activationcode.XGVerifyActivationCodeListener;
import com.syverio.client.core.utils.RUtil;

/**
 * 激活码填写框
 */
public class XGActivationDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 激活码输入框
     */
    private RelativeLayout rl_input;//激活码输入框
    private EditText et_activation_input;//激活码输入
    private Button bt_active;//激活

    /**
     * 激活码错误提示框
     */
    private RelativeLayout rl_error_tips;//错误提示框
    private TextView tv_error_msg;//错误信息
    private Button bt_back;//返回修改
    private Button bt_exit;//退出

    private String authInfo;//玩家的授权信息，用来激活验证码的请求

    /**
     * super() leaves mDialog unset; setDialogView below builds it and binds the views, and
     * authInfo is kept for the verify call.
     */
    public XGActivationDialog(Context context, String authInfo) {
        super();
        // The layout id is resolved by name at run time through RUtil, so a layout with this name
        // must be packaged.
        int resId = RUtil.getLayout(context, "syverio_activation_code_dialog");
        setDialogView(context, resId);
        this.authInfo = authInfo;
    }

    /**
     * 显示错误提示框
     */
    private void showVerifyActivationCodeFailMsg(final String errorMsg) {
        tv_error_msg.setText(errorMsg);
        rl_input.setVisibility(View.GONE);
        rl_error_tips.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        // The clicked view is matched by id against the three buttons bound in setDialogView.
        int ReID = v.getId();
        if (ReID == bt_active.getId()) {//点击激活
            String activation = et_activation_input.getText().toString();
            // An empty field is refused locally with a toast, and no request is sent.
            if (StringUtil.isEmpty(activation)) {
                Toast.makeText(context, "请先输入激活码", Toast.LENGTH_LONG).show();
            } else {
                XGActivationCode.getInstance().verifyXGActivationCode(context, authInfo, activation, new XGVerifyActivationCodeListener() {
                    @Override
                    public void verifyActivationCodeSuccess() {
                        // Closes the dialog and passes the final result to the listener of the
                        // original request.
                        close();
                        XGActivationCode.getXgActivationCodeListener().ActivatedSuccess();//激活成功
                    }

                    @Override
                    public void verifyActivationCodeFail(final String errorMsg) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showVerifyActivationCodeFailMsg(errorMsg);//显示错误信息
                            }
                        });
                    }
                });
            }
        } else if (ReID == bt_back.getId()) {//点击返回修改
            rl_input.setVisibility(View.VISIBLE);
            rl_error_tips.setVisibility(View.GONE);
        } else if (ReID == bt_exit.getId()) {//点击退出
            close();
            // Reports failure with an empty message, unlike the other failure paths, which pass a
            // server or exception text.
            XGActivationCode.getXgActivationCodeListener().ActivatedFail("");//激活失败，且玩家点击了退出游戏按钮
        }
    }

    @Override
    protected void setDialogView(Context context, int resId) {
        // The base class inflates the layout and creates mDialog first, so contentView is ready
        // for the lookups below.
        super.setDialogView(context, resId);

        rl_input = (RelativeLayout) contentView.findViewById(RUtil.getId(context, "rl_input"));
        et_activation_input = (EditText) contentView.findViewById(RUtil.getId(context, "et_activation_input"));
        bt_active = (Button) contentView.findViewById(RUtil.getId(context, "bt_active"));
        rl_error_tips = (RelativeLayout) contentView.findViewById(RUtil.getId(context, "rl_error_tips"));
        tv_error_msg = (TextView) contentView.findViewById(RUtil.getId(context, "tv_error_msg"));
        bt_back = (Button) contentView.findViewById(RUtil.getId(context, "bt_back"));
        bt_exit = (Button) contentView.findViewById(RUtil.getId(context, "bt_exit"));

        bt_active.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
    }

    @Override
    protected void setWidthHeight(Context context) {
        //对话框跟布局对象
        WindowManager.LayoutParams params = mDialog.getWindow()
                .getAttributes();
        // Unlike the base version, both dimensions wrap the content in every orientation; this
        // override runs from inside super.setDialogView.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
