/*
 * Stand-in for a network video device (camera / DVR) of the two families the library's DevFactory talks to:
 * family one (DevOneXImplEx) and family five (DevFiveXImplEx). A TCP server on 127.0.0.1 that speaks each
 * family's login, channel and stream exchange as those classes write and read it; the headers and records are
 * built and parsed with the library's own classes (dev_one/com, dev_five/com). It checks the user and password,
 * and streams frames in the format of the H264Decode stand-in (stubs/jni/H264Decode.c): WIDTH x HEIGHT of one
 * colour, red (ff0000) for family one (five a second, each frame header in two pieces) and blue (0000ff) for
 * family five (ten a second).
 *   family one : login (NET_CMD_LINK) and the channel (NET_CMD_CHANNTCP) on port(), the view request
 *                (NET_CMD_CHANVIEW) on port() + 1; frames behind EitDvrPrmameHeader on the channel connection.
 *   family five: login (NETCMD_LOGON) and the channel (NETCMD_OPEN_CHANNEL) on port(); one DataPacket per frame
 *                behind a NetDataHeader.
 * Run: java -cp target/classes:target/test-classes device.VideoDevice <1|5> <user> <password> [port]
 */
package device;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import mirilor.itouchviewp2p.dev_five.com.AvFormat;
import mirilor.itouchviewp2p.dev_five.com.DataPacket;
import mirilor.itouchviewp2p.dev_five.com.DvsnetNetworkParam;
import mirilor.itouchviewp2p.dev_five.com.DvsnetSystemParam;
import mirilor.itouchviewp2p.dev_five.com.FrameHeader;
import mirilor.itouchviewp2p.dev_five.com.LoginUser;
import mirilor.itouchviewp2p.dev_five.com.MsgConstantDevFive;
import mirilor.itouchviewp2p.dev_five.com.NetDataHeader;
import mirilor.itouchviewp2p.dev_five.com.NetHeader;
import mirilor.itouchviewp2p.dev_five.com.OpenChannel;
import mirilor.itouchviewp2p.dev_one.com.EitDvrPrmameHeader;
import mirilor.itouchviewp2p.dev_one.com.MsgConstantDevOne;
import mirilor.itouchviewp2p.dev_one.com.MsgParamHeader;
import mirilor.itouchviewp2p.dev_one.com.NetMsgHeader;
import mirilor.itouchviewp2p.dev_one.com.NetsdkChannTcp;
import mirilor.itouchviewp2p.dev_one.com.NetsdkUser;
import mirilor.itouchviewp2p.dev_one.com.NetsdkUserInfo;
import mirilor.itouchviewp2p.dev_one.com.NetsdkViewInfo;
import mirilor.itouchviewp2p.util.ConstantInfo;

public class VideoDevice {
	public static final int WIDTH = 64, HEIGHT = 48;
	private static final ByteOrder LE = ByteOrder.LITTLE_ENDIAN;

	private final int family;
	private final String user, password;
	/** The colour of every frame, 0xRRGGBB. */
	public final int rgb;
	private final List<ServerSocket> servers = new ArrayList<>();
	private final List<Socket> connections = new CopyOnWriteArrayList<>();
	private final Set<Integer> sessions = ConcurrentHashMap.newKeySet();
	/** family one: the channel connection of each session, waiting for its view request */
	private final Map<Integer, Socket> channels = new ConcurrentHashMap<>();
	private final AtomicInteger nextSession = new AtomicInteger(1001);
	private volatile boolean stopped;

	public static void main(String[] args) throws Exception {
		VideoDevice d = start(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 0);
		System.out.println("video device stand-in (family " + args[0] + ") on 127.0.0.1:" + d.port());
		Thread.currentThread().join();
	}

	/** A device of that family (ConstantInfo.DEV_TYPES_ONE_X or DEV_TYPES_FIVE_X) on free ports of 127.0.0.1. */
	public static VideoDevice start(int family, String user, String password) throws IOException {
		return start(family, user, password, 0);
	}

