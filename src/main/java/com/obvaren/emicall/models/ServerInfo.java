/*
 * Holds the session's push-to-talk and meeting channels and the people reported online, in one
 * instance created when the class loads. Channels are added and removed by channel number.
 * Channels without a name are given a display name built from the peer's online name. Presence
 * updates also update WebContactInfo. When the current user is reported offline, the server reason
 * code decides whether the app is shut down after a kick or asked to restart its SIP connection.
 */
package com.obvaren.emicall.models;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.service.VoicePlayer;
import com.obvaren.emicall.ui.EmiSipHome;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServerInfo {
    public static final String PUSH_TO_TALK="ptt";
    public static final int PTT_TYPE=0;
    public static final int MEETING_TYPE=1;
    public static final String MEETING_CHANNEL_TITLE="meetingTitle"; 
    public static final String PTT_CHANNEL_TITLE="pptTitle";
    public static final String PRIVATE_CHANNEL_TAG="ptt";
    public static final String PRIVATE_MEETING_CHANNEL = "conf";
    public static final String EMIC_REASON_REGS_REMOVE_KICK="895";
    public static final String EMIC_REASON_REGS_REMOVE_EC_DESTROY="899";
	private static final String TAG = "ServerInfo";
    
    // 实例化一个类对象
    final static ServerInfo instance = new ServerInfo();

    /**
     * Channels in insertion order, with at most one entry per channel number (addChannel skips
     * duplicates).
     */
    private ArrayList<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
    /**
     * Online people keyed by number; an entry exists only between peopleOnline and peopleOffline
     * for that number.
     */
    private Hashtable<String, ContactItem> peopleList = new Hashtable<String, ContactItem>();
    
	public ArrayList<String> controlList = new ArrayList<String>();
    public ArrayList<String> allList = new ArrayList<String>();

    /**
     * Must be set before peopleOffline runs, because that method uses it without a null check.
     */
    private Context _context;
    
    public void setContext(Context context) {
        _context = context;
    }

    // 定义一个获取实例的方法
    public static ServerInfo getInstance() {
        return instance;
    }

    // 让构造函数为 private，这样该类就不会被实例化
    private ServerInfo() {

    }

    /**
     * Does nothing if the channel number is already present. An empty name is derived from the
     * number: with "1001ptt5", "ptt" is at index 4, so the name becomes 1001's online name (or
     * 1001) plus the private-intercom label.
     */
    public void addChannel(String channelNo, String channelName, int type) {
    	for (int i = 0; i < channelList.size(); i++) {
    		if (channelNo.equals(channelList.get(i).getChannelNo())) {
    			return;
    		}
    	}
    	String name = channelName;
    	if (TextUtils.isEmpty(channelName)) {
    		int index = channelNo.indexOf(PRIVATE_CHANNEL_TAG);
    		// Index 0 is excluded, so a number that starts with "ptt" is not treated as a private
    		// channel and falls through to the later checks.
    		if (index > 0) {
    			name = getPeopleName(channelNo.substring(0, index)) + "," +
    					((_context != null) ? _context.getString(R.string.private_intercom_channel) : PRIVATE_CHANNEL_TAG);    			
    		} else if (channelNo.contains(PRIVATE_MEETING_CHANNEL)){
    			// The text before "conf" is taken as the peer number; when "conf" is at the start,
    			// that prefix is empty.
    			index = channelNo.indexOf(PRIVATE_MEETING_CHANNEL);
    			name = getPeopleName(channelNo.substring(0, index)) + "," +
    					((_context != null) ? _context.getString(R.string.private_meeting_channel) : PRIVATE_MEETING_CHANNEL);
    			
    		} else {
    			name = channelNo;
    		}
    	} 
    	
        ChannelInfo ci = new ChannelInfo();
        ci.setChannelNo(channelNo);
        ci.setChannelName(name);
        ci.setType(type);

        channelList.add(ci);
    }

    /**
     * Only the first channel with a matching number is removed.
     */
    public void removeChannel(String channelNo) {
        for (int i = 0; i < channelList.size(); i++) {
            if (channelNo.equals(channelList.get(i).getChannelNo())) {
                channelList.remove(i);
                break;
            }
        }
    }

    public void removeChannel(int i) {
        channelList.remove(i);
    }

    /**
     * Returns "ptt" when the list is empty, when channelNo is null, or when no channel matches.
     */
    public String getChannelName(String channelNo) {
    	if (channelList.size() == 0 || channelNo == null) {
    		return "ptt";
    	}
    	
        for (int i = 0; i < channelList.size(); i++) {
            ChannelInfo ci = channelList.get(i);
            if (channelNo.equals(ci.getChannelNo())) {
                return ci.getChannelName();
            }
        }
        return PRIVATE_CHANNEL_TAG;
    }
    
    public String getPrivateChannelNo(String userNo) {
    	String channelNo = PRIVATE_CHANNEL_TAG;
    	// Searches from the newest channel back. The match must contain userNo after position 0,
    	// and "ptt" is returned when none is found.
    	for (int i = channelList.size() - 1; i >= 0; i--) {
    		ChannelInfo myChannelInfo = channelList.get(i);
          if (myChannelInfo.getChannelNo().indexOf(userNo) > 0) {
              channelNo = myChannelInfo.getChannelNo();
              break;
          }
      }
    	
    	return channelNo;
    }

    public void clear() {
        channelList.clear();
        peopleList.clear();
    }

    /**
     * Replaces any earlier entry for the number, so the latest display name wins.
     */
    public void peopleOnline(String number, String displayname) {
        ContactItem item = new ContactItem();
        item.number = number;
        item.displayname = displayname;
        peopleList.put(number, item);
        
        WebContactInfo.getInstance().setOnline(number, true);
    }

    /**
     * Removes the entry under the full number. Any "_" suffix is stripped only for the self-check,
     * so "1001_2" is compared as "1001". Only the current user's own offline event triggers
     * shutdown or restart.
     */
    public void peopleOffline(String number, String reason) {
    	Logger.info(TAG, "handle offLine:" + number);
        peopleList.remove(number);
        WebContactInfo.getInstance().setOnline(number, false);
        final EmiCallApplication demoApplication = (EmiCallApplication) _context.getApplicationContext();
        SipProfile profile = EmiCallApplication.getCurrentSipProfile();
        if (number.contains("_")) {
        	number = number.substring(0, number.indexOf("_"));
        }
        if (profile != null && profile.username.equalsIgnoreCase(number)) {
        	PreferenceStore store = new PreferenceStore(_context);
        	
        	// The quit flag is persisted for every self-offline reason, including reasons other
        	// than the two handled below.
        	store.put("has_been_quit", true);
            Logger.warn(TAG, "The User is offLine, Require to Restart!");
            // Reason 895 (kick): the user is told, transfers, sync, voice and the agent are
            // stopped, the map is destroyed, exit and unregister broadcasts are sent, and the UI
            // exits 500 ms later on a Timer thread.
            if (reason != null && reason.equals(EMIC_REASON_REGS_REMOVE_KICK)) {
            	Toast.makeText(_context, _context.getString(R.string.kick_offline), Toast.LENGTH_LONG).show();
            	
            	FileTransferHelper.getInstance().stopAllTransfer(true);
            	SyncServiceHelper.getInstance(_context).stopRefreshService();
            	
            	VoicePlayer.getInstance(_context);
            	VoicePlayer.release2();
            	EmiCallAgent.getInstance().stop();            	
            	if (demoApplication.mapManager != null) {
	  				demoApplication.mapManager.destroy();
	  				demoApplication.mapManager = null;
	  			}
            	
                Intent intent = new Intent("exit_application");
                _context.sendBroadcast(intent);
                
                Intent intentUnreg = new Intent("com.service.ACTION_OUTGOING_UNREGISTER");
                intentUnreg.putExtra("outgoing_activity", new ComponentName(_context, EmiSipHome.class));
                _context.sendBroadcast(intentUnreg);
                
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                    	demoApplication.getUiManager().exit();
                    }
                }, 500);
                
            } else if (reason != null && reason.equals(EMIC_REASON_REGS_REMOVE_EC_DESTROY)) {
            	// Reason 899: only broadcasts are sent, announcing that the enterprise server
            	// stopped and requesting a SIP restart; the app keeps running.
            	Intent intent = new Intent("com.service.ACTION_SIP_ENTERPRISE_SERVER_STOPED");
                _context.sendBroadcast(intent);
                
            	Intent intentUnreg = new Intent("com.service.ACTION_SIP_REQUEST_RESTART");
                _context.sendBroadcast(intentUnreg);
            }
        }
    }

    /**
     * Returns a new list of push-to-talk channels sorted by name; the stored order is not changed.
     */
    public List<ChannelInfo> getPttList() {
        List<ChannelInfo> retList = new ArrayList<ChannelInfo>();
        Iterator<ChannelInfo> it = channelList.iterator();
        while (it.hasNext()) {
            ChannelInfo ci = (ChannelInfo) it.next();
            if (ci.getType() == PTT_TYPE) {
                retList.add(ci);
            }
        }
        Collections.sort(retList, new KeyComparator());
        return retList;

    }

    /**
     * Same as getPttList, but for meeting channels.
     */
    public List<ChannelInfo> getMeetingList() {
        List<ChannelInfo> retList = new ArrayList<ChannelInfo>();
        Iterator<ChannelInfo> it = channelList.iterator();
        while (it.hasNext()) {
            ChannelInfo ci = (ChannelInfo) it.next();
            if (ci.getType() == MEETING_TYPE) {
                retList.add(ci);
            }
        }
        Collections.sort(retList, new KeyComparator());
        return retList;
    }

    /**
     * Returns the live table, so callers see later online and offline changes.
     */
    public Hashtable<String, ContactItem> getPeopleList() {
        return peopleList;
    }

    /**
     * Orders by channel name with String.compareTo, so uppercase letters sort before lowercase.
     */
    private class KeyComparator implements Comparator<ChannelInfo> {
        @Override
        public int compare(ChannelInfo c1, ChannelInfo c2) {
            return c1.getChannelName().compareTo(c2.getChannelName());
        }
    }

    /**
     * Falls back to the number itself when the person is not online.
     */
    public String getPeopleName(String number) {
    	ContactItem contactItem = peopleList.get(number);
        return contactItem != null ? contactItem.displayname : number;
    }
    
    public boolean isPeopleOnline(String number) {
    	return peopleList.containsKey(number);
    }

    public void setUserLocation(String userNo, double latitude, double longitude) {
    	ContactItem contact = peopleList.get(userNo);
    	if (contact != null) {
    		peopleList.put(userNo, contact);
    	}
    }
    
    public ContactItem getPeople(String userNo) {    	
        return peopleList.get(userNo);
    }
    
    /**
     * True for a matching meeting-type channel; otherwise the answer comes from the current
     * session's conference state.
     */
    public boolean isConference(String channelNo) {
    	for (ChannelInfo ci : channelList) {
    		if (ci.getChannelNo().equals(channelNo) && ci.getType() == MEETING_TYPE) {
    			return true;
    		}
    	}
    	return SessionInfo.getInstance().isConference();
    }
}
