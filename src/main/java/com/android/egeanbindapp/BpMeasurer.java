/*
 * Reads a byte stream on its own thread, finds frames that start with AA 01 or AA 02, checks each
 * frame's trailing checksum, and hands decoded frames to the Handler as Messages. run() turns
 * incoming bytes into uppercase hex text in a buffer and collects verified frames into a
 * ';'-separated string. It dispatches that string once the stream has nothing more available.
 * end() clears the running flag that both loops poll and then joins, so it blocks the caller until
 * run() returns.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;

@SuppressLint("DefaultLocale")
public class BpMeasurer extends Thread {
	/**
	 * Set by run() itself, so isRunning() reports false, and end() does nothing, until the thread
	 * has actually begun running.
	 */
	private boolean _isRunning = false;
	private Handler _handler = null;
	private InputStream _stream = null;

	public BpMeasurer(Handler handler, InputStream stream) {
		_handler = handler;
		_stream = stream;

	}

	public boolean isRunning() {
		return _isRunning;
	}

	public void end() {
		if (_isRunning) {
			_isRunning = false;
			try {
				this.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		_isRunning = true;
		int count = 0;
		byte[] b = null;
		String temp = "";
		// -5 means no header has been seen yet. Once the length byte arrives it holds how many
		// more bytes feed the checksum, and it drops below zero when the next byte is the checksum
		// itself.
		int lenIns = -5;
		int check = 0;

		// 处理监听数据
		try {
			while (_isRunning) {
				String str = "";
				while (_isRunning) {
					// temp, lenIns and check live outside both loops, so a frame split across two
					// reads is continued on the next read.
					count = _stream.available();
					if (count > 0) {
						b = new byte[count];
						if (_stream.read(b) > 0) {
							for (int i = 0; i < count; i++) {
								String strTemp = Integer.toHexString(b[i] & 0xFF);
								if (strTemp.length() < 2) {
									strTemp = "0" + strTemp;
								}
								// Before a header is found temp keeps only the last two bytes, so
								// it equals "AA 01 " exactly when the current byte is the length
								// byte that follows that header.
								if ((temp.equals("AA 01 ") && lenIns == -5)
										 || (temp.equals("AA 02 ") && lenIns == -5)) {
									lenIns = Integer.parseInt(strTemp, 16);
									Log.i("s", "指令头，获取指令长度：" + lenIns);
								}
								temp += strTemp.toUpperCase() + " ";
								Log.i("s", "缓存指令：" + temp+"mmm");
								if (lenIns == -5) {
									int temLen = temp.length();
									if (temLen > 6) {
										temp = temp.substring(temLen - 6);
									}
									Log.i("s", "未确定指令头时，数据长度：" + temp.length());
								} else if (lenIns >= 0) {
									Log.i("s", "计算校验和：" + strTemp + "::");
									check += Integer.parseInt(strTemp, 16);
									lenIns--;
								} else {

									// The checksum covers the length byte plus lenIns data bytes.
									// It is the two's complement of their sum, keeping the low 8
									// bits; for a sum of 499 it is 512 - 499 = 13, which is hex
									// 0d.
									String temp_str = Integer.toBinaryString(~check + 1);
									check = Integer.valueOf(
											temp_str.subSequence(temp_str.length() - 8, temp_str.length()).toString(),
											2);
									Log.i("s", "校验和为：" + check);
									str += temp.trim() + ";";

									// 校验和按两位十六进制与收到的字节比较
									String checkHex = Integer.toHexString(check);
									if (checkHex.length() < 2) {
										checkHex = "0" + checkHex;
									}
									// Both sides are lowercase two-digit hex, since strTemp is
									// only uppercased when it is appended to temp.
									if (checkHex.equals(strTemp.trim())) {

										Log.i("s", "正确指令：");

										temp = "";
										lenIns = -5;
										check = 0;
									} else {
										// The frame was appended to str before the comparison. A
										// bad frame therefore stays only when the first frame's
										// byte after the length is 04; otherwise every collected
										// frame is dropped.
										if (!str.substring(9, 11).equals("04")) {
											str = "";
										}
										Log.i("s", "错误：");
										temp = "";
										lenIns = -5;
										check = 0;
									}
								}
							}
						}
						Log.i("s", "输入指令：" + temp);
						Thread.sleep(50);
					} else {
						// Runs when no bytes are waiting. An empty str breaks to the outer loop,
						// which starts a fresh str and keeps polling.
						int pos = str.length();
						if (pos < 1) {
							break;
						}
						Log.i("s", "输入指令：" + str);
						// Offset 12 is the second byte after the length in the first frame. If it
						// is 17, the whole ';'-separated string is sent as one message with what
						// 17.
						String sub_temp = str.substring(12, 14);
						if (sub_temp.equals("17")) {
							Message msg = new Message();
							msg.what = 17;
							msg.obj = str;
							_handler.sendMessage(msg);
							break;

						}
						while (str.length() > 1) {
							int mark = str.indexOf(";");
							String insStr = str.substring(0, mark + 1);
							str = str.substring(mark + 1);
							Log.i("s", "单条指令" + insStr + "余下指令串" + str);
							int len = insStr.length();
							 

							int com1;
							String data;
							// Each frame reads "AA 01 LL B1 B2 ...". When B1 is 05 the command is
							// B2, otherwise it is B1, and the data runs up to the checksum and
							// ';'. parseInt reads the two hex characters as decimal, so "17"
							// becomes 17.
							if (insStr.substring(9, 11).equals("05")) {
								com1 = Integer.parseInt(insStr.substring(12, 14));
								data = insStr.substring(15, len - 3);
							} else {
								com1 = Integer.parseInt(insStr.substring(9, 11));
								data = insStr.substring(12, len - 3);
							}

							Log.i("s", "命令：" + com1 + " 数据：" + data);
							Message msg = new Message();
							msg.what = com1;
							msg.obj = data;
							_handler.sendMessage(msg);

						}

						break;
					}

				}

			}

		} catch (Exception e) {

			// Any read or parse failure stops the thread and reports what 0 with an empty string.
			e.printStackTrace();
			_isRunning = false;
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "";
			_handler.sendMessage(msg);
		}

	}

	// 检查指令是否合法或完备
	public String getIns(String ins) {
		// Returns null when the text does not start with AA, when the byte at offset 9 is 17, or
		// when the text is shorter than its length byte requires.
		int lenIns = 0;
		String mark = ins.substring(0, 2);
		mark = "qqq" + mark + "qqq";
		Log.i("s", mark);
		String insStr = null;
		String insTemp = null;
		// 检查指令头是AA
		if (mark.equals("qqqAAqqq") && !ins.substring(9, 11).equals("17")) {
			// 获得指令中的长度
			lenIns = Integer.parseInt(ins.substring(6, 8), 16);
			// The expected text length is lenIns*3+12, so a length byte of 02 needs exactly 18
			// characters.
			Log.i("s", "长度：" + lenIns + "字符串总长度：" + ins.length());
			// 单条指令合法性检查
			if ((lenIns * 3 + 12) == ins.length()) {
				Log.i("s", "正确");
				insStr = ins;
			} else if ((lenIns * 3 + 12) > ins.length()) {
				Log.i("s", "单条条命令错误");
			} else {
				// 多条指令检查
				Log.i("s", "多条命令");
				// Longer text drops the first lenIns*3+11 characters and checks the rest
				// recursively, so only the last frame's result is returned.
				insTemp = ins.substring(lenIns * 3 + 11);
				insStr = getIns(insTemp);
			}
		} else {
			Log.i("s", "命令错误");
		}
		return insStr;
	}
}
