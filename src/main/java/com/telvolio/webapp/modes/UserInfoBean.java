package com.telvolio.webapp.modes;

/**
 * 微信 userinfo 接口的返回；缺少的字段为空串
 */
public class UserInfoBean {
    public String openid = "";
    public String nickname = "";
    public int sex;
    public String province = "";
    public String city = "";
    public String country = "";
    public String headimgurl = "";
    public String unionid = "";
}
