package com.telvolio.webapp.modes;

import java.util.List;
import java.util.Map;

/**
 * Payload posted on the default EventBus. The download service sets flag1 to "js_download", flage2
 * to 1 on success or 0 on failure, and object to the URL.
 */
public class EventBusMessage {
    public String flag1;
    public Integer flage2;
    private Object object;
    private Map mapData;
    private List args;
    private List<List> lists;

    public List<List> getLists() {
        return lists;
    }

    public void setLists(List<List> lists) {
        this.lists = lists;
    }

    /**
     * Any field a constructor does not take stays null.
     */
    public EventBusMessage() {
    }

    public EventBusMessage(String flag1, Integer flage2) {
        this.flag1 = flag1;
        this.flage2 = flage2;
    }

    public EventBusMessage(Integer flage2) {
        this.flage2 = flage2;
    }

    public EventBusMessage(String flag1) {
        this.flag1 = flag1;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Map getMapData() {
        return mapData;
    }

    public void setMapData(Map mapData) {
        this.mapData = mapData;
    }

    public List getArgs() {
        return args;
    }

    public void setArgs(List args) {
        this.args = args;
    }

    /**
     * Static shortcuts that call the matching constructors.
     */
    public static class Factory {

        public static EventBusMessage factory() {
            return new EventBusMessage();
        }

        public static EventBusMessage factory(String flag1) {
            return new EventBusMessage(flag1);
        }


        public static EventBusMessage factory(String flag1, Integer flage2) {
            return new EventBusMessage(flag1, flage2);
        }

    }


}
