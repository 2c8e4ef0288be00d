/*
 * Checks that WebService.httpClient, shared across threads, gives each caller a response stream of
 * its own. The main thread and a second thread each post to the stub server's upgradeInfo URL, and
 * the main thread reads its answer and releases connections before the other answer is read. That
 * unread answer must still come back whole.
 */
package com.obvaren.emicall.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.obvaren.emicall.ui.wizards.SignedIn;
import com.obvaren.emicall.utils.FileUtils;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
            // The main thread's answer is left unread while the second thread makes its own
            // request.
            InputStream mine = WebService.httpClient.postWithRetry(url, params);
            final InputStream[] theirs = new InputStream[1];
            Thread other = new Thread(new Runnable() {
                public void run() {
                    theirs[0] = WebService.httpClient.postWithRetry(url, params);
                }
            });
            other.start();
            // join makes sure theirs[0] is set before it is read below.
            other.join();
            // answers are read as UpgradeSyncTask reads them; this thread releases its own
            byte[] mineRead = FileUtils.readBytes(mine);
            // Released after reading mine but before theirs is read, which is the case under test.
            WebService.httpClient.releaseConnections();
            // A non-empty body means the equality check below compares real data, not two empty
            // arrays.
            assertTrue(mineRead.length > 0);
            assertArrayEquals(mineRead, FileUtils.readBytes(theirs[0]));
        } finally {
            server.stop();
        }
    }
}