	static VideoDevice start(int family, String user, String password, int port) throws IOException {
		VideoDevice d = new VideoDevice(family, user, password);
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		if (family == ConstantInfo.DEV_TYPES_ONE_X) {
			// family one needs two neighbouring ports: the device's port and port + 1
			for (int tries = 0; d.servers.isEmpty(); tries++) {
				ServerSocket main = new ServerSocket(port, 50, lo);
				try {
					ServerSocket ctrl = new ServerSocket(main.getLocalPort() + 1, 50, lo);
					d.servers.add(main);
					d.servers.add(ctrl);
				} catch (IOException e) {
					main.close();
					if (port != 0 || tries > 20) throw e;
				}
			}
			d.accept(d.servers.get(0), d::oneMain);
			d.accept(d.servers.get(1), d::oneView);
		} else if (family == ConstantInfo.DEV_TYPES_FIVE_X) {
			d.servers.add(new ServerSocket(port, 50, lo));
			d.accept(d.servers.get(0), d::five);
		} else {
			throw new IllegalArgumentException("no device family " + family);
		}
		return d;
	}

	private VideoDevice(int family, String user, String password) {
		this.family = family;
		this.user = user;
		this.password = password;
		this.rgb = family == ConstantInfo.DEV_TYPES_ONE_X ? 0xff0000 : 0x0000ff;
	}

	/** The address the callers hand to DevFactory (family one also listens on port() + 1). */
	public int port() {
		return servers.get(0).getLocalPort();
	}

	public void stop() {
		stopped = true;
		for (ServerSocket s : servers) close(s);
		for (Socket s : connections) close(s);
	}

	// ---------------------------------------------------------------- family one (DevOneXImplEx)
	private void oneMain(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		NetMsgHeader h = (NetMsgHeader) NetMsgHeader.createObjectByByteBuffer(read(in, NetMsgHeader.SIZE));
		ByteBuffer data = read(in, h.getDwDataSize());
		if (!oneMasks(h.getpMask1(), h.getpMask2())) {
			close(s);
		} else if (h.getnTypeMain() == MsgConstantDevOne.NET_CMD_LINK) {
			NetsdkUser u = (NetsdkUser) NetsdkUser.createObjectByByteBuffer(data);
			if (!allowed(u.getLpUserName(), u.getLpPassword())) {
				ByteBuffer err = ByteBuffer.allocate(4).order(LE).putInt(MsgConstantDevOne.NET_ERR_INVALIDUSER);
				send(s, oneHeader(h, MsgConstantDevOne.NET_CMD_LINK, 4), err.array());
				close(s);
				return;
			}
			int session = nextSession.getAndIncrement();
			sessions.add(session);
			send(s, oneHeader(h, MsgConstantDevOne.NET_CMD_LINK, NetsdkUserInfo.SIZE),
					new NetsdkUserInfo(session, 0).objectToByteBuffer(LE).array());
			try {
				// the session lasts while this connection does; the client sends heartbeats on it
				while (true) {
					h = (NetMsgHeader) NetMsgHeader.createObjectByByteBuffer(read(in, NetMsgHeader.SIZE));
					read(in, h.getDwDataSize());
				}
			} finally {
				sessions.remove(session);
			}
		} else if (h.getnTypeMain() == MsgConstantDevOne.NET_CMD_CHANNTCP) {
			NetsdkChannTcp c = (NetsdkChannTcp) NetsdkChannTcp.createObjectByByteBuffer(data);
			if (!sessions.contains(c.getServer_sock())) {
				close(s);
				return;
			}
			channels.put(c.getServer_sock(), s);
			send(s, oneHeader(h, MsgConstantDevOne.NET_CMD_CHANNTCP, 0));
			// the frames start on this connection once the view request comes on port + 1
		} else {
			close(s);
		}
	}

