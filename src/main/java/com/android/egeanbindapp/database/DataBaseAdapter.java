/*
 * Keeps contacts, chat messages, data rows and a second message table in one local SQLite file,
 * and turns query results into bean objects. The constructor opens the database through the inner
 * helper, which creates all four tables the first time the file is opened. Most methods work on
 * the static db handle and call open() first when it is null. Queries hand their cursor to one of
 * the convertTo* methods, which copies each row into a bean by column name, closes the cursor and
 * returns null instead of an empty array. The bulk delete methods close the handle when they
 * finish, so the next call reopens it.
 */
package com.android.egeanbindapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.util.DateUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataBaseAdapter {
	/**
	 * File name and schema version that open() passes to DBOpenHelper. The helper runs onCreate
	 * only when no database file with this name exists yet.
	 */
	private final String DB_NAME = "egeanbindapp.db";
	private final int DB_VERSION = 1;
	/**
	 * Autoincrement primary key column in all four tables. Every query orders by it, every convert
	 * method reads it into the bean's id, and the update and delete methods use it as their key.
	 */
	private final String DB_TABLE_ID_KEY = "id";
	private final String DB_TABLE_CONTACT = "contact";
	private final String DB_TABLE_MESSAGE = "message";
	private final String DB_TABLE_DATA = "data";
	private final String DB_TABLE_SETMESSAGE = "setmessage";

	// 定义好友表内字段名
	public static final String DB_CONTACT_PN = "pn";
	public static final String DB_CONTACT_SN = "sn";
	public static final String DB_CONTACT_CUSTNO = "custno";
	public static final String DB_CONTACT_ACCOUNT = "account";
	public static final String DB_CONTACT_NAME = "name";
	public static final String DB_CONTACT_BIRTH = "birth";
	public static final String DB_CONTACT_PHOTOPATH = "photopath";
	public static final String DB_CONTACT_MOBILE = "mobile";
	/**
	 * Integer status column of the contact table. The query methods select rows where it is 1, 2
	 * or 3, and updateStatus, updateByPnStatus, updateFStatus, updateByFriend and insertContacts
	 * write it.
	 */
	public static final String DB_CONCERN_CONTERMSTATUS = "contermStatus";
	public static final String DB_CONTACT_GENDERE = "gendere";
	public static final String DB_CONTACT_ADDRESS = "address";

	// 消息类型表内字段名
	private static final String DB_MESSAGE_MESSAGEID = "messageId";
	private static final String DB_MESSAGE_FILENAME = "fileName";
	private static final String DB_MESSAGE_FILESIZE = "fileSize";
	private static final String DB_MESSAGE_FILETYPE = "fileType";
	/**
	 * Both completion columns are matched against the value 2 by queryTheMessageByIsSenderComplete
	 * and queryTheMessageByIsReceiveComplete. The matching updateMsgIs...Complete methods rewrite
	 * them by row id.
	 */
	private static final String DB_MESSAGE_ISSENDERCOMPLETE = "isSenderComplete";
	private static final String DB_MESSAGE_ISRECEIVECOMPLETE = "isReceiveComplete";
	private static final String DB_MESSAGE_SENDER = "sender";
	private static final String DB_MESSAGE_RECEIVER = "receiver";
	private static final String DB_MESSAGE_LOCALPATH = "localPath";
	private static final String DB_MESSAGE_SERVERPATH = "serverPath";
	private static final String DB_MESSAGE_TIME = "time";
	private static final String DB_MESSAGE_POINT = "point";
	private static final String DB_MESSAGE_STATUS = "status";
	/**
	 * queryIsReadMessageAll, queryIsReadMessageCount, queryIsReadMessageAllByAccount(s) and
	 * queryIsCount select rows where this column is 0. updateMsgIsRead changes it.
	 */
	private static final String DB_MESSAGE_ISREAD = "isRead";
	private static final String DB_MESSAGE_TYPE = "type";
	private static final String DB_MESSAGE_REMARK = "remark";

	// 设置消息表内字段名
	private static final String DB_SETMESSAGE_MESSAGEID = "messageId";
	/**
	 * The setmessage constants repeat some names from the message table, such as messageId and
	 * receiver. Each constant is only used together with DB_TABLE_SETMESSAGE, in insertSetMessage,
	 * querySetMessageAll and convertToSetMessage.
	 */
	private static final String DB_SETMESSAGE_CENTER = "center";
	private static final String DB_SETMESSAGE_RECEIVER = "receiver";
	private static final String DB_SETMESSAGE_STATUS = "status";
	private static final String DB_SETMESSAGE_REMARK = "remark";

	// 定义数据表内字段名
	private static final String DB_DATA_TXT = "txt";
	private static final String DB_DATA_TYPE = "type";
	/**
	 * updateData writes this column. The caller's status argument is stored here.
	 */
	private static final String DB_DATA_NUMBER = "number";

	/**
	 * Static, so every DataBaseAdapter instance shares one handle. A constructor call or open() on
	 * any instance closes the handle that the others are using. close(), deleteAll,
	 * deleteMessageAll and deleteFrindAll set it to null for all instances.
	 */
	public static SQLiteDatabase db;
	/**
	 * Built again on every open(). deleteFrindAll uses it directly when db is null.
	 */
	private DBOpenHelper dbOpenHelper;
	/**
	 * Kept so that open() can build a new helper after close() has dropped the handle.
	 */
	private Context context;

	/**
	 * Opens the database at construction. A new adapter therefore also closes and replaces any
	 * handle another instance stored in the static db.
	 */
	public DataBaseAdapter(Context ctx) {
		this.context = ctx;
		open();
	}

	/**
	 * Setting the field to null is what makes the "db == null" checks elsewhere reopen the
	 * database later. A second close() call finds null and does nothing.
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Builds a fresh helper, closes the current handle, then asks for a writable database, which
	 * can trigger onCreate. If getWritableDatabase throws SQLiteException, the exception is only
	 * printed here and db stays null, because the old handle was already cleared before the call.
	 */
	public void open() throws SQLiteException {
		try {
			dbOpenHelper = new DBOpenHelper(context, DB_NAME, null, DB_VERSION);
			if (db != null) {
				db.close();
				db = null;
			}
			db = dbOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Copies every FriendsBean field except id into one contact row. SQLite assigns the next
	 * autoincrement id, and insert returns that new row id.
	 */
	public long insertContact(FriendsBean contact) {
		ContentValues newValues = new ContentValues();
		newValues.put(DB_CONTACT_PN, contact.pn);
		newValues.put(DB_CONTACT_SN, contact.sn);
		newValues.put(DB_CONTACT_CUSTNO, contact.custno);
		newValues.put(DB_CONTACT_ACCOUNT, contact.account);
		newValues.put(DB_CONTACT_NAME, contact.name);
		newValues.put(DB_CONTACT_BIRTH, contact.birth);
		newValues.put(DB_CONTACT_PHOTOPATH, contact.photoPath);
		newValues.put(DB_CONTACT_MOBILE, contact.mobile);
		newValues.put(DB_CONTACT_GENDERE, contact.gendere);
		newValues.put(DB_CONTACT_ADDRESS, contact.address);
		newValues.put(DB_CONCERN_CONTERMSTATUS, contact.contermStatus);
		if (db == null) {
			open();
		}
		// SQLiteDatabase.insert returns -1 instead of throwing on a constraint error. For example,
		// a second contact with the same pn gets -1, because pn is NOT NULL unique.
		long id = db.insert(DB_TABLE_CONTACT, null, newValues);
		return id;
	}

	/**
	 * 批量添加好友，把 JSON 结果保存到数据库
	 * 
	 * @param jsonArray
	 */
	public void insertContacts(JSONArray jsonArray) {
		try {
			// One ContentValues object is reused for every array element. This works because each
			// pass puts all eleven keys again, so nothing from the previous element is left over.
			ContentValues newValues = new ContentValues();
			if (db == null) {
				open();
			}
			// All inserts run inside one transaction. The rows are only kept together once
			// setTransactionSuccessful has been reached.
			db.beginTransaction();
			for (int i = 0; i < jsonArray.length(); i++) {
				// getString and getInt throw JSONException when a key is missing or holds the
				// wrong type. That jumps straight to the catch and skips setTransactionSuccessful,
				// so the finally ends the transaction without keeping any of the rows.
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				newValues.put(DB_CONTACT_PN, jsonObject.getString("FOLLOW_PN"));
				newValues.put(DB_CONTACT_SN, jsonObject.getString("SN"));
				// custno and birth are stored as empty strings for every contact from the JSON.
				// The JSON object is not read for these two columns.
				newValues.put(DB_CONTACT_CUSTNO, "");
				newValues.put(DB_CONTACT_ACCOUNT, jsonObject.getString("CUSTEMER_ACCOUNT"));
				newValues.put(DB_CONTACT_NAME, jsonObject.getString("CUSTOMER_NAME"));
				newValues.put(DB_CONTACT_BIRTH, "");
				newValues.put(DB_CONTACT_PHOTOPATH, jsonObject.getString("PICTURE_NAME"));
				newValues.put(DB_CONTACT_MOBILE, jsonObject.getString("MOBILE"));
				newValues.put(DB_CONTACT_GENDERE, jsonObject.getString("SEX"));
				newValues.put(DB_CONTACT_ADDRESS, jsonObject.getString("ADDRESS"));
				// FOLLOW_STATUS becomes the status column that queryFriendAll, queryFriendSendAll
				// and queryFriendStatusAll filter on.
				newValues.put(DB_CONCERN_CONTERMSTATUS, jsonObject.getInt("FOLLOW_STATUS"));
				// A repeated FOLLOW_PN makes insert return -1 for that element without throwing.
				// The loop carries on, and the other contacts are still committed.
				db.insert(DB_TABLE_CONTACT, null, newValues);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The null check and the inTransaction check cover an exception thrown before the
			// transaction started, for example when db was still null after open().
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * 查询好友
	 */
	public FriendsBean[] queryFriendAll() {
		// Returns contacts with status 1, lowest id first. Null means either that no row matched
		// or that an exception was silently caught; the result is never an empty array.
		FriendsBean[] contacts = null;
		Cursor results = null;
		try {
			// The status is bound as the text "1". The column was declared integer, so SQLite
			// applies numeric affinity to the bound value, and it matches the stored integer 1.
			String whereClause = DB_CONCERN_CONTERMSTATUS + "=? ";
			String[] whereArgs = { "1" };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_CONTACT, new String[] { DB_TABLE_ID_KEY, DB_CONTACT_PN, DB_CONTACT_SN, DB_CONTACT_CUSTNO, DB_CONTACT_ACCOUNT, DB_CONTACT_NAME,
					DB_CONTACT_BIRTH, DB_CONTACT_PHOTOPATH, DB_CONTACT_MOBILE, DB_CONTACT_GENDERE, DB_CONTACT_ADDRESS, DB_CONCERN_CONTERMSTATUS }, whereClause, whereArgs, null, null,
					DB_TABLE_ID_KEY + " asc");
			contacts = convertToFrind(results);
		} catch (Exception e) {
		} finally {
			// convertToFrind has usually closed the cursor already. This close covers the paths
			// where an exception came first.
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return contacts;
	}

	/**
	 * Uses the same projection and order as queryFriendAll but has no where clause, so contacts of
	 * every status are returned.
	 */
	public FriendsBean[] queryFriendAlls() {
		FriendsBean[] contacts = null;
		Cursor results = null;
		try {
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_CONTACT, new String[] { DB_TABLE_ID_KEY, DB_CONTACT_PN, DB_CONTACT_SN, DB_CONTACT_CUSTNO, DB_CONTACT_ACCOUNT, DB_CONTACT_NAME,
					DB_CONTACT_BIRTH, DB_CONTACT_PHOTOPATH, DB_CONTACT_MOBILE, DB_CONTACT_GENDERE, DB_CONTACT_ADDRESS, DB_CONCERN_CONTERMSTATUS }, null, null, null, null,
					DB_TABLE_ID_KEY + " asc");
			contacts = convertToFrind(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return contacts;
	}

	// queryFriendStatusAll 出错时只重试一次的标记
	int count = 0;

	/**
	 * Returns contacts with status 3. On the first exception it sets count to 1 and calls itself
	 * again. If that call also fails, it resets count to 0 and returns null.
	 */
	public FriendsBean[] queryFriendStatusAll() {
		try {
			String whereClause = DB_CONCERN_CONTERMSTATUS + "=? ";
			String[] whereArgs = { "3" };
			if (db == null) {
				open();
			}
			Cursor results = db.query(DB_TABLE_CONTACT, new String[] { DB_TABLE_ID_KEY, DB_CONTACT_PN, DB_CONTACT_SN, DB_CONTACT_CUSTNO, DB_CONTACT_ACCOUNT, DB_CONTACT_NAME,
					DB_CONTACT_BIRTH, DB_CONTACT_PHOTOPATH, DB_CONTACT_MOBILE, DB_CONTACT_GENDERE, DB_CONTACT_ADDRESS, DB_CONCERN_CONTERMSTATUS }, whereClause, whereArgs, null, null,
					DB_TABLE_ID_KEY + " asc");
			FriendsBean[] friends = convertToFrind(results);
			// The check avoids closing a second time, since convertToFrind normally closes the
			// cursor itself.
			if (results != null && !results.isClosed()) {
				results.close();
			}
			return friends;
		} catch (Exception e) {
			e.printStackTrace();
			if (count == 0) {
				count =1;
				return queryFriendStatusAll();
			} else {
				count =0;
				return null;
			}
		}
	}
	
	
	/**
	 * Runs the same status-3 query as queryFriendStatusAll, but with no retry and no reopen. It
	 * relies on db already being open, as it is when queryIsCount calls it. With db null the query
	 * throws, and the catch returns null.
	 */
	public FriendsBean[] queryFriendStatusAlls() {
		try {
			String whereClause = DB_CONCERN_CONTERMSTATUS + "=? ";
			String[] whereArgs = { "3" };
			Cursor results = db.query(DB_TABLE_CONTACT, new String[] { DB_TABLE_ID_KEY, DB_CONTACT_PN, DB_CONTACT_SN, DB_CONTACT_CUSTNO, DB_CONTACT_ACCOUNT, DB_CONTACT_NAME,
					DB_CONTACT_BIRTH, DB_CONTACT_PHOTOPATH, DB_CONTACT_MOBILE, DB_CONTACT_GENDERE, DB_CONTACT_ADDRESS, DB_CONCERN_CONTERMSTATUS }, whereClause, whereArgs, null, null,
					DB_TABLE_ID_KEY + " asc");
			FriendsBean[] friends = convertToFrind(results);
			if (results != null && !results.isClosed()) {
				results.close();
			}
			return friends;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns contacts with status 2 in ascending id order, or null when none match or an
	 * exception is caught.
	 */
	public FriendsBean[] queryFriendSendAll() {
		FriendsBean[] contacts = null;
		Cursor results = null;
		try {
			String whereClause = DB_CONCERN_CONTERMSTATUS + "=? ";
			String[] whereArgs = { "2" };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_CONTACT, new String[] { DB_TABLE_ID_KEY, DB_CONTACT_PN, DB_CONTACT_SN, DB_CONTACT_CUSTNO, DB_CONTACT_ACCOUNT, DB_CONTACT_NAME,
					DB_CONTACT_BIRTH, DB_CONTACT_PHOTOPATH, DB_CONTACT_MOBILE, DB_CONTACT_GENDERE, DB_CONTACT_ADDRESS, DB_CONCERN_CONTERMSTATUS }, whereClause, whereArgs, null, null,
					DB_TABLE_ID_KEY + " asc");
			contacts = convertToFrind(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return contacts;
	}

	/**
	 * 查询好友
	 */
	public FriendsBean queryFriendPn(String pnNum) {
		// pn is unique in the schema, so at most one row matches, and index 0 is that row. When
		// nothing matches, convertToFrind returns null, indexing it throws, and the catch returns
		// null.
		try {
			String whereClause = DB_CONTACT_PN + "=? ";
			String[] whereArgs = { pnNum };
			if (db == null) {
				open();
			}
			Cursor results = db.query(DB_TABLE_CONTACT, new String[] { DB_TABLE_ID_KEY, DB_CONTACT_PN, DB_CONTACT_SN, DB_CONTACT_CUSTNO, DB_CONTACT_ACCOUNT, DB_CONTACT_NAME,
					DB_CONTACT_BIRTH, DB_CONTACT_PHOTOPATH, DB_CONTACT_MOBILE, DB_CONTACT_GENDERE, DB_CONTACT_ADDRESS, DB_CONCERN_CONTERMSTATUS }, whereClause, whereArgs, null, null,
					DB_TABLE_ID_KEY + " asc");
			FriendsBean friend = convertToFrind(results)[0];
			if (results != null && !results.isClosed()) {
				results.close();
			}
			return friend;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 查询好友
	 */
	public FriendsBean queryFriendId(int id) {
		// Looks up a contact by primary key. A missing id ends in the silent catch and leaves
		// contact null.
		FriendsBean contact = null;
		try {
			String whereClause = DB_TABLE_ID_KEY + "=? ";
			String[] whereArgs = { String.valueOf(id) };
			if (db == null) {
				open();
			}
			Cursor results = db.query(DB_TABLE_CONTACT, new String[] { DB_TABLE_ID_KEY, DB_CONTACT_PN, DB_CONTACT_SN, DB_CONTACT_CUSTNO, DB_CONTACT_ACCOUNT, DB_CONTACT_NAME,
					DB_CONTACT_BIRTH, DB_CONTACT_PHOTOPATH, DB_CONTACT_MOBILE, DB_CONTACT_GENDERE, DB_CONTACT_ADDRESS, DB_CONCERN_CONTERMSTATUS }, whereClause, whereArgs, null, null,
					DB_TABLE_ID_KEY + " asc");
			contact = convertToFrind(results)[0];
			if (results != null && !results.isClosed()) {
				results.close();
			}

		} catch (Exception e) {
		}
		return contact;
	}

	/**
	 * 查询
	 */
	public FriendsBean[] queryFriendByPn(String pn) {
		// Runs the same pn lookup as queryFriendPn but returns the array itself, which has length
		// 1 at most, or null.
		FriendsBean[] contacts = null;
		Cursor results = null;
		try {
			String whereClause = DB_CONTACT_PN + "=? ";
			String[] whereArgs = { pn };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_CONTACT, new String[] { DB_TABLE_ID_KEY, DB_CONTACT_PN, DB_CONTACT_SN, DB_CONTACT_CUSTNO, DB_CONTACT_ACCOUNT, DB_CONTACT_NAME,
					DB_CONTACT_BIRTH, DB_CONTACT_PHOTOPATH, DB_CONTACT_MOBILE, DB_CONTACT_GENDERE, DB_CONTACT_ADDRESS, DB_CONCERN_CONTERMSTATUS }, whereClause, whereArgs, null, null,
					DB_TABLE_ID_KEY + " asc");
			contacts = convertToFrind(results);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return contacts;
	}

	/**
	 * 查询
	 */
	public FriendsBean queryFriendAccount(String account) {
		// account has no unique constraint, so several contacts may match. Only the one with the
		// lowest id is returned.
		FriendsBean contacts = null;
		Cursor results = null;
		try {
			String whereClause = DB_CONTACT_ACCOUNT + "=? ";
			String[] whereArgs = { account };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_CONTACT, new String[] { DB_TABLE_ID_KEY, DB_CONTACT_PN, DB_CONTACT_SN, DB_CONTACT_CUSTNO, DB_CONTACT_ACCOUNT, DB_CONTACT_NAME,
					DB_CONTACT_BIRTH, DB_CONTACT_PHOTOPATH, DB_CONTACT_MOBILE, DB_CONTACT_GENDERE, DB_CONTACT_ADDRESS, DB_CONCERN_CONTERMSTATUS }, whereClause, whereArgs, null, null,
					DB_TABLE_ID_KEY + " asc");
			contacts = convertToFrind(results)[0];
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return contacts;
	}

	/**
	 * 更改好友状态
	 */
	public long updateStatus(int id, int status) {
		// update returns the number of rows changed, not an id: 1 when a contact with this id
		// exists, 0 otherwise.
		ContentValues values = new ContentValues();
		values.put(DB_CONCERN_CONTERMSTATUS, status);
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(id) };
		if (db == null) {
			open();
		}

		long returnid = db.update(DB_TABLE_CONTACT, values, whereClause, whereArgs);
		return returnid;
	}

	/**
	 * 更改好友头像路径
	 */
	public long updateById(int id, int status, String photo) {
		// Writes only photopath for the row with this id. The changed-row count is returned and
		// also logged through Common.systemPrint.
		ContentValues values = new ContentValues();
		values.put(DB_CONTACT_PHOTOPATH, photo);
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(id) };
		if (db == null) {
			open();
		}

		long returnid = db.update(DB_TABLE_CONTACT, values, whereClause, whereArgs);
		Common.systemPrint("returnid=" + returnid);
		return returnid;
	}

	/**
	 * 更改好友状态
	 */
	public long updateByPnStatus(String pn, int status) {
		// Sets the status on the contact with this pn. Because pn is unique, the result is 0 or 1.
		ContentValues values = new ContentValues();
		values.put(DB_CONCERN_CONTERMSTATUS, status);
		String whereClause = DB_CONTACT_PN + "=?";
		String[] whereArgs = { pn };
		if (db == null) {
			open();
		}

		long returnid = db.update(DB_TABLE_CONTACT, values, whereClause, whereArgs);
		return returnid;
	}

	/**
	 * 更改好友
	 */
	public long updateByFriend(int id, FriendsBean contact) {

		// Overwrites every data column of the row selected by the id argument, including pn. The
		// id field inside the bean is not read.
		ContentValues newValues = new ContentValues();
		newValues.put(DB_CONTACT_PN, contact.pn);
		newValues.put(DB_CONTACT_SN, contact.sn);
		newValues.put(DB_CONTACT_CUSTNO, contact.custno);
		newValues.put(DB_CONTACT_ACCOUNT, contact.account);
		newValues.put(DB_CONTACT_NAME, contact.name);
		newValues.put(DB_CONTACT_BIRTH, contact.birth);
		newValues.put(DB_CONTACT_PHOTOPATH, contact.photoPath);
		newValues.put(DB_CONTACT_MOBILE, contact.mobile);
		newValues.put(DB_CONTACT_GENDERE, contact.gendere);
		newValues.put(DB_CONTACT_ADDRESS, contact.address);
		newValues.put(DB_CONCERN_CONTERMSTATUS, contact.contermStatus);
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(id) };
		if (db == null) {
			open();
		}

		long returnid = db.update(DB_TABLE_CONTACT, newValues, whereClause, whereArgs);
		return returnid;
	}

	/**
	 * 更改好友状态
	 */
	public long updateFStatus(String pn, int status) {
		// Performs the same pn-keyed status write as updateByPnStatus and returns 0 or 1 changed
		// rows.
		ContentValues values = new ContentValues();
		values.put(DB_CONCERN_CONTERMSTATUS, status);
		String whereClause = DB_CONTACT_PN + "=?";
		String[] whereArgs = { pn };
		if (db == null) {
			open();
		}

		long returnid = db.update(DB_TABLE_CONTACT, values, whereClause, whereArgs);
		return returnid;
	}

	/**
	 * 删除客户
	 */
	public long deleCustomer(int did) {
		// Removes the contact row with this primary key and returns how many rows were deleted.
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(did) };
		if (db == null) {
			open();
		}
		long returnid = db.delete(DB_TABLE_CONTACT, whereClause, whereArgs);
		return returnid;
	}

	public void deleteFrindAll() {
		if (db == null) {
			// Gets the handle straight from the existing helper instead of going through open().
			db = dbOpenHelper.getWritableDatabase();
		}
		db.delete(DB_TABLE_CONTACT, null, null);
		// After this call db is null for every adapter instance until some method reopens it.
		close();
	}

	/**
	 * Copies each cursor row into a FriendsBean and closes the cursor itself. Columns are looked
	 * up by name with getColumnIndex, so any query passed in must project all twelve contact
	 * columns. With 3 rows it returns an array of 3 beans in cursor order; with 0 rows it returns
	 * null.
	 */
	private FriendsBean[] convertToFrind(Cursor cursor) {
		int resultCounts = cursor.getCount();
		// The moveToFirst check catches a cursor that cannot be positioned even though it reports
		// rows. In that case the same null result is returned as for an empty cursor.
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		FriendsBean[] friends = new FriendsBean[resultCounts];
		for (int i = 0; i < resultCounts; i++) {
			friends[i] = new FriendsBean();
			friends[i].id = cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID_KEY));
			friends[i].pn = cursor.getString(cursor.getColumnIndex(DB_CONTACT_PN));
			friends[i].sn = cursor.getString(cursor.getColumnIndex(DB_CONTACT_SN));
			friends[i].custno = cursor.getString(cursor.getColumnIndex(DB_CONTACT_CUSTNO));
			friends[i].account = cursor.getString(cursor.getColumnIndex(DB_CONTACT_ACCOUNT));
			friends[i].name = cursor.getString(cursor.getColumnIndex(DB_CONTACT_NAME));
			friends[i].birth = cursor.getString(cursor.getColumnIndex(DB_CONTACT_BIRTH));
			friends[i].photoPath = cursor.getString(cursor.getColumnIndex(DB_CONTACT_PHOTOPATH));
			friends[i].mobile = cursor.getString(cursor.getColumnIndex(DB_CONTACT_MOBILE));
			friends[i].gendere = cursor.getString(cursor.getColumnIndex(DB_CONTACT_GENDERE));
			friends[i].address = cursor.getString(cursor.getColumnIndex(DB_CONTACT_ADDRESS));
			friends[i].contermStatus = cursor.getInt(cursor.getColumnIndex(DB_CONCERN_CONTERMSTATUS));

			// The loop runs getCount times and moves forward once per pass, so index i always
			// matches the cursor position.
			cursor.moveToNext();
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return friends;
	}

	/**
	 * 把消息存储到数据库
	 */
	public long insertMessage(MessageBean mBean) {
		// Inserts one message row and returns its new id. A result of -1 comes either from insert
		// on a constraint error, such as a repeated messageId (which is NOT NULL unique), or from
		// any exception caught below.
		long id;
		try {
			Common.systemPrint("===========" + mBean.fileName);
			ContentValues newValues = new ContentValues();
			if (db == null) {
				open();
			}
			newValues.put(DB_MESSAGE_MESSAGEID, mBean.messageId);
			newValues.put(DB_MESSAGE_FILENAME, mBean.fileName);
			newValues.put(DB_MESSAGE_FILESIZE, mBean.fileSize);
			newValues.put(DB_MESSAGE_FILETYPE, mBean.fileType);
			newValues.put(DB_MESSAGE_ISSENDERCOMPLETE, mBean.isSenderComplete);
			newValues.put(DB_MESSAGE_ISRECEIVECOMPLETE, mBean.isReceiveComplete);
			newValues.put(DB_MESSAGE_SENDER, mBean.sender);
			newValues.put(DB_MESSAGE_RECEIVER, mBean.receiver);
			newValues.put(DB_MESSAGE_LOCALPATH, mBean.localPath);
			newValues.put(DB_MESSAGE_SERVERPATH, mBean.serverPath);
			newValues.put(DB_MESSAGE_TIME, mBean.time);
			newValues.put(DB_MESSAGE_POINT, mBean.point);
			newValues.put(DB_MESSAGE_STATUS, mBean.status);
			newValues.put(DB_MESSAGE_ISREAD, mBean.isRead);
			newValues.put(DB_MESSAGE_TYPE, mBean.type);
			newValues.put(DB_MESSAGE_REMARK, mBean.remark);
			id = db.insert(DB_TABLE_MESSAGE, null, newValues);
		} catch (Exception e) {
			e.printStackTrace();
			id = -1;
		}
		return id;
	}

	/**
	 * 批量添加 ,把消息存储到数据库，返回以逗号分隔的 messageId
	 * 
	 * @param messageBean
	 */
	public String insertMessages(List<MessageBean> messageBean) {
		try {
			String messageId = "";
			// The same ContentValues object is refilled for every message. All sixteen keys are
			// put on each pass, so no value from the previous message carries over.
			ContentValues newValues = new ContentValues();
			if (db == null) {
				open();
			}
			db.beginTransaction();
			for (int i = 0; i < messageBean.size(); i++) {
				MessageBean mBean = messageBean.get(i);
				// Each id is prefixed with a comma: ids "a" and "b" build ",a,b", and the
				// substring at the return drops the first comma to give "a,b". Ids are added
				// before the insert, so an id whose insert returned -1 still appears in the
				// string.
				messageId += "," + mBean.messageId;
				newValues.put(DB_MESSAGE_MESSAGEID, mBean.messageId);				
				newValues.put(DB_MESSAGE_FILENAME, mBean.fileName);
				newValues.put(DB_MESSAGE_FILESIZE, mBean.fileSize);
				newValues.put(DB_MESSAGE_FILETYPE, mBean.fileType);
				newValues.put(DB_MESSAGE_ISSENDERCOMPLETE, mBean.isSenderComplete);
				newValues.put(DB_MESSAGE_ISRECEIVECOMPLETE, mBean.isReceiveComplete);
				newValues.put(DB_MESSAGE_SENDER, mBean.sender);
				newValues.put(DB_MESSAGE_RECEIVER, mBean.receiver);
				newValues.put(DB_MESSAGE_LOCALPATH, mBean.localPath);
				newValues.put(DB_MESSAGE_SERVERPATH, mBean.serverPath);
				newValues.put(DB_MESSAGE_TIME, mBean.time);
				newValues.put(DB_MESSAGE_POINT, mBean.point);
				newValues.put(DB_MESSAGE_STATUS, mBean.status);
				newValues.put(DB_MESSAGE_ISREAD, mBean.isRead);
				newValues.put(DB_MESSAGE_TYPE, mBean.type);
				newValues.put(DB_MESSAGE_REMARK, mBean.remark);
				db.insert(DB_TABLE_MESSAGE, null, newValues);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			// For an empty list the string is "", and substring(1, 0) throws. The transaction has
			// already ended by then, and the catch makes the method return null.
			return messageId.substring(1, messageId.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询所有消息
	 */
	public MessageBean[] queryMessageAll() {
		// Returns every message row in ascending id order, or null when the table is empty.
		MessageBean[] mBeans = null;
		Cursor results = null;
		try {
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, null, null, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToMessage(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 查询Message
	 */
	public MessageBean[] queryTheMessageAll(String sender, String receiver) {
		// Matches one direction only, from sender to receiver. The reverse direction needs a
		// second call with the arguments swapped.
		MessageBean[] mBeans = null;
		Cursor results = null;
		try {
			String whereClause = DB_MESSAGE_SENDER + "=? and " + DB_MESSAGE_RECEIVER + "=? ";
			String[] whereArgs = { sender, receiver };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToMessage(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 查询Message 获取分页
	 * 
	 * @param page
	 * @param sender
	 * @param receiver
	 * @return
	 */
	public MessageBean[] queryTheMessageAllByPage(String sender, String receiver, int page, int count) {
		// Returns one slice of a sender-to-receiver conversation, newest message first.
		Cursor results = null;
		try {
			String whereClause = DB_MESSAGE_SENDER + "=? and " + DB_MESSAGE_RECEIVER + "=? ";
			String[] whereArgs = { sender, receiver };
			if (db == null) {
				open();
			}
			// The limit string "page,count" is SQLite's LIMIT offset,count form, so page is a row
			// offset and not a page number. For example, page 20 with count 10 returns the 21st to
			// 30th newest rows.
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " desc",
					page + "," + count);
			// Returning from inside the try still runs the finally block, which closes the cursor
			// if the conversion did not.
			return convertToMessage(results);
		} catch (Exception e) {
			return null;
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
	}

	/**
	 * 查询Message By ID
	 */
	public MessageBean queryTheMessageById(int id) {
		// A missing id makes the [0] index throw inside the try. The silent catch then leaves
		// mBeans null.
		MessageBean mBeans = null;
		Cursor results = null;
		try {
			String whereClause = DB_TABLE_ID_KEY + "=? ";
			String[] whereArgs = { String.valueOf(id) };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToMessage(results)[0];
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 按 ID 刷新列表中文本消息的发送完成状态
	 */
	public void queryTheMessageByIds(List<MessageBean> list) {
		// Only list entries with type 0 are looked up. Every other entry keeps its fields exactly
		// as passed in.
		MessageBean mBeans = null;
		Cursor results = null;
		try {

			if (db == null) {
				open();
			}

			for (int i = 0; i < list.size(); i++) {

				if (list.get(i).type == 0) {
					String whereClause = DB_TABLE_ID_KEY + "=?";
					String[] whereArgs = { String.valueOf(list.get(i).id) };
					// results is reassigned on each pass. convertToMessage closes each cursor, so
					// the finally block only deals with the last one.
					results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
							DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH,
							DB_MESSAGE_TIME, DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY
							+ " asc");
					// If an id has no row, convertToMessage returns null and indexing it throws.
					// The catch then ends the loop, so entries after that one keep their old
					// value.
					mBeans = convertToMessage(results)[0];
					// The inequality test only skips writing an identical value. The list ends up
					// the same as with an unconditional assignment.
					if (mBeans != null && list.get(i).isSenderComplete != mBeans.isSenderComplete) {
						list.get(i).isSenderComplete = mBeans.isSenderComplete;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
	}

	/**
	 * 查询Message By messageId
	 */
	public MessageBean queryTheMessageByMsgId(String msgId) {
		// messageId is unique in the message table, so at most one row can match.
		MessageBean mBeans = null;
		Cursor results = null;
		try {
			String whereClause = DB_MESSAGE_MESSAGEID + "=? ";
			// String.valueOf on a null msgId gives the text "null", and that text is what the
			// query then searches for.
			String[] whereArgs = { String.valueOf(msgId) };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToMessage(results)[0];
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 查询Message By isSenderComplete
	 */
	public MessageBean[] queryTheMessageByIsSenderComplete(String receiver) {
		// Returns the messages addressed to this receiver whose isSenderComplete is 2, oldest
		// first.
		MessageBean[] mBeans = null;
		Cursor results = null;
		try {
			String whereClause = DB_MESSAGE_ISSENDERCOMPLETE + "=? and " + DB_MESSAGE_RECEIVER + "=? ";
			String[] whereArgs = { "2", receiver };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToMessage(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 查询Message By isReceiveComplete
	 */
	public MessageBean[] queryTheMessageByIsReceiveComplete() {
		// Returns messages with isReceiveComplete equal to 2 for any sender and any receiver.
		MessageBean[] mBeans = null;
		Cursor results = null;
		try {
			String whereClause = DB_MESSAGE_ISRECEIVECOMPLETE + "=? ";
			String[] whereArgs = { "2" };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToMessage(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 查询IsRead Message
	 */
	public MessageBean[] queryIsReadMessageAll(String sender, String receiver) {
		// Same direction rule as queryTheMessageAll, with an extra filter that keeps only rows
		// where isRead is 0.
		MessageBean[] mBeans = null;
		Cursor results = null;
		try {
			String whereClause = DB_MESSAGE_SENDER + "=? and " + DB_MESSAGE_RECEIVER + "=? and " + DB_MESSAGE_ISREAD + "=? ";
			String[] whereArgs = { sender, receiver, String.valueOf(0) };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToMessage(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 查询发送方与接收方之间的全部 Message
	 */
	public MessageBean[] queryIsReadMessageAlls(String sender, String receiver) {
		// Gives the same rows as queryTheMessageAll for the same arguments. The isRead filter used
		// by queryIsReadMessageAll is not applied here.
		MessageBean[] mBeans = null;
		Cursor results = null;
		try {
			String whereClause = DB_MESSAGE_SENDER + "=? and " + DB_MESSAGE_RECEIVER + "=? ";
			String[] whereArgs = { sender, receiver };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToMessage(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 统计每个账号的未读消息数，放入列表的 "msg"
	 */
	public void queryIsReadMessageCount(List<Map<String, Object>> list, String receiver) {
		// A map whose account has no matching messages gets no "msg" entry written, so any value
		// it already held stays in place.
		MessageBean[] mBeans = null;
		Cursor results = null;
		try {
			if (db == null) {
				open();
			}

			for (int i = 0; i < list.size(); i++) {
				// Each map must hold a String under "account". A value of another type throws
				// ClassCastException, which the catch prints, ending the loop.
				String sender = (String) list.get(i).get("account");
				String whereClause = DB_MESSAGE_SENDER + "=? and " + DB_MESSAGE_RECEIVER + "=? and " + DB_MESSAGE_ISREAD + "=? ";
				String[] whereArgs = { sender, receiver, String.valueOf(0) };
				results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
						DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
						DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
				// The count is the length of the converted array, so every matching row is fully
				// read into a bean just to be counted.
				mBeans = convertToMessage(results);
				if (mBeans != null) {
					list.get(i).put("msg", mBeans.length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		// This call sits outside the try, so the latest-message pass still runs when the counting
		// loop stopped on an exception.
		queryIsReadMessageCounts(list, receiver);
	}

	/**
	 * 取每个账号的最后一条消息，放入列表
	 */
	public void queryIsReadMessageCounts(List<Map<String, Object>> list, String receiver) {
		// For each map, reads all messages from its "account" to the receiver in ascending id
		// order. Fields of the last row, the one with the highest id, are copied into "msgtype",
		// "msgtime", "msgname" and "msgisRed". isRead is not filtered here.
		MessageBean[] mBeans = null;
		Cursor results = null;
		try {
			if (db == null) {
				open();
			}
			for (int i = 0; i < list.size(); i++) {
				String sender = (String) list.get(i).get("account");
				String whereClause = DB_MESSAGE_SENDER + "=? and " + DB_MESSAGE_RECEIVER + "=? ";
				String[] whereArgs = { sender, receiver };
				results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
						DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
						DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
				mBeans = convertToMessage(results);
				if (mBeans != null) {
					list.get(i).put("msgtype", mBeans[mBeans.length - 1].fileType);
					// The stored time string is converted by DateUtil.getlistMin before it is put
					// in the map.
					list.get(i).put("msgtime", DateUtil.getlistMin(mBeans[mBeans.length - 1].time));
					list.get(i).put("msgname", mBeans[mBeans.length - 1].fileName);
					list.get(i).put("msgisRed", mBeans[mBeans.length - 1].isRead);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
	}

	/**
	 * 查询全部的 IsRead Message
	 */
	public MessageBean[] queryIsReadMessageAllByAccount() {
		// Returns every row whose isRead is 0, for any sender and any receiver, oldest first.
		MessageBean[] mBeans = null;
		Cursor results = null;
		try {
			String whereClause = DB_MESSAGE_ISREAD + "=? ";
			String[] whereArgs = { String.valueOf(0) };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToMessage(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 查询全部的 IsRead Message
	 */
	public MessageBean[] queryIsReadMessageAllByAccounts(String account) {
		// Returns rows whose isRead is 0 and whose receiver is the given account, for any sender.
		MessageBean[] mBeans = null;
		Cursor results = null;
		try {
			String whereClause = DB_MESSAGE_ISREAD + "=?  and " + DB_MESSAGE_RECEIVER + "=? ";
			String[] whereArgs = { String.valueOf(0), account };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToMessage(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 统计未读消息数加上待处理的好友数
	 */
	public int queryIsCount(String account) {
		// Adds two counts. The first is messages with isRead 0 received by account, minus those
		// whose sender is a zero-length string; those are deleted along the way. The second is
		// contacts with status 3. Example: 5 such messages, one with a zero-length sender, and 2
		// status-3 contacts give 5 - 1 + 2 = 6.
		int countSun = 0;
		Cursor results = null;
		try {
			String whereClause = DB_MESSAGE_ISREAD + "=?  and " + DB_MESSAGE_RECEIVER + "=? ";
			String[] whereArgs = { String.valueOf(0), account };
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_MESSAGE, new String[] { DB_TABLE_ID_KEY, DB_MESSAGE_MESSAGEID, DB_MESSAGE_FILENAME, DB_MESSAGE_FILESIZE, DB_MESSAGE_FILETYPE,
					DB_MESSAGE_ISSENDERCOMPLETE, DB_MESSAGE_ISRECEIVECOMPLETE, DB_MESSAGE_SENDER, DB_MESSAGE_RECEIVER, DB_MESSAGE_LOCALPATH, DB_MESSAGE_SERVERPATH, DB_MESSAGE_TIME,
					DB_MESSAGE_POINT, DB_MESSAGE_STATUS, DB_MESSAGE_ISREAD, DB_MESSAGE_TYPE, DB_MESSAGE_REMARK }, whereClause, whereArgs, null, null, DB_TABLE_ID_KEY + " asc");
			MessageBean[] mesgs = convertToMessage(results);
			if (mesgs != null) {
				countSun = mesgs.length;
				// mesgs[0] always exists at this point, because convertToMessage returns null
				// rather than an empty array.
				Common.systemPrint(mesgs[0].sender + "==mesgs=" + mesgs.length + "," + mesgs[0].receiver);
				for (int i = 0; i < mesgs.length; i++) {
					Common.systemPrint(mesgs[0].sender + "==mesgs=" + mesgs.length + "," + mesgs[0].receiver);
					// 发送方为空的消息直接删除，不计数
					if (mesgs[i].sender != null && mesgs[i].sender.length() == 0) {
						// The rows are already copied into the array, so deleting them does not
						// disturb the loop. A null sender is neither deleted nor subtracted; only
						// a zero-length one is.
						deleteMessageByIds(mesgs[i].id);
						--countSun;
					}
				}
			}

			// queryFriendStatusAlls does not reopen the database. It works here because db was
			// opened at the start of this method. A null result, meaning no contacts or an error,
			// adds nothing.
			FriendsBean[] friendsBeans = queryFriendStatusAlls();
			if (friendsBeans != null) {
				Common.systemPrint("friendsBeans=" + friendsBeans.length);
				countSun = countSun + friendsBeans.length;
			}

		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return countSun;
	}

	/**
	 * updateMsgIsRead
	 */
	public long updateMsgIsRead(int mid, int status) {
		// Writes isRead for the message with this id and returns the number of rows changed, 0 or
		// 1.
		ContentValues values = new ContentValues();
		values.put(DB_MESSAGE_ISREAD, status);
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(mid) };
		if (db == null) {
			open();
		}
		long returnid = db.update(DB_TABLE_MESSAGE, values, whereClause, whereArgs);
		return returnid;
	}

	/**
	 * update Message IsReceiveComplete
	 */
	public long updateMsgIsReceiveComplete(int mid, int status) {
		// Writes isReceiveComplete for one message id and returns the number of rows changed.
		ContentValues values = new ContentValues();
		values.put(DB_MESSAGE_ISRECEIVECOMPLETE, status);
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(mid) };
		if (db == null) {
			open();
		}
		long returnid = db.update(DB_TABLE_MESSAGE, values, whereClause, whereArgs);
		return returnid;
	}

	/**
	 * updateMsgIsSendComplete
	 */
	public long updateMsgIsSendComplete(int mid, int status) {
		// Writes isSenderComplete for one message id. queryTheMessageByIds later copies this value
		// back into the in-memory list.
		ContentValues values = new ContentValues();
		values.put(DB_MESSAGE_ISSENDERCOMPLETE, status);
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(mid) };
		if (db == null) {
			open();
		}
		long returnid = db.update(DB_TABLE_MESSAGE, values, whereClause, whereArgs);
		return returnid;
	}

	/**
	 * 删除Message By ID
	 */
	public long deleteMessageById(int mid) {
		// Deletes one message by primary key, reopening the database first when the shared handle
		// is null.
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(mid) };
		if (db == null) {
			open();
		}
		long returnid = db.delete(DB_TABLE_MESSAGE, whereClause, whereArgs);
		return returnid;
	}

	public long deleteMessageByIds(int mid) {
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(mid) };
		// This delete has no null check on db. It assumes the handle is open, as it is while
		// queryIsCount runs.
		long returnid = db.delete(DB_TABLE_MESSAGE, whereClause, whereArgs);
		return returnid;
	}

	/**
	 * 删除全部Message
	 */
	public void deleteMessageAll() {
		// Empties the message table and then closes the shared handle, so the next call on any
		// instance reopens it.
		if (db == null) {
			open();
		}
		db.delete(DB_TABLE_MESSAGE, null, null);
		close();
	}

	/**
	 * ID sender receiver time 接收方：receiver，发送方 sender， 图片或者是语音路径path，类型 type，
	 */
	private MessageBean[] convertToMessage(Cursor cursor) {
		// Works like convertToFrind: it returns null on empty and closes the cursor itself. Any
		// query passed in must project all seventeen message columns by name.
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		MessageBean[] messageBeans = new MessageBean[resultCounts];
		for (int i = 0; i < resultCounts; i++) {
			messageBeans[i] = new MessageBean();
			messageBeans[i].id = cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID_KEY));
			messageBeans[i].messageId = cursor.getString(cursor.getColumnIndex(DB_MESSAGE_MESSAGEID));
			messageBeans[i].fileName = cursor.getString(cursor.getColumnIndex(DB_MESSAGE_FILENAME));
			messageBeans[i].fileType = cursor.getInt(cursor.getColumnIndex(DB_MESSAGE_FILETYPE));
			messageBeans[i].fileSize = cursor.getInt(cursor.getColumnIndex(DB_MESSAGE_FILESIZE));
			messageBeans[i].isSenderComplete = cursor.getInt(cursor.getColumnIndex(DB_MESSAGE_ISSENDERCOMPLETE));
			messageBeans[i].isReceiveComplete = cursor.getInt(cursor.getColumnIndex(DB_MESSAGE_ISRECEIVECOMPLETE));
			messageBeans[i].sender = cursor.getString(cursor.getColumnIndex(DB_MESSAGE_SENDER));
			messageBeans[i].receiver = cursor.getString(cursor.getColumnIndex(DB_MESSAGE_RECEIVER));
			messageBeans[i].localPath = cursor.getString(cursor.getColumnIndex(DB_MESSAGE_LOCALPATH));
			messageBeans[i].serverPath = cursor.getString(cursor.getColumnIndex(DB_MESSAGE_SERVERPATH));
			messageBeans[i].time = cursor.getString(cursor.getColumnIndex(DB_MESSAGE_TIME));
			messageBeans[i].point = cursor.getString(cursor.getColumnIndex(DB_MESSAGE_POINT));
			messageBeans[i].status = cursor.getInt(cursor.getColumnIndex(DB_MESSAGE_STATUS));
			messageBeans[i].isRead = cursor.getInt(cursor.getColumnIndex(DB_MESSAGE_ISREAD));
			messageBeans[i].type = cursor.getInt(cursor.getColumnIndex(DB_MESSAGE_TYPE));
			messageBeans[i].remark = cursor.getString(cursor.getColumnIndex(DB_MESSAGE_REMARK));

			cursor.moveToNext();
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return messageBeans;
	}

	/**
	 * Used only by queryDataAll. It returns null for an empty data table and closes the cursor
	 * itself.
	 */
	private DataBean[] convertToData(Cursor cursor) {
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		DataBean[] dataBeans = new DataBean[resultCounts];
		for (int i = 0; i < resultCounts; i++) {
			dataBeans[i] = new DataBean();
			dataBeans[i].id = cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID_KEY));
			dataBeans[i].txt = cursor.getString(cursor.getColumnIndex(DB_DATA_TXT));
			dataBeans[i].type = cursor.getInt(cursor.getColumnIndex(DB_DATA_TYPE));
			dataBeans[i].number = cursor.getInt(cursor.getColumnIndex(DB_DATA_NUMBER));
			cursor.moveToNext();
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return dataBeans;
	}

	/**
	 * 把数据存储到数据库
	 */

	public long insertData(DataBean dataBean) {

		// txt is NOT NULL unique in the data table, so a repeated or null txt makes insert return
		// -1.
		ContentValues newValues = new ContentValues();
		newValues.put(DB_DATA_TXT, dataBean.txt);
		newValues.put(DB_DATA_TYPE, dataBean.type);
		newValues.put(DB_DATA_NUMBER, dataBean.number);
		if (db == null) {
			open();
		}
		long id = db.insert(DB_TABLE_DATA, null, newValues);
		return id;
	}

	/**
	 * 获取全部数据
	 * 
	 * @return
	 */
	public DataBean[] queryDataAll() {
		// Returns all data rows in ascending id order, or null when the table is empty or the
		// query fails.
		DataBean[] mBeans = null;
		Cursor results = null;
		try {
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_DATA, new String[] { DB_TABLE_ID_KEY, DB_DATA_TXT, DB_DATA_TYPE, DB_DATA_NUMBER }, null, null, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToData(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 根据ID 删除
	 * 
	 * @param mid
	 * @return
	 */
	public long deleteData(int mid) {
		// Deletes one data row by primary key and returns the number of rows removed.
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(mid) };
		if (db == null) {
			open();
		}
		long returnid = db.delete(DB_TABLE_DATA, whereClause, whereArgs);
		return returnid;
	}

	/**
	 * updateData
	 * 
	 * @param mid
	 * @param status
	 * @return
	 */
	public long updateData(int mid, int status) {
		// Only the number column changes. txt and type keep their stored values.
		ContentValues values = new ContentValues();
		values.put(DB_DATA_NUMBER, status);
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(mid) };
		if (db == null) {
			open();
		}
		long returnid = db.update(DB_TABLE_DATA, values, whereClause, whereArgs);
		return returnid;
	}

	/**
	 * 存储到数据库
	 */
	public long insertSetMessage(SetMessageBean dataBean) {
		// messageId is NOT NULL unique in the setmessage table too, so inserting a repeated id
		// returns -1.
		ContentValues newValues = new ContentValues();
		newValues.put(DB_SETMESSAGE_MESSAGEID, dataBean.messageId);
		newValues.put(DB_SETMESSAGE_CENTER, dataBean.center);
		newValues.put(DB_SETMESSAGE_RECEIVER, dataBean.receiver);
		newValues.put(DB_SETMESSAGE_STATUS, dataBean.status);
		newValues.put(DB_SETMESSAGE_REMARK, dataBean.remark);

		if (db == null) {
			open();
		}
		long id = db.insert(DB_TABLE_SETMESSAGE, null, newValues);
		return id;
	}

	/**
	 * 获取
	 * 
	 * @return
	 */
	public SetMessageBean[] querySetMessageAll() {
		// Returns all setmessage rows, oldest id first, or null when there are none.
		SetMessageBean[] mBeans = null;
		Cursor results = null;
		try {
			if (db == null) {
				open();
			}
			results = db.query(DB_TABLE_SETMESSAGE, new String[] { DB_TABLE_ID_KEY, DB_SETMESSAGE_MESSAGEID, DB_SETMESSAGE_CENTER, DB_SETMESSAGE_RECEIVER, DB_SETMESSAGE_STATUS,
					DB_SETMESSAGE_REMARK }, null, null, null, null, DB_TABLE_ID_KEY + " asc");
			mBeans = convertToSetMessage(results);
		} catch (Exception e) {
		} finally {
			if (results != null && !results.isClosed()) {
				results.close();
			}
		}
		return mBeans;
	}

	/**
	 * 根据ID 删除
	 * 
	 * @param mid
	 * @return
	 */
	public long deleteSetMessageById(int mid) {
		// Deletes one setmessage row by primary key and returns the number of rows removed.
		String whereClause = DB_TABLE_ID_KEY + "=?";
		String[] whereArgs = { String.valueOf(mid) };
		if (db == null) {
			open();
		}
		long returnid = db.delete(DB_TABLE_SETMESSAGE, whereClause, whereArgs);
		return returnid;
	}

	/**
	 * Converter for the six setmessage columns. It returns null for an empty cursor and closes the
	 * cursor itself, like the other converters.
	 */
	private SetMessageBean[] convertToSetMessage(Cursor cursor) {
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		SetMessageBean[] messageBeans = new SetMessageBean[resultCounts];
		for (int i = 0; i < resultCounts; i++) {
			messageBeans[i] = new SetMessageBean();
			messageBeans[i].id = cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID_KEY));
			messageBeans[i].messageId = cursor.getString(cursor.getColumnIndex(DB_SETMESSAGE_MESSAGEID));
			messageBeans[i].center = cursor.getString(cursor.getColumnIndex(DB_SETMESSAGE_CENTER));
			messageBeans[i].receiver = cursor.getString(cursor.getColumnIndex(DB_SETMESSAGE_RECEIVER));
			messageBeans[i].status = cursor.getInt(cursor.getColumnIndex(DB_SETMESSAGE_STATUS));
			messageBeans[i].remark = cursor.getString(cursor.getColumnIndex(DB_SETMESSAGE_REMARK));

			cursor.moveToNext();
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return messageBeans;
	}

	/**
	 * Empties the four tables one after another, with no transaction around them, and then closes
	 * the shared handle. An exception in one delete leaves the tables after it untouched.
	 */
	public void deleteAll() {
		if (db == null) {
			open();
		}
		db.delete(DB_TABLE_CONTACT, null, null);
		db.delete(DB_TABLE_MESSAGE, null, null);
		db.delete(DB_TABLE_DATA, null, null);
		db.delete(DB_TABLE_SETMESSAGE, null, null);
		close();
	}

	/**
	 * An inner class, so its create statements can use the outer class's table and column
	 * constants.
	 */
	private class DBOpenHelper extends SQLiteOpenHelper {

		/**
		 * open() passes a null factory, so SQLite uses the default cursor factory.
		 */
		public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * pn is NOT NULL unique, which is why the pn lookups return at most one contact. SQLite
		 * does not enforce varchar lengths, so longer strings are stored whole.
		 */
		private final String DB_CREATE_CONTACT = "create table " + DB_TABLE_CONTACT + " (" + DB_TABLE_ID_KEY + " integer primary key autoincrement, " + DB_CONTACT_PN + "  varchar(30) NOT NULL unique, " + DB_CONTACT_SN + "  varchar(30),"
				+ DB_CONTACT_CUSTNO + "  varchar(60)," + DB_CONTACT_ACCOUNT + " varchar(15) ," + DB_CONTACT_NAME + "  varchar(20), " + DB_CONTACT_BIRTH + "  varchar(20), " + DB_CONTACT_PHOTOPATH + "  varchar(30),"
				+ DB_CONTACT_MOBILE + "  varchar(20)," + DB_CONCERN_CONTERMSTATUS + "  integer," + DB_CONTACT_GENDERE + "  varchar(30)," + DB_CONTACT_ADDRESS + "  varchar(70)" + ");";

		/**
		 * messageId is NOT NULL unique here. That uniqueness is what makes insertMessage and
		 * insertMessages return -1 for a repeated messageId.
		 */
		private final String DB_CREATE_MESSAGE = "create table " + DB_TABLE_MESSAGE + " (" + DB_TABLE_ID_KEY + " integer primary key autoincrement, " + DB_MESSAGE_MESSAGEID + "  varchar(60) NOT NULL unique, "
				+ DB_MESSAGE_FILENAME + " varchar(720)," + DB_MESSAGE_FILESIZE + " integer," + DB_MESSAGE_FILETYPE + " integer," + DB_MESSAGE_ISSENDERCOMPLETE + " integer,"
				+ DB_MESSAGE_ISRECEIVECOMPLETE + " integer," + DB_MESSAGE_SENDER + " varchar(30)," + DB_MESSAGE_RECEIVER + " varchar(30)," + DB_MESSAGE_LOCALPATH + " varchar(60),"
				+ DB_MESSAGE_SERVERPATH + " varchar(60)," + DB_MESSAGE_TIME + " varchar(30)," + DB_MESSAGE_POINT + " varchar(30)," + DB_MESSAGE_STATUS + " integer," + DB_MESSAGE_ISREAD + " integer,"
				+ DB_MESSAGE_TYPE + " integer," + DB_MESSAGE_REMARK + " varchar(30)" + ");";

		/**
		 * txt carries the NOT NULL unique constraint that insertData runs into.
		 */
		private final String DB_CREATE_DATA = "create table " + DB_TABLE_DATA + " (" + DB_TABLE_ID_KEY + " integer primary key autoincrement, " + DB_DATA_TXT + "  varchar(200) NOT NULL unique, "
				+ DB_DATA_TYPE + " integer," + DB_DATA_NUMBER + " integer" + ");";

		/**
		 * setmessage has its own NOT NULL unique messageId, independent of the message table's
		 * messageId.
		 */
		private final String DB_CREATE_SETMESSAGE = "create table " + DB_TABLE_SETMESSAGE + " (" + DB_TABLE_ID_KEY + " integer primary key autoincrement, " + DB_SETMESSAGE_MESSAGEID + "  varchar(60) NOT NULL unique, "
				+ DB_SETMESSAGE_CENTER + " varchar(720)," + DB_SETMESSAGE_RECEIVER + " varchar(30)," + DB_SETMESSAGE_STATUS + " integer," + DB_SETMESSAGE_REMARK + " varchar(30)" + ");";

		/**
		 * Runs when getWritableDatabase finds no existing file named DB_NAME. It creates the four
		 * tables in order.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE_CONTACT);
			db.execSQL(DB_CREATE_MESSAGE);
			db.execSQL(DB_CREATE_DATA);
			db.execSQL(DB_CREATE_SETMESSAGE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase oldDb, int oldVersion, int newVersion) {

		}

	}

}
