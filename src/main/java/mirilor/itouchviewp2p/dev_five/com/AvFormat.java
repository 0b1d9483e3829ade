/*
 * Holds the ten 32-bit audio and video properties of the format record and converts them to and
 * from the 40-byte layout shown below. Decoding goes through createObjectByByteBuffer, which
 * builds a blank instance with the private constructor and fills every field from the buffer's
 * current position. Encoding allocates a fresh SIZE-byte buffer in the requested byte order and
 * writes the fields in the same sequence. The read order and the write order must stay identical
 * and match the layout, or each field lands in the wrong slot on the other side.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *
 * 协议内容之 音视频属性
 *
 *
 *          +------------+------------+------------+------------+
 *  0       |             nVideoEncType                         |
 *          +------------+------------+------------+------------+
 *  4       |               nImageWidth                         |
 *          +------------+------------+------------+------------+
 *  8       |               nImageHeight                        |
 *          +------------+------------+------------+------------+
 *  12      |               nVideoBitRate                       |
 *          +------------+------------+------------+------------+
 *  16      |               nFrameRate                          |
 *          +------------+------------+------------+------------+
 *  20      |               nAudioEncType                       |
 *          +------------+------------+------------+------------+
 *  24      |               nAudioChannels                      |
 *          +------------+------------+------------+------------+
 *  28      |               nAudioSamples                       |
 *          +------------+------------+------------+------------+
 *  32      |               nAudioBitRate                       |
 *          +------------+------------+------------+------------+
 *  36      |               nReserve                             |
 *          +------------+------------+------------+------------+
 *  40              size
 *
 */
public class AvFormat implements IMySerializable
{
    /**
     * Ten ints of 4 bytes each give 40. This must change along with any field that is added or
     * removed, because objectToByteBuffer allocates exactly this many bytes and sizeOf reports it.
     */
    public static final int SIZE = 40;
    private int nVideoEncType;
    private int nImageWidth;
    private int nImageHeight;
    private int nVideoBitRate;
    private int nFrameRate;
    private int nAudioEncType;
    private int nAudioChannels;
    private int nAudioSamples;
    private int nAudioBitRate;
    private int nReserve;

    /**
     * Only createObjectByByteBuffer reaches this, since it needs a blank instance to fill; outside
     * code builds a format through the full constructor.
     */
    private AvFormat() { }

    public AvFormat(int nVideoEncType, int nImageWidth, int nImageHeight, int nVideoBitRate, int nFrameRate, int nAudioEncType, int nAudioChannels, int nAudioSamples, int nAudioBitRate, int nReserve)
    {
        this.nVideoEncType = nVideoEncType;
        this.nImageWidth = nImageWidth;
        this.nImageHeight = nImageHeight;
        this.nVideoBitRate = nVideoBitRate;
        this.nFrameRate = nFrameRate;
        this.nAudioEncType = nAudioEncType;
        this.nAudioChannels = nAudioChannels;
        this.nAudioSamples = nAudioSamples;
        this.nAudioBitRate = nAudioBitRate;
        this.nReserve = nReserve;
    }

    public int getnVideoEncType() {
        return nVideoEncType;
    }

    public void setnVideoEncType(int nVideoEncType) {
        this.nVideoEncType = nVideoEncType;
    }

    public int getnImageWidth() {
        return nImageWidth;
    }

    public void setnImageWidth(int nImageWidth) {
        this.nImageWidth = nImageWidth;
    }

    public int getnImageHeight() {
        return nImageHeight;
    }

    public void setnImageHeight(int nImageHeight) {
        this.nImageHeight = nImageHeight;
    }

    public int getnVideoBitRate() {
        return nVideoBitRate;
    }

    public void setnVideoBitRate(int nVideoBitRate) {
        this.nVideoBitRate = nVideoBitRate;
    }

    public int getnFrameRate() {
        return nFrameRate;
    }

    public void setnFrameRate(int nFrameRate) {
        this.nFrameRate = nFrameRate;
    }

    public int getnAudioEncType() {
        return nAudioEncType;
    }

    public void setnAudioEncType(int nAudioEncType) {
        this.nAudioEncType = nAudioEncType;
    }

    public int getnAudioChannels() {
        return nAudioChannels;
    }

    public void setnAudioChannels(int nAudioChannels) {
        this.nAudioChannels = nAudioChannels;
    }

    public int getnAudioSamples() {
        return nAudioSamples;
    }

    public void setnAudioSamples(int nAudioSamples) {
        this.nAudioSamples = nAudioSamples;
    }

    public int getnAudioBitRate() {
        return nAudioBitRate;
    }

    public void setnAudioBitRate(int nAudioBitRate) {
        this.nAudioBitRate = nAudioBitRate;
    }

    public int getnReserve() {
        return nReserve;
    }

    public void setnReserve(int nReserve) {
        this.nReserve = nReserve;
    }

    /**
     * Reads ten ints in the buffer's own byte order, which this method never sets, so the caller
     * must set it to match the sender first. The buffer needs at least 40 bytes remaining; with
     * fewer, getInt throws BufferUnderflowException, and the fields read before that point are
     * already overwritten. The position ends 40 bytes further on, and the same instance is
     * returned.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer)
    {
        this.nVideoEncType = byteBuffer.getInt();
        this.nImageWidth = byteBuffer.getInt();
        this.nImageHeight = byteBuffer.getInt();
        this.nVideoBitRate = byteBuffer.getInt();
        this.nFrameRate = byteBuffer.getInt();
        this.nAudioEncType = byteBuffer.getInt();
        this.nAudioChannels = byteBuffer.getInt();
        this.nAudioSamples = byteBuffer.getInt();
        this.nAudioBitRate = byteBuffer.getInt();
        this.nReserve = byteBuffer.getInt();
        return this;
    }

    /**
     * Each call allocates a new 40-byte buffer, which is big-endian until order switches it. The
     * switch happens before the first put, so every value is written in the requested order.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(this.nVideoEncType);
        byteBuffer.putInt(this.nImageWidth);
        byteBuffer.putInt(this.nImageHeight);
        byteBuffer.putInt(this.nVideoBitRate);
        byteBuffer.putInt(this.nFrameRate);
        byteBuffer.putInt(this.nAudioEncType);
        byteBuffer.putInt(this.nAudioChannels);
        byteBuffer.putInt(this.nAudioSamples);
        byteBuffer.putInt(this.nAudioBitRate);
        byteBuffer.putInt(this.nReserve);
        ((Buffer) byteBuffer).rewind();
        // The rewind above moves the position back to 0 so a caller can read or send all 40 bytes;
        // without it the position would sit at 40 and nothing would remain. The call goes through
        // Buffer so that it binds to Buffer.rewind.
        return byteBuffer;
    }

    @Override
    public int sizeOf()
    {
        return SIZE;
    }

    /**
     * Returns Object, so callers cast the result to AvFormat, as DataPacket does for FrameHeader.
     * It advances the buffer by 40 bytes.
     */
    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer)
    {
        return new AvFormat().byteBufferToObject(byteBuffer);
    }
}
