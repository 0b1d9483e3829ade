package com.android.egeanbindapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseAdapterTest {
	private static MessageBean message(String id, String sender, String receiver, String text, int isRead) {
		MessageBean bean = new MessageBean();
		bean.messageId = id;
		bean.sender = sender;
		bean.receiver = receiver;
		bean.fileName = text;
		bean.time = "2026-12-16 10:00:00";
		bean.isRead = isRead;
		return bean;
	}

	private static FriendsBean friend(String pn, String account) {
		FriendsBean bean = new FriendsBean();
		bean.pn = pn;
		bean.account = account;
		bean.name = account;
		bean.contermStatus = 1;
		return bean;
	}

	@Test
	public void messagesReadBackPerConversationInOrderWithUnreadCountedAndDeleteGone() {
		DataBaseAdapter store = new DataBaseAdapter(RuntimeEnvironment.getApplication());
		store.insertMessage(message("m1", "ann", "bob", "first", 0));
		store.insertMessage(message("m2", "bob", "ann", "reply", 1));
		store.insertMessage(message("m3", "ann", "bob", "second", 1));
		store.insertMessage(message("m4", "ann", "cat", "other", 0));

		MessageBean[] annToBob = store.queryTheMessageAll("ann", "bob");
		assertEquals(2, annToBob.length);
		assertEquals("first", annToBob[0].fileName);
		assertEquals("second", annToBob[1].fileName);
		assertEquals(1, store.queryIsReadMessageAll("ann", "bob").length);

		store.deleteMessageById(annToBob[0].id);
		assertEquals(1, store.queryTheMessageAll("ann", "bob").length);
		assertNull(store.queryTheMessageByMsgId("m1"));
	}

	@Test
	public void storeEmptiedByEachDeleteAllGoesOnWorking() {
		DataBaseAdapter store = new DataBaseAdapter(RuntimeEnvironment.getApplication());
		store.insertContact(friend("1002", "lisi"));
		store.deleteFrindAll();
		store.insertContact(friend("1003", "wangwu"));
		assertEquals("wangwu", store.queryFriendAll()[0].account);

		store.deleteMessageAll();
		store.insertMessage(message("m1", "ann", "bob", "first", 0));
		assertEquals(1, store.queryTheMessageAll("ann", "bob").length);

		store.deleteAll();
		store.insertContact(friend("1002", "lisi"));
		assertEquals("lisi", store.queryFriendAll()[0].account);
	}

	@Test
	public void friendStatusChangesByItsPhoneNumber() {
		DataBaseAdapter store = new DataBaseAdapter(RuntimeEnvironment.getApplication());
		store.insertContact(friend("1002", "lisi"));
		store.updateFStatus("1002", 2);
		assertNull(store.queryFriendAll());
		assertEquals("lisi", store.queryFriendSendAll()[0].account);
	}

	@Test
	public void aServerEntryLackingAKeyLeavesTheStoreFreeForOtherThreads() throws Exception {
		DataBaseAdapter store = new DataBaseAdapter(RuntimeEnvironment.getApplication());
		JSONObject entry = new JSONObject().put("FOLLOW_PN", "1002").put("SN", "").put("CUSTEMER_ACCOUNT", "lisi")
				.put("CUSTOMER_NAME", "李四").put("PICTURE_NAME", "").put("MOBILE", "13800000003").put("SEX", "F");
		store.insertContacts(new JSONArray().put(entry)); // no ADDRESS, no FOLLOW_STATUS
		Thread other = new Thread(() -> store.insertContact(friend("1003", "wangwu")));
		other.start();
		other.join(5000);
		assertFalse(other.isAlive());
		assertEquals("wangwu", store.queryFriendAll()[0].account);
	}
}
