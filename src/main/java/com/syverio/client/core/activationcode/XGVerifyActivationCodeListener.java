/*
 * Callbacks for the result of one verifyXGActivationCode call: success, or failure with an error
 * text.
 */
package com.syverio.client.core.activationcode;

public interface XGVerifyActivationCodeListener {
    /**
     * 验证渠道激活码成功
     */
    void verifyActivationCodeSuccess();

    /**
     * 验证渠道激活码失败
     *
     * @param error 错误信息
     */
    void verifyActivationCodeFail(String error);
}
