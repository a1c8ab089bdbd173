/*
 * Values come only from deserialization because there are no setters; keys absent from the input
 * leave their fields null.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * js addContact 传入的新联系人，如 {"name":"张三","phones":["13800000000"],"email":"a@b.com"}
 */
public class AddContact {
    private String name;
    private List<String> phones;
    private String email;

    public String getName() {
        return name;
    }

    public List<String> getPhones() {
        return phones;
    }

    public String getEmail() {
        return email;
    }
}
