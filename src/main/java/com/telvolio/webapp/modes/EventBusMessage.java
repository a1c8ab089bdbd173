/*
 * Mutable carrier for EventBus posts: action and value are public fields, set directly or through
 * the constructors and the nested Factory, while the object, map, argument list and list-of-lists
 * payloads go through getters and setters. Nothing is validated or copied, so each field is null
 * until set, and receivers get the very references that were stored.
 */
package com.telvolio.webapp.modes;

import java.util.List;
import java.util.Map;

/**
 * Payload posted on the default EventBus. The download service sets action to "js_download", value
 * to 1 on success or 0 on failure, and object to the URL.
 */
public class EventBusMessage {
    public String action;
    public Integer value;
    private Object object;
    /**
     * Raw Map and List types, so callers must cast whatever they read back out.
     */
    private Map mapData;
    private List args;
    private List<List> lists;

    public List<List> getLists() {
        return lists;
    }

    public void setLists(List<List> lists) {
        this.lists = lists;
    }

    public EventBusMessage() {
    }

    public EventBusMessage(String action, Integer value) {
        this.action = action;
        this.value = value;
    }

    /**
     * Leaves action null; only the value is set.
     */
    public EventBusMessage(Integer value) {
        this.value = value;
    }

    public EventBusMessage(String action) {
        this.action = action;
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
     * Static helpers that forward to the matching constructors, with no variant that takes only a
     * value.
     */
    public static class Factory {

        public static EventBusMessage factory() {
            return new EventBusMessage();
        }

        public static EventBusMessage factory(String action) {
            return new EventBusMessage(action);
        }


        public static EventBusMessage factory(String action, Integer value) {
            return new EventBusMessage(action, value);
        }

    }


}
