/*
 * Three public string fields with no behavior, each starting as an empty string.
 */
package com.telvolio.webapp.modes;

/**
 * 第三方登录数据（Bridge.login 的 JSON）：平台、登录后跳转地址、登录后回调的 js 函数；缺少的字段为空串
 */
public class LoginItem {
    public String platform = "";
    public String forwardurl = "";
    public String callbackMethod = "";
}
