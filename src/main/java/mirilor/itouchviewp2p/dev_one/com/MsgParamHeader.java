/*
 * Converts an 88-byte fixed-layout record to and from a ByteBuffer. The record is a leading int
 * mask, three fixed-width byte fields, four shorts, a channel int, a data-size int and a trailing
 * int mask. objectToByteBuffer writes the fields in that order using the byte order the caller
 * passes. byteBufferToObject reads them back in the same order from the buffer's current position.
 * createObjectByByteBuffer joins the private constructor to byteBufferToObject so an instance can
 * be built directly from received bytes.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;
import mirilor.itouchviewp2p.util.ComUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MsgParamHeader implements IMySerializable {
    int pMask1;
    /**
     * The three arrays are held by reference. byteBufferToObject replaces them with new arrays of
     * 24, 20 and 20 bytes.
     */
    byte[] sername;
    byte[] username;
    byte[] password;
    short nTypeMain;
    short nTypeSub;
    short nTypeThird;
    short nTypeFour;
    int nChannel;
    int dwDataSize;
    int pMask2;
    /**
     * Sum of the wire widths: 4 + 24 + 20 + 20 + 4×2 + 4 + 4 + 4 = 88. It must change whenever a
     * field is added to or removed from both serialization methods.
     */
    public static final int SIZE = 88;

    /**
     * Stores the arrays without copying them, so later changes to a passed array appear in the
     * next objectToByteBuffer output.
     */
    public MsgParamHeader(int pMask1, byte[] sername, byte[] username, byte[] password, short nTypeMain, short nTypeSub, short nTypeThird, short nTypeFour, int nChannel, int dwDataSize, int pMask2) {
        this.pMask1 = pMask1;
        this.sername = sername;
        this.username = username;
        this.password = password;
        this.nTypeMain = nTypeMain;
        this.nTypeSub = nTypeSub;
        this.nTypeThird = nTypeThird;
        this.nTypeFour = nTypeFour;
        this.nChannel = nChannel;
        this.dwDataSize = dwDataSize;
        this.pMask2 = pMask2;
    }

    public int getpMask1() {
        return this.pMask1;
    }

    public void setpMask1(int pMask1) {
        this.pMask1 = pMask1;
    }

    public byte[] getSername() {
        return this.sername;
    }

    public void setSername(byte[] sername) {
        this.sername = sername;
    }

    public byte[] getUsername() {
        return this.username;
    }

    public void setUsername(byte[] username) {
        this.username = username;
    }

    public byte[] getPassword() {
        return this.password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public short getnTypeMain() {
        return this.nTypeMain;
    }

    public void setnTypeMain(short nTypeMain) {
        this.nTypeMain = nTypeMain;
    }

    public short getnTypeSub() {
        return this.nTypeSub;
    }

    public void setnTypeSub(short nTypeSub) {
        this.nTypeSub = nTypeSub;
    }

    public short getnTypeThird() {
        return this.nTypeThird;
    }

    public void setnTypeThird(short nTypeThird) {
        this.nTypeThird = nTypeThird;
    }

    public short getnTypeFour() {
        return this.nTypeFour;
    }

    public void setnTypeFour(short nTypeFour) {
        this.nTypeFour = nTypeFour;
    }

    public int getnChannel() {
        return this.nChannel;
    }

    public void setnChannel(int nChannel) {
        this.nChannel = nChannel;
    }

    public int getDwDataSize() {
        return this.dwDataSize;
    }

    public void setDwDataSize(int dwDataSize) {
        this.dwDataSize = dwDataSize;
    }

    public int getpMask2() {
        return this.pMask2;
    }

    public void setpMask2(int pMask2) {
        this.pMask2 = pMask2;
    }

    /**
     * Reads from the buffer's position in the buffer's own byte order, which the caller must set
     * to match the sender. Offsets are: pMask1 0, sername 4, username 28, password 48, the shorts
     * 68 to 74, nChannel 76, dwDataSize 80, pMask2 84. If fewer than 88 bytes remain, a
     * BufferUnderflowException is thrown after the earlier fields have already been overwritten.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer) {
        this.pMask1 = byteBuffer.getInt();
        this.sername = new byte[MsgConstantDevOne.SERVER_NAME_LEN];
        byteBuffer.get(this.sername);
        this.username = new byte[MsgConstantDevOne.MAX_NAME_LEN];
        byteBuffer.get(this.username);
        this.password = new byte[MsgConstantDevOne.MAX_PASS_LEN];
        byteBuffer.get(this.password);
        this.nTypeMain = byteBuffer.getShort();
        this.nTypeSub = byteBuffer.getShort();
        this.nTypeThird = byteBuffer.getShort();
        this.nTypeFour = byteBuffer.getShort();
        this.nChannel = byteBuffer.getInt();
        this.dwDataSize = byteBuffer.getInt();
        this.pMask2 = byteBuffer.getInt();
        return this;
    }

    /**
     * The buffer holds exactly SIZE bytes, so each ComUtil.getBufByLen result must have exactly
     * its stated length; a longer array overflows and a shorter one shifts later fields. The
     * buffer is rewound so the caller sees all 88 bytes from offset 0. The cast to Buffer calls
     * the base rewind method, which links even on runtimes without the covariant ByteBuffer
     * override.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(MsgParamHeader.SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(this.pMask1);
        byteBuffer.put(ComUtil.getBufByLen(this.sername, MsgConstantDevOne.SERVER_NAME_LEN));
        byteBuffer.put(ComUtil.getBufByLen(this.username, MsgConstantDevOne.MAX_NAME_LEN));
        byteBuffer.put(ComUtil.getBufByLen(this.password, MsgConstantDevOne.MAX_PASS_LEN));
        byteBuffer.putShort(this.nTypeMain);
        byteBuffer.putShort(this.nTypeSub);
        byteBuffer.putShort(this.nTypeThird);
        byteBuffer.putShort(this.nTypeFour);
        byteBuffer.putInt(this.nChannel);
        byteBuffer.putInt(this.dwDataSize);
        byteBuffer.putInt(this.pMask2);
        ((Buffer) byteBuffer).rewind();
        return byteBuffer;
    }

    @Override
    public int sizeOf() {
        return MsgParamHeader.SIZE;
    }

    /**
     * Leaves the arrays null and the numbers zero until byteBufferToObject fills them.
     */
    private MsgParamHeader() {
    }

    /**
     * Returns Object, so callers cast the result to MsgParamHeader; the source buffer's position
     * advances by 88.
     */
    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
        MsgParamHeader msgParamHeader = new MsgParamHeader();
        return msgParamHeader.byteBufferToObject(byteBuffer);
    }
}
