/*
 * Holds a fixed 60-byte file header and converts it to and from a ByteBuffer.
 * createObjectByByteBuffer builds a blank instance through the private constructor and lets
 * byteBufferToObject fill it. objectToByteBuffer writes the same fields in the same order into a
 * buffer of sizeOf() bytes in the requested byte order. Up to m_losttick the layout matches
 * EitDvrFileHeader; here maskend follows directly at offset 56, with no reserved or GMT time ints.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;
import mirilor.itouchviewp2p.util.ComUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Package-access fields, declared in the same order in which they are read and written.
 */
public class EitFileHeader implements IMySerializable {
    /**
     * The mask block at offset 0 is replaced by a new FILE_MASK_LEN array on every decode. The
     * constructor and setter keep the caller's reference instead.
     */
    byte[] m_filemask;
    int m_fileversion;
    int videofoucc;
    int videoid;
    short m_width;
    short m_height;
    short m_audiotag;
    short m_haveaudio;
    short m_auchs;
    short m_aurates;
    int m_ausample;
    int m_totalframes;
    int m_firsttick;
    int m_losttick;
    int maskend;

    /**
     * Keeps the mask array reference as passed, so later writes into it change what this header
     * encodes.
     */
    public EitFileHeader(byte[] m_filemask, int m_fileversion, int videofoucc, int videoid, short m_width, short m_height, short m_audiotag, short m_haveaudio, short m_auchs, short m_aurates, int m_ausample, int m_totalframes, int m_firsttick, int m_losttick, int maskend) {
        this.m_filemask = m_filemask;
        this.m_fileversion = m_fileversion;
        this.videofoucc = videofoucc;
        this.videoid = videoid;
        this.m_width = m_width;
        this.m_height = m_height;
        this.m_audiotag = m_audiotag;
        this.m_haveaudio = m_haveaudio;
        this.m_auchs = m_auchs;
        this.m_aurates = m_aurates;
        this.m_ausample = m_ausample;
        this.m_totalframes = m_totalframes;
        this.m_firsttick = m_firsttick;
        this.m_losttick = m_losttick;
        this.maskend = maskend;
    }

    /**
     * Hands out the internal array itself, so writing into it alters this header.
     */
    public byte[] getM_filemask() {
        return m_filemask;}

    public void setM_filemask(byte[] m_filemask) {
        this.m_filemask = m_filemask;
    }

    public int getM_fileversion() {
        return m_fileversion;
    }

    public void setM_fileversion(int m_fileversion) {
        this.m_fileversion = m_fileversion;
    }

    public int getVideofoucc() {
        return videofoucc;
    }

    public void setVideofoucc(int videofoucc) {
        this.videofoucc = videofoucc;
    }

    public int getVideoid() {
        return videoid;
    }

    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }

    public short getM_width() {
        return m_width;
    }

    public void setM_width(short m_width) {
        this.m_width = m_width;
    }

    public short getM_height() {
        return m_height;
    }

    public void setM_height(short m_height) {
        this.m_height = m_height;
    }

    public short getM_audiotag() {
        return m_audiotag;
    }

    public void setM_audiotag(short m_audiotag) {
        this.m_audiotag = m_audiotag;
    }

    public short getM_haveaudio() {
        return m_haveaudio;
    }

    public void setM_haveaudio(short m_haveaudio) {
        this.m_haveaudio = m_haveaudio;
    }

    public short getM_auchs() {
        return m_auchs;
    }

    public void setM_auchs(short m_auchs) {
        this.m_auchs = m_auchs;
    }

    public short getM_aurates() {
        return m_aurates;
    }

    public void setM_aurates(short m_aurates) {
        this.m_aurates = m_aurates;
    }

    public int getM_ausample() {
        return m_ausample;
    }

    public void setM_ausample(int m_ausample) {
        this.m_ausample = m_ausample;
    }

    public int getM_totalframes() {
        return m_totalframes;
    }

    public void setM_totalframes(int m_totalframes) {
        this.m_totalframes = m_totalframes;
    }

    public int getM_firsttick() {
        return m_firsttick;
    }

    public void setM_firsttick(int m_firsttick) {
        this.m_firsttick = m_firsttick;
    }

    public int getM_losttick() {
        return m_losttick;
    }

    public void setM_losttick(int m_losttick) {
        this.m_losttick = m_losttick;
    }

    public int getMaskend() {
        return maskend;
    }

    public void setMaskend(int maskend) {
        this.maskend = maskend;
    }

    /**
     * Decodes from the buffer's current position in the buffer's own byte order, moving the
     * position 60 bytes on with a 16-byte mask. Running out of bytes throws
     * BufferUnderflowException after the earlier fields have already been replaced.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer buffer) {
        m_filemask=new byte[MsgConstantDevOne.FILE_MASK_LEN];
        buffer.get(m_filemask);
        m_fileversion=buffer.getInt();
        videofoucc=buffer.getInt();
        videoid=buffer.getInt();
        // The shorts occupy offsets 28 to 39 and are followed by five ints at 40, 44, 48, 52 and
        // 56.
        m_width=buffer.getShort();
        m_height=buffer.getShort();
        m_audiotag=buffer.getShort();
        m_haveaudio=buffer.getShort();
        m_auchs=buffer.getShort();
        m_aurates=buffer.getShort();
        m_ausample=buffer.getInt();
        m_totalframes=buffer.getInt();
        m_firsttick=buffer.getInt();
        m_losttick=buffer.getInt();
        // maskend is read at offset 56 and is the last four bytes of the 60-byte block.
        maskend=buffer.getInt();
        return this;
    }


    /**
     * Uses a zero-filled buffer of exactly SIZE bytes and relative puts. An extra field would
     * throw BufferOverflowException, and a missing one would leave zero bytes at the end.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder order) {
        ByteBuffer buffer=ByteBuffer.allocate(sizeOf());
        buffer.order(order);
        // The 60-byte total depends on this block being 16 bytes; getBufByLen receives
        // FILE_MASK_LEN as the length.
        buffer.put(ComUtil.getBufByLen(this.m_filemask,MsgConstantDevOne.FILE_MASK_LEN));//16 bytes mask
        buffer.putInt(m_fileversion);
        buffer.putInt(videofoucc);
        buffer.putInt(videoid);
        buffer.putShort(m_width);
        buffer.putShort(m_height);
        buffer.putShort(m_audiotag);
        buffer.putShort(m_haveaudio);
        buffer.putShort(m_auchs);
        buffer.putShort(m_aurates);
        buffer.putInt(m_ausample);
        buffer.putInt(m_totalframes);
        buffer.putInt(m_firsttick);
        buffer.putInt(m_losttick);
        buffer.putInt(maskend);
        ((Buffer) buffer).rewind();
        // After the rewind the position is 0 and the limit is 60, so the caller reads the whole
        // header. The Buffer cast binds the call to Buffer.rewind().
        return buffer;
    }

    @Override
    public int sizeOf() {
        return SIZE;//16 bytes mask + 8 ints + 6 shorts = 60
    }

    /**
     * 16 + 8 ints × 4 + 6 shorts × 2 = 60. It must track any field added to either conversion
     * method.
     */
    public static final int SIZE=60;
    /**
     * Only createObjectByByteBuffer uses this, to get a default-filled instance for decoding.
     */
    private EitFileHeader(){

    }
    /**
     * Returns Object, so callers cast it to EitFileHeader; one header is consumed from the current
     * position.
     */
    public   static Object createObjectByByteBuffer(ByteBuffer buffer){
        return new EitFileHeader().byteBufferToObject(buffer);
    }
}
