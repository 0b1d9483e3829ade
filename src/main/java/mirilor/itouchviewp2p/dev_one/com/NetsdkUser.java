/*
 * Converts a 40-byte credential record to and from a ByteBuffer: a 20-byte user-name field
 * followed by a 20-byte password field. The same two widths sit at offsets 28 and 48 inside
 * MsgParamHeader.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;
import mirilor.itouchviewp2p.util.ComUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetsdkUser  implements IMySerializable{
    /**
     *用户名
     */
    byte[] lpUserName;
    /**
     *用户密码
     */
    byte[] lpPassword;
    /**
     * MAX_NAME_LEN + MAX_PASS_LEN = 20 + 20.
     */
    public static final int SIZE = 40;

    public NetsdkUser(byte[] lpUserName, byte[] lpPassword) {
        this.lpUserName = lpUserName;
        this.lpPassword = lpPassword;
    }

    public byte[] getLpUserName() {
        return lpUserName;
    }

    public void setLpUserName(byte[] lpUserName) {
        this.lpUserName = lpUserName;
    }

    public byte[] getLpPassword() {
        return lpPassword;
    }

    public void setLpPassword(byte[] lpPassword) {
        this.lpPassword = lpPassword;
    }

    /**
     * Copies 20 bytes into a fresh name array and then 20 into a fresh password array. Byte order
     * has no effect because only raw bytes are read.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer) {
        this.lpUserName = new byte[MsgConstantDevOne.MAX_NAME_LEN];
        byteBuffer.get(this.lpUserName);
        this.lpPassword = new byte[MsgConstantDevOne.MAX_PASS_LEN];
        byteBuffer.get(this.lpPassword);
        return this;
    }

    /**
     * byteOrder has no effect on the output, since only byte arrays are written. Each array must
     * leave ComUtil.getBufByLen at exactly 20 bytes to fill the 40-byte buffer.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(NetsdkUser.SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.put(ComUtil.getBufByLen(this.lpUserName, MsgConstantDevOne.MAX_NAME_LEN));
        byteBuffer.put(ComUtil.getBufByLen(this.lpPassword, MsgConstantDevOne.MAX_PASS_LEN));
        ((Buffer) byteBuffer).rewind();
        return byteBuffer;
    }

    @Override
    public int sizeOf() {
        return NetsdkUser.SIZE;
    }

    private NetsdkUser() {
    }

    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
        NetsdkUser netsdkUser = new NetsdkUser();
        return netsdkUser.byteBufferToObject(byteBuffer);
    }
}
