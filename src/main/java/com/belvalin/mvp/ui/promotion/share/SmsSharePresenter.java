/*
 * Loads the device's phone contacts for the SMS invite picker once READ_CONTACTS is granted.
 * requestPermissionContact asks through one reused PermissionRequest, and its grant starts
 * fetchContacts, which runs queryContacts on AsyncTask's thread pool and hands the list to the
 * view's showContacts on the main thread. The fetchingContacts flag is shared by these steps: it
 * is set before the task starts and cleared when the result arrives, so a second grant during a
 * load starts nothing. detach clears the request's listener before the base detach runs.
 */
package com.belvalin.mvp.ui.promotion.share;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.permission.PermissionGrantListener;
import com.belvalin.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the phone numbers of the device's contacts, once READ_CONTACTS is granted, for the SMS
 * invite picker. A contact with several numbers gives one entry per number; entries without a
 * name or number are left out, and repeated ones appear once.
 */
public class SmsSharePresenter extends BasePresenter<SmsShareView> {

    /**
     * The contact kind passed to NDContact.create for every entry built here.
     */
    private static final int TYPE_PHONE = 1;

    private PermissionRequest permissionRequest;
    /**
     * Set and cleared on the main thread, in fetchContacts and onPostExecute; isFetchContacts
     * reports it.
     */
    private boolean fetchingContacts = false;

    public boolean isFetchContacts() {
        return fetchingContacts;
    }

    /**
     * Asks for READ_CONTACTS (a denial is final, so no explanation is shown) and, once granted,
     * loads the contacts into the view.
     */
    public void requestPermissionContact() {
        // Created lazily and kept, so that detach can reach the same request to clear its
        // listener.
        if (permissionRequest == null) {
            permissionRequest = PermissionRequest.forContacts("");
        }
        permissionRequest.request(getContext(), new PermissionGrantListener() {
            @Override
            public void onGrantResult(boolean allow) {
                if (allow) {
                    fetchContacts();
                }
            }
        });
    }

    private void fetchContacts() {
        // Taken once on the calling thread and captured as final, so the background query uses
        // this context.
        final Context context = getContext();
        if (context == null || fetchingContacts) {
            return;
        }
        fetchingContacts = true;
        new AsyncTask<Void, Void, List<NDContact>>() {
            @Override
            protected List<NDContact> doInBackground(Void... params) {
                return queryContacts(context);
            }

            @Override
            protected void onPostExecute(List<NDContact> contacts) {
                // Cleared before the view check, so a later grant can load again even when the
                // view is gone.
                fetchingContacts = false;
                if (getView() != null) {
                    getView().showContacts(contacts);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static List<NDContact> queryContacts(Context context) {
        // A LinkedHashSet drops entries that are equal by NDContact's equals and hashCode, while
        // keeping the query's ascending name order.
        Set<NDContact> contacts = new LinkedHashSet<>();
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // A null cursor skips the loop and gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
                    continue;
                }
                NDContact contact = NDContact.create(TYPE_PHONE);
                // A name of only spaces trims to empty and is dropped below; spaces inside a
                // number are removed, so "+1 555 0100" becomes "+15550100", but other separators
                // stay.
                contact.name = name.trim();
                contact.address = number.replace(" ", "");
                if (!TextUtils.isEmpty(contact.name)) {
                    contacts.add(contact);
                }
            }
        } catch (Exception e) {
            // Any failure ends the scan, and the entries gathered so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(contacts);
    }

    @Override
    public void detach() {
        // Null when no permission was ever requested.
        if (permissionRequest != null) {
            permissionRequest.clearListener();
        }
        super.detach();
    }
}
