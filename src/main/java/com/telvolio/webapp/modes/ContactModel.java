/*
 * Contact name plus a phone list that starts empty and can be modified, so numbers are added
 * through getPhones() after construction.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录联系人：姓名和电话号码
 */
public class ContactModel {
    private String name;
    private List<String> phones = new ArrayList<>();

    public ContactModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getPhones() {
        return phones;
    }
}
