/*
 * Stand-in for the SIP server's side of the registrations and MESSAGEs the app sends: the PBX and the conference
 * system behind the SIP registrar (part of the enterprise server replacement, see EnterpriseServer). The pjsua
 * stand-in hands each here (POST /stub/sip: method = REGISTER or MESSAGE, from = the account's SIP URI, to = the
 * registrar or request URI, body); the reply holds the MESSAGEs the server sends back to that account, one a
 * line, in the XML the app's parsers read:
 *   REGISTER                       -> <rs><fs a="{registrar host}:{HTTP port}" u="{number}" p="{SIP password}"/></rs>,
 *                                     the member's file server account: this server's file calls
 *   <pn a="q"/>                    -> <pn n="{the enterprise's switch number}"/>
 *   <m v="0" t="20".."27" ...>     -> the server's copy of the group order (members as numbers; a member leaving
 *                                     or removed, t="23", comes back as t="22" with who left)
 *   <m ...><t>..</t> or <p/></m>   -> the sender's copy of a chat message: text, location, notice, table;
 *                                     file, picture or voice (a receipt, <r>, is not copied)
 *   <tc t="3"|"4" a="a"|"u"|"qs"|"sz"|"d"|...> -> the conference system's answer: meeting number, switch number,
 *                                     passcode, start, the members and their states
 * Copies are stamped as the server stores them: s (time, seconds), k (resource id), l (the conversation's
 * previous id). Meetings are kept in the "conference" table, messages in "sipMessage". The conference system
 * calls a running meeting's members in; the other phones are the stand-in's and answer, so they are stored in
 * (state "i"; an invite is answered "j", then a further MESSAGE reports "i"). The user's own phone is not rung
 * and stays "j".
 */
package stubserver;

import com.google.gson.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;

final class SipSide {

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    SipSide(Store store) {
        this.store = store;
    }

