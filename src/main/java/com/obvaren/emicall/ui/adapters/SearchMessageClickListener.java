/*
 * Opens a chat with a search-result contact. It derives a conversation id that both parties build
 * the same way, saves or updates a matching WebMeeting record, and starts the message screen with
 * the SIP address and that id. Nothing opens without a current SIP profile and a non-empty backup
 * number, but the search is cleared either way.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.UserSession;

final class SearchMessageClickListener
    implements android.view.View.OnClickListener
{
    final SearchContactAdapter adapter;
    final ContactItem item;

    SearchMessageClickListener(SearchContactAdapter adapter,
    		ContactItem item)
    {
        this.adapter = adapter;
        this.item = item;
    }

    public final void onClick(View view)
    {
        String numBakup = item.numberBakup.trim(); // bakup备份号码
        
        if(EmiCallApplication.getCurrentSipProfile() != null && !TextUtils.isEmpty(numBakup))
        {
            String real = UserSession.getInstance().getFullNumber(numBakup, item.n_esnhead);
            String sender = (new StringBuilder("sip:")).append(real).append("@").append(EmiCallApplication.getCurrentSipProfile().getServerHost()).toString();
            String gid;

            // Both ids must parse as longs or parseLong throws. The smaller id goes first so both
            // ends build the same gid; own "1002", peer "1005", hex "000000ff" give
            // g_1002_000000ff_1005_000000ff. Equal ids take the second branch.
            long selfInter = Long.parseLong(WebUrlManager.getInstance().getUserName());
            long selfExter = Long.parseLong(numBakup);
            
            if(selfInter < selfExter){
                gid = (new StringBuilder("g_")).append(WebUrlManager.getInstance().getUserName()).append("_").append(adapter.hexUserId).append("_").append(numBakup).append("_").append(adapter.hexUserId).toString();
            }else{
            	gid = (new StringBuilder("g_")).append(numBakup).append("_").append(adapter.hexUserId).append("_").append(WebUrlManager.getInstance().getUserName()).append("_").append(adapter.hexUserId).toString();
            }

            WebMeeting meeting = new WebMeeting();
            meeting.setMid(gid);
            meeting.setMname(item.displayname);
            meeting.setQuantity("1");
            meeting.setMRID("");
            meeting.setXRID("");
            // Uid lists our user name and the contact's number, separated by a comma.
            meeting.setUid(new StringBuilder(WebUrlManager.getInstance().getUserName()).append(",").append(item.number).toString());
            meeting.setDescription(WebUrlManager.getInstance().getUserName());
            meeting.setMtime((new StringBuilder()).append(System.currentTimeMillis()).toString());
            // 如果无此条Meeting，则数据库里新增一条，否则更新
            WebMeeting existing = DBHelper.getInstance().getWebMeetingByMid(gid);
            Logger.info("SearchContactAdapter", "sendMessage()...,, gid:" + gid);
            // Insert when no record has this gid yet, else overwrite it, so repeated taps keep a
            // single record per pair.
            if(existing == null)
            {
            	DBHelper.getInstance().insertWebMeeting(meeting);
            }
            else
            {
            	DBHelper.getInstance().updateWebMeeting(meeting);
            }

            Intent intent = new Intent("com.obvaren.emicall.ui.messages.MessageActivity");
            intent.putExtra("sender", sender);
            intent.putExtra("TALK_WEBMEETING_MID", gid);// 其中的MID 根据自己ID和对端ID 生成
            adapter.context.startActivity(intent);
        }

        // Runs even when no chat was opened.
        if(adapter.wipeListener != null)
            adapter.wipeListener.wipe_search();
    }
}
