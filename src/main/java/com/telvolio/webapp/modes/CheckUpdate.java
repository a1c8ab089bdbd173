/*
 * One public int type field and no other state or behavior.
 */
package com.telvolio.webapp.modes;

/**
 * EventBus 消息：type 1 表示首页已加载完成，可以提示版本更新
 */
public class CheckUpdate {
    public int type;

    public CheckUpdate(int type) {
        this.type = type;
    }
}
