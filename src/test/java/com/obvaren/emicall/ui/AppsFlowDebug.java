package com.obvaren.emicall.ui;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.utils.PreferenceStore;
import java.security.cert.X509Certificate;
import javax.net.ssl.*;
import stubserver.EnterpriseServer;
@RunWith(RobolectricTestRunner.class)
public class AppsFlowDebug {
    static void idle(int ms) throws Exception { for (int i = 0; i < ms / 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100);} }
    @Test public void flows() throws Exception {
        com.obvaren.emicall.utils.Logger.setLevel(5);
        EnterpriseServer server = EnterpriseServer.start();
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) {}
            public void checkServerTrusted(X509Certificate[] c, String a) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; } } }, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
        try {
            com.obvaren.emicall.EmiCallApplication app = (com.obvaren.emicall.EmiCallApplication) RuntimeEnvironment.getApplication();
            app.setSipActive(true);
            PreferenceStore ps = new PreferenceStore(app); ps.putString("real_domain","127.0.0.1"); ps.putString("server_https_port","1047");
            WebUrlManager w = WebUrlManager.getInstance(); w.setContext(app); w.setUserName("8001"); w.setSipUri("pw8001"); w.setEnterpriseId("1001");
            EnterpriseRings r = new EnterpriseRings(); r.applyTime = "0";
            // enterprise greeting, text
            EnterpriseRingsActivity a = Robolectric.buildActivity(EnterpriseRingsActivity.class, new Intent().putExtra("rings_info", r)).setup().get();
            idle(1500);
            System.out.println("FLOW input=" + a.ringTextInput.getText() + " ready=" + a.ready);
            a.ringTextInput.setText("Welcome to Demo");
            a.findViewById(R.id.enterprise_rings_ok).performClick();
            a.pendingDialog.findViewById(R.id.txt_confirm).performClick();
            idle(8000);
            System.out.println("FLOW ent finishing=" + a.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast());
            System.out.println("FLOW server cc=" + CrmSupport.stored(server, "callcenter", "eid", "1001"));
            // IVR
            IVRRingsActivity v = Robolectric.buildActivity(IVRRingsActivity.class, new Intent().putExtra("rings_info", r)).setup().get();
            idle(1500);
            Intent res = new Intent().putExtra("switch_number", 0).putExtra("switch_name", "Sales").putStringArrayListExtra("switch_contact_list", new java.util.ArrayList<String>(java.util.Arrays.asList("8002")));
            shadowOf(v).receiveResult(new Intent(v, IVRSwitchActivity.class), -1, res);
            v.ringInput.setText("Demo Enterprise");
            v.findViewById(R.id.enterprise_rings_ok).performClick();
            v.dialog.findViewById(R.id.txt_confirm).performClick();
            idle(8000);
            System.out.println("FLOW ivr finishing=" + v.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast());
            System.out.println("FLOW server cc=" + CrmSupport.stored(server, "callcenter", "eid", "1001"));
        } finally { server.stop(); }
    }
}
