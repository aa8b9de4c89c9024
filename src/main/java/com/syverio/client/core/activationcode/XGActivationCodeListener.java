package com.syverio.client.core.activationcode;

/**
 * 获取玩家渠道激活码回调，如果回调为激活成功，那就直接下一步；如果回调为为激活，有可能为玩家取消或输入的激活码不正确
 */
public interface XGActivationCodeListener {
    /**
     * 激活成功
     */
    void ActivatedSuccess();

    /**
     * 激活失败
     *
     * @param error 激活失败的原因
     */
    void ActivatedFail(String error);
}
