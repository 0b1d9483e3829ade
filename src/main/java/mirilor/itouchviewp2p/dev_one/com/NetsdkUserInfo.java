/*
 * Converts an 8-byte record of two ints, server_sock then rights, to and from a ByteBuffer.
 * Writing uses the caller's byte order and rewinds the result; reading uses the order already set
 * on the source buffer.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetsdkUserInfo implements IMySerializable {
    int server_sock;
    int rights;
    public static final int SIZE = 8;

    public NetsdkUserInfo(int server_sock, int rights) {
        this.server_sock = server_sock;
        this.rights = rights;
    }

    public int getServer_sock() {
        return server_sock;
    }

    public void setServer_sock(int server_sock) {
        this.server_sock = server_sock;
    }

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    /**
     * Reads server_sock then rights from the current position and advances it by 8. A shorter
     * buffer throws BufferUnderflowException.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer) {
        this.server_sock = byteBuffer.getInt();
        this.rights = byteBuffer.getInt();
        return this;
    }

    /**
     * Writes both ints into an exact 8-byte buffer and rewinds it to position 0.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(NetsdkUserInfo.SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(this.server_sock);
        byteBuffer.putInt(this.rights);
        ((Buffer) byteBuffer).rewind();
        return byteBuffer;
    }

    @Override
    public int sizeOf() {
        return NetsdkUserInfo.SIZE;
    }

    private NetsdkUserInfo() {
    }

    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
        NetsdkUserInfo netsdkUserInfo = new NetsdkUserInfo();
        return netsdkUserInfo.byteBufferToObject(byteBuffer);
    }
}
