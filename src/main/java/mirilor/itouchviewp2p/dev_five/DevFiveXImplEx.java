/*
 * Streams H.264 video from a networked device over two TCP connections and shows the decoded
 * frames in an ImageView. startVideo spawns a worker thread that first logs in on a message socket
 * with startLogn, which on success starts a keepalive thread. The worker then opens a video socket
 * in recVideoData, which reads length-prefixed packets, reassembles frames in a 200 KB buffer and
 * hands each completed frame to the native decoder through updateView. Both loops and readBufByLen
 * end when mbIsManualStop becomes true, which stopVideo or a failed keepalive sets. The worker
 * always ends in onDestory, and outcomes reach the caller as Handler messages.
 */
package mirilor.itouchviewp2p.dev_five;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ImageView;

import com.android.h264decode.H264Decode;

import mirilor.itouchviewp2p.dev_five.com.AvFormat;
import mirilor.itouchviewp2p.dev_five.com.DataPacket;
import mirilor.itouchviewp2p.dev_five.com.DvsnetNetworkParam;
import mirilor.itouchviewp2p.dev_five.com.DvsnetSystemParam;
import mirilor.itouchviewp2p.dev_five.com.LoginUser;
import mirilor.itouchviewp2p.dev_five.com.MsgConstantDevFive;
import mirilor.itouchviewp2p.dev_five.com.NetDataHeader;
import mirilor.itouchviewp2p.dev_five.com.NetHeader;
import mirilor.itouchviewp2p.dev_five.com.OpenChannel;
import mirilor.itouchviewp2p.idev.DevFactory;
import mirilor.itouchviewp2p.idev.IBaseDev;
import mirilor.itouchviewp2p.util.ConstantInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class DevFiveXImplEx implements IBaseDev {
    private final String TAG = "DevFiveXImplEx";
    /**
     * Capacity of the reassembly buffer, 200 * 1024 = 204800 bytes; a packet whose declared size
     * exceeds it aborts the stream, and payload that would overflow it is dropped.
     */
    private final int FRAME_BUF_SIZE = 200 * 1024;
    private final int MAX_PACK_SIZE = 1324;

    public static final int DEFAULT_GALLERY = 0;
    public static final int MAIN_STREAM = 0;
    public static final int SUB_STREAM = 1;

    /**
     * Stream type and gallery are sent in the login header and the OpenChannel request; the
     * six-argument constructor leaves them at SUB_STREAM and DEFAULT_GALLERY.
     */
    private int mStreamTypes = SUB_STREAM;
    private int mGallery = DEFAULT_GALLERY;

    ImageView mImageView;
    private Handler mHandler;
    private String mUsrName;
    private String mUsrPwd;
    private String mIP;
    private int mPort;
    private Socket mVideoSocket;
    private Socket mMsgSocket;
    private Thread mVideoThread;
    private Thread mPantThread;
    /**
     * Taken from the reserved field of the login reply header and sent back in the OpenChannel
     * request, so startLogn must succeed before recVideoData runs.
     */
    private int mServerID;
    private boolean mbIsPlaying;
    /**
     * Stop flag polled by the receive loop, readBufByLen and the keepalive loop; it also tells
     * onDestory whether a shutdown was requested, in which case no failure message is sent.
     */
    private boolean mbIsManualStop;

    /**
     * Decoder handle passed to every H264Decode call; nothing in this class changes it from 0.
     */
    int mBranchNums = 0;
    int mWidth = 0;
    int mHeight = 0;
    /**
     * The bitmap and the pixel array are reused across frames and reallocated only when the
     * decoded dimensions change.
     */
    private Bitmap mCacheBitmap;
    int[] mPixels = null;
    /**
     * Serialises setting the bitmap on the view with onDestory dropping the cached bitmap.
     */
    private Object mLockObject = new Object();

    public DevFiveXImplEx(ImageView imageview, Handler handler, String usrName, String pwd, String ip, int port) {
        this.mImageView = imageview;
        this.mHandler = handler;
        this.mUsrName = usrName;
        this.mUsrPwd = pwd;
        this.mIP = ip;
        this.mPort = port;
    }

    public DevFiveXImplEx(ImageView imageview, Handler handler, String usrName, String pwd, String ip, int port, int streamTypes, int gallery) {
        this(imageview, handler, usrName, pwd, ip, port);
        this.mStreamTypes = streamTypes;
        this.mGallery = gallery;
    }

    /**
     * @Title: updateView
     * @Description: 更新视图
     * @param data
     * @param len
     * @return void
     */
    private void updateView(byte[] data, int len){
        if (data == null || len <= 0 || len > data.length) {
            return;
        }

        // Feeds one assembled frame to the native decoder; only a positive return counts as a
        // decoded picture, so a frame that yields nothing leaves the view unchanged.
        int decodeLen = H264Decode.DecodeOneFrame(mBranchNums, data, len);
        if( decodeLen > 0) {
            int preWidth = mWidth;
            int preHeight = mHeight;
            mWidth = H264Decode.GetWidth(mBranchNums);
            mHeight = H264Decode.GetHeight(mBranchNums);
            // Reallocate when the size changes, e.g. going from 640x480 to 1280x720 needs a new
            // 1280*720 = 921600 int array; otherwise the previous buffers are overwritten in
            // place.
            if(mCacheBitmap == null || mWidth != preWidth || mHeight != preHeight){
                mCacheBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
                mPixels = new int[mWidth * mHeight];
            }
            // GetPixel fills mPixels, and setPixels copies it with a stride equal to the bitmap
            // width, i.e. rows packed one after another with no padding.
            H264Decode.GetPixel(mBranchNums, mPixels);
            if(mCacheBitmap != null){
                mCacheBitmap.setPixels(mPixels, 0, mCacheBitmap.getWidth(),
                        0, 0, mCacheBitmap.getWidth(), mCacheBitmap.getHeight());
            }
            if(mImageView != null){
                // Posted to the UI thread because this method runs on the video worker thread; the
                // bitmap is checked again there since onDestory may have cleared it in the
                // meantime.
                mImageView.post(new Runnable(){
                    @Override
                    public void run() {
                        if(mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
                            synchronized (mLockObject) {
                                mImageView.setImageBitmap(mCacheBitmap);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * @Title: isPlaying
     * @Description: 视频播放状态
     * @return
     * @return boolean
     */
    public boolean isPlaying() {
        return mbIsPlaying;
    }

    /**
     * @Title: startLogn
     * @Description: 远程登录
     * @return
     * @return boolean
     */
    public boolean startLogn() {
        boolean isOK = false;
        try {
            OutputStream osLogn;
            InputStream isLogn;
            ByteBuffer result = null;
            int recLen = 0;

            // The message socket carries the login and later the keepalive packets; reads on it
            // time out after ConstantInfo.TIME_OUT.
            mMsgSocket = new Socket(mIP, mPort);
            mMsgSocket.setSoTimeout(ConstantInfo.TIME_OUT);

            osLogn = mMsgSocket.getOutputStream();
            isLogn = mMsgSocket.getInputStream();

            NetHeader head = new NetHeader(MsgConstantDevFive.HDVS_FLAG, MsgConstantDevFive.NETCMD_LOGON, mGallery, 0x0060, 0);

            // The header is written first and the LoginUser body after it, both little-endian.
            osLogn.write(head.objectToByteBuffer(ByteOrder.LITTLE_ENDIAN).array());

            LoginUser usr = new LoginUser(this.mUsrName.getBytes(), this.mUsrPwd.getBytes(), "video_tcp".getBytes());

            osLogn.write(usr.objectToByteBuffer(ByteOrder.LITTLE_ENDIAN).array());
            osLogn.flush();

            result = ByteBuffer.allocate(0x14);
            result.order(ByteOrder.LITTLE_ENDIAN);

            // The reply starts with a fixed 0x14-byte NetHeader whose buffer-size field gives the
            // length of the body that follows.
            recLen = readBufByLen(isLogn, 0x14, result);

            if (recLen == 0x14) {
                NetHeader hd = (NetHeader) NetHeader.createObjectByByteBuffer(result);
                int dwSize = hd.getDwBufSize();
                // A negative size is treated as a protocol error and aborts through an
                // IOException, which the catch below turns into a failed login.
                if (dwSize < 0) {
                    throw new IOException();
                }

                result = ByteBuffer.allocate(dwSize);
                result.order(ByteOrder.LITTLE_ENDIAN);
                recLen = readBufByLen(isLogn, dwSize, result);

                // A zero-length body or a short read leaves isOK false, so the login counts as
                // failed.
                if (dwSize > 0 && recLen == dwSize) {
                    // 读取远程登录返回数据
                    DvsnetSystemParam param = (DvsnetSystemParam) DvsnetSystemParam.createObjectByByteBuffer(result);
                    // The four structures are parsed in order from the same body buffer; of the
                    // whole reply, only the header's reserved field is kept.
                    DvsnetNetworkParam param1 = (DvsnetNetworkParam) DvsnetNetworkParam.createObjectByByteBuffer(result);
                    AvFormat format = (AvFormat) AvFormat.createObjectByByteBuffer(result);
                    AvFormat format1 = (AvFormat) AvFormat.createObjectByByteBuffer(result);

                    mServerID = hd.getDwReserved();

                    isOK = true;
                }
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Success starts the keepalive thread on the message socket; any failure, including a
            // caught exception, closes that socket and reports VIDEO_RESPOND_FAILED to the
            // handler.
            if (isOK) {
                startPantThread();
            } else {
                closeScoket(mMsgSocket);
                DevFactory.sendMyMsg(mHandler, ConstantInfo.VIDEO_RESPOND_FAILED);
            }
        }

        return isOK;
    }

    /**
     * 
     * @Title: stopLogn
     * @Description: 停止远程登录
     * @return void
     */
    public void stopLogn() {
        // Logging out is the same as stopping video: both sockets close and all loops end.
        stopVideo();
    }

    /**
     * 
     * @Title: startVideoThread
     * @Description: 开始视频线程
     * @return void
     */
    public void startVideoThread() {
        // Login and reception run one after the other on the same worker thread, so mServerID is
        // already set when the channel is opened.
        mVideoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (startLogn()) {
                    recVideoData();
                }
            }
        });

        mVideoThread.start();
    }

    // ===================IBaseDev接口方法实现=========================
    @Override
    public void startVideo() {
        // mbIsPlaying turns true only after the first frame is shown, so it reflects active
        // playback rather than a started thread.
        if (!mbIsPlaying) {
            mbIsManualStop = false;
            startVideoThread();
        }
    }

    @Override
    public void stopVideo() {
        mbIsPlaying = false;
        // The flag is set before the sockets close so the worker leaves its loops; closing also
        // unblocks a read waiting on either socket, which then throws and ends in onDestory
        // without a failure message.
        mbIsManualStop = true;
        closeScoket(mVideoSocket);
        closeScoket(mMsgSocket);
        if (mVideoThread != null) {
            // The threads are not interrupted here; they finish by seeing mbIsManualStop or a
            // socket error.
            mVideoThread = null;
        }
        if (mPantThread != null) {
            mPantThread = null;
        }
    }

    public void recVideoData() {
        try {
            OutputStream osVideo;
            InputStream isVideo;
            ByteBuffer frameBuf = null;
            ByteBuffer result = null;
            NetHeader videoHead;
            NetHeader recVideoHeader;
            OpenChannel opChannel;

            // A second connection to the same address carries the video; it sends an open-channel
            // header followed by an OpenChannel request holding mServerID, the stream type, the
            // gallery and a random value.
            mVideoSocket = new Socket(mIP, mPort);
            mVideoSocket.setSoTimeout(ConstantInfo.TIME_OUT);

            isVideo = mVideoSocket.getInputStream();
            osVideo = mVideoSocket.getOutputStream();

            videoHead = new NetHeader(MsgConstantDevFive.HDVS_FLAG, MsgConstantDevFive.NETCMD_OPEN_CHANNEL, mGallery, 0x14, 0);

            osVideo.write(videoHead.objectToByteBuffer(ByteOrder.LITTLE_ENDIAN).array());
            osVideo.flush();

            opChannel = new OpenChannel(mServerID, 0, mStreamTypes, mGallery, new Random().nextInt());

            osVideo.write(opChannel.objectToByteBuffer(ByteOrder.LITTLE_ENDIAN).array());
            osVideo.flush();

            result = ByteBuffer.allocate(0x14);
            result.order(ByteOrder.LITTLE_ENDIAN);

            int recLen = readBufByLen(isVideo, 0x14, result);

            // Only a full 0x14-byte reply whose error code is NETERR_SUCCESS starts the receive
            // loop; anything else falls through to onDestory.
            if (recLen == 0x14) {

                // frameNum is the number of data heads seen plus one, so frameNum > 1 means a
                // frame has begun and the buffer holds something to decode; preFrameDataSize is
                // the video size announced by that frame's head.
                long frameNum = 1;
                int preFrameDataSize = 0;
                recVideoHeader = (NetHeader) NetHeader.createObjectByByteBuffer(result);
                int dwBufSize = recVideoHeader.getDwBufSize();
                int dwErrorCode = recVideoHeader.getDwErrorCode();

                if (dwErrorCode == MsgConstantDevFive.NETERR_SUCCESS) {
                    frameBuf = ByteBuffer.allocate(FRAME_BUF_SIZE); // 200K
                    frameBuf.order(ByteOrder.LITTLE_ENDIAN);

                    // The decoder is initialised only after the channel opens, and onDestory
                    // destroys it on every exit path.
                    H264Decode.Initialize(mBranchNums);

                    while (!mbIsManualStop) {

                        result = ByteBuffer.allocate(0x08);
                        result.order(ByteOrder.LITTLE_ENDIAN);
                        // Each packet is an 8-byte NetDataHeader giving the body length, followed
                        // by the body itself.
                        recLen = readBufByLen(isVideo, 0x08, result);

                        if (recLen == 0x08) {
                            NetDataHeader netData = (NetDataHeader) NetDataHeader.createObjectByByteBuffer(result);
                            int dwSize = netData.getnSize();
                            // Sizes outside 0..FRAME_BUF_SIZE abort the stream; a size of 0 passes
                            // this check, but its packet is skipped below.
                            if (dwSize < 0 || dwSize > FRAME_BUF_SIZE) {
                                throw new IOException();
                            }
                            result = ByteBuffer.allocate(dwSize);
                            result.order(ByteOrder.LITTLE_ENDIAN);
                            recLen = readBufByLen(isVideo, dwSize, result);

                            if (dwSize > 0 && recLen == dwSize) {
                                DataPacket pack = (DataPacket) DataPacket.createObjectByByteBuffer(result);
                                // A data head marks the start of a new frame, so the bytes
                                // gathered since the previous head form one complete frame and are
                                // decoded now.
                                if (pack.getbIsDataHead() == 1) // 处理数据头
                                {
                                    // The first head has nothing before it to decode. The decode
                                    // length is the smaller of the announced and the gathered
                                    // size: if a head announced 5000 bytes and 5200 arrived, 5000
                                    // are decoded; if only 4000 arrived, 4000 are.
                                    if ((frameNum > 1) &&
                                            !mbIsManualStop) {
                                        // 数据解码
                                        updateView(frameBuf.array(),
                                        Math.min(preFrameDataSize, frameBuf.position()));

                                        // The first decoded frame switches the state to playing
                                        // and sends VIDEO_RESPOND_SUCCESS exactly once, unless a
                                        // stop was requested meanwhile.
                                        if (!mbIsPlaying) {

                                            if (!mbIsManualStop) {
                                                DevFactory.sendMyMsg(mHandler, ConstantInfo.VIDEO_RESPOND_SUCCESS);
                                            }
                                            mbIsPlaying = true;
                                        }
                                    }

                                    // Recorded now but used at the next head, when this frame is
                                    // complete.
                                    preFrameDataSize = pack.getFrameHeader().getnVideoSize();

                                    int nIsKeyFrame = pack.getFrameHeader().getnKeyFrame();

                                    // 每个数据头开始新的一帧，从缓冲区头部重新存储
                                    frameBuf.rewind();
                                    frameNum++;
                                }
                                byte[] packData = pack.getPackData();
                                int packLen = pack.getnBufSize();
                                // Payload is appended only when its declared length fits both the
                                // packet array and the space left in frameBuf; otherwise that
                                // packet's data is dropped and the frame goes on.
                                if (packData != null && packLen >= 0 && packLen <= packData.length
                                        && packLen <= frameBuf.remaining()) {
                                    frameBuf.put(packData, 0, packLen);
                                }
                            }
                        }
                    }

                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Every exit, whether a requested stop, a timeout or an error, runs the cleanup here.
            onDestory();
        }
    }

    private void onDestory() {
        // Only an unrequested end is reported as VIDEO_RESPOND_FAILED; stopVideo and a failed
        // keepalive set mbIsManualStop first, so they stay silent.
        if (!mbIsManualStop) {
            DevFactory.sendMyMsg(mHandler, ConstantInfo.VIDEO_RESPOND_FAILED);
        }
        mbIsPlaying = false;
        closeScoket(mVideoSocket);
        closeScoket(mMsgSocket);
        if (mVideoThread != null) {
            mVideoThread = null;
        }
        if (mPantThread != null) {
            mPantThread = null;
        }

        // Drops the cached frame and the pixel array under the same lock that the posted UI
        // runnable holds while setting the bitmap.
        if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
            synchronized (mLockObject) {
                mCacheBitmap = null;
                mPixels = null;
                System.gc();
            }
        }

        if (mImageView != null) {
            // Clearing the view is posted to the UI thread because this method runs on the worker
            // thread.
            mImageView.post(new Runnable() {

                @Override
                public void run() {
                    mImageView.setImageBitmap(null);
                    mImageView.setBackgroundColor(Color.TRANSPARENT);
                    mImageView.postInvalidate();
                }
            });
        }

        // Releases the native decoder for this handle last, after the receive loop has stopped
        // feeding it.
        H264Decode.Destory(mBranchNums);
    }

    /**
     * 
     * @Title: readBufByLen
     * @param in
     *            输入流
     * @param dataLength
     *            需要读取的字节流长度
     * @param recBuf
     *            读出的流数据的存储缓存区
     * @return
     * @throws SocketTimeoutException
     * @throws IOException
     * @return int 已经读取的流数据的长度
     */
    private int readBufByLen(InputStream in, int dataLength, ByteBuffer recBuf) throws SocketTimeoutException,
            IOException {
        int totalLen = 0;
        int nErrNums = 0;
        // Loops until dataLength bytes have arrived or a stop is requested, so a stop can return
        // fewer bytes and callers compare the result with the expected length. recBuf must start
        // at position 0 with capacity dataLength, since totalLen doubles as the write position.
        while (totalLen < dataLength && !mbIsManualStop) {
            // Reading into remaining() caps each read at the buffer's free space, so totalLen
            // never exceeds the capacity.
            int recLen = in.read(recBuf.array(), recBuf.position(), recBuf.remaining());

            if (recLen == -1) {
                // 连续读到流结束超过10次后放弃
                if (nErrNums++ > ConstantInfo.MAX_SOCKET_ERROR_NUMS) {
                    throw (new IOException());
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
            } else {
                totalLen += recLen;
                recBuf.position(totalLen);
            }
        }
        // Rewinding lets the parser read from the first byte.
        recBuf.rewind();
        return totalLen;
    }

    private void startPantThread() {
        mPantThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Sends a keepalive every ConstantInfo.PANT_TIME milliseconds until a stop is
                // requested; an interrupt only cuts the current wait short.
                while (!mbIsManualStop) {
                    sendPantPacket();
                    try {
                        Thread.sleep(ConstantInfo.PANT_TIME);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });

        mPantThread.start();
    }

    /**
     * @Title: sendPantPacket
     * @Description: 发送视频通信的心跳包
     * @return
     * @return boolean
     */
    private boolean sendPantPacket() {
        boolean isOK = false;
        // While the message socket is absent or closed, nothing is sent and false is returned
        // without touching the flags.
        if (mMsgSocket != null && !mMsgSocket.isClosed()) {
            try {
                OutputStream os = mMsgSocket.getOutputStream();
                if (os != null) {
                    NetHeader pantHead = new NetHeader(MsgConstantDevFive.NETCMD_KEEP_ALIVE);
                    os.write(pantHead.objectToByteBuffer(ByteOrder.LITTLE_ENDIAN).array());
                    os.flush();
                    isOK = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write ends the whole session: setting mbIsManualStop stops this loop,
                // the receive loop and any pending reads, and onDestory then sends no failure
                // message.
                mbIsPlaying = false;
                mbIsManualStop = true;
            }
        }
        return isOK;
    }

    /**
     * 
     * @param socket
     *            Socket
     */
    private void closeScoket(Socket socket) {
        // Null or already-closed sockets are ignored, so stopVideo and onDestory can both call
        // this on the same sockets.
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