	private void oneView(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		MsgParamHeader p = (MsgParamHeader) MsgParamHeader.createObjectByByteBuffer(read(in, MsgParamHeader.SIZE));
		NetsdkViewInfo v = (NetsdkViewInfo) NetsdkViewInfo.createObjectByByteBuffer(read(in, p.getDwDataSize()));
		Socket channel = channels.remove(v.getSockmsg());
		if (!oneMasks(p.getpMask1(), p.getpMask2()) || p.getnTypeMain() != MsgConstantDevOne.NET_CMD_CHANVIEW
				|| !allowed(p.getUsername(), p.getPassword()) || channel == null) {
			close(s);
			return;
		}
		send(s, new MsgParamHeader(MsgConstantDevOne.MSGHEAD_MASK1, p.getSername(), p.getUsername(), p.getPassword(),
				MsgConstantDevOne.NET_CMD_CHANVIEW, (short) 0, (short) 0, (short) 0, p.getnChannel(), 0,
				MsgConstantDevOne.MSGHEAD_MASK2).objectToByteBuffer(LE).array());
		close(s);
		try {
			byte[] frame = frame();
			for (int n = 1; !stopped; n++) {
				byte[] head = new EitDvrPrmameHeader(MsgConstantDevOne.ETI_DVR_FRAME_HEAD_ID, n * 100, (int) (System.currentTimeMillis() / 1000),
						MsgConstantDevOne.ETI_DVR_FRAME_KEY_MASK, n, frame.length, (short) 0, (short) 0).objectToByteBuffer(LE).array();
				// the header comes in two pieces, as it may over a network
				send(channel, Arrays.copyOf(head, 8));
				pause();
				send(channel, Arrays.copyOfRange(head, 8, head.length), frame);
				pause();
			}
		} finally {
			close(channel);
		}
	}

	private static boolean oneMasks(int mask1, int mask2) {
		return mask1 == MsgConstantDevOne.MSGHEAD_MASK1 && mask2 == MsgConstantDevOne.MSGHEAD_MASK2;
	}

	private static byte[] oneHeader(NetMsgHeader request, short type, int dataSize) {
		short zero = 0;
		return new NetMsgHeader(MsgConstantDevOne.MSGHEAD_MASK1, request.getSername(), type, zero, zero, zero,
				request.getnChannel(), dataSize, MsgConstantDevOne.MSGHEAD_MASK2).objectToByteBuffer(LE).array();
	}

	// ---------------------------------------------------------------- family five (DevFiveXImplEx)
	private void five(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		NetHeader h = (NetHeader) NetHeader.createObjectByByteBuffer(read(in, NetHeader.SIZE));
		if (h.getnFlag() != MsgConstantDevFive.HDVS_FLAG) {
			close(s);
		} else if (h.getDwCmd() == MsgConstantDevFive.NETCMD_LOGON) {
			LoginUser u = (LoginUser) LoginUser.createObjectByByteBuffer(read(in, h.getDwBufSize()));
			if (!allowed(u.getsUserName(), u.getsPasswd())) {
				send(s, new NetHeader(MsgConstantDevFive.HDVS_FLAG, MsgConstantDevFive.NETCMD_LOGON,
						MsgConstantDevFive.NETERR_USER_PSW, 0, 0).objectToByteBuffer(LE).array());
				close(s);
				return;
			}
			int session = nextSession.getAndIncrement();
			sessions.add(session);
			byte[] system = new DvsnetSystemParam(bytes("video device"), bytes("VD" + session), 0, 1, 1, 2015010100, 0, 0, 0, 1,
					MsgConstantDevFive.CODETYPE_H264, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
					0, new int[31]).objectToByteBuffer(LE).array();
			byte[] network = new DvsnetNetworkParam(0, bytes("127.0.0.1"), bytes("255.0.0.0"), bytes("127.0.0.1"), bytes("127.0.0.1"),
					null, (short) port(), (short) 0, (short) 0, null, 0).objectToByteBuffer(LE).array();
			byte[] main = new AvFormat(MsgConstantDevFive.CODETYPE_H264, WIDTH, HEIGHT, 512, 10, 0, 0, 0, 0, 0).objectToByteBuffer(LE).array();
			byte[] sub = new AvFormat(MsgConstantDevFive.CODETYPE_H264, WIDTH, HEIGHT, 256, 10, 0, 0, 0, 0, 0).objectToByteBuffer(LE).array();
			send(s, new NetHeader(MsgConstantDevFive.HDVS_FLAG, MsgConstantDevFive.NETCMD_LOGON, MsgConstantDevFive.NETERR_SUCCESS,
					system.length + network.length + main.length + sub.length, session).objectToByteBuffer(LE).array(),
					system, network, main, sub);
			try {
				// the session lasts while this connection does; the client sends keep-alive headers on it
				while (true) read(in, NetHeader.SIZE);
			} finally {
				sessions.remove(session);
			}
		} else if (h.getDwCmd() == MsgConstantDevFive.NETCMD_OPEN_CHANNEL) {
			OpenChannel c = (OpenChannel) OpenChannel.createObjectByByteBuffer(read(in, h.getDwBufSize()));
			if (!sessions.contains(c.getnID())) {
				send(s, new NetHeader(MsgConstantDevFive.HDVS_FLAG, MsgConstantDevFive.NETCMD_OPEN_CHANNEL,
						MsgConstantDevFive.NETERR_NOT_LOGON, 0, 0).objectToByteBuffer(LE).array());
				close(s);
				return;
			}
			send(s, new NetHeader(MsgConstantDevFive.HDVS_FLAG, MsgConstantDevFive.NETCMD_OPEN_CHANNEL,
					MsgConstantDevFive.NETERR_SUCCESS, 0, c.getnID()).objectToByteBuffer(LE).array());
			OutputStream out = s.getOutputStream();
			byte[] frame = frame();
			for (int n = 1; !stopped; n++) {
				// each frame fits one packet, which is the first (the data head) of its frame
				DataPacket pack = new DataPacket((byte) 1, (byte) c.getnServChannel(), (short) frame.length, n,
						new FrameHeader(n * 100, frame.length, (short) 0, (short) WIDTH, (short) HEIGHT, (byte) 1,
								(byte) MsgConstantDevFive.CODETYPE_H264), frame);
				ByteBuffer b = ByteBuffer.allocate(NetDataHeader.SIZE + DataPacket.SIZE);
				b.put(new NetDataHeader(MsgConstantDevFive.HDVS_FLAG, DataPacket.SIZE).objectToByteBuffer(LE));
				b.put(pack.objectToByteBuffer(LE));
				out.write(b.array());
				out.flush();
				pause();
			}
		} else {
			close(s);
		}
	}