    /** The answers to one registration or MESSAGE, one a line. */
    Api.Resp answer(Api.Req r, int httpPort) {
        StringBuilder out = new StringBuilder();
        try {
            JsonObject me = member(r.p("from", ""));
            List<Element> replies = new ArrayList<Element>();
            if ("REGISTER".equals(r.p("method")) && me != null) {
                replies.add(fileServer(me, r.p("to", ""), httpPort));
            } else {
                Element order = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(r.p("body", "").trim()))).getDocumentElement();
                dropLayout(order);
                replies = answers(me, order);
            }
            for (Element reply : replies) {
                out.append(text(reply).replace("\r", "&#13;").replace("\n", "&#10;")).append('\n');
            }
        } catch (Exception notAnOrder) {
            // plain text or a body the server does not read: delivered without an answer
        }
        return Api.Resp.text(200, out.toString());
    }

    private List<Element> answers(JsonObject me, Element order) throws Exception {
        List<Element> out = new ArrayList<Element>();
        String name = order.getTagName();
        JsonObject ep = store.get("enterprise", Store.str(me, "eid"));
        if (name.equals("pn") && "q".equals(order.getAttribute("a")) && ep != null) {
            Element pn = element("pn");
            pn.setAttribute("n", Store.str(ep, "switchnumber"));
            out.add(pn);
        } else if (name.equals("m") && me != null) {
            Element copy = copy(me, order);
            if (copy != null) {
                out.add(copy);
            }
        } else if (name.equals("tc") && me != null && ep != null) {
            List<Element> reports = new ArrayList<Element>();
            out.add(conference(me, ep, order, reports));
            out.addAll(reports);
        }
        return out;
    }

    /** The member's file server account, given after registration: this server (at the registrar's host). */
    private static Element fileServer(JsonObject me, String registrar, int httpPort) throws Exception {
        Element rs = element("rs");
        Element fs = rs.getOwnerDocument().createElement("fs");
        fs.setAttribute("a", registrar.replaceFirst("^sips?:", "").replaceFirst("[:;].*$", "") + ":" + httpPort);
        fs.setAttribute("u", Store.str(me, "number"));
        fs.setAttribute("p", Store.str(me, "password"));
        rs.appendChild(fs);
        return rs;
    }

    // ------------------------------------------------------------------ group orders and chat messages

    /** The server's copy of a group order or a chat message (text <t> or file <p>); null for other messages. */
    private Element copy(JsonObject me, Element order) throws Exception {
        String t = order.getAttribute("t");
        boolean groupOrder = t.compareTo("20") >= 0 && t.compareTo("27") <= 0 && t.length() == 2;
        boolean chat = order.getElementsByTagName("t").getLength() > 0 || order.getElementsByTagName("p").getLength() > 0;
        if (!groupOrder && !chat) {
            return null;
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element copy = (Element) doc.importNode(order, true);
        doc.appendChild(copy);
        if (t.equals("20") || t.equals("21") || t.equals("23")) {
            // members travel as numbers: <u e="8004_000003e9" n="Zhang Wei"/> -> <u n="8004,..."/>
            List<String> numbers = new ArrayList<String>();
            NodeList us = copy.getElementsByTagName("u");
            for (int i = us.getLength() - 1; i >= 0; i--) {
                Element u = (Element) us.item(i);
                String id = u.hasAttribute("e") && u.getAttribute("e").contains("_") ? u.getAttribute("e") : u.getAttribute("n");
                for (String part : id.split(",")) {
                    if (!part.trim().isEmpty()) {
                        numbers.add(0, part.trim().split("_")[0]);
                    }
                }
                copy.removeChild(u);
            }
            Element u = copy.getOwnerDocument().createElement("u");
            u.setAttribute("n", Api.join(numbers));
            copy.appendChild(u);
            if (t.equals("23")) {
                copy.setAttribute("t", "22"); // the members who left the group
            }
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("eid", Store.str(me, "eid"));
        stored.addProperty("g", copy.getAttribute("g"));
        stored.addProperty("body", text(copy));
        String last = "0";
        for (JsonObject m : store.where("sipMessage", "g", copy.getAttribute("g"))) {
            last = Store.str(m, "id");
        }
        store.insert("sipMessage", stored);
        copy.setAttribute("s", String.valueOf(Api.now()));
        copy.setAttribute("k", Store.str(stored, "id"));
        copy.setAttribute("l", last);
        return copy;
    }

    // ------------------------------------------------------------------ meetings

    /** Books, starts, queries, controls or ends a phone meeting (t="3") or an instant multi-talk (t="4"). */
    private Element conference(JsonObject me, JsonObject ep, Element order, List<Element> reports) throws Exception {
        String t = order.getAttribute("t");
        String a = order.getAttribute("a");
        String name = a.equals("u") ? order.getAttribute("z") : order.getAttribute("n");
        JsonObject meeting = a.equals("a") ? null : store.first("conference", "number", name);
        Element tc = element("tc");
        tc.setAttribute("t", t);
        if (a.equals("a") || (a.equals("u") && meeting != null)) {
            if (meeting == null) {
                meeting = new JsonObject();
                meeting.addProperty("eid", Store.str(me, "eid"));
                meeting.addProperty("uid", Store.str(me, "uid"));
                meeting.addProperty("type", t);
                meeting.addProperty("passcode", String.format("%04d", random.nextInt(10000)));
                store.insert("conference", meeting);
                meeting.addProperty("number", Store.str(me, "number") + (t.equals("4") ? "_cloudconf_" : "_teleconf_")
                        + Store.str(meeting, "id"));
            }
            long start = Api.toLong(order.getAttribute("s"), 0);
            // an instant multi-talk, or a booking started now (s="0"), begins at once: everyone is called in and
            // the other phones answer
            boolean now = t.equals("4") || start == 0;
            meeting.addProperty("start", String.valueOf(now ? Api.now() : start));
            meeting.addProperty("room", order.getAttribute("w"));
            meeting.addProperty("seconds", order.getAttribute("l"));
            meeting.addProperty("record", Api.toInt(order.getAttribute("o"), 0));
            JsonObject members = new JsonObject();
            for (String p : order.getAttribute("p").split(";")) {
                if (!p.isEmpty()) {
                    members.addProperty(p, now && !p.equals("9" + Store.str(me, "mobile")) ? "i" : "j");
                }
            }
            meeting.add("members", members);
            meeting.addProperty("state", now ? "s" : "");
            store.touch(meeting);
            tc.setAttribute("n", Store.str(meeting, "number"));
            tc.setAttribute("s", Store.str(ep, "switchnumber"));
            tc.setAttribute("p", Store.str(meeting, "passcode"));
            tc.setAttribute("b", Store.str(meeting, "start"));
            tc.setAttribute("o", Store.str(meeting, "record"));
            tc.setAttribute("l", String.valueOf(Api.toLong(Store.str(meeting, "seconds"), 0) / 60));
            if (now) {
                tc.setAttribute("a", "s"); // started: the user controls it
            }
            return tc;
        }
        tc.setAttribute("n", name);
        if (meeting == null) {
            return tc;
        }
        JsonObject members = meeting.getAsJsonObject("members");
        if (a.equals("d")) {
            meeting.addProperty("state", "d");
            tc.setAttribute("a", "d");
            tc.setAttribute("o", Store.str(meeting, "record"));
            tc.setAttribute("l", String.valueOf(Api.toLong(Store.str(meeting, "seconds"), 0) / 60));
        } else if (a.equals("sz")) {
            // all muted (y) or members may ask for the floor (x)
            for (String k : new String[] {"y", "x"}) {
                if (order.hasAttribute(k)) {
                    meeting.addProperty(k, order.getAttribute(k));
                    tc.setAttribute(k, order.getAttribute(k));
                }
            }
        } else if (a.equals("qs")) {
            tc.setAttribute("o", Store.str(meeting, "record"));
            for (Map.Entry<String, com.google.gson.JsonElement> e : members.entrySet()) {
                tc.appendChild(member(tc, e.getKey(), e.getValue().getAsString()));
            }
        } else {
            // members invited (a), muted (m), unmuted (rm) or put out (d)
            NodeList us = order.getElementsByTagName("u");
            for (int i = 0; i < us.getLength(); i++) {
                Element u = (Element) us.item(i);
                String ua = u.getAttribute("a");
                String state = ua.equals("a") ? "j" : ua.equals("d") ? "e" : ua;
                members.addProperty(u.getAttribute("p"), state);
                tc.appendChild(member(tc, u.getAttribute("p"), state));
                // Every invited phone but the user's own is reported in ("i") at once, with no
                // ringing or declining, whereas a real phone joins only after it answers.
                if (state.equals("j") && !u.getAttribute("p").equals("9" + Store.str(me, "mobile"))) {
                    // the invited phone answers: the conference system reports it in
                    members.addProperty(u.getAttribute("p"), "i");
                    Element in = element("tc");
                    in.setAttribute("t", t);
                    in.setAttribute("n", name);
                    in.appendChild(member(in, u.getAttribute("p"), "i"));
                    reports.add(in);
                }
            }
        }
        store.touch(meeting);
        return tc;
    }

    private static Element member(Element tc, String p, String state) {
        Element u = tc.getOwnerDocument().createElement("u");
        u.setAttribute("p", p);
        u.setAttribute("a", state);
        return u;
    }

    // ------------------------------------------------------------------ helpers

    /** The member behind a SIP URI such as "8001_000003e9 <sip:8001_000003e9@127.0.0.1>". */
    private JsonObject member(String uri) {
        String user = uri.replaceFirst("^.*?sips?:", "").replaceFirst("@.*$", "");
        String number = user.split("_")[0];
        String eid = user.contains("_") ? String.valueOf(Long.parseLong(user.substring(user.indexOf('_') + 1), 16)) : null;
        for (JsonObject m : store.where("member", "number", number)) {
            if (eid == null || eid.equals(Store.str(m, "eid"))) {
                return m;
            }
        }
        return null;
    }

    /** Drops the line breaks and indents between the elements of an order (the app indents its XML). */
    private static void dropLayout(Node n) {
        for (Node c = n.getFirstChild(); c != null; ) {
            Node next = c.getNextSibling();
            if (c.getNodeType() == Node.TEXT_NODE && c.getTextContent().trim().isEmpty() && n.getChildNodes().getLength() > 1) {
                n.removeChild(c);
            } else {
                dropLayout(c);
            }
            c = next;
        }
    }

    private static Element element(String tag) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element e = doc.createElement(tag);
        doc.appendChild(e);
        return e;
    }

    private static String text(Node n) throws Exception {
        Transformer tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter w = new StringWriter();
        tf.transform(new DOMSource(n.getOwnerDocument()), new StreamResult(w));
        return w.toString();
    }
}
