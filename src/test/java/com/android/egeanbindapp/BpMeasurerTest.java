/*
 * Feeds byte frames to BpMeasurer through an in-memory stream and checks what reaches its Handler.
 * A frame with a matching checksum arrives as one message: its what is the command byte, and its
 * obj lists the data bytes in hex, each followed by a space. A frame with a wrong checksum
 * produces no message at all.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BpMeasurerTest {
	private final List<Message> received = new ArrayList<>();

	private void measure(int... frame) throws Exception {
		byte[] bytes = new byte[frame.length];
		for (int i = 0; i < frame.length; i++) {
			bytes[i] = (byte) frame[i];
		}
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copies the message, since the looper recycles it once handleMessage returns.
				received.add(Message.obtain(msg));
			}
		};
		BpMeasurer measurer = new BpMeasurer(handler, new ByteArrayInputStream(bytes));
		measurer.start();
		// Gives the reading thread time to consume the stream before end() stops it; idling the
		// main looper afterwards delivers what it posted.
		Thread.sleep(400);
		measurer.end();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void validFrameReachesHandlerWithCommandAndData() throws Exception {
		// header AA 01, length 4, command 02, data 11 22 33, checksum: two's complement of the sum
		measure(0xAA, 0x01, 0x04, 0x02, 0x11, 0x22, 0x33, 0x94);
		// The frame's length, command, data and checksum bytes sum to zero modulo 256:
		// 0x04+0x02+0x11+0x22+0x33 is 0x6C, and 0x6C+0x94 is 0x100. The two header bytes are left
		// out of the sum.
		assertEquals(1, received.size());
		assertEquals(2, received.get(0).what);
		assertEquals("11 22 33 ", received.get(0).obj);
	}

	@Test
	public void frameWithALengthOfTenIsRead() throws Exception {
		// length 0A (hex): command 02 and nine data bytes
		measure(0xAA, 0x01, 0x0A, 0x02, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0xC7);
		// The length counts the command and data bytes: 0x0A is ten, one command plus nine data.
		// Their sum, 0x39, plus 0xC7 again gives 0x100.
		assertEquals(1, received.size());
		assertEquals(2, received.get(0).what);
		assertEquals("01 02 03 04 05 06 07 08 09 ", received.get(0).obj);
	}

	@Test
	public void frameWithBadChecksumIsDropped() throws Exception {
		measure(0xAA, 0x01, 0x04, 0x02, 0x11, 0x22, 0x33, 0x95);
		// 0x95 is one more than the valid checksum, so the sum comes to 0x101 and nothing is
		// passed on.
		assertTrue(received.isEmpty());
	}
}
