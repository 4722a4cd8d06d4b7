/*
 * Stand-in for the phone's contacts (the provider behind ContactsContract), a device store that
 * Robolectric does not have. Test-only: answers the phone rows (display name and number) that
 * the app's contact picker reads, from a list the tests fill.
 */
package com.ixvoro.stubcontacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Phone contacts from a list; every query answers all of them. */
public class StubContactsProvider extends ContentProvider {

    private static final List<String[]> CONTACTS = new ArrayList<String[]>();

    /** Adds a contact with one phone number. */
    public static void add(String name, String number) {
        CONTACTS.add(new String[]{name, number});
    }

    public static void clear() {
        CONTACTS.clear();
    }

    /** Registers this provider under the contacts authority. */
    public static void register() {
        Robolectric.setupContentProvider(StubContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < CONTACTS.size(); i++) {
            String[] contact = CONTACTS.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                if (ContactsContract.CommonDataKinds.Phone._ID.equals(columns[c])) {
                    row[c] = i + 1;
                } else if (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(columns[c])) {
                    row[c] = contact[0];
                } else if (ContactsContract.CommonDataKinds.Phone.NUMBER.equals(columns[c])) {
                    row[c] = contact[1];
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
