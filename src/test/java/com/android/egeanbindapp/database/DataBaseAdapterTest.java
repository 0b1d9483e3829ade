package com.android.egeanbindapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
}
