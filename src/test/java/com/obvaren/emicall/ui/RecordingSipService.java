/*
 * Replaces the SIP service's AIDL binder in Robolectric tests. Each bind helper registers a binder
 * with the shadow application, so a bindService call with the matching intent gets it.
 * Call-control methods add a space-joined line such as "hangup 3 0" to orders instead of acting.
 * getAllSessions, getProfileState and logEvent go on to the app's running SipService when passOn
 * is set and one exists. That service is found through its static instance field by reflection.
 */
package com.obvaren.emicall.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipProfileState;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.service.SipService;

import java.util.ArrayList;
import java.util.List;

/** Test double for the SIP service binder the call screens bind: it writes down each order. */
final class RecordingSipService extends SipService2.Stub {
    /**
     * One line per order, kept in call order; tests match whole lines, so the word order and
     * single spaces matter.
     */
    final List<String> orders = new ArrayList<String>();

    /**
     * Makes EmiCallAgent's bindService(SipService.class) connect to a new recorder that passes every
     * order on to the running SIP service (call before EmiSipHome starts the agent).
     */
    static RecordingSipService bindAgentTo(Application app) {
        RecordingSipService binder = new RecordingSipService();
        // With passOn set, queries and logEvent reach the real service, while call orders are
        // still only recorded.
        binder.passOn = true;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, SipService.class), new ComponentName(app, SipService.class), binder);
        return binder;
    }

    /** Makes bindService(action com.obvaren.emicall.service.SipService) connect to a new recorder. */
    static RecordingSipService bindTo(Application app) {
        RecordingSipService binder = new RecordingSipService();
        // The intent must match the one the app binds with: an explicit class in bindAgentTo, an
        // action plus package here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.obvaren.emicall.service.SipService").setPackage(app.getPackageName()), new ComponentName(app, SipService.class), binder);
        return binder;
    }

    /** Makes bindService(action com.obvaren.emicall.service.SipService) reach the running SIP service itself. */
    static void bindRunningServiceTo(Application app) {
        RecordingSipService running = new RecordingSipService();
        running.passOn = true;
        // Registers the real service's own binder rather than a recorder, so nothing is recorded;
        // the SIP service must already be running, because its binder is taken here at once.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.obvaren.emicall.service.SipService").setPackage(app.getPackageName()),
                new ComponentName(app, SipService.class), running.service().asBinder());
    }

    private boolean passOn;

    /** The running SIP service's binder, when orders are passed on. */
    private SipService2 service() {
        // Looked up only when passOn is set, so a recorder from bindTo never reaches the real
        // service.
        SipService running = passOn ? running() : null;
        // Asks the running service for its binder on each use and calls it through the SipService2
        // interface.
        return running == null ? null : SipService2.Stub.asInterface(running.onBind(new Intent()));
    }

    /** The SIP service the app runs (null when none). */
    static SipService running() {
        try {
            // Reads the static instance field, and any reflection failure fails the test as an
            // AssertionError.
            java.lang.reflect.Field f = SipService.class.getDeclaredField("instance");
            f.setAccessible(true);
            return (SipService) f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void order(Object... parts) {
        StringBuilder b = new StringBuilder();
        for (Object p : parts) {
            // A space goes before every part after the first: order("hangup", 3, 0) gives "hangup
            // 3 0".
            b.append(b.length() == 0 ? "" : " ").append(p);
        }
        orders.add(b.toString());
    }

    public SipCallSession[] getAllSessions() throws android.os.RemoteException {
        // With no service to pass on to, the result is an empty array, not null.
        return service() == null ? new SipCallSession[0] : service().getAllSessions();
    }
    public void makeCall(String sipUri, int accountId) { order("makeCall", sipUri); }
    public void makeRoomCall(String prefix, String callee, int accountId) { order("makeRoomCall", prefix, callee); }
    public void callNumber(String callee, int accountId) { order("callNumber", callee); }
    public void answer(int callId, int code) { order("answer", callId, code); }
    public void hangup(int callId, int code) { order("hangup", callId, code); }
    public void sendDtmf(int callId, int keyCode) { order("sendDtmf", callId, keyCode); }
    public void setHeader(int callId, String value, int type) { order("setHeader", callId, value, type); }
    public void inviteToCall(int callId, String number) { order("inviteToCall", callId, number); }
    public void setMicrophoneMute(boolean mute) { order("setMicrophoneMute", mute); }
    public void setSpeakerOn(boolean on) { order("setSpeakerOn", on); }
    public SipProfileState getProfileState(int accountId) throws android.os.RemoteException {
        return service() == null ? null : service().getProfileState(accountId);
    }
    /**
     * A new default MediaState is returned on every call.
     */
    public MediaState getMediaState() { return new MediaState(); }
    /**
     * Gain, volume, report, message and unregister calls are accepted and dropped without a
     * record.
     */
    public void setGain(int port, float level) { }
    public void setVolume(int port, float level) { }
    /**
     * The order is recorded before it is passed on, so the line exists even if the service call
     * throws.
     */
    public void logEvent(String body, String number, int accountId, String extra) throws android.os.RemoteException {
        order("logEvent", body, number);
        if (service() != null) {
            service().logEvent(body, number, accountId, extra);
        }
    }
    public void reportEvent(String body, String number, int accountId, String extra) { }
    public void sendMessage(String body, String number, int accountId, String extra) { }
    public void unregister() { }
}
