/*
 * Converts a 48-byte header to and from a ByteBuffer. The header is the same record MsgParamHeader
 * handles, minus its 20-byte username and 20-byte password fields. It holds an int mask, a 24-byte
 * field, four shorts, a channel int, a data-size int and a closing int mask, always written and
 * read in that order. The caller picks the byte order when writing, but reading uses whatever
 * order the source buffer already has.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;
import mirilor.itouchviewp2p.util.ComUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetMsgHeader implements IMySerializable {
    int pMask1;
    byte[] sername;
    short nTypeMain;
    short nTypeSub;
    short nTypeThird;
    short nTypeFour;
    int nChannel;
    int dwDataSize;
    int pMask2;

    /**
     * 4 + 24 + 4×2 + 4 + 4 + 4 = 48, which is 40 less than MsgParamHeader.SIZE, matching the two
     * dropped 20-byte fields.
     */
    public static final int SIZE = 48;

    public NetMsgHeader(int pMask1, byte[] sername, short nTypeMain, short nTypeSub, short nTypeThird, short nTypeFour, int nChannel, int dwDataSize, int pMask2) {
        this.pMask1 = pMask1;
        this.sername = sername;
        this.nTypeMain = nTypeMain;
        this.nTypeSub = nTypeSub;
        this.nTypeThird = nTypeThird;
        this.nTypeFour = nTypeFour;
        this.nChannel = nChannel;
        this.dwDataSize = dwDataSize;
        this.pMask2 = pMask2;
    }

    public int getpMask1() {
        return pMask1;
    }

    public void setpMask1(int pMask1) {
        this.pMask1 = pMask1;
    }

    public byte[] getSername() {
        return sername;
    }

    public void setSername(byte[] sername) {
        this.sername = sername;
    }

    public short getnTypeMain() {
        return nTypeMain;
    }

    public void setnTypeMain(short nTypeMain) {
        this.nTypeMain = nTypeMain;
    }

    public short getnTypeSub() {
        return nTypeSub;
    }

    public void setnTypeSub(short nTypeSub) {
        this.nTypeSub = nTypeSub;
    }

    public short getnTypeThird() {
        return nTypeThird;
    }

    public void setnTypeThird(short nTypeThird) {
        this.nTypeThird = nTypeThird;
    }

    public short getnTypeFour() {
        return nTypeFour;
    }

    public void setnTypeFour(short nTypeFour) {
        this.nTypeFour = nTypeFour;
    }

    public int getnChannel() {
        return nChannel;
    }

    public void setnChannel(int nChannel) {
        this.nChannel = nChannel;
    }

    public int getDwDataSize() {
        return dwDataSize;
    }

    public void setDwDataSize(int dwDataSize) {
        this.dwDataSize = dwDataSize;
    }

    public int getpMask2() {
        return pMask2;
    }

    public void setpMask2(int pMask2) {
        this.pMask2 = pMask2;
    }

    /**
     * Consumes 48 bytes from the current position. Offsets are: pMask1 0, sername 4, the shorts
     * 28, 30, 32 and 34, nChannel 36, dwDataSize 40, pMask2 44. dwDataSize is stored as read and
     * is not compared with the bytes that follow. A short buffer throws BufferUnderflowException
     * partway through.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer) {
        this.pMask1 = byteBuffer.getInt();
        this.sername = new byte[MsgConstantDevOne.SERVER_NAME_LEN];
        byteBuffer.get(this.sername);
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
     * sername passes through ComUtil.getBufByLen and must come out exactly 24 bytes long to keep
     * the later offsets and the 48-byte total. The rewind leaves position 0 and limit 48, ready
     * for reading or sending.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(NetMsgHeader.SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(this.pMask1);
        byteBuffer.put(ComUtil.getBufByLen(this.sername, MsgConstantDevOne.SERVER_NAME_LEN));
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
        return NetMsgHeader.SIZE;
    }

    private NetMsgHeader() {
    }

    /**
     * Builds the header from the buffer's next 48 bytes and returns it as Object, which callers
     * cast.
     */
    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
        NetMsgHeader netMsgHeader = new NetMsgHeader();
        return netMsgHeader.byteBufferToObject(byteBuffer);
    }
}
