package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.Intent;

import com.obvaren.emicall.ui.teleMarketHelper.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PRIVATE DEBUG (not to be committed): builds each CRM screen without a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CrmSmokeDebug {
    private void open(Class<? extends Activity> c, Intent i) {
        try {
            Robolectric.buildActivity(c, i).setup().get();
            System.out.println("OK   " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("FAIL " + c.getSimpleName() + ": " + t);
            StackTraceElement[] st = t.getStackTrace();
            for (int k = 0; k < Math.min(6, st.length); k++) System.out.println("       " + st[k]);
            Throwable cause = t.getCause();
            if (cause != null) { System.out.println("   cause " + cause); for (int k = 0; k < Math.min(6, cause.getStackTrace().length); k++) System.out.println("       " + cause.getStackTrace()[k]); }
        }
    }

    @Test
    public void all() {
        Intent cid = new Intent(); cid.putExtra("cid", 1); cid.putExtra("cm_name", "Acme");
        Intent rec = new Intent(); rec.putExtra("cid", 1); rec.putExtra("id", 1); rec.putExtra("e_name", "t"); rec.putExtra("e_detail", "d"); rec.putExtra("cm_name", "Acme");
        open(CustomerCircleActivity.class, new Intent());
        open(CreateNewCustomerActivity.class, new Intent());
        open(CustomerCircleSearchActivity.class, new Intent());
        open(CustomerCircleSearchMoreInfoActivity.class, cid);
        open(CustomerCircleDetailsActivity.class, cid);
        open(CustomerInfoDetailsActivity.class, cid);
        open(EditCustomerInfoDetailsActivity.class, cid);
        open(AddNewRecordActivity.class, cid);
        open(RecordDetailsActivity.class, rec);
        open(TeleMarketActivity.class, new Intent());
        open(TeleMarketSettingActivity.class, new Intent());
        open(TeleMarketCallLogActivity.class, new Intent());
        open(TeleCustomerDetailActivity.class, new Intent());
    }
}
