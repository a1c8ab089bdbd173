/*
 * Immutable holder: all three values are fixed in the constructor and only read afterwards.
 */
package com.telvolio.webapp.modes;

/**
 * 支付数据：类型（WEIXIN / ALIPAY）、订单、支付完成后回调的 js 函数
 */
public class PayModel {
    private final String paytype;
    private final String order;
    private final String callbackMethod;

    public PayModel(String paytype, String order, String callbackMethod) {
        this.paytype = paytype;
        this.order = order;
        this.callbackMethod = callbackMethod;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getOrder() {
        return order;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
