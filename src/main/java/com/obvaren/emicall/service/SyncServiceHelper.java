/*
 * Process-wide singleton that starts and tracks background contact jobs: a full web contact
 * download, incremental sync, contact image download, CRM customer download and a device-contact
 * load, plus starting and stopping RefreshBackService. Each job has a boolean flag that its start
 * method checks before launching it, and the job clears the flag when it ends. Only dataLoading is
 * read and written under the lock. Jobs report progress through broadcasts such as
 * load_webcontact, download_finish and load_localcontact, and the sync and full download can start
 * the image and customer downloads themselves. Each start method stores the application it is
 * given in a shared field that running jobs read.
 */
package com.obvaren.emicall.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebCustomerInfo;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public final class SyncServiceHelper
{
    /**
     * Created on the first getInstance call, and it keeps that first caller's context.
     */
    private static SyncServiceHelper helper;
    private boolean customerDownloading;
    private EmiCallApplication application;
    private Context context;
    private boolean dataLoading;
    private boolean imageDownloading;
    /**
     * Zero-length array used only as the monitor that guards dataLoading.
     */
    private final int[] lock = new int[0];
    private boolean localContactsLoading;
    private boolean pending;
    private boolean serviceRunning;
    private boolean syncRunning;

    private final class ContactSyncTask extends AsyncTask
    {

        protected final Object doInBackground(Object aobj[])
        {
            PreferenceStore preferencestore = new PreferenceStore(context);
            String s2 = preferencestore.getString("ep_id");
            // The SSL host is set from the stored server domain before any web call in this task.
            WebUrlManager.setSslHost(ServerUtils.getServerDomain(context, preferencestore));
            // A token is fetched only when an enterprise id is stored and IS_SUPER_IP is true.
            if(s2 != null && preferencestore.getBoolean("IS_SUPER_IP", false))
            {
                WebService webservice = WebService.getInstance(context);
                webservice.getToken(s2);
                context.getApplicationContext();
            }
            // When sync returns false, the in-memory contact list is rebuilt from the local
            // database instead.
            boolean flag1 = DBHelper.getInstance().sync(application, WebUrlManager.getInstance().getUserName(), WebUrlManager.getInstance().getSipUri(), WebUrlManager.getInstance().getEnterpriseId());
            if(!flag1)
            {
                Logger.info("SyncServiceHelper", "Create Contact Data list from Database...");
                DBHelper.getInstance().loadFromDatabase(application, true);
                Logger.info("SyncServiceHelper", "Create Contact Data list finised!");
            }

            context.sendBroadcast(new Intent("load_web_group_contact"));
            // Images are fetched only while no full database load is running and
            // all_images_downloaded is not yet true.
            if(!getInstance(context).isDataLoading())
            {
                boolean flag2;
                if(!preferencestore.getBoolean("all_images_downloaded", false))
                    flag2 = true;
                else
                    flag2 = false;
                Logger.info("SyncServiceHelper", (new StringBuilder()).append("needDownload:").append(flag2).toString());
                if(flag2)
                    getInstance(context).startImageDownload(application);
            }
            if(!preferencestore.getBoolean("customers_downloaded", false))
                getInstance(context).startCustomerDownload(application);
            return Boolean.valueOf(true);
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Boolean)obj);
            // Cleared on the UI thread after the background work, which lets startSync launch a
            // new task.
            syncRunning = false;
            WebService.refreshTeleMarket();
        }

        private ContactSyncTask()
        {
            super();
        }

    }

    private final class ImageDownloadTask
        implements Runnable
    {

        public final void run()
        {
            imageDownloading = true;
            try {
                DBHelper.getInstance();
                // Without a network, image download and reload are skipped, but the completion
                // broadcasts are still sent.
                boolean networkAvailable = DBHelper.isNetworkConnected(context);
                if (networkAvailable) {
                    DBHelper.getInstance();
                    DBHelper.downloadContactImages();
                    DBHelper.getInstance().loadFromDatabase(application, false);
                }
                Intent intent = new Intent("load_webcontact");
                context.sendBroadcast(intent);
                WebUrlManager.getInstance().refreshContact();
                Intent intent2 = new Intent("download_image_finish");
                context.sendBroadcast(intent2);
            } catch (Exception e) {
            }
            imageDownloading = false;
        }

        private ImageDownloadTask()
        {
            super();
        }

    }
    public static interface ProgressListener{
      public abstract void onProgress(int i);
    }

    private final class CustomerLoadTask extends AsyncTask
    {

        protected final Object doInBackground(Object aobj[])
        {
            PreferenceStore preferencestore = new PreferenceStore(context);
            boolean flag = preferencestore.getBoolean("customers_downloaded", false);
            if(!flag)
            {
                Logger.info("SyncServiceHelper", "needCustomer!");
                WebService webservice = WebService.getInstance(context);
                // A null list leaves the existing customers untouched. A non-null list replaces
                // the in-memory set and is also inserted into the database.
                ArrayList arraylist = webservice.getCustomers();
                Logger.info("SyncServiceHelper", (new StringBuilder()).append("customers !").append(arraylist).toString());
                if(arraylist != null)
                {
                    WebCustomerInfo.getInstance().clear();
                    DBHelper.getInstance();
                    DBHelper.insertCrmItems(arraylist);
                    WebCustomerInfo.getInstance().addCustomerList(arraylist);
                    WebCustomerInfo.getInstance().setLoadFinished(true);
                    preferencestore.getBoolean("customer_event_downloaded", false);
                }
            }
            return Boolean.valueOf(true);
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Boolean)obj);
            // Cleared on the UI thread, so startCustomerDownload can launch again.
            customerDownloading = false;
        }

        private CustomerLoadTask()
        {
            super();
        }

    }

    private final class DatabaseLoadTask
        implements Runnable
    {

        public final void run()
        {
            loadDatabase();
        }

        private DatabaseLoadTask()
        {
            super();
        }

    }

    final class LocalContactLoadTask extends AsyncTask
    {

        protected final Object doInBackground(Object aobj[])
        {
            Logger.info("SyncServiceHelper", "Load Local Contact Data from Database...");
            // The loader reports progress through ProgressForwarder, which calls
            // publishLoadProgress and so reaches onProgressUpdate on the UI thread.
            LocalContactDBHelper.getInstance().createContactList(context, new ProgressForwarder(this));
            Logger.info("SyncServiceHelper", "Load All Contact Data finised!");
            return Boolean.valueOf(true);
        }

        protected final void onPostExecute(Object obj)
        {
            super.onPostExecute((Boolean)obj);
            Intent intent = new Intent("load_localcontact");
            context.sendBroadcast(intent);
            // Set false only after the final load_localcontact broadcast.
            localContactsLoading = false;
        }

        protected final void onProgressUpdate(Object aobj[])
        {
            super.onProgressUpdate((Integer[])aobj);
            // Each progress step re-sends load_localcontact so receivers can refresh partly loaded
            // lists. The progress value itself is not used.
            Intent intent = new Intent("load_localcontact");
            context.sendBroadcast(intent);
        }

        // Lets the progress listener publish progress, which AsyncTask keeps protected.
        final void publishLoadProgress(Integer[] values)
        {
            publishProgress(values);
        }

        private LocalContactLoadTask()
        {
            super();
        }

    }


    private SyncServiceHelper(Context context)
    {
        serviceRunning = false;
        syncRunning = false;
        localContactsLoading = false;
        dataLoading = false;
        imageDownloading = false;
        pending = false;
        customerDownloading = false;
        this.context = null;
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create only one helper. Later calls ignore their
     * context argument.
     */
    public static synchronized SyncServiceHelper getInstance(Context context1)
    {
        if(helper==null)
        {
            helper = new SyncServiceHelper(context1);
            return helper;
        } else {
            return helper;
        }
    }

    /**
     * Runs in two phases. With a network, phase one clears customers, downloads the web contacts,
     * reloads the cache and broadcasts load_webcontact. It then starts the image download if
     * hasSpaceFor(0x7d000L) passes, and the customer download if it has not completed. Phase two
     * always broadcasts download_finish and, with a network, runs a sync followed by
     * sync_data_finish.
     */
    private void loadDatabase()
    {
        try {
            DBHelper.getInstance();
            boolean flag = DBHelper.isNetworkConnected(context);
            if (flag) {
                DBHelper.getInstance();
                DBHelper.clearCustomers();
                DBHelper.getInstance().downloadWebContacts(application, WebUrlManager.getInstance().getUserName(), WebUrlManager.getInstance().getSipUri(), WebUrlManager.getInstance().getEnterpriseId());
                CacheRegistry.ContactCache.getInstance().reload();
                Intent intent = new Intent("load_webcontact");
                context.sendBroadcast(intent);
                if (FileDownloadTask.hasSpaceFor(0x7d000L))
                    startImageDownload(application);
                PreferenceStore preferencestore = new PreferenceStore(context);
                boolean flag1 = preferencestore.getBoolean("customers_downloaded", false);
                if ((!flag1) == true) {
                    getInstance(context).startCustomerDownload(application);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // Cleared in finally so a failed download still frees the flag. It is cleared before
            // phase two, so a new startDatabaseLoad may begin while that sync is running.
            synchronized (lock) {
                dataLoading = false;
            }
        }
        Intent intent = new Intent("download_finish");
        context.sendBroadcast(intent);
        try {
            DBHelper.getInstance();
            boolean flag1 = DBHelper.isNetworkConnected(context);
            if (flag1) {
                DBHelper.getInstance().sync(application, WebUrlManager.getInstance().getUserName(), WebUrlManager.getInstance().getSipUri(), WebUrlManager.getInstance().getEnterpriseId());
                Intent intent1 = new Intent("sync_data_finish");
                context.sendBroadcast(intent1);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return;
    }

    public final boolean isDataLoading()
    {
        synchronized (lock) {
            return dataLoading;
        }
    }

    public final void setDataLoading(boolean loading)
    {
        synchronized (lock) {
            dataLoading = loading;
        }
    }

    /**
     * Call-in types 4 and -1 return without starting anything and without setting the flag.
     */
    public final void startCustomerDownload(EmiCallApplication emicallapplication)
    {
        application = emicallapplication;
        if(!customerDownloading)
        {
            if(emicallapplication.getCallinType() == 4 || emicallapplication.getCallinType() == -1)
                return;
            customerDownloading = true;
            (new CustomerLoadTask()).execute(new Integer[0]);
        }
    }

    /**
     * The flag is set before the thread starts, so isDataLoading reports true as soon as this
     * returns.
     */
    public final void startDatabaseLoad(EmiCallApplication emicallapplication)
    {
        application = emicallapplication;
        if(!isDataLoading())
        {
            synchronized(lock)
            {
                dataLoading = true;
            }
            (new Thread(new DatabaseLoadTask())).start();
        }
    }

    public final void startImageDownload(EmiCallApplication emicallapplication)
    {
        application = emicallapplication;
        // The flag is set by the task's own thread, not here.
        if(!imageDownloading)
            (new Thread(new ImageDownloadTask())).start();
    }

    public final void startLocalContactLoad(EmiCallApplication emicallapplication)
    {
        application = emicallapplication;
        if(!localContactsLoading)
        {
            localContactsLoading = true;
            (new LocalContactLoadTask()).execute(new Integer[0]);
        }
    }

    /**
     * serviceRunning reflects only this helper's own start and stop calls.
     */
    public final void startRefreshService()
    {
        if(!serviceRunning)
        {
            Intent intent = new Intent(context, RefreshBackService.class);
            context.startService(intent);
            serviceRunning = true;
        }
    }

    /**
     * A sync needs a stored profile. Without one, only a log line is written.
     */
    public final void startSync(EmiCallApplication emicallapplication)
    {
        application = emicallapplication;
        if(syncRunning)
            Logger.info("SyncServiceHelper", "sync thread is on!");
        else if(WebUrlManager.getInstance().getProfile() == null)
            Logger.info("SyncServiceHelper", "no account yet: nothing to sync");
        else
        {
            syncRunning = true;
            (new ContactSyncTask()).execute(new Integer[0]);
        }
    }

    /**
     * Runs on the caller's thread, unlike startDatabaseLoad: it downloads the super-enterprise
     * data with the given parameters and then calls loadDatabase directly, returning only after
     * both of its phases finish.
     */
    public final void startSyncWithParams(EmiCallApplication emicallapplication, List<NameValuePair> list)
    {
        application = emicallapplication;
        if(!isDataLoading())
        {
            synchronized(lock)
            {
                dataLoading = true;
            }
            WebService.getInstance(context).downloadSuperEnterprise(list);
            loadDatabase();
        }
    }

    /**
     * Stops the service whatever the flag says, then clears the flag.
     */
    public final void stopRefreshService()
    {
        Intent intent = new Intent(context, RefreshBackService.class);
        context.stopService(intent);
        serviceRunning = false;
    }

}
