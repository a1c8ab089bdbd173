package com.telvolio.webapp.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.ContactModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录：选中的联系人、全部联系人、新增联系人
 */
public class ContactUtil {
    private final ContentResolver resolver;

    public ContactUtil(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * @param data 联系人选择页(ACTION_PICK)返回的结果
     */
    public ContactModel getSingleContacts(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        Map<String, ContactModel> contacts = readContacts(uri);
        if (contacts.isEmpty()) {
            return null;
        }
        String id = contacts.keySet().iterator().next();
        readPhones(contacts, Phone.CONTACT_ID + "=?", new String[]{id});
        return contacts.get(id);
    }

    public List<ContactModel> getContactList() {
        Map<String, ContactModel> contacts = readContacts(Contacts.CONTENT_URI);
        readPhones(contacts, null, null);
        return new ArrayList<>(contacts.values());
    }

    //联系人 id -> 姓名
    private Map<String, ContactModel> readContacts(Uri uri) {
        Map<String, ContactModel> contacts = new LinkedHashMap<>();
        Cursor cursor = resolver.query(uri, new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.put(cursor.getString(0), new ContactModel(cursor.getString(1)));
            }
            cursor.close();
        }
        return contacts;
    }

    private void readPhones(Map<String, ContactModel> contacts, String selection, String[] args) {
        Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID, Phone.NUMBER}, selection, args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactModel model = contacts.get(cursor.getString(0));
                if (model != null && !TextUtils.isEmpty(cursor.getString(1))) {
                    model.getPhones().add(cursor.getString(1));
                }
            }
            cursor.close();
        }
    }

    /**
     * 写入通讯录，返回是否成功
     */
    public boolean addContact(AddContact contact) {
        if (contact == null || TextUtils.isEmpty(contact.getName()) && (contact.getPhones() == null || contact.getPhones().isEmpty())) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.putNull(RawContacts.ACCOUNT_TYPE);
            values.putNull(RawContacts.ACCOUNT_NAME);
            Uri rawUri = resolver.insert(RawContacts.CONTENT_URI, values);
            if (rawUri == null) {
                return false;
            }
            long rawId = ContentUris.parseId(rawUri);
            boolean ok = TextUtils.isEmpty(contact.getName()) || insertData(rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, contact.getName(), -1);
            if (contact.getPhones() != null) {
                for (String phone : contact.getPhones()) {
                    ok &= insertData(rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone, Phone.TYPE_MOBILE);
                }
            }
            if (!TextUtils.isEmpty(contact.getEmail())) {
                ok &= insertData(rawId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, contact.getEmail(), Email.TYPE_OTHER);
            }
            return ok;
        } catch (RuntimeException e) {//通讯录提供者拒绝写入
            e.printStackTrace();
            return false;
        }
    }

    private boolean insertData(long rawId, String mimeType, String column, String value, int type) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, mimeType);
        values.put(column, value);
        if (type != -1) {
            values.put(Phone.TYPE, type);//Phone.TYPE 与 Email.TYPE 同列
        }
        return resolver.insert(Data.CONTENT_URI, values) != null;
    }
}
