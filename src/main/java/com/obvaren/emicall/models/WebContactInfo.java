/*
 * Single shared instance that keeps the web contact list in memory once it is loaded and serves id
 * lookups from it. While loadFinished is false, id lookups go to ContactCache and getSize goes to
 * the database. addContactList appends a batch and marks the list loaded, and clear empties it and
 * marks it unloaded, so a reload is clear followed by addContactList. Lookups by account or phone
 * always go to ContactCache, whatever the load state.
 */
package com.obvaren.emicall.models;

import android.content.Context;

import android.database.Cursor;

import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.utils.UserSession;

import java.util.ArrayList;
import java.util.List;

public class WebContactInfo
{
    private static final String TAG = "WebContactInfo";

    private static WebContactInfo instance = null;

    private ArrayList<ContactItem> contactsList = new ArrayList<ContactItem>();
    private boolean loadFinished = false;

    public void setLoadFinished(boolean loadFinished)
    {
        this.loadFinished = loadFinished;
    }

    public boolean getLoadFinished()
    {
        return loadFinished;
    }

    public static synchronized WebContactInfo getInstance()
    {
        if (instance == null)
            instance = new WebContactInfo();
        return instance;
    }

    private WebContactInfo()
    {
    }

    /**
     * When loaded, returns a shallow clone, so callers can reorder or trim their copy without
     * changing contactsList; before loading, it returns a new empty list.
     */
    public List<ContactItem> getWebContactList()
    {
        if (!loadFinished)
            return new ArrayList<ContactItem>();
        else
            return (ArrayList<ContactItem>) contactsList.clone();
    }

    public ArrayList<ContactItem> getLocalWebContactList()
    {
        return (ArrayList<ContactItem>) ContactCache.getInstance().loadAllContacts();
    }

    /**
     * Selects contacts whose roles value has the bit worth 4 set: roles 6 (4+2) matches, roles 3
     * does not.
     */
    public ArrayList<ContactItem> getReceptionList()
    {
        return (ArrayList<ContactItem>) ContactCache.getInstance().loadContactsWhere(
                "roles & 4 = 4");
    }

    /**
     * Appends instead of replacing, so two calls without clear keep both batches, duplicates
     * included.
     */
    public void addContactList(List<ContactItem> contactList)
    {
        contactsList.addAll(contactList);
        loadFinished = true;
    }

    public void clear()
    {
        loadFinished = false;
        contactsList.clear();
    }

    public ContactItem getContactById(int uId)
    {
        return getContactById(UserSession.getInstance().getEsnHead(), uId);
    }

    /**
     * Before loading, or when no in-memory contact matches both uid and esn head, the lookup goes
     * to ContactCache.getContactByUidIn. n_uid is tested first, so esnhead is used only once a
     * contact with a matching uid is reached.
     */
    public ContactItem getContactById(String esnhead, int uId)
    {
        ContactItem ci = null;
        if (loadFinished)
        {
            ArrayList<ContactItem> list = (ArrayList<ContactItem>) contactsList
                    .clone();
            for (ContactItem contact : list)
            {
                if (contact != null
                        && contact.n_uid == uId
                        && esnhead.equals(contact.n_esnhead))
                {
                    ci = contact;
                    break;
                }
            }
        }

        return ci == null ? ContactCache.getInstance().getContactByUidIn(esnhead, uId)
                : ci;
    }

    public ContactItem getContactByAccount(String account)
    {
        return ContactCache.getInstance().getContactByNumber(account);
    }

    public ContactItem getContactByAccount(String account, String esnhead)
    {
        return ContactCache.getInstance().findByAccountAndDomain(account,
                esnhead);
    }

    public ContactItem getContactByPhone(String phone)
    {
        return ContactCache.getInstance().getContactByPhone(phone);
    }

    public ContactItem getContactByPhone(String phone, String esnhead)
    {
        return ContactCache.getInstance()
                .findByPhoneAndDomain(phone, esnhead);
    }

    /**
     * The Context is not used; this gives the same result as getContactByPhone(phone).
     */
    public ContactItem getContactByPhone(Context context, String phone)
    {
        return getContactByPhone(phone);
    }

    public ContactItem getContactByPhone(Context context, String esnhead, String phone)
    {
        return getContactByPhone(phone, esnhead);
    }

    /**
     * Sets isOnLine on the item the account lookup returns, and does nothing when the lookup finds
     * no match.
     */
    public void setOnline(String account, boolean online)
    {
        ContactItem contactItem = getContactByAccount(account);
        if (contactItem != null)
            contactItem.isOnLine = online;
    }

    /**
     * When loaded, gives the in-memory count. Otherwise it counts the rows of the webcontacts
     * table, closes the cursor, and gives 0 when the query returns no cursor.
     */
    public int getSize()
    {
        if (loadFinished)
        {
            return contactsList.size();
        } else
        {
            Cursor c = DBHelper.getInstance().queryAll("webcontacts");
            if (c != null)
            {
                int result = c.getCount();
                c.close();
                return result;
            } else
                return 0;

        }
    }
}
