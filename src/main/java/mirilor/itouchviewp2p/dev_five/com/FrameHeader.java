/*
 * Carries the fixed 16-byte header of a media frame and converts it to and from bytes: two ints,
 * three shorts and two single bytes, packed with no padding. byteBufferToObject reads them in
 * order from the caller's buffer using its current byte order. objectToByteBuffer writes the same
 * order into a new 16-byte buffer in a chosen byte order. toString prints the decoded values under
 * Chinese labels. Instances come only from the full constructor or the static factory.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 帧头数据
 */
public class FrameHeader implements IMySerializable {
    /**
     * Offsets are nTimeTick 0, nVideoSize 4, nAudioSize 8, nImgWidth 10, nImgHeight 12, nKeyFrame
     * 14 and nCodeType 15, so 4+4+2+2+2+1+1 = 16.
     */
    public static final int SIZE = 16;
    /**
     * The fields are package-private, so classes in this package can read and write them directly
     * without the getters.
     */
    int nTimeTick; //时钟
    int nVideoSize; //视频大小
    /**
     * Read as a signed short, so an audio size above 32767 on the wire comes back negative.
     */
    short nAudioSize; //音频大小
    short nImgWidth; //图片宽度
    short nImgHeight; //图片高度
    byte nKeyFrame; //是否关键帧 0-不是 1-是
    byte nCodeType; // 编码类型

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\n----FrameHeader----");
        buf.append("\n时间戳:"); //nTimeTick
        buf.append(nTimeTick);
        buf.append("\n视频大小:"); // nVideoSize
        buf.append(nVideoSize);
        buf.append("\n音频大小:"); //nAudioSize
        buf.append(nAudioSize);
        buf.append("\n视频宽度:"); //nImgWidth
        buf.append(nImgWidth);
        buf.append("\n视频高度:"); //nImgHeight
        buf.append(nImgHeight);
        buf.append("\n是否关键帧(0-不是 1-是):"); //nKeyFrame
        buf.append(nKeyFrame);
        buf.append("\n编码类型:"); //nCodeType
        buf.append(nCodeType);
        buf.append("\n----FrameHeader----");
        return buf.toString();
    }

    private FrameHeader() {
    }

    public FrameHeader(int nTimeTick, int nVideoSize, short nAudioSize,
                       short nImgWidth, short nImgHeight, byte nKeyFrame, byte nCodeType) {
        super();
        this.nTimeTick = nTimeTick;
        this.nVideoSize = nVideoSize;
        this.nAudioSize = nAudioSize;
        this.nImgWidth = nImgWidth;
        this.nImgHeight = nImgHeight;
        this.nKeyFrame = nKeyFrame;
        this.nCodeType = nCodeType;
    }

    public int getnTimeTick() {
        return nTimeTick;
    }

    public void setnTimeTick(int nTimeTick) {
        this.nTimeTick = nTimeTick;
    }

    public int getnVideoSize() {
        return nVideoSize;
    }

    public void setnVideoSize(int nVideoSize) {
        this.nVideoSize = nVideoSize;
    }

    public short getnAudioSize() {
        return nAudioSize;
    }

    public void setnAudioSize(short nAudioSize) {
        this.nAudioSize = nAudioSize;
    }

    public short getnImgWidth() {
        return nImgWidth;
    }

    public void setnImgWidth(short nImgWidth) {
        this.nImgWidth = nImgWidth;
    }

    public short getnImgHeight() {
        return nImgHeight;
    }

    public void setnImgHeight(short nImgHeight) {
        this.nImgHeight = nImgHeight;
    }

    public byte getnKeyFrame() {
        return nKeyFrame;
    }

    public void setnKeyFrame(byte nKeyFrame) {
        this.nKeyFrame = nKeyFrame;
    }

    public byte getnCodeType() {
        return nCodeType;
    }

    public void setnCodeType(byte nCodeType) {
        this.nCodeType = nCodeType;
    }

    /**
     * Static counterpart of sizeOf, usable before any instance exists, for example to know how
     * many bytes must be available before calling the factory.
     */
    public static int getSize() {
        return SIZE;
    }

    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer) {
        // Advances the buffer's position by 16. If fewer bytes remain, BufferUnderflowException is
        // thrown after the fields read so far have already been overwritten.
        nTimeTick = byteBuffer.getInt();
        nVideoSize = byteBuffer.getInt();
        nAudioSize = byteBuffer.getShort();
        nImgWidth = byteBuffer.getShort();
        nImgHeight = byteBuffer.getShort();


        nKeyFrame = byteBuffer.get();
        nCodeType = byteBuffer.get();
        return this;
    }

    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
        // The puts below fill all 16 bytes exactly, and the rewind then sets the position back to
        // 0 so a reader gets the whole header.
        ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(nTimeTick);
        byteBuffer.putInt(nVideoSize);
        byteBuffer.putShort(nAudioSize);
        byteBuffer.putShort(nImgWidth);
        byteBuffer.putShort(nImgHeight);

        byteBuffer.put(nKeyFrame);
        byteBuffer.put(nCodeType);
        byteBuffer.rewind();
        return byteBuffer;
    }

    @Override
    public int sizeOf() {
        return SIZE;
    }

    /**
     * 供其他类调用myserializable的静态工厂,解析所需消息类的值
     */
    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
        // The buffer needs at least 16 bytes remaining. The private constructor leaves every field
        // zero until byteBufferToObject fills them.
        return new FrameHeader().byteBufferToObject(byteBuffer);
    }
}
