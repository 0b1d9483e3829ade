/*
 * Turns server push payloads into stored chat messages, friend-list changes and status-bar
 * notifications. initialize handles one JSON object and addlxMessage a JSON array of offline
 * messages; both skip message ids already in the database and route each entry by its DEVICE_TYPE
 * code to builders that fill a MessageBean and insert it through DataBaseAdapter. Picture and
 * audio entries are inserted first, and their files are fetched on background threads, which then
 * update the row's receive and read flags. Context, adapter and notification manager are static
 * and set by the constructor, so it must run before any static helper or background task does.
 * Screens learn of changes through broadcasts.
 */
package com.android.egeanbindapp.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.android.egeanbindapp.ChatMessageActivity;
import com.android.egeanbindapp.MainActivity1;
import com.android.egeanbindapp.R;
import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.FriendsBean;
import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.img.ThreadPool;
import com.android.egeanbindapp.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ReceiveMessage {
	/**
	 * Shared by the static helpers and by the runnables on ThreadPool; each new instance
	 * overwrites it, so background work uses whichever context was set last.
	 */
	static Context context;
	public static NotificationManager notificationManager;
	
	/**
	 * Static so the static builders and download tasks can reach it; it is replaced by the
	 * constructor and again at the start of initialize and addlxMessage.
	 */
	static DataBaseAdapter dataBaseAdapter;
	public static boolean isFish =false;
	public static boolean  isUpload=false;

	 static long lastTime=0;
	 static int   recLen=0;
	 static String lastTimes=null;
	 static String count=null;

	/**
	 * Request code for PendingIntents made in notificationMessage; it grows after each notify so
	 * FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier, still-pending notification.
	 */
	public static int HELLO_IDS = 0;
	/**
	 * Same role as HELLO_IDS, but for the PendingIntents made in notificationMessages.
	 */
	public static int HELLO_ID = 0;
	/**
	 * Icons picked by alert level in notificationMessage: level n uses entry n-1, clamped to the
	 * array bounds.
	 */
	private int[] id = new int[]{ 
			R.drawable.notification01,
			R.drawable.notification02,
	        R.drawable.notification03,
	        R.drawable.notification04,
	        R.drawable.notification05,
	        R.drawable.notification06,
	        R.drawable.notification07
       };
	/**
	 * Must run before initialize or addlxMessage, since it sets the static context that the
	 * constructor's adapter and every later helper depend on.
	 */
	public ReceiveMessage(Context ctx) {
		context = ctx;
		dataBaseAdapter=new DataBaseAdapter(context);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Handles one push message; an empty or null string does nothing, and a JSONException from a
	 * missing key drops the whole message after printing the trace.
	 */
	public   void  initialize(String json){
		dataBaseAdapter=new DataBaseAdapter(context);
		if (json != null && json.length() > 0) {
			try {
				JSONObject rootJson = new JSONObject(json);
				String names= rootJson.getString("FROM_ACCOUNT");
				String accout = rootJson.getString("RELATIVES_ACCOUNT");
				int type = rootJson.getInt("DEVICE_TYPE");
				String messageid = rootJson.getString("MESSAGEID");
				String pn=rootJson.getString("PN");
				// The stored time is the moment of receipt on this device, not a time carried in
				// the payload.
				String date=WebService.getCurrentTimes();
				Common.systemPrint(type+","+accout+","+messageid);
				
				// Duplicate delivery guard: a message id that already has a row is ignored
				// entirely, including its friend or broadcast side effects.
				MessageBean messageBean=dataBaseAdapter.queryTheMessageByMsgId(messageid);
				if(messageBean==null){
				if(type==10||type==12||type==11){
					addMessage(rootJson.getString("VALUE"), messageid, "0",type, "", "", names, date, accout,pn);
				}else if(type==13||type==34||type==16){
					addMessage(rootJson.getString("VALUE"), messageid, "0",type, "", "", names, date, accout,pn);
				}else if (type==9) {
					addFileMessage(rootJson.getString("VALUE"), messageid,names, date, accout);
				}else if(type==8){
					// Type 8 entries are stored only when getStatus allows them for the sending
					// PN.
					boolean status=getStatus(rootJson.getString("PN"));
					if(status){
						addGPSMessage(rootJson.getString("VALUE"), messageid, pn, date, accout,type);
					}
				}else if (type==35) {
					addFrind(rootJson.getString("PN"), rootJson.getString("VALUE"),0);
				}else if (type==36) {
					addFriend(rootJson.getString("PN"), rootJson.getString("VALUE"));
				}else if (type==17) {
					// Type 17 stores nothing; it only tells listening screens to reload their
					// data.
					context.sendBroadcast(new Intent("android.egean.recevier.data"));
				}else{
					// Any other type needs a known friend for PN and a LEVEL key; without the
					// friend the message is dropped.
					FriendsBean friendsBean=dataBaseAdapter.queryFriendPn(rootJson.getString("PN"));
					if(friendsBean!=null){
						addDriveMessage(rootJson.getString("VALUE"), messageid, "0", type, "", "", rootJson.getString("PN"), date, accout,rootJson.getInt("LEVEL"),names,friendsBean);
					}
					}
				 // Runs on the calling thread and sleeps three seconds inside getMsg, so
				 // initialize returns that much later after every new message.
				 getMsg(dataBaseAdapter);
					
				}
				} catch (JSONException e) {
				e.printStackTrace();
			}
		   }
	}
	/**
	 * Handles a batch of offline messages given as a JSON array, skipping ids already stored. Chat
	 * messages are collected and inserted with one insertMessages call, while friend changes run
	 * as they are met. An entry that throws is skipped, and the batch goes on with the next.
	 */
	public void addlxMessage(String json) {
		dataBaseAdapter=new DataBaseAdapter(context);
		if (json != null && json.length() > 0) {
			try {
				boolean isShow=false;
				JSONArray jsonArray=new JSONArray(json);
				MessageBean messageBean=null;
				List<MessageBean>  mesBeans=new ArrayList<MessageBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// an entry that cannot be read is skipped; the others are kept
					try {
					JSONObject rootJsons=jsonArray.getJSONObject(i);
					int type = rootJsons.getInt("DEVICE_TYPE");
					String messageid =rootJsons.getString("MESSAGEID");
					String pn=rootJsons.getString("PN");
					String date=WebService.getCurrentTimes();
					String names= rootJsons.getString("RELATIVES_ACCOUNT");
					String account="";
					// PN "1" marks a message from the service account; otherwise the friend's
					// account is looked up, and an unknown PN leaves the receiver as an empty
					// string.
					if(pn.equals("1")){
						account=Common.andminUser;
					}else{
						Common.systemPrint("pn="+pn);
						FriendsBean  friendsBean= dataBaseAdapter.queryFriendPn(pn);
						if (friendsBean!=null) {
							account=friendsBean.account;
						}
					}
					
					messageBean=dataBaseAdapter.queryTheMessageByMsgId(messageid);
					if(messageBean==null){
					MessageBean messageBean2=new MessageBean();
					if(type==10||type==12||type==11){
						// Types 10 to 12 never become picture or audio entries, so addMessages
						// returns a bean here and no null check is needed.
						messageBean2=addMessages(messageid, rootJsons.getString("VALUE"), 0, type, Common.andminUser, names, "", "", date, "100");
						mesBeans.add(messageBean2);
					}else if (type==35) {
						addFrind(rootJsons.getString("PN"), rootJsons.getString("VALUE"),0);
					}else if (type==36) {
						addFriend(rootJsons.getString("PN"), rootJsons.getString("VALUE"));
					}else if (type==17) {
						context.sendBroadcast(new Intent("android.egean.recevier.data"));
					}else{
						// addMessages returns null for picture and audio entries because it has
						// already inserted them itself; those must not be added again in the batch
						// insert.
						messageBean2=addMessages(messageid, rootJsons.getString("VALUE"), 0, type, account, names, "", "", date, "100");
						if(messageBean2!=null){
							mesBeans.add(messageBean2);
						}
					}
					
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only inserted chat messages trigger the notification; a batch holding only
				// friend changes, duplicates or failed entries shows nothing.
				if (mesBeans!=null&&mesBeans.size()>0) {
					isShow=true;
					dataBaseAdapter.insertMessages(mesBeans);	
					// The one-second pause comes before downloadFiles, which reads back rows still
					// waiting for their files.
					Thread.sleep(1000);
					downloadFiles();
				}
				if (isShow) {
					// The count passed is the full array length, including duplicates and skipped
					// entries, and any count above zero makes notificationMessages build a summary
					// that opens MainActivity1.
					notificationMessages("", 0, jsonArray.length(), "");
					context.sendBroadcast(new Intent("android.egean.recevier.msgdata"));
				}
				} catch (Exception e) {
			}
		}
		
	}
	/**
	 * Builds a MessageBean for the offline batch without inserting it, except for picture and
	 * audio entries, which it inserts and downloads at once through addFileMessage and then
	 * returns null for.
	 */
	private static MessageBean addMessages(String messageId,String fileName, int fileSize, int fileType,
			String sender, String receiver, String localPath, String serverPath,String time,String point){
		MessageBean messageBean=null;
		int isReceiveComplete = 0;
		int status = 0;
		String values=null;
		if (fileType==9) {
			isReceiveComplete=2;
			try {
				JSONArray jsonArray=new JSONArray(fileName);
				values = fileName;
				// Only the first array element is read; the file name is cut from the last path
				// segment of its downloadurl, which must contain an underscore.
				serverPath = jsonArray.getJSONObject(0).getString("downloadurl");
				String filePaths = serverPath.substring(serverPath.lastIndexOf("/"));
				// Example: a downloadurl ending in "a/voice_7.amr" gives "/voice_7.amr", then
				// "/voice"; localPath keeps the leading slash, while the stored name becomes "
				// voice" below.
				fileName = filePaths.substring(0,filePaths.lastIndexOf("_"));
				int type = jsonArray.getJSONObject(0).getInt("type");
				if (type==1) {
					fileType=31;
					localPath=FileUtil.getDirectoryVImg()+fileName;
				}else if (type==2) {
					fileType=32;
				}else if (type==3) {
					fileType=33;
					localPath=FileUtil.getDirectoryAudio()+fileName;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every "/" is replaced by a space, not just the first; a name with no slash is kept
			// as is.
			if (fileName.startsWith("/")) {
				fileName=fileName.replace("/", " ");
			}
		}else if (fileType==34) {
			try {
				JSONArray jsonArray=new JSONArray(fileName);
				localPath=jsonArray.getJSONObject(0).getString("lat_string")+","+jsonArray.getJSONObject(0).getString("lon_string")+","+time;
				fileName=jsonArray.getJSONObject(0).getString("address");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (fileType==16) {
			// Type 16 entries sent from the service account are filed under the receiver, so they
			// appear in that person's conversation.
			if (sender.equals(Common.andminUser)) {
				sender=receiver;
			}
			try {
				JSONArray jsonArray=new JSONArray(fileName);
				
				localPath=jsonArray.getJSONObject(0).getString("LAT_STRING")+","+jsonArray.getJSONObject(0).getString("LON_STRING")+","+time;
				fileName=jsonArray.getJSONObject(0).getString("ADDRESS");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (fileType==8) {
			String makr="1";
			try {
				JSONArray jsonArray=new JSONArray(fileName);
				
				localPath=jsonArray.getJSONObject(0).getString("LAT_STRING")+","+jsonArray.getJSONObject(0).getString("LON_STRING")+","+time;
				fileName=jsonArray.getJSONObject(0).getString("ADDRESS");
				makr = jsonArray.getJSONObject(0).getString("MAKR");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only marks "3" and "4" change the text; "3" gets a short prefix and "4" a longer
			// text built from the receipt time and the address.
			if (makr.equals("3")||makr.equals("4")) {
				if (makr.contains("3")) {
					 fileName="【定位信息】<br>"+fileName;
				}else {
					 if (makr.contains("4")) {
					    fileName="【SOS信息】<br>"+"您关注的好友在"+time+"时进行了SOS紧急呼叫，请关注，位置为"+fileName+"附近。";
					}else if(makr.contains("5"))
					    fileName="【紧急呼求信息】<br>"+"您关注的好友在"+time+"时进行了SOS紧急呼叫，请关注，位置为"+fileName+"附近。";
				}
			}
		}
		// audio and picture messages are stored and fetched through addFileMessage
		if(fileType==33||fileType==31){
			addFileMessage(values, messageId, sender, time, receiver);
		}else{
		messageBean=new MessageBean();
		messageBean.fileName = fileName;
		messageBean.fileSize = fileSize;
		messageBean.fileType = fileType;
		messageBean.messageId = messageId;
		messageBean.status = status;
		messageBean.localPath = localPath;
		messageBean.serverPath = serverPath;
		messageBean.isReceiveComplete = isReceiveComplete;
		messageBean.isSenderComplete = 0;
		messageBean.sender=sender;
		messageBean.receiver=receiver;
		messageBean.point=point;
		messageBean.isRead = 0;
		messageBean.time = time;
		// type 1 is set on every received message built in this class, and point "100" comes from
		// the caller.
		messageBean.type = 1;
		messageBean.remark = "";
		}
		return messageBean;
		}
	
	
	/**
	 * Inserts one chat message from initialize; length must be a decimal string, since it is
	 * parsed with Integer.parseInt.
	 */
	private void addMessage(String fileName,String msgId,String length,int flietype,String filePath,
			String serverPath,String fromUser,String time,String account,String pn){
		Common.systemPrint("======fileName======="+fileName);
		// Type 34 reads lowercase keys while type 16 reads uppercase ones; in both, localPath
		// becomes "lat,lon,time" and the address becomes the display text.
		if (flietype==34) {
			try {
				JSONArray jsonArray=new JSONArray(fileName);
				filePath=jsonArray.getJSONObject(0).getString("lat_string")+","+jsonArray.getJSONObject(0).getString("lon_string")+","+time;
				fileName=jsonArray.getJSONObject(0).getString("address");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (flietype==16) {
			if (fromUser.equals(Common.andminUser)) {
				fromUser=account;
			}
			try {
				JSONArray jsonArray=new JSONArray(fileName);
				filePath=jsonArray.getJSONObject(0).getString("LAT_STRING")+","+jsonArray.getJSONObject(0).getString("LON_STRING")+","+time;
				fileName=jsonArray.getJSONObject(0).getString("ADDRESS");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Common.systemPrint(fromUser+"======f======="+account);
		MessageBean messageBean = new MessageBean();
		messageBean.fileName = fileName;
		messageBean.fileSize = Integer.parseInt(length);
		messageBean.fileType = flietype;
		messageBean.messageId = msgId;
		messageBean.remark = "0";
		messageBean.status = 0;
		messageBean.localPath = filePath;
		messageBean.serverPath = serverPath;
		messageBean.isReceiveComplete = 0;
		messageBean.isSenderComplete = 0;
		messageBean.sender=fromUser;
		messageBean.receiver=account;
		messageBean.point="100";
		messageBean.isRead = 0;
		messageBean.time = time;
		messageBean.type = 1;
		messageBean.remark = "";
		try {
			// The pause happens before the insert, so the calling thread is held one second for
			// every stored message.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	long rowId = dataBaseAdapter.insertMessage(messageBean);	

		// A return of -1 from insertMessage means nothing was stored, and then no notification is
		// shown.
		if (rowId != -1) {
			notificationMessages(fromUser, flietype, 0, "");
		}
	}

	/**
	 * Stores a device message from a known friend and decides whether to alert; nothing happens
	 * when getStatus rejects the PN.
	 */
	private void addDriveMessage(String fileName,String msgId,String length,int flietype,String filePath,
			String serverPath,String pn,String time,String account,int level,String names,FriendsBean friendsBean){
		if (pn!=null&&getStatus(pn)) {
		MessageBean messageBean = new MessageBean();
		messageBean.fileName = fileName;
		messageBean.fileSize = Integer.parseInt(length);
		messageBean.fileType = flietype;
		messageBean.messageId = msgId;
		messageBean.remark = "0";
		messageBean.status = 0;
		messageBean.localPath = filePath;
		messageBean.serverPath = serverPath;
		messageBean.isReceiveComplete = 0;
		messageBean.isSenderComplete = 0;
		messageBean.sender=names;
		messageBean.receiver=account;
		messageBean.point="100";
		messageBean.isRead = 0;
		messageBean.time = time;
		messageBean.type = 1;
		messageBean.remark = "";
    	long rowId = dataBaseAdapter.insertMessage(messageBean);	

		if (rowId != -1) {
			Common.systemPrint("level="+level);
			// map the server level onto the notification icon level
			if (level==0) {
				// Example: server level 0 becomes 1 and level 1 becomes 6; other levels pass
				// through unchanged and are clamped later by notificationMessage.
				level=1;
			}else if (level==1) {
				level=6;
			}
			int user_set_level=new SaveIntoSharePreferences().get(context);
			// User setting 3 stores quietly: screens are told to refresh, but no notification is
			// raised.
			if (user_set_level==3) {
				context.sendBroadcast(new Intent("android.egean.recevier.msgdata"));
			}else {
				if (user_set_level==2) {
					// Under setting 2, type 1 at mapped level 1 (server level 0) is silenced; type
					// 7 is silenced only below level 1, which a mapped server level 0 or 1 never
					// reaches.
					if (flietype==1&&level<2) {
						context.sendBroadcast(new Intent("android.egean.recevier.msgdata"));
						return;
					}else if (flietype==7&&level<1) {
						context.sendBroadcast(new Intent("android.egean.recevier.msgdata"));
						return;
					}
				}
				try {
					Thread.sleep(1000);
					// friendsBean.id is the notification id, so a newer alert from the same friend
					// replaces the previous one in the status bar.
					notificationMessage(names, fileName, msgId, level, flietype, friendsBean.id,"");
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}

		}
		}
	}
	/**
	 * Shows a per-friend alert that opens ChatMessageActivity with the receiver, cId and type as
	 * extras, then always broadcasts so open screens refresh.
	 */
	private void notificationMessage(String receiver, String msg,
			String messageid, int level, int type, int userId,String cId) {
		Common.systemPrint("----------");
		// The text may carry simple HTML wrappers; those tags become spaces so the status bar
		// shows plain text.
		msg=msg.replace("<body>"," ").replace("<html>"," ").replace("<br/>"," ").replace("</body>"," ");
		if (level==50) {
			level=0;
		}
			Notification notification = new Notification();
			// Example: level 6 gives index 5; level 0, or 50 reset to 0, gives max(0, -1) = 0;
			// level 10 gives min(9, 6) = 6.
			int iconIndex = Math.max(0, Math.min(level - 1, id.length - 1));
			notification.icon = id[iconIndex];
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.audioStreamType = Notification.STREAM_DEFAULT;
			try {
				Intent intent = new Intent(context, ChatMessageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("receiver", receiver);
				intent.putExtra("cId", cId);
				intent.putExtra("type",type);
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						HELLO_IDS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// setLatestEventInfo is the old Notification API, which the class-level
				// deprecation suppression covers.
				notification.setLatestEventInfo(context,
						context.getResources().getString(R.string.dialog_title),
						msg, contentIntent);
				notificationManager.notify(userId, notification);
				HELLO_IDS++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		context.sendBroadcast(new Intent("android.egean.recevier.msgdata"));

	}

	
	/**
	 * With count 0 it alerts for one sender, named and grouped by the sender's id; with a count
	 * above zero it shows one generic summary under id 0 that opens MainActivity1.
	 */
	private static void notificationMessages(String user, int fileType,int count,String cId){
		int usId = 0;
		String name="";
		FriendsBean friendsBean=null;
		if (count==0) {
			// The service account and the user's own device share notification id -1; any other
			// sender must be a stored friend, or no notification is made.
			if (user.equals(Common.andminUser)) {
				name="客服";
				usId=-1;
			}else if (user.equals(SharedPre.get(context, SharedPre.user_account))) {
				name="我的手环";
				usId=-1;
			}else{
				friendsBean=dataBaseAdapter.queryFriendAccount(user);
				if (friendsBean==null) {
					return ;
				}
				usId=friendsBean.id;
				name=friendsBean.name;
			}
			if (!name.equals("客服")&&friendsBean!=null) {
				if (user.equals(SharedPre.get(context, SharedPre.user_account))) {
					context.sendBroadcast(new Intent("android.egean.recevier.msgdata"));
					return;
				}
			}
				
		}
		
		
		// The unread count comes from the database, not from this call, so it covers every unread
		// message between the sender and the signed-in user.
		MessageBean[] beans=dataBaseAdapter.queryIsReadMessageAll(user, SharedPre.get(context, SharedPre.user_account));
		int msgCount=0;
		if (beans!=null&&beans.length>0) {
			msgCount=beans.length;
		}
				int icon=R.drawable.ic_launcher;
				Notification notification = new Notification();
				notification.icon =icon;
				// Type 16 entries play the app's own raw ring sound instead of the default one.
				if (fileType==16) {
					notification.sound=Uri.parse("android.resource://com.android.egeanbindapp/raw/ring");
				}else{
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.when = System.currentTimeMillis();
				notification.audioStreamType = Notification.STREAM_DEFAULT;
				Intent intent;
				String msg;
				try {
					if (count==0) {
						intent = new Intent(context, ChatMessageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("receiver", user);
						intent.putExtra("cId", cId);
						if (msgCount>0) {
							// The text is the name, the type label from getType in brackets and,
							// when unread messages exist, their count on a third line.
							msg=name+"\n["+getType(fileType)+"]\n"+msgCount+"条";
						}else {
							msg=name+"\n["+getType(fileType)+"]";
						}
						
					}else {
						intent = new Intent(context, MainActivity1.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("piont",3);
						msg="消息";
					}
					PendingIntent contentIntent = PendingIntent.getActivity(context,
							HELLO_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(context,
							context.getResources().getString(R.string.dialog_title),
							msg, contentIntent);
					notificationManager.notify(usId, notification);
					HELLO_ID++;
				} catch (Exception e) {
					e.printStackTrace();
				}
		context.sendBroadcast(new Intent("android.egean.recevier.msgdata"));

	}
	/**
	 * Maps a message type to its display label; any code not listed gives an empty label, so the
	 * brackets show empty.
	 */
	private static String getType(int fileType){
		String value = "";
		
		switch(fileType){
		case 10:
			value ="系统";
			break;
		case 11:
			value ="系统";
			break;
		case 12:
			value ="新闻资讯";
			break;
		case 13:
			value ="文字";
			break;
		case 16:
			value ="求助信息";
			break;
		case 33:
			value ="语音";
			break;	
		case 34:
			value ="位置信息";
			break;	
		}
		return value;
	}
	/**
	 * Stores a picture, video or audio entry from its JSON value and starts the download; the row
	 * begins with isReceiveComplete 2 and isRead 1, and downloadFile changes both once the file
	 * arrives.
	 */
	private static void addFileMessage(String value,String msgId,String fromUser,String time,String account) {
		String fileName = " ";
		int fileType = 0;
		String localPath = "";
		String serverPath = "";
		try {
			JSONArray jsonArray=new JSONArray(value);
			serverPath = jsonArray.getJSONObject(0).getString("downloadurl");
			String filePaths = serverPath.substring(serverPath.lastIndexOf("/"));
			fileName = filePaths.substring(0,filePaths.lastIndexOf("_"));
			int type = jsonArray.getJSONObject(0).getInt("type");
			if (type==1) {
				fileType=31;
				localPath=FileUtil.getDirectoryVImg()+fileName;
			}else if (type==2) {
				fileType=32;
			}else if (type==3) {
				fileType=33;
				localPath=FileUtil.getDirectoryAudio()+fileName;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// As in addMessages, localPath was built before this replacement, so it keeps the leading
		// slash.
		if (fileName.startsWith("/")) {
			fileName=fileName.replace("/", " ");
		}
		Common.systemPrint("filePath="+localPath);
		MessageBean messageBean = new MessageBean();
		messageBean.fileName = fileName;
		messageBean.fileSize = 0;
		messageBean.fileType = fileType;
		messageBean.messageId = msgId;
		messageBean.remark = "0";
		messageBean.status = 0;
		messageBean.localPath = localPath;
		messageBean.serverPath = serverPath;
		messageBean.isReceiveComplete = 2;
		messageBean.isSenderComplete = 0;
		messageBean.sender=fromUser;
		messageBean.receiver=account;
		messageBean.point="0";
		messageBean.isRead = 1;
		messageBean.time = time;
		messageBean.type = 1;
		messageBean.remark = "";
			long rowId = dataBaseAdapter.insertMessage(messageBean);	

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The row id is cast to int for the lookups done by the download task.
		downloadFile(serverPath, (int)rowId, fromUser, fileType,"");

		
	}
	/**
	 * Fetches one file on the shared pool; the destination is re-read from the stored row, so it
	 * follows any change to localPath made after insertion.
	 */
	private static void downloadFile( final String serverPath,final int id,final String fromUser,final int flietype,final String cId){
		ThreadPool.executorService.submit(new Runnable() {
			public void run() {
				try {
					// 下载到该条消息的 localPath
					boolean status=FileUtil.download(serverPath, new File(dataBaseAdapter.queryTheMessageById(id).localPath));
					
					if (status) {
						// Success sets isReceiveComplete to 0, then after a pause marks the row
						// unread and raises the chat notification.
						dataBaseAdapter.updateMsgIsReceiveComplete(id, 0);
						Thread.sleep(1000);
						dataBaseAdapter.updateMsgIsRead(id, 0);
						notificationMessages(fromUser, flietype, 0, cId);
					}else{
						// Failure, or any exception, leaves the row at 2, the same value it was
						// inserted with, and only asks screens to reload.
						dataBaseAdapter.updateMsgIsReceiveComplete(id, 2);
						context.sendBroadcast(new Intent("android.egean.recevier.data"));
					}	
				} catch (Exception e) {
					dataBaseAdapter.updateMsgIsReceiveComplete(id, 2);
					context.sendBroadcast(new Intent("android.egean.recevier.data"));
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Re-fetches pending picture and audio files on a fresh thread, one at a time; an existing
	 * local copy is deleted first, so each download starts from an empty file.
	 */
	private static void downloadFiles() {
		new Thread(new Runnable() {
			public void run() {
				try {
					MessageBean[] messages = dataBaseAdapter.queryTheMessageByIsReceiveComplete();
					if (messages != null && messages.length > 0) {
						for (MessageBean msgs : messages) {
							// Only types 31 and 33 are fetched here; other rows the query returns
							// are left untouched.
							if (msgs.fileType==33||msgs.fileType==31) {
								File file=new File(msgs.localPath);
								if (file.exists()) {
									FileUtil.deleteFile(msgs.localPath);
								}
						    	try {
						    		Common.systemPrint("servsssssserPath="+msgs.serverPath);
									boolean status=FileUtil.download(msgs.serverPath, new File(msgs.localPath));
									int fileType=msgs.fileType;
								
									if (status) {
										dataBaseAdapter.updateMsgIsReceiveComplete(msgs.id, 0);
										Thread.sleep(1000);
										dataBaseAdapter.updateMsgIsRead(msgs.id, 0);
									}else{
										dataBaseAdapter.updateMsgIsReceiveComplete(msgs.id, 2);
									}
									// Each file ends with a refresh broadcast whether or not it
									// downloaded, but no notification is raised, unlike in
									// downloadFile.
									context.sendBroadcast(new Intent("android.egean.recevier.msgdata"));
									
								} catch (Exception e) {
									dataBaseAdapter.updateMsgIsReceiveComplete(msgs.id, 2);
									context.sendBroadcast(new Intent("android.egean.recevier.msgdata"));
									e.printStackTrace();
								}
							}
							}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Stores a location report from a known friend, using the MAKR mark in the first array
	 * element; any mark other than "3" or "4" stores nothing.
	 */
	private void addGPSMessage(String value,String msgId,String pn,String time,String account,int flietype) {
		  String fileName = " ";
		  String localPath = ""; 
		  String  serverPath = "";
		  int level=0;

		  String makr="1";
		try {
			JSONArray jsonArray=new JSONArray(value);
			localPath=jsonArray.getJSONObject(0).getString("LAT_STRING")+","+jsonArray.getJSONObject(0).getString("LON_STRING")+","+time;
			fileName=jsonArray.getJSONObject(0).getString("ADDRESS");
			makr = jsonArray.getJSONObject(0).getString("MAKR");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
			if (makr.equals("3")||makr.equals("4")) {
				  if (makr.contains("3")) {
					    fileName="【定位信息】"+fileName;
					}else if (makr.contains("4")) {
						// Mark "4" raises the level to 6; mark "3" keeps level 0.
						level=6;
					    fileName="【SOS信息】"+"您关注的好友在"+time+"时进行了SOS紧急呼叫，请关注，位置为"+fileName+"附近。";
					}else if(makr.contains("5")){
						level=6;
					    fileName="【紧急呼求信息】"+"您关注的好友在"+time+"时进行了SOS紧急呼叫，请关注，位置为"+fileName+"附近。";
					}
					FriendsBean friendsBean=dataBaseAdapter.queryFriendPn(pn); 
					   if (friendsBean!=null&&pn != null) {
							MessageBean messageBean = new MessageBean();
							messageBean.fileName = fileName;
							messageBean.fileSize = 0;
							messageBean.fileType = flietype;
							messageBean.messageId = msgId;
							messageBean.remark = "0";
							messageBean.status = 0;
							messageBean.localPath = localPath;
							messageBean.serverPath = serverPath;
							messageBean.isReceiveComplete = 2;
							messageBean.isSenderComplete = 0;
							messageBean.sender=friendsBean.account;
							messageBean.receiver=account;
							messageBean.point="0";
							messageBean.isRead = 0;
							messageBean.time = time;
							messageBean.type = 1;
							messageBean.remark = "";
				    	       long rowId = dataBaseAdapter.insertMessage(messageBean);	
							if (rowId != -1) {
								int user_set_level=new SaveIntoSharePreferences().get(context);
								// Example: a mark "3" report at level 0 alerts only when the user
								// setting is 0, while a level 6 report alerts under any setting up
								// to 6.
								if (level>=user_set_level) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									notificationMessage(friendsBean.account, fileName, msgId, level, flietype, friendsBean.id,"");	
								}
							
							}
					   
					   }
				   }
	}
	/**
	 * Handles a server-side friend change for a known PN: "add" refreshes the stored friend, "del"
	 * removes the friend locally and on the server; any other value, or an unknown PN, does
	 * nothing.
	 */
	private static void addFriend(String pn,String value){
		FriendsBean  friendsBean=dataBaseAdapter.queryFriendPn(pn);    
		if (friendsBean!=null) {
	    if (value.equals("add")) {
		 // Passing the stored id makes addFrind update this row instead of inserting a new
		 // contact.
		 addFrind(friendsBean.pn, friendsBean.sn,friendsBean.id);
		}else if (value.equals("del")) {
			dataBaseAdapter.deleCustomer(friendsBean.id);
			// All messages between this friend and the signed-in account are deleted, along with
			// the local files of picture and audio entries.
			MessageBean[] mBean=dataBaseAdapter.queryTheMessageAll(friendsBean.account,SharedPre.get(context, SharedPre.user_account));
			if (mBean!=null) {
				for (int i = 0; i < mBean.length; i++) {
					dataBaseAdapter.deleteMessageById(mBean[i].id);
					if (mBean[i].fileType==33||mBean[i].fileType==31) {
						FileUtil.deleteFile(mBean[i].localPath);
					}
				}
			}
			context.sendBroadcast(new Intent("android.egean.recevier.data"));
			delFrid(friendsBean.pn);
		}
		}
	}
	/**
	 * Asks the server to remove the follow between the user's PN and this PN, on the shared pool;
	 * both are parsed as ints, and a non-numeric PN ends in the caught exception.
	 */
	private static void delFrid(final String pn){
		ThreadPool.executorService.submit(new Runnable() {
			public void run() {
				try {
					WebService webService=new WebService(context);
					String tick = webService.GetTicket("YOUR_TICKET_USER", "YOUR_TICKET_KEY");
					String response=new WebService(context).DeleCustomer(Integer.parseInt(SharedPre.get(context, SharedPre.user_pn)), Integer.parseInt(pn), tick);	
					if (response!=null&&!response.equals("null")&&!response.equals("0")&&!response.equals("100")) {
						if (response.equals("error")) {
						}
						
					}	
				} catch (Exception e) {
					e.printStackTrace();				}
			}
		});
		
	}
	/**
	 * Reloads the friend list from the server and stores the entry whose FOLLOW_PN matches pn,
	 * updating row id when id is above zero and inserting otherwise.
	 */
	private static void addFrind(final String pn,final String  addMsg,final int id){

		ThreadPool.executorService.submit(new Runnable() {
			public void run() {
				try {
					WebService webService=new WebService(context);
					String tick = webService.GetTicket("YOUR_TICKET_USER", "YOUR_TICKET_KEY");
					String response=new WebService(context).GetFriends(SharedPre.get(context, SharedPre.user_pn), tick);	
					Common.systemPrint("_str=" + response);
					// The replies "null", "0", "100" and "error" carry no list, and then nothing
					// is stored and no broadcast is sent.
					if (response!=null&&!response.equals("null")&&!response.equals("0")&&!response.equals("100")) {
						if (response.equals("error")) {
							return;
						}
						JSONObject jsonObject = null;
						JSONArray jsonArray = new JSONArray(response);
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							String fpn=jsonObject.getString("FOLLOW_PN");
							if (!fpn.equals(pn)) {
								continue;
							}
							FriendsBean friendsBean = new FriendsBean();
						
					 		friendsBean.setContermStatus(jsonObject.getInt("FOLLOW_STATUS"));
							friendsBean.setPn(pn);
							friendsBean.setSn(jsonObject.getString("SN"));
							friendsBean.setCustno("");
							friendsBean.setAccount(jsonObject.getString("CUSTEMER_ACCOUNT"));
							friendsBean.setName(jsonObject.getString("CUSTOMER_NAME"));
							friendsBean.setPhotoPath(jsonObject.getString("PICTURE_NAME"));
							friendsBean.setBirth("");
							friendsBean.setMobile(jsonObject.getString("MOBILE"));
							friendsBean.setGendere(jsonObject.getString("SEX"));
							friendsBean.setAddress(jsonObject.getString("ADDRESS"));
                            if (id>0) {
                            	dataBaseAdapter.updateByFriend(id, friendsBean);
							}else {
								dataBaseAdapter.insertContact(friendsBean);
							}
                            // The matched friend's permissions on the server are then set to the
                            // fixed flag string, and the loop stops at the first match.
                            new WebService(context).modFollowPermissionsBySn(jsonObject.getString("SN"), "111110", tick);
                            break;

						}	
					
						// The reload broadcast goes out after any list reply, even when no entry
						// matched pn.
						context.sendBroadcast(new Intent("android.egean.recevier.data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * Gate used before storing type 8 entries and device messages; it starts at true and only a
	 * looked-up permission string with "0" at index 4 turns it false.
	 */
	private boolean getStatus(String pn){
		boolean status=true;
		FriendsBean fBean=dataBaseAdapter.queryFriendPn(pn);
		String  followPermissions=null;
		if (fBean!=null&&followPermissions!=null) {
			// left-pad the permission flags to six digits
			if (followPermissions.length()==1) {
				if (followPermissions.equals("0")) {
					followPermissions="000000";
				}else{
				 followPermissions="00000"+followPermissions;	
				}
			}else if (followPermissions.length()==2) {
				followPermissions="0000"+followPermissions;	
			}else	if (followPermissions.length()==3) {
				followPermissions="000"+followPermissions;	
			}else	if (followPermissions.length()==4) {
				followPermissions="00"+followPermissions;	
			}else	if (followPermissions.length()==5) {
				followPermissions="0"+followPermissions;	
			}
			if (followPermissions!=null) {
				if (followPermissions.substring(4, 5).equals("0")) {
				 status=false;	
				}
			}
		}
		return status;
	}
	private static boolean getTsStatus(String followPermissions,int count){
		boolean status=true;
				if (followPermissions!=null) {
					if (followPermissions.length()==1) {
						if (followPermissions.equals("0")) {
							followPermissions="000000";
						}else{
						 followPermissions="00000"+followPermissions;	
						}
					}else if (followPermissions.length()==2) {
						followPermissions="0000"+followPermissions;	
					}else	if (followPermissions.length()==3) {
						followPermissions="000"+followPermissions;	
					}else	if (followPermissions.length()==4) {
						followPermissions="00"+followPermissions;	
					}else	if (followPermissions.length()==5) {
						followPermissions="0"+followPermissions;	
					}
				
				if (count==2) {
					if (followPermissions!=null) {
						if (followPermissions.substring(4, 5).equals("2")) {
							status=false;	
						}
					}
				}else if (count==0) {
					if (followPermissions!=null) {
						if (followPermissions.substring(4, 5).equals("0")) {
							status=false;	
						}
					}
					
				}
				}
	
		return status;
	}

	
	/**
	 * Sleeps three seconds on the calling thread before querying, so callers on the main thread
	 * are held for that time.
	 */
	public static void getMsg(DataBaseAdapter dataBaseAdapter){
		
		try {
			Thread.sleep(3000);
			MessageBean[] messageBean=dataBaseAdapter.queryIsReadMessageAllByAccount();
			if (messageBean!=null) {
				for (int i = 0; i < messageBean.length; i++) {
					if (messageBean[i].fileType==19) {
						break;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	
	

	/**
	 * Reports whether an active network exists and is available; unlike isNetworkConnected, it
	 * does not require it to be connected.
	 */
	public static boolean checkInternet(Context context) { 

		boolean flag = false; 

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 

		NetworkInfo networkinfo = manager.getActiveNetworkInfo(); 

		if (networkinfo == null || !networkinfo.isAvailable()){ 

		flag = false; 

		} else { 

		flag = true; 
		} 
		return flag; 

	}
	/**
	 * Returns true only when the active network exists and is connected; a missing
	 * ConnectivityManager or no active network gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}
	

}
