/*
 * Converts an 8-byte record of two ints, server_sock then streamtype, to and from a ByteBuffer.
 * The writer takes an explicit byte order, while the reader follows the source buffer's order, so
 * both ends must agree.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetsdkChannTcp implements IMySerializable {
    int server_sock;
    int streamtype;
    public static final int SIZE = 8;

    public NetsdkChannTcp(int server_sock, int streamtype) {
        this.server_sock = server_sock;
        this.streamtype = streamtype;
    }

    public int getServer_sock() {
        return server_sock;
    }

    public void setServer_sock(int server_sock) {
        this.server_sock = server_sock;
    }

    public int getStreamtype() {
        return streamtype;
    }

    public void setStreamtype(int streamtype) {
        this.streamtype = streamtype;
    }

    /**
     * Reads server_sock and then streamtype from the current position; this order must match
     * objectToByteBuffer. Fewer than 8 remaining bytes throw BufferUnderflowException.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer) {
        this.server_sock = byteBuffer.getInt();
        this.streamtype = byteBuffer.getInt();
        return this;
    }

    /**
     * Fills the full 8-byte buffer and rewinds it so the caller reads from offset 0.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(NetsdkChannTcp.SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(this.server_sock);
        byteBuffer.putInt(this.streamtype);
        ((Buffer) byteBuffer).rewind();
        return byteBuffer;
    }

    @Override
    public int sizeOf() {
        return NetsdkChannTcp.SIZE;
    }

    private NetsdkChannTcp() {
    }

    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
        NetsdkChannTcp netsdkChannTcp = new NetsdkChannTcp();
        return netsdkChannTcp.byteBufferToObject(byteBuffer);
    }
}
