package com.obvaren.emicall.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvaren.emicall.ui.wizards.SignedIn;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.EnterpriseServer;

/** The app's shared downloader (WebService.httpClient), asked by two threads at once as the sync tasks ask it. */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {

    @Test
    public void oneThreadReleasingItsAnswer_leavesTheOtherThreadsAnswerWhole() throws Exception {
        EnterpriseServer server = SignedIn.startServer();
        try {
            final String url = "http://127.0.0.1:" + server.httpPort() + "/Talk/Api/upgradeInfo";
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            InputStream mine = WebService.httpClient.postWithRetry(url, params);
            final InputStream[] theirs = new InputStream[1];
            Thread other = new Thread(new Runnable() {
                public void run() {
                    theirs[0] = WebService.httpClient.postWithRetry(url, params);
                }
            });
            other.start();
            other.join();
            String mineRead = read(mine);
            WebService.httpClient.releaseConnections();
            assertTrue(mineRead.length() > 0);
            assertEquals(mineRead, read(theirs[0]));
        } finally {
            server.stop();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
