package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 页面设置推送标签的请求: 标签与结果回调的方法名
 */
public class TagPushModel {
    private final List<String> tag;
    private final String callbackMethod;

    public TagPushModel(List<String> tag, String callbackMethod) {
        this.tag = tag;
        this.callbackMethod = callbackMethod;
    }

    public List<String> getTag() {
        return tag;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
