/*
 * Reads phone-number rows from the Android contacts provider and turns each into a ContacterInfo.
 * getContact builds an optional display-name LIKE filter, queries one row per phone number ordered
 * by sort_key, copies five columns per row into a bean, and keeps only rows that have both a name
 * and a number.
 */
package cn.taldeno.core.util.contact;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;

public class ContactUtil {

    /**
     * Needs a live Activity for its ContentResolver; returns an empty list, never null, when
     * nothing matches or the query fails.
     */
    public static ArrayList<ContacterInfo> getContact(final Activity context, String nameFilter) {
        final ArrayList<ContacterInfo> contacterList = new ArrayList<ContacterInfo>();
        Cursor phoneCursor = null;
        try {
            Uri uri = Phone.CONTENT_URI;
            String selections = null;
            String[] selectionArgs = null;
            // A null or empty filter leaves selection and arguments null, so every phone row is
            // returned; otherwise "ann" becomes the bound argument "%ann%", matching any display
            // name that contains it.
            if (!TextUtils.isEmpty(nameFilter)) {
                selections = Phone.DISPLAY_NAME + " like ?";
                selectionArgs = new String[] { "%" + nameFilter + "%" };
            }
            // Only these five columns are fetched, and rows come back ordered by the sort_key
            // column.
            phoneCursor = context.getContentResolver().query(uri, new String[] {
                    Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key",
                    "version" }, selections, selectionArgs, "sort_key");
            if (phoneCursor.moveToFirst()) {

                do {
                    ContacterInfo contactGroup = new ContacterInfo();
                    String phoneNumber = phoneCursor.getString(phoneCursor
                            .getColumnIndex(Phone.NUMBER));
                    String phoneName = phoneCursor.getString(phoneCursor
                            .getColumnIndex(Phone.DISPLAY_NAME));
                    String sortKey = phoneCursor.getString(phoneCursor
                            .getColumnIndex("sort_key"));
                    int phoneVersion = phoneCursor.getInt(phoneCursor.getColumnIndex("version"));
                    int contactId = phoneCursor.getInt(phoneCursor.getColumnIndex(Phone.CONTACT_ID));

                    contactGroup.setVersion(phoneVersion);
                    contactGroup.setContact_name(phoneName);
                    contactGroup.setSortKey(sortKey);
                    contactGroup.setContact_phone(phoneNumber);
                    contactGroup.setContact_id(contactId);
                    // One contact with two numbers gives two entries sharing a contact_id.
                    if (!TextUtils.isEmpty(phoneName) && !TextUtils.isEmpty(phoneNumber))
                        contacterList.add(contactGroup);
                } while (phoneCursor.moveToNext());
            }
        } catch (Exception ex) {
            // Any failure is printed, and the rows collected before it are still returned.
            ex.printStackTrace();
        } finally {
            // The cursor is null when the failure happened before the query returned.
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return contacterList;
    }

}
