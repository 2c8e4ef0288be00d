/*
 * Timer task that asks one server which enterprises the activity's mobile number belongs to. It
 * records the outcome in a QueryStatus: 121 when the result is null, 122 when the list is empty
 * and 123 when enterprises were returned. Each returned enterprise whose stype is not "2" is
 * appended to the activity's shared enterpriseEntries list. The status then goes to the activity's
 * handler as message 7, tagged with the request id given at construction.
 */
package com.obvaren.emicall.ui.wizards;

import android.os.Message;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.models.EnterpriseInfo;
import com.obvaren.emicall.utils.Logger;

import java.util.List;
import java.util.TimerTask;

final class ServerQueryTask extends TimerTask {

    final RegCodeActivity activity;

    final String province;

    final String server;

    /**
     * Copied into QueryStatus.attempts, so the handler can tell which round of queries a reply
     * belongs to.
     */
    final int requestId;

    ServerQueryTask(RegCodeActivity activity, String province, String server,
            int requestId) {
        super();
        this.activity = activity;
        this.province = province;
        this.server = server;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        Logger.info("RegCodeActivity", "queryEachServer(), Query thread [start]... "
                + ",province:" + province + " ,server:" + server);

        // The call with the application is made first, before the plain getInstance() call on the
        // next line.
        WebService.getInstance(activity.app);
        List<EnterpriseInfo> enterpriseInfos = WebService.getInstance().getEnterPrises(
                server, activity.mobile);
        // QueryStatus and EnterpriseEntry are inner classes of RegCodeActivity, so they are
        // created through the activity instance.
        RegCodeActivity.QueryStatus queryStatus = activity.new QueryStatus();
        if (enterpriseInfos == null) {
            queryStatus.status = 121;
            Logger.info("RegCodeActivity", "queryEachServer(), " +
                    "query thread [end]... " + ",province:" + province
                            + " ,server:" + server + " ,查询结果：失败，（网络超时）返回为 null...");
        } else if (enterpriseInfos.isEmpty()) {
            queryStatus.status = 122;
            Logger.info("RegCodeActivity", "queryEachServer(), "
                    + " query thread [end]... " + ",province:" + province
                    + " ,server:" + server + " ,查询结果：成功，但没有所属企业,返回一个空 list...");
        } else {
            queryStatus.status = 123;
            Logger.info("RegCodeActivity", "queryEachServer(), "
                    + " query thread  [end]... " + ",province:" + province + " ,server:"
                    + server + " ,查询结果：成功，有企业则返回...");

            for (int i = 0; i < enterpriseInfos.size(); i++) {
                Logger.info("RegCodeActivity", "queryEachServer(), "
                        + "返回企业名称列表:name:" + enterpriseInfos.get(i).name +
                        ", pbxNo:" + enterpriseInfos.get(i).pbxNo + ", stype:"
                        + enterpriseInfos.get(i).stype);

                // Skip enterprises whose stype is "2"
                if (enterpriseInfos.get(i).stype == null
                        || !enterpriseInfos.get(i).stype.equals("2")) {
                    RegCodeActivity.EnterpriseEntry entry = activity.new EnterpriseEntry();
                    // serverName joins the server with the enterprise's sid, eid and pbxNo into
                    // one string for this entry.
                    entry.serverName = server +
                            enterpriseInfos.get(i).sid
                            + enterpriseInfos.get(i).eid
                            + enterpriseInfos.get(i).pbxNo;

                    entry.serverUrl = server;
                    entry.info = enterpriseInfos.get(i);
                    // This list is appended to from the timer's thread, not from the UI thread.
                    activity.enterpriseEntries.add(entry);
                }
            }
        }

        Message msg = new Message();
        msg.what = 7;
        // ready and attempts are set just before sending, so the handler receives a fully filled
        // status.
        queryStatus.ready = true;
        queryStatus.attempts = requestId;
        msg.obj = queryStatus;
        activity.handler.sendMessage(msg);
    }
}
