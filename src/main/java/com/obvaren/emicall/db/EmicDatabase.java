/*
 * Keeps the app's SQLite schema. A nested SQLiteOpenHelper creates every table, the index and the
 * contacts view on a fresh install. On an older stored version it runs a chain of versioned
 * migration steps and then re-runs the create statements. Each step is guarded by a comparison
 * with oldVersion, so an install several versions behind runs every newer step in ascending order
 * within one onUpgrade call. The static rebuildContactGroups is called from the version-89 step,
 * after the contact tables have been recreated and refilled, and regenerates contactgroup
 * membership rows from the comma-separated groups on each web contact. Some steps read UserSession
 * state and write AppPrefs flags through the helper's Context, so the result of an upgrade depends
 * on the session role at that moment.
 */
package com.obvaren.emicall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obvaren.emicall.api.AppPrefs;
import com.obvaren.emicall.utils.CalendarEventHelper;
import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;

/**
 * Final holder with no instance members; its behaviour is the static group rebuild and the nested
 * helper.
 */
public final class EmicDatabase {

	/**
	 * Log tag passed to every Logger call in onUpgrade.
	 */
	private static final String T = "SIP ACC_DB";

	/**
	 * Maps the contact group relations to the esn head of a manager account and
	 * rebuilds the contactgroup rows from the groups stored on each web contact.
	 */
	static void rebuildContactGroups(SQLiteDatabase db, boolean isManager) {
		// The manager branch first rewrites ids already in contactgroup and normalises webgroup;
		// only then are membership rows appended from webcontacts below, so the appended rows are
		// not passed through the id conversion.
		if (isManager) {
			String esnHead = UserSession.getInstance().getEsnHead();
			// The single projection string is placed into the SELECT list as written, so one
			// string naming five columns yields five result columns, read by index 0 to 4.
			Cursor cursor = db.query("contactgroup", new String[]{"_id, n_uid, n_gid, oid, mid"}, null, null,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String id = cursor.getString(0);
						int uid = cursor.getInt(1);
						int gid = cursor.getInt(2);
						String oid = cursor.getString(3);
						String mid = cursor.getString(4);
						// Both ids go through UserSession.convertId with the same esnHead taken
						// from the session. The row's n_esnhead is set to that head so the
						// contacts view can join on it, and oid and mid are written back with the
						// values just read.
						int newUid = UserSession.getInstance().convertId(uid, esnHead);
						int newGid = UserSession.getInstance().convertId(gid, esnHead);
						ContentValues cvs = new ContentValues();
						cvs.put("n_uid", newUid);
						cvs.put("n_gid", newGid);
						cvs.put("n_esnhead", esnHead);
						cvs.put("oid", oid);
						cvs.put("mid", mid);
						// Rows are matched by their own _id, so each row is updated at most once
						// in this pass.
						db.update("contactgroup", cvs, "_id = ?", new String[]{String.valueOf(id)});
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			// Each webgroup row can take up to two separate updates, one for n_gid and one for
			// PID.
			Cursor groupCursor = db.query("webgroup", new String[]{"_id, n_gid, PID"}, null, null, null, null, null);
			if (groupCursor != null) {
				if (groupCursor.moveToFirst()) {
					do {
						String id = groupCursor.getString(0);
						int gid = groupCursor.getInt(1);
						String pid = groupCursor.getString(2);
						// Any negative group id collapses to -1. For example, n_gid -5 and n_gid
						// -12 both end as -1, while zero and positive ids are left alone.
						if (gid < 0) {
							ContentValues cvs = new ContentValues();
							cvs.put("n_gid", -1);
							db.update("webgroup", cvs, "_id = ?", new String[]{String.valueOf(id)});
						}
						// PID is stored as text, so it is parsed first. An empty or null PID is
						// skipped by the isEmpty check, while a non-numeric PID makes
						// Integer.valueOf throw NumberFormatException out of the upgrade. A
						// negative parent such as "-3" becomes "-1".
						if (!TextUtils.isEmpty(pid) && Integer.valueOf(pid).intValue() < 0) {
							String rootPid = String.valueOf(-1);
							ContentValues cvs = new ContentValues();
							cvs.put("PID", rootPid);
							db.update("webgroup", cvs, "_id = ?", new String[]{String.valueOf(id)});
						}
					} while (groupCursor.moveToNext());
				}
				groupCursor.close();
			}
		}
		// DISTINCT leads the select list, so contacts sharing the same uid, head and groups string
		// produce a single pass and one set of membership rows.
		Cursor cursor = db.query("webcontacts", new String[]{"distinct n_uid, n_esnhead, n_groups"}, null, null,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int uid = cursor.getInt(0);
					String esnHead = cursor.getString(1);
					String groups = cursor.getString(2);
					// A null head becomes the empty string, so it matches the empty n_esnhead
					// written for non-manager rows in the view's equality join.
					if (esnHead == null) {
						esnHead = "";
					}
					if (!StringUtils2.isEmpty((CharSequence) groups)) {
						// One contactgroup row is inserted per comma-separated id: groups "3,7"
						// for uid 12 inserts (12, 3) and (12, 7). The id is put as a string and
						// stored through the column's INTEGER affinity.
						for (String gid : groups.split(",")) {
							ContentValues cvs = new ContentValues();
							cvs.put("n_uid", uid);
							cvs.put("n_gid", gid);
							cvs.put("n_esnhead", esnHead);
							// The empty oid keeps these rows visible in the contacts view, whose
							// WHERE keeps only null or empty oid.
							cvs.put("oid", "");
							db.insert("contactgroup", null, cvs);
						}
					} else {
						// contacts without group
						ContentValues cvs = new ContentValues();
						cvs.put("n_uid", uid);
						// -2 stands for a contact whose groups string is null or empty, so such a
						// contact appears in the view with n_gid -2 rather than null.
						cvs.put("n_gid", -2);
						cvs.put("n_esnhead", esnHead);
						cvs.put("oid", "");
						db.insert("contactgroup", null, cvs);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	/**
	 * Database helper
	 */
	public final static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Context kept for the AppPrefs writes and the calendar calls made during onUpgrade.
		 */
		private Context context;
		
		/**
		 * Sets the database file name and schema version 98. SQLiteOpenHelper calls onCreate when
		 * the file has no schema and onUpgrade when the stored version is lower than 98, so
		 * raising this number needs a matching oldVersion step in onUpgrade.
		 */
		DatabaseHelper(Context context) {
			super(context, "com.obvaren.emicall.db", null, 98);
			this.context = context;
		}

		/**
		 * Creates every table, index and view with IF NOT EXISTS, which lets onUpgrade call it at
		 * the end to add whatever a migrated database still lacks without touching existing tables
		 * or their columns. These definitions are the newest layout, so a column added here for
		 * new installs also needs an ALTER step in onUpgrade for existing ones.
		 */
		@Override
		public final void onCreate(SQLiteDatabase db) {

			// accounts
			db.execSQL("CREATE TABLE IF NOT EXISTS accounts (" 
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "active INTEGER,"
					+ "wizard TEXT,"
					+ "display_name TEXT,"
					+ "priority INTEGER,"
					+ "acc_id TEXT NOT NULL,"
					+ "reg_uri TEXT,"
					+ "mwi_enabled BOOLEAN,"
					+ "publish_enabled INTEGER,"
					+ "reg_timeout INTEGER,"
					+ "ka_interval INTEGER,"
					+ "pidf_tuple_id TEXT,"
					+ "force_contact TEXT,"
					+ "allow_contact_rewrite INTEGER,"
					+ "contact_rewrite_method INTEGER,"
					+ "contact_params TEXT,"
					+ "contact_uri_params TEXT,"
					+ "transport INTEGER," 
					+ "use_srtp INTEGER," 
					+ "use_zrtp INTEGER,"
					+ "proxy TEXT,"
					+ "reg_use_proxy INTEGER,"
					+ "realm TEXT,"
					+ "scheme TEXT,"
					+ "username TEXT,"
					+ "datatype INTEGER,"
					+ "data TEXT,"
					+ "sip_stack INTEGER,"
					+ "vm_nbr TEXT,"
					+ "reg_dbr INTEGER,"
					+ "try_clean_reg INTEGER,"
					+ "use_rfc5626 INTEGER DEFAULT 1,"
					+ "rfc5626_instance_id TEXT,"
					+ "rfc5626_reg_id TEXT,"
					+ "vid_in_auto_show INTEGER DEFAULT -1,"
					+ "vid_out_auto_transmit INTEGER DEFAULT -1,"
					+ "rtp_port INTEGER DEFAULT -1,"
					+ "rtp_enable_qos INTEGER DEFAULT -1,"
					+ "rtp_qos_dscp INTEGER DEFAULT -1,"
					+ "rtp_bound_addr TEXT,"
					+ "rtp_public_addr TEXT,"
					+ "android_group TEXT,"
					+ "allow_via_rewrite INTEGER DEFAULT 0,"
 					+ "sip_stun_use INTEGER DEFAULT -1,"
 					+ "media_stun_use INTEGER DEFAULT -1,"
 					+ "ice_cfg_use INTEGER DEFAULT -1,"
 					+ "ice_cfg_enable INTEGER DEFAULT 0,"
 					+ "turn_cfg_use INTEGER DEFAULT -1,"
 					+ "turn_cfg_enable INTEGER DEFAULT 0,"
 					+ "turn_cfg_server TEXT,"
 					+ "turn_cfg_user TEXT,"
 					+ "turn_cfg_pwd TEXT,"
					+ "ipv6_media_use INTEGER DEFAULT 0" 
					+");");

			// call logs
			db.execSQL("CREATE TABLE IF NOT EXISTS calllogs (" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "name TEXT,"
					+ "numberlabel TEXT," 
					+ "numbertype INTEGER,"
					+ "date INTEGER,"
					+ "duration INTEGER," 
					+ "new INTEGER,"
					+ "number TEXT," 
					+ "type INTEGER," 
					+ "account_id INTEGER," 
					+ "participants TEXT," 
					+ "status_code INTEGER," 
					+ "status_text TEXT,"
					+ "is_record boolean default false"
					+");");

			// call rules filters
			db.execSQL("CREATE TABLE IF NOT EXISTS outgoing_filters (" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "priority INTEGER,"
					+ "account INTEGER,"
					+ "matches TEXT," 
					+ "replace TEXT,"
					+ "action INTEGER"
					+ ");");

			// messages
			db.execSQL("CREATE TABLE IF NOT EXISTS messages (" 
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "sender TEXT,"
					+ "receiver TEXT,"
					+ "contact TEXT,"
					+ "body TEXT,"
					+ "mime_type TEXT,"
					+ "type INTEGER,"
					+ "date INTEGER,"
					+ "status INTEGER,"
					+ "read BOOLEAN,"
					+ "full_sender TEXT,"
					+ "extra TEXT,"
					+ "progress TEXT,"
					+ "pinyin TEXT,"
					+ "resource_id TEXT,"
					+ "last_resource_id TEXT,"
					+ "message_type TEXT,"
					+ "message_value TEXT,"
					+ "duration TEXT,"
					+ "excel_table_id TEXT,"
					+ "excel_table_name TEXT,"
					+ "need_receipt BOOLEAN,"
					+ "groupMember TEXT,"
					+ "group_name TEXT "
					+ ");");

			// messages draft
			db.execSQL("CREATE TABLE IF NOT EXISTS messages_draft (id INTEGER PRIMARY KEY AUTOINCREMENT,messages_group_id TEXT,messages_draft_content TEXT );");
			
			// excel messages
			db.execSQL("CREATE TABLE IF NOT EXISTS message_excel (id INTEGER PRIMARY KEY AUTOINCREMENT,excel_table_id TEXT,excel_sender TEXT,excel_name TEXT,excel_row TEXT,excel_column TEXT,excel_content TEXT,excel_total TEXT,excel_order TEXT,excel_timestamp TEXT,excel_rand TEXT,excel_mode TEXT,excel_status TEXT );");
			
			// file transfer
			db.execSQL("create table IF NOT EXISTS File_Transfer(_id integer PRIMARY KEY AUTOINCREMENT,transType text, " 
							  + "fileNames text,fileSize integer, piecesNum integer,natsoDirPath text,localFilePath text,"
							  +	"senderNames ingeger, senderPwds text,sendTime text ,reserveTime text, isReaded text,"
							  + "arrFilePieces text, fileName text,pieceName text, piecePath text,pieceOrder integer , "
							  + "senderName text,senderPwd text )");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS files (" 
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "type TEXT,"
					+ "name TEXT,"
					+ "display_name TEXT,"
					+ "path TEXT,"
					+ "size TEXT,"
					+ "piece TEXT,"
					+ "piece_order TEXT,"
					+ "username TEXT,"
					+ "password TEXT,"
					+ "sender TEXT,"
					+ "link TEXT,"
					+ "state INTEGER "
				    +");");
			
			// contacts from the web-server
			db.execSQL("create table IF NOT EXISTS webcontacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "n_uid INTEGER,"
					+ "n_esnhead TEXT,"
					+ "n_groups TEXT,"
					+ "esndisplay TEXT,"
					+ "displayname text,"
					+ "imagefilename text,"
					+ "pinyin text ,"
					+ "number text ,"
					+ "email text ,"
					+ "mobile text ," 
					+ "telephone text," 
					+ "office_phone  text," 
					+ "other_phone text, " 
					+ "address text, "
					+ "duty text, "
					+ "permission tinyint, "
					+ "callintype tinyint, "
					+ "version text,"
					+ "hasphoto boolean, "
					+ "roles smallint,"
					+ "real_phone text"
					+ ");");

			// webgroup rows are keyed by an autoincrement _id rather than by group id, so one
			// n_gid can appear under several n_esnhead values.
			db.execSQL("CREATE TABLE IF NOT EXISTS webgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "n_gid INTEGER,"
					+ "n_esnhead TEXT,"
					+ "n_eid TEXT,"
					+ "esndisplay TEXT,"
					+ "Name TEXT ,"
					+ "PID TEXT ,"
					+ "level INTEGER ,"
					+ "oid TEXT"
					+ ");");
			
			db.execSQL("create table IF NOT EXISTS webimage (id integer primary key autoincrement, ImageId text , ImageData blob);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS meetingtab (id INTEGER PRIMARY KEY,mid TEXT , uid TEXT , mname TEXT , mtime TEXT," +
			  		"Description TEXT,mrid TEXT,xrid TEXT,quantity TEXT,notify TEXT);");
			// contactgroup holds one membership row per contact, group and head. Rows with a
			// non-empty oid are filtered out of the contacts view below, so oid decides whether a
			// membership is shown.
			db.execSQL("CREATE TABLE IF NOT EXISTS contactgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT,n_uid INTEGER,n_gid INTEGER,n_esnhead TEXT,oid TEXT ,mid TEXT);");
		  	db.execSQL("CREATE TABLE IF NOT EXISTS meetingaccount (id INTEGER PRIMARY KEY,mid TEXT , username TEXT , password TEXT , ip TEXT,port TEXT);");
			// customers
			db.execSQL("create table IF NOT EXISTS customers (_id integer PRIMARY KEY AUTOINCREMENT, " +
				"cid integer, eid integer, pbxid integer, cm_name text, cm_mobile text, cm_detail text, " +
				"cm_type integer, cm_status integer, cm_contact text, cm_addr text, " +
				"cm_company text, " +
				"uids text, isContainsSelf boolean, hasImage boolean, imagefilename text," +
				"call_state integer ,call_type integer, dialing text, incoming text, event_type integer ,event text ,event_time text );");
		
			// customer events
			db.execSQL("create table IF NOT EXISTS customerevents (_id integer PRIMARY KEY AUTOINCREMENT, " +
				"cid integer, eid integer, id integer, e_title text, e_name text, modify_time text, type integer," +
				"call_state integer, call_tag integer,call_type integer, dialing text, incoming text, dialing_member text, incoming_member text, e_detail text, e_clock text, e_alert_time text, desc text," +
				"location text,longtitude text,latitude text,photo_link text);");
			
			// telemarket
			db.execSQL("create table IF NOT EXISTS telemarket(_id integer PRIMARY KEY, eid integer, pbxid integer, " +
				"cm_name text, cm_mobile text, cm_type integer, cm_company text, number text, address text, " +
				"cm_company_site text, cm_email text, cm_result text ,cm_result_id integer ,is_called integer);");

			// The index leads with n_uid and n_esnhead, the two columns the contacts view joins
			// on, followed by number.
			db.execSQL("CREATE INDEX IF NOT EXISTS n_uid_n_esnhead_number_index on webcontacts(n_uid, n_esnhead, number)");
			// The view left-joins each web contact to its membership rows with the same uid and
			// head. A contact in two groups yields two view rows, one per n_gid, and a contact
			// with no membership row yields one row with a null n_gid. Because the WHERE tests
			// cp.oid, a contact whose only membership rows have a non-empty oid drops out of the
			// view entirely.
			db.execSQL("CREATE VIEW IF NOT EXISTS contacts as SELECT ws._id,ws.n_uid,ws.n_esnhead,ws.n_groups,ws.esndisplay,ws.displayname,ws.imagefilename, ws.pinyin,ws.number,ws.email, ws.mobile,ws.telephone,ws.office_phone,ws.other_phone,ws.address,ws.duty,ws.permission, ws.callintype,ws.version,ws.hasphoto,ws.roles,ws.real_phone, cp.n_gid FROM webcontacts ws LEFT OUTER JOIN contactgroup cp ON ws.n_uid = cp.n_uid and ws.n_esnhead = cp.n_esnhead where cp.oid is null or cp.oid = ''");

			// calendar events
			db.execSQL("CREATE TABLE IF NOT EXISTS calendar_event (id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT,calendar_event_id TEXT );");

			db.execSQL("CREATE TABLE IF NOT EXISTS StatisticsGroup (_id INTEGER PRIMARY KEY AUTOINCREMENT,statistics_id INTEGER,name TEXT,leader_uid TEXT," +
					"timestamp TEXT,sum INTEGER,normal TEXT,late TEXT,early TEXT,noOn TEXT,onOff TEXT,work TEXT,rest TEXT,worktime_flag INTEGER);");
			// statistics_id links member rows to StatisticsGroup rows by value.
			db.execSQL("CREATE TABLE IF NOT EXISTS StatisticsMember(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,name TEXT,on_state TEXT,on_time TEXT," +
					"off_state TEXT,off_time TEXT,timestamp INTEGER,statistics_id INTEGER FOREIGNKEY );");

			db.execSQL("CREATE TABLE IF NOT EXISTS ReceiptsStatistics (id INTEGER PRIMARY KEY AUTOINCREMENT,resource_id TEXT,member TEXT,date INTEGER );");

			// Receipts already has msg_id in this layout; the upgrade adds that column only to
			// tables created by the earlier layout.
			db.execSQL("CREATE TABLE IF NOT EXISTS Receipts (id INTEGER PRIMARY KEY AUTOINCREMENT,msg_id TEXT,sender TEXT,receiver TEXT,body TEXT,gid TEXT," +
					"date INTEGER,message_value TEXT,message_type TEXT,status INTEGER,type INTEGER,resource_id TEXT,last_resource_id TEXT );");
			
			// server list
			db.execSQL("CREATE TABLE IF NOT EXISTS server_list (" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "name TEXT,"
					+ "province TEXT,"
					+ "pinyin TEXT," 
					+ "s_client_domain TEXT,"
					+ "http_port TEXT,"
					+ "https_port TEXT," 
					+ "muti_call TEXT," 
					+ "emic_mall TEXT," 
					+ "message TEXT," 
					+ "status TEXT "
					+ ");");
			 

		}

		/**
		 * Each step compares its version with oldVersion, so every step newer than the stored
		 * version runs once. For example, an install at 88 runs the <=88 and <89 steps and all
		 * later ones, but skips the step bounded to 74..85. newVersion is only logged. After the
		 * steps, onCreate adds any table, index or view still missing.
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Logger.warn(T, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);

			// accounts
			if (oldVersion <= 0) {
				// A stored version of 0 or less drops accounts; onCreate at the end recreates it
				// with the full column set.
				db.execSQL("DROP TABLE IF EXISTS accounts");
			}
			if (oldVersion < 5) {
				// alter table accounts for keep alive
				try {
					// From here to the version-55 step, a failing statement is caught and logged
					// and the upgrade goes on. Inside a wrapped block, the first failing statement
					// skips the rest of that block.
					db.execSQL("ALTER TABLE accounts ADD ka_interval INTEGER");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 6) {
				// outgoing filters
				db.execSQL("DROP TABLE IF EXISTS outgoing_filters");
			}
			if (oldVersion < 10) {
				// alter table accounts for rewriting support
				try {
					db.execSQL("ALTER TABLE accounts ADD allow_contact_rewrite INTEGER");
					db.execSQL("ALTER TABLE accounts ADD contact_rewrite_method INTEGER");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 13) {
				// alter table accounts for tcp enabling support
				try {
					db.execSQL("ALTER TABLE accounts ADD transport INTEGER");
					// Existing rows take transport from their older flags. Because the use_tcp=1
					// update runs after the prevent_tcp=1 one, a row with both flags set ends at
					// 2. A row with both flags 0 gets 0, which the version-18 step then turns into
					// 1 when both steps run.
					db.execSQL("UPDATE accounts SET transport=1 WHERE prevent_tcp=1");
					db.execSQL("UPDATE accounts SET transport=2 WHERE use_tcp=1");
					db.execSQL("UPDATE accounts SET transport=0 WHERE use_tcp=0 AND prevent_tcp=0");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 17) {
				// make sure KA is disabled on previous versions
				try {
					// Every existing account row gets ka_interval 0, including rows that first
					// received the column in the version-5 step.
					db.execSQL("UPDATE accounts SET ka_interval=0");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 18) {
				// do not prevent TCP anymore
				try {
					db.execSQL("UPDATE accounts SET transport=1 WHERE transport=0");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 22) {
				try {
					db.execSQL("ALTER TABLE accounts ADD reg_use_proxy INTEGER");
					// Existing rows are given reg_use_proxy 3, and below sip_stack 0; these ALTERs
					// carry no DEFAULT.
					db.execSQL("UPDATE accounts SET reg_use_proxy=3");

					db.execSQL("ALTER TABLE accounts ADD sip_stack INTEGER");
					db.execSQL("UPDATE accounts SET sip_stack=0");

					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 23) {
				// alter table accounts for ZRTP enabling support
				try {
					db.execSQL("ALTER TABLE accounts ADD use_zrtp INTEGER");
					db.execSQL("UPDATE accounts SET use_zrtp=0");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 24) {
				// alter table accounts for vm_nbr support
				try {
					db.execSQL("ALTER TABLE accounts ADD vm_nbr TEXT");
					// Existing rows get an empty vm_nbr rather than null.
					db.execSQL("UPDATE accounts SET vm_nbr=''");
					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 25) {
				// alter messages for full_sender
				try {
					db.execSQL("ALTER TABLE messages ADD full_sender TEXT");
					// full_sender is copied from sender for rows that existed before the column.
					db.execSQL("UPDATE messages SET full_sender=sender");
					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if (oldVersion < 26) {
				// alter table accounts for reg_dbr support
				try {
					db.execSQL("ALTER TABLE accounts ADD reg_dbr INTEGER DEFAULT -1");
					// Existing rows are set to -1, the same value as the column default.
					db.execSQL("UPDATE accounts SET reg_dbr=-1");
					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 27) {
				// alter table accounts for try_clean_reg support
				try {
					db.execSQL("ALTER TABLE accounts ADD try_clean_reg INTEGER DEFAULT 0");
					db.execSQL("UPDATE accounts SET try_clean_reg=0");
					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 28) {
				// alter table calllog for latest call error reporting
				try {
					db.execSQL("ALTER TABLE calllogs ADD account_id INTEGER");
					db.execSQL("ALTER TABLE calllogs ADD status_code INTEGER");
					// Call logs present before this step get status_code 200; account_id and
					// status_text stay null for them.
					db.execSQL("UPDATE calllogs SET status_code=200");
					db.execSQL("ALTER TABLE calllogs ADD status_text TEXT");
					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if (oldVersion < 30) {
				// alter account for rfc5626
				try {
					// These columns carry DEFAULT values in the ALTER, matching the onCreate
					// definitions of the same columns.
					db.execSQL("ALTER TABLE accounts ADD use_rfc5626 INTEGER DEFAULT 1");
					db.execSQL("ALTER TABLE accounts ADD rfc5626_instance_id TEXT");
					db.execSQL("ALTER TABLE accounts ADD rfc5626_reg_id TEXT");

					// Alter table accounts for media
					db.execSQL("ALTER TABLE accounts ADD vid_in_auto_show INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE accounts ADD vid_out_auto_transmit INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE accounts ADD rtp_port INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE accounts ADD rtp_enable_qos INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE accounts ADD rtp_qos_dscp INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE accounts ADD rtp_public_addr TEXT");
					db.execSQL("ALTER TABLE accounts ADD rtp_bound_addr TEXT");
					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			// only applied when upgrading from version 30
			if (oldVersion == 30) {
				// alter message for MIME_TYPE
				try {
					db.execSQL("ALTER TABLE messages ADD mime_type TEXT");
					// Existing messages are labelled text/plain.
					db.execSQL("UPDATE messages SET mime_type='text/plain'");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 32) {
				// alter account for android account
				try {
					db.execSQL("ALTER TABLE accounts ADD android_group TEXT");
					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if (oldVersion < 33) {
				// alter table accounts for via rewriting support
				try {
					db.execSQL("ALTER TABLE accounts ADD allow_via_rewrite INTEGER DEFAULT 0");
					db.execSQL("UPDATE accounts SET allow_via_rewrite=0");
					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if (oldVersion < 34) {
				// alter account for STUN,ICE & TURN
				try {
					db.execSQL("ALTER TABLE accounts ADD sip_stun_use INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE accounts ADD media_stun_use INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE accounts ADD ice_cfg_use INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE accounts ADD ice_cfg_enable INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE accounts ADD turn_cfg_use INTEGER DEFAULT -1");
					db.execSQL("ALTER TABLE accounts ADD turn_cfg_enable INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE accounts ADD turn_cfg_server TEXT");
					db.execSQL("ALTER TABLE accounts ADD turn_cfg_user TEXT");
					db.execSQL("ALTER TABLE accounts ADD turn_cfg_pwd TEXT");
					// After the columns are added, existing rows get -1 in each *_use column and 0
					// in each *_enable column; the TURN server, user and password stay null.
					db.execSQL("UPDATE accounts SET sip_stun_use=-1");
					db.execSQL("UPDATE accounts SET media_stun_use=-1");
					db.execSQL("UPDATE accounts SET ice_cfg_use=-1");
					db.execSQL("UPDATE accounts SET ice_cfg_enable=0");
					db.execSQL("UPDATE accounts SET turn_cfg_use=-1");
					db.execSQL("UPDATE accounts SET turn_cfg_enable=0");
					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if (oldVersion < 35) {
				// add IPv6 support
				try {
					db.execSQL("ALTER TABLE accounts ADD ipv6_media_use INTEGER DEFAULT 0");
					db.execSQL("UPDATE accounts SET ipv6_media_use=0");
					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if (oldVersion < 55) {
				//append some table column, need update contacts
				try {
					db.execSQL("ALTER TABLE webcontacts ADD duty TEXT");
					db.execSQL("ALTER TABLE webgroup ADD PID TEXT");
					db.execSQL("ALTER TABLE webgroup ADD level INTEGER");
					db.execSQL("ALTER TABLE webgroup ADD oid TEXT");
					db.execSQL("ALTER TABLE contactgroup ADD oid TEXT");
					Logger.debug(T, "Upgrade done");
				} catch (SQLiteException e) {
					Logger.errorWithThrowable(T,"Upgrade fail... maybe a crappy rom...", e);
				}
				// The flag is cleared even when an ALTER above failed, since this call sits
				// outside the try.
				AppPrefs.putBoolean(context,"contacts_download_finish", false);
			}
			// From here on, steps are not wrapped in try/catch, so a failing statement throws out
			// of onUpgrade.
			if (oldVersion < 56) {
				//append meetingaccount table
				db.execSQL("CREATE TABLE IF NOT EXISTS meetingaccount (id INTEGER PRIMARY KEY,mid TEXT , username TEXT , password TEXT , ip TEXT,port TEXT);");
			}
			if (oldVersion < 57) {
				//append permission table column to webcontacts, need update contacts
				db.execSQL("ALTER TABLE webcontacts ADD permission TEXT");
				AppPrefs.putBoolean(context,"contacts_download_finish", false);
			}
			if (oldVersion < 58) {
				//append progress table column to message
				db.execSQL("ALTER TABLE messages ADD progress TEXT");
			}
			if (oldVersion < 59) {
				//append callintype to table webcontacts
				db.execSQL("ALTER TABLE webcontacts ADD callintype integer default 0");
			}
			if (oldVersion < 60) {
				// need update contacts
				AppPrefs.putBoolean(context,"contacts_download_finish", false);
			}
			if (oldVersion < 61) {
				// need update contacts again
				AppPrefs.putBoolean(context,"contacts_download_finish", false);
			}
			if (oldVersion < 62) {
				//add hasphoto to webcontacts, need update contacts
				db.execSQL("ALTER TABLE webcontacts ADD hasphoto integer default 0");
				AppPrefs.putBoolean(context,"contacts_download_finish", false);
			}
			if (oldVersion < 63) {
				//DO NOT need change contacts, update webcontacts.name directly
				Cursor oCursor = db.query("webimage", null, null, null, null,  null, null);
				// For each webimage row, ImageData is read as a string and written to the name
				// column of webcontacts rows whose Uid equals ImageId. The do-while body reads the
				// first row before any moveToNext, so the count check keeps it from running on an
				// empty cursor.
				if (oCursor.getCount() > 0) {
					oCursor.moveToFirst();
					do {
						String uid = oCursor.getString(oCursor.getColumnIndex("ImageId"));
						String imagename = oCursor.getString(oCursor.getColumnIndex("ImageData"));
						ContentValues cvs = new ContentValues();
						cvs.put("name", imagename);
						db.update("webcontacts", cvs, "Uid = ?", new String[] {uid});
					}while (oCursor.moveToNext());
				}
				oCursor.close();
			}
			if (oldVersion < 64) {
				// All webimage rows are deleted; the table itself remains.
				db.execSQL("Delete from webimage");
			}
			if (oldVersion < 66) {
				db.execSQL("ALTER TABLE webcontacts ADD isreception integer default 0");
			}
			if (oldVersion < 67) {
				db.execSQL("ALTER TABLE webcontacts ADD meetingprivilege integer default 0");
			}

	         if(oldVersion < 68){
	              // Rebuilds webcontacts with UID as the primary key by rename, create, copy and
	              // drop.
	              db.execSQL("ALTER TABLE webcontacts RENAME TO webcontacts_Old");
	              db.execSQL("create table IF NOT EXISTS webcontacts (" + "UID INTEGER primary key , "
	                      + "eid text ," + "displayname text,"
	                      + "imagefilename text," + "pinyin text ,"
	                      + "number text ," + "email text ," + "mobile text ,"
	                      + "telephone text  ," + "office_phone  text,"
	                      + "other_phone text, " + "address text, "
	                      + "duty text, " + "permission tinyint, "
	                      + "callintype tinyint, " + "hasphoto boolean, "
	                      + "roles smallint, " + "groups text " + ");");

	              // The INSERT has no column list, so values map by position: uid to UID, name to
	              // imagefilename, extension to other_phone, type to roles, and the others to
	              // same-named columns. The old table must hold every selected column.
	              db.execSQL("INSERT INTO webcontacts select " + "uid,"
	                      + "eid," + "displayname," + "name," + "pinyin,"
	                      + "number," + "email," + "mobile," + "telephone,"
	                      + "office_phone," + "extension," + "address,"
	                      + "duty," + "permission, " + "callintype,"
	                      + "hasphoto," + "type," + "groups from webcontacts_Old");

	              db.execSQL("DROP TABLE webcontacts_Old");

	              // webgroup is rebuilt the same way, with gid becoming the GID primary key and
	              // the other six columns copied in order.
	              db.execSQL("ALTER TABLE webgroup RENAME TO webgroup_Old");
	              db.execSQL("CREATE TABLE IF NOT EXISTS webgroup (" + "GID INTEGER PRIMARY KEY," + "Name TEXT ,"
	                      + "PID TEXT ," + "level INTEGER ," + "oid TEXT ,"
	                      + "Type TEXT ," + " Description TEXT" + ");");

	              db.execSQL("INSERT INTO webgroup select "
	                              + "gid," + "name," + "pid," + "level," + "oid, "
	                              + "type, " + "description from webgroup_Old");

	              db.execSQL("DROP TABLE webgroup_Old");
	        }
	         
	         if (oldVersion < 69) {
	        	 // Adds a fixed offset to date only on messages whose sender equals the literal
	        	 // shown; other messages keep their dates.
	        	 db.execSQL("UPDATE messages SET date=date+" 
	        			+ String.valueOf(3152505995264L) + " where sender = '消息中心'");
	         }

				if (oldVersion < 70) {
					//append version to webcontacts, must update webcontacts
					db.execSQL("ALTER TABLE webcontacts ADD version text");
					AppPrefs.putBoolean(context,"contacts_download_finish", false);
				}

				if (oldVersion < 71) {
					db.execSQL("ALTER TABLE messages ADD resource_id TEXT");
					db.execSQL("ALTER TABLE messages ADD last_resource_id TEXT");
					
					db.execSQL("ALTER TABLE meetingtab ADD mrid TEXT");
					db.execSQL("ALTER TABLE meetingtab ADD quantity TEXT");
				}
				
				if (oldVersion < 72) {
					db.execSQL("ALTER TABLE messages ADD message_type TEXT");
					db.execSQL("ALTER TABLE messages ADD message_value TEXT");
				}
				
				if (oldVersion < 73) {
					db.execSQL("ALTER TABLE meetingtab ADD notify TEXT");
				}
				
				/**
				 * @desc create customers tables
				 */
				if (oldVersion < 74) {
					// customers and customerevents are created with their newest columns. An
					// install below 74 therefore already has location, longtitude, latitude and
					// photo_link, which is why the version-86 step only runs from 74 up.
					db.execSQL("create table IF NOT EXISTS customers (_id integer PRIMARY KEY AUTOINCREMENT," +
							" cid integer, eid integer, pbxid integer, cm_name text, cm_mobile text, cm_detail text," +
							" cm_type integer, cm_status integer, cm_contact text, cm_addr text," +
							" cm_company text," +
							" uids text, isContainsSelf boolean, hasImage boolean, imagefilename text," +
							"call_state integer ,call_type integer, dialing text, incoming text," +
							" event_type integer ,event text ,event_time text );");
					
					/**
					 * @desc create customers events tables
					 */
					db.execSQL("create table IF NOT EXISTS customerevents (_id integer PRIMARY KEY AUTOINCREMENT, " +
							"cid integer, eid integer, id integer, e_title text, e_name text, modify_time text, type integer," +
							"call_state integer, call_tag integer,call_type integer, dialing text, incoming text, dialing_member text, incoming_member text, e_detail text, e_clock text, e_alert_time text, desc text," +
							"location text,longtitude text,latitude text,photo_link text);");
				}
				
				// add duration to messages and fill it in for voice messages
				if (oldVersion < 76) {
					db.execSQL("ALTER TABLE messages ADD duration TEXT");
					 
					// Only messages whose mime_type equals GroupXmlUtils.OV_TYPE are read.
					Cursor cursor = db.query("messages", null,  "mime_type = ? ", new String[]{GroupXmlUtils.OV_TYPE}, null, null, null);
					Logger.info(T, "updateVoiceMessageDuration(), count:" + cursor.getCount());
					
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						do {
							String _id = cursor.getString(cursor.getColumnIndex("id"));
							String body = cursor.getString(cursor.getColumnIndex("body"));
							
							// Each duration comes from FileUtils.getAudioDuration on the stored
							// body and is stored as text.
							String duration = "" + FileUtils.getAudioDuration(body);
							
							ContentValues cvs = new ContentValues();
							cvs.put("duration", duration);
							
							// Rows are matched on the integer id key, read from the cursor as
							// text.
							db.update("messages", cvs, 
									"id = ?", 
									new String[] {_id});
							
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
				
				
				if(oldVersion<77){
					String emi_account = "";
					// Only the first account row is read. display_name must be in
					// DBProvider.ACCOUNT_FULL_PROJECTION, or getColumnIndex returns -1.
					Cursor cursor = db.query("accounts", DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null, null, null);
					
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							emi_account = cursor.getString(cursor.getColumnIndex("display_name"));
						}
						
						cursor.close();
					}
					
					// A null or empty display name stores "0" under emi_account; otherwise the
					// name itself is stored.
					if(!TextUtils.isEmpty(emi_account) && !emi_account.equals("")){
						AppPrefs.putString(context, "emi_account", emi_account);
					}else{
						AppPrefs.putString(context, "emi_account", "0");
					}
				}
				if(oldVersion < 78){
					// messages draft
					db.execSQL("CREATE TABLE IF NOT EXISTS messages_draft (id INTEGER PRIMARY KEY AUTOINCREMENT,messages_group_id TEXT,messages_draft_content TEXT );");
				}
				if (oldVersion < 79) {
					db.execSQL("ALTER TABLE meetingtab ADD xrid TEXT");
				}
				
				if(oldVersion < 80){
					// excel table id
					db.execSQL("ALTER TABLE messages ADD excel_table_id TEXT");
					db.execSQL("CREATE TABLE IF NOT EXISTS message_excel (id INTEGER PRIMARY KEY AUTOINCREMENT,excel_table_id TEXT,excel_sender TEXT,excel_name TEXT,excel_row TEXT,excel_column TEXT,excel_content TEXT,excel_total TEXT,excel_order TEXT,excel_timestamp TEXT,excel_rand TEXT,excel_mode TEXT,excel_status TEXT );");
				}
				
				if(oldVersion < 81){
					db.execSQL("ALTER TABLE messages ADD excel_table_name TEXT");
				}
				
				if ( oldVersion < 84 ) {
					db.execSQL("ALTER TABLE messages ADD group_name TEXT");
				}
					
				if ( oldVersion < 85 ) {
					// Everything from the renames to the drops runs inside one transaction;
					// setTransactionSuccessful before endTransaction commits it.
					db.beginTransaction();
					db.execSQL("ALTER TABLE webcontacts RENAME TO TEMP_webcontacts");
					db.execSQL("ALTER TABLE webgroup RENAME TO TEMP_webgroup");
					
					// The new webcontacts keeps the old UID, eid and groups columns beside the new
					// n_uid, n_esnhead and n_groups so rows can be copied across.
					db.execSQL("create table IF NOT EXISTS webcontacts (" 
							+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ "n_uid INTEGER,"
							+ "n_esnhead TEXT,"
							+ "n_groups TEXT,"
							+ "UID INTEGER,"
							+ "eid text ,"
							+ "displayname text,"
							+ "imagefilename text,"
							+ "pinyin text ,"
							+ "number text ,"
							+ "email text ,"
							+ "mobile text ," 
							+ "telephone text," 
							+ "office_phone  text," 
							+ "other_phone text, " 
							+ "address text, "
							+ "duty text, "
							+ "permission tinyint, "
							+ "callintype tinyint, "
							+ "version text,"
							+ "hasphoto boolean, "
							+ "roles smallint, "
							+ "groups text "
							+ ");");

					db.execSQL("CREATE TABLE IF NOT EXISTS webgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ "n_gid INTEGER,"
							+ "n_esnhead TEXT,"
							+ "n_eid TEXT,"
							+ "GID INTEGER,"
							+ "Name TEXT ,"
							+ "PID TEXT ,"
							+ "level INTEGER ,"
							+ "oid TEXT ,"
							+ "Type TEXT , "
							+ "Description TEXT"
							+ ");");
					// The index is created on the new webcontacts; the renamed table takes its own
					// indexes with it.
					db.execSQL("CREATE INDEX IF NOT EXISTS n_uid_n_esnhead_number_index on webcontacts(n_uid, n_esnhead, number)");

					// Only a non-admin session copies rows. n_uid takes UID, n_esnhead takes the
					// empty string (SQLite reads "" as a string literal when no column has that
					// name), and n_groups takes groups. An admin gets empty tables and a cleared
					// contacts_download_finish flag.
					if (!UserSession.getInstance().isAdmin()) {
						db.execSQL("INSERT INTO webcontacts "
								  + "(n_uid, n_esnhead ,n_groups, "
								  + "UID, eid, displayname, imagefilename, "
								  + "pinyin, number, email, mobile, telephone, "
								  + "office_phone, other_phone, address, duty, "
								  + "permission, callintype, version, hasphoto, roles, groups) "
								  + "SELECT "
								  + "UID, \"\", groups, "
								  + "UID, eid, displayname, imagefilename, "
								  + "pinyin, number, email, mobile, telephone, "
								  + "office_phone, other_phone, address, duty, "
								  + "permission, callintype, version, hasphoto, roles, groups "
								  + "FROM TEMP_webcontacts");

						// Groups follow the same rule: GID is copied into both n_gid and GID, with
						// an empty head and eid.
						db.execSQL("INSERT INTO webgroup "
								   + "(n_gid, n_esnhead ,n_eid, "
								   + "GID, Name, PID, level, oid, TYPE, Description) "
								   + "SELECT "
								   + "GID, \"\", \"\", "
								   + "GID, Name, PID, level, oid, TYPE, Description "
								   + "FROM TEMP_webgroup");
					} else {
						AppPrefs.putBoolean(context,"contacts_download_finish", false);
					}
					
					db.execSQL("DROP TABLE TEMP_webcontacts");
					db.execSQL("DROP TABLE TEMP_webgroup");
					db.setTransactionSuccessful();
					db.endTransaction();
				}
				
				// Bounded below by 74 because the version-74 step creates customerevents with
				// these columns already, and adding an existing column would throw.
				if(oldVersion < 86 && oldVersion >= 74){
					//customerevents table add location longtitude latitude
					db.execSQL("ALTER TABLE customerevents ADD location TEXT");
					db.execSQL("ALTER TABLE customerevents ADD longtitude TEXT");
					db.execSQL("ALTER TABLE customerevents ADD latitude TEXT");
					db.execSQL("ALTER TABLE customerevents ADD photo_link TEXT");
				}
				
				/**
				 * contactgroup add column   n_esnhead
				 */
				if(oldVersion<87){
					// Adds the head column read by the view's join and filled by
					// rebuildContactGroups.
					db.execSQL("ALTER TABLE contactgroup ADD n_esnhead TEXT");
				}
				
				/**
				 * add telemarket table
				 */
				if(oldVersion<=88){
					// The <=88 guard selects the same versions as <89.
					db.execSQL("create table IF NOT EXISTS telemarket(_id integer PRIMARY KEY, " +
							"eid integer, pbxid integer, cm_name text, cm_mobile text, cm_type integer, cm_company text, number text, address text, " +
							"cm_company_site text, cm_email text, cm_result text ,cm_result_id integer ,is_called integer);");
				}
				
				if(oldVersion<89){
					// Rebuilds all three contact tables into the current layouts: rename to TEMP_
					// tables, create the new tables, copy, rebuild memberships, then drop the
					// TEMP_ copies.
					db.execSQL("ALTER TABLE contactgroup RENAME TO TEMP_contactgroup");
					db.execSQL("ALTER TABLE webcontacts RENAME TO TEMP_webcontacts");
					db.execSQL("ALTER TABLE webgroup RENAME TO TEMP_webgroup");
					
					db.execSQL("CREATE TABLE IF NOT EXISTS contactgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT,n_uid INTEGER,n_gid INTEGER,n_esnhead TEXT,oid TEXT ,mid TEXT);");
					db.execSQL("create table IF NOT EXISTS webcontacts (" 
							+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ "n_uid INTEGER,"
							+ "n_esnhead TEXT,"
							+ "n_groups TEXT,"
							+ "esndisplay TEXT,"
							+ "displayname text,"
							+ "imagefilename text,"
							+ "pinyin text ,"
							+ "number text ,"
							+ "email text ,"
							+ "mobile text ," 
							+ "telephone text," 
							+ "office_phone  text," 
							+ "other_phone text, " 
							+ "address text, "
							+ "duty text, "
							+ "permission tinyint, "
							+ "callintype tinyint, "
							+ "version text,"
							+ "hasphoto boolean, "
							+ "roles smallint"
							+ ");");
					db.execSQL("CREATE TABLE IF NOT EXISTS webgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT,n_gid INTEGER,n_esnhead TEXT,n_eid TEXT,esndisplay TEXT,Name TEXT ,PID TEXT ,level INTEGER ,oid TEXT);");
					// The view is created only if missing; an existing contacts view keeps its
					// definition until the version-96 step drops and recreates it.
					db.execSQL("CREATE VIEW IF NOT EXISTS contacts as SELECT ws._id,ws.n_uid,ws.n_esnhead,ws.n_groups,ws.esndisplay,ws.displayname,ws.imagefilename, ws.pinyin,ws.number,ws.email, ws.mobile,ws.telephone,ws.office_phone,ws.other_phone,ws.address,ws.duty,ws.permission, ws.callintype,ws.version,ws.hasphoto,ws.roles, cp.n_gid FROM webcontacts ws LEFT OUTER JOIN contactgroup cp ON ws.n_uid = cp.n_uid and ws.n_esnhead = cp.n_esnhead where cp.oid is null or cp.oid = ''");
					boolean isManager = UserSession.getInstance().isAdmin();
					
					if(!isManager){
						// Only memberships with a non-empty oid are copied, and rows with a null
						// oid also fail the != '' test. Memberships with an empty oid are
						// regenerated from n_groups by rebuildContactGroups.
						db.execSQL("INSERT INTO contactgroup" +
								" (n_uid, n_gid, n_esnhead, oid, mid)" +
								" SELECT" +
								" UID, GID, \"\", oid, \"\"" +
								" FROM TEMP_contactgroup where oid != ''");
						// The non-manager copy writes an empty n_esnhead and esndisplay, so every
						// copied contact shares the empty head.
						db.execSQL("INSERT INTO webcontacts" +
								" (n_uid, n_esnhead, n_groups, esndisplay," +
								" displayname, imagefilename, pinyin," +
								" number, email, mobile," +
								" telephone, office_phone, other_phone," +
								" address, duty, permission," +
								" callintype, version, hasphoto, roles)" +
								" SELECT" +
								" n_uid, \"\", n_groups, \"\"," +
								" displayname, imagefilename, pinyin," +
								" number, email, mobile," +
								" telephone, office_phone, other_phone," +
								" address, duty, permission," +
								" callintype, version, hasphoto, roles" +
								" FROM TEMP_webcontacts");
						db.execSQL("INSERT INTO webgroup" +
								" (n_gid, n_esnhead, n_eid, esndisplay," +
								" Name, PID, level, oid)" +
								" SELECT" +
								" n_gid, \"\", n_eid, \"\"," +
								" Name, PID, level, oid" +
								" FROM TEMP_webgroup");
					}else{
						db.execSQL("INSERT INTO contactgroup" +
								" (n_uid, n_gid, n_esnhead, oid, mid)" +
								" SELECT" +
								" UID, GID, \"\", oid, \"\"" +
								" FROM TEMP_contactgroup where oid != ''");
						// The manager copy keeps each contact's and group's n_esnhead; esndisplay
						// starts empty in both branches.
						db.execSQL("INSERT INTO webcontacts" +
								" (n_uid, n_esnhead, n_groups, esndisplay," +
								" displayname, imagefilename, pinyin," +
								" number, email, mobile," +
								" telephone, office_phone, other_phone," +
								" address, duty, permission," +
								" callintype, version, hasphoto, roles)" +
								" SELECT" +
								" n_uid, n_esnhead, n_groups, \"\"," +
								" displayname, imagefilename, pinyin," +
								" number, email, mobile," +
								" telephone, office_phone, other_phone," +
								" address, duty, permission," +
								" callintype, version, hasphoto, roles" +
								" FROM TEMP_webcontacts");
						db.execSQL("INSERT INTO webgroup" +
								" (n_gid, n_esnhead, n_eid, esndisplay," +
								" Name, PID, level, oid)" +
								" SELECT" +
								" n_gid, n_esnhead, n_eid, \"\"," +
								" Name, PID, level, oid" +
								" FROM TEMP_webgroup");
						
						if(oldVersion >= 85){
							
							// Managers upgrading from 85 or later also get esndisplay_sync set to
							// true.
							AppPrefs.putBoolean(context,"esndisplay_sync", true);
						}
						
					}
					
					// Runs after the copies, because it reads and writes the new tables rather
					// than the TEMP_ ones. The manager id conversion then sees the copied
					// contactgroup rows, and the new memberships come from the copied webcontacts.
					rebuildContactGroups(db, isManager);
					
					// The TEMP_ tables are dropped only after the rebuild; the rebuild does not
					// read them.
					db.execSQL("DROP TABLE TEMP_contactgroup");
					db.execSQL("DROP TABLE TEMP_webcontacts");
					db.execSQL("DROP TABLE TEMP_webgroup");
					
				}
				
				if(oldVersion<90){
					db.execSQL("ALTER TABLE calllogs ADD is_record boolean default false");
				}
				
				if(oldVersion<91){
					db.execSQL("CREATE TABLE IF NOT EXISTS calendar_event (id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT,calendar_event_id TEXT );");
					// CalendarEventHelper.addAttCalEventDefault is called only when CalendarPrefs
					// reports no bound calendar.
					if(!CalendarPrefs.isCalendarBound(context))
						CalendarEventHelper.addAttCalEventDefault(context);
				}
				
				if(oldVersion<92){
					db.execSQL("CREATE TABLE IF NOT EXISTS StatisticsGroup (_id INTEGER PRIMARY KEY AUTOINCREMENT,statistics_id INTEGER,name TEXT,leader_uid TEXT," +
							"timestamp TEXT,sum INTEGER,normal TEXT,late TEXT,early TEXT,noOn TEXT,onOff TEXT,work TEXT,rest TEXT,worktime_flag INTEGER);");
					db.execSQL("CREATE TABLE IF NOT EXISTS StatisticsMember(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,name TEXT,on_state TEXT,on_time TEXT," +
							"off_state TEXT,off_time TEXT,timestamp INTEGER,statistics_id INTEGER FOREIGNKEY );");
				}
				
				if(oldVersion<93){
					db.execSQL("ALTER TABLE messages ADD need_receipt boolean default false");
					db.execSQL("CREATE TABLE IF NOT EXISTS ReceiptsStatistics (id INTEGER PRIMARY KEY AUTOINCREMENT,resource_id TEXT,member TEXT,date INTEGER );");
					db.execSQL("CREATE TABLE IF NOT EXISTS Receipts (id INTEGER PRIMARY KEY AUTOINCREMENT,msg_id TEXT,sender TEXT,receiver TEXT,body TEXT,gid TEXT," +
							"date INTEGER,message_value TEXT,message_type TEXT,status INTEGER,type INTEGER,resource_id TEXT,last_resource_id TEXT );");
				}
				
				if(oldVersion<94){
					// customers is rebuilt with the same definition as in onCreate, by rename,
					// create, copy and drop.
					db.execSQL("ALTER TABLE customers RENAME TO TEMP_customers");
					db.execSQL("create table IF NOT EXISTS customers (_id integer PRIMARY KEY AUTOINCREMENT, " +
							"cid integer, eid integer, pbxid integer, cm_name text, cm_mobile text, cm_detail text, " +
							"cm_type integer, cm_status integer, cm_contact text, cm_addr text, " +
							"cm_company text, " +
							"uids text, isContainsSelf boolean, hasImage boolean, imagefilename text," +
							"call_state integer ,call_type integer, dialing text, incoming text, event_type integer ,event text ,event_time text );");
				
					// SELECT * copies by position, so the recreated customers table must have the
					// same columns in the same order as TEMP_customers.
					db.execSQL("INSERT INTO customers SELECT * FROM TEMP_customers");
					db.execSQL("DROP TABLE TEMP_customers");
				}
				
				if(oldVersion<95){
					db.execSQL("ALTER TABLE messages ADD groupMember text");
				}
				
				if(oldVersion<96){
					db.execSQL("ALTER TABLE webcontacts ADD real_phone TEXT");
					// CREATE VIEW IF NOT EXISTS never replaces a view, so the old one is dropped
					// first to let the new definition expose real_phone.
					db.execSQL("DROP VIEW IF EXISTS contacts");
					db.execSQL("CREATE VIEW IF NOT EXISTS contacts as SELECT ws._id,ws.n_uid,ws.n_esnhead,ws.n_groups,ws.esndisplay,ws.displayname,ws.imagefilename, ws.pinyin,ws.number,ws.email, ws.mobile,ws.telephone,ws.office_phone,ws.other_phone,ws.address,ws.duty,ws.permission, ws.callintype,ws.version,ws.hasphoto,ws.roles,ws.real_phone, cp.n_gid FROM webcontacts ws LEFT OUTER JOIN contactgroup cp ON ws.n_uid = cp.n_uid and ws.n_esnhead = cp.n_esnhead where cp.oid is null or cp.oid = ''");
				}
				
				// Bounded below by 93 because the version-93 step creates Receipts with msg_id
				// already.
				if(oldVersion<97 && oldVersion>=93){
					db.execSQL("ALTER TABLE Receipts ADD msg_id TEXT");
				}
				
				// server list
				if(oldVersion < 98){
					db.execSQL("CREATE TABLE IF NOT EXISTS server_list (" 
							+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ "name TEXT,"
							+ "province TEXT,"
							+ "pinyin TEXT," 
							+ "s_client_domain TEXT,"
							+ "http_port TEXT,"
							+ "https_port TEXT," 
							+ "muti_call TEXT," 
							+ "emic_mall TEXT," 
							+ "message TEXT," 
							+ "status TEXT "
							+ ");");
				}
			// Adds anything still missing. Every statement in onCreate uses IF NOT EXISTS, so
			// existing tables keep their data and columns.
			onCreate(db);
		}
	}
}