	// ---------------------------------------------------------------- plumbing
	/** One frame of the H264Decode stand-in's format: start code, width and height (big-endian), R, G, B. */
	private byte[] frame() {
		return ByteBuffer.allocate(11).order(ByteOrder.BIG_ENDIAN).putInt(1).putShort((short) WIDTH).putShort((short) HEIGHT)
				.put((byte) (rgb >> 16)).put((byte) (rgb >> 8)).put((byte) rgb).array();
	}

	/** A name or password slot holds the text followed by zeros. */
	private boolean allowed(byte[] name, byte[] pwd) {
		return user.equals(text(name)) && password.equals(text(pwd));
	}

	private static String text(byte[] slot) {
		int n = 0;
		while (n < slot.length && slot[n] != 0) n++;
		return new String(slot, 0, n, StandardCharsets.UTF_8);
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static ByteBuffer read(InputStream in, int n) throws IOException {
		byte[] b = new byte[Math.max(0, n)];
		new DataInputStream(in).readFully(b);
		return ByteBuffer.wrap(b).order(LE);
	}

	/** Writes the parts as one block, so that a reader gets a header and what follows it together. */
	private static void send(Socket s, byte[]... parts) throws IOException {
		int n = 0;
		for (byte[] p : parts) n += p.length;
		ByteBuffer b = ByteBuffer.allocate(n);
		for (byte[] p : parts) b.put(p);
		OutputStream out = s.getOutputStream();
		out.write(b.array());
		out.flush();
	}

	private static void pause() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private interface Handler {
		void serve(Socket s) throws IOException;
	}

	private void accept(final ServerSocket server, final Handler handler) {
		Thread t = new Thread(() -> {
			while (!stopped) {
				final Socket s;
				try {
					s = server.accept();
				} catch (IOException e) {
					return;
				}
				connections.add(s);
				Thread c = new Thread(() -> {
					try {
						handler.serve(s);
					} catch (IOException e) {
						// the client hung up or the device stopped
						close(s);
					}
				}, "video-device-" + family);
				c.setDaemon(true);
				c.start();
			}
		}, "video-device-" + family + "-accept");
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
}
