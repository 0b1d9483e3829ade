/*
 * Streams live H.264 video from a device over TCP, draws the decoded frames into an ImageView and
 * reports success or failure through a Handler. startVideo spawns a worker that logs in on a
 * message socket, starts a heartbeat thread on that socket, opens a video socket and asks for the
 * preview on a short-lived control socket at port+1, then reads frames in a loop. The frame loop,
 * the heartbeat and the blocking reads all poll the shared mbIsManualStop flag, which stopVideo
 * sets before it closes the sockets. When the video phase ends for any reason, onDestory cleans
 * up.
 */
package mirilor.itouchviewp2p.dev_one;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ImageView;

import com.android.h264decode.H264Decode;

import mirilor.itouchviewp2p.dev_one.com.EitDvrPrmameHeader;
import mirilor.itouchviewp2p.dev_one.com.EitFileHeader;
import mirilor.itouchviewp2p.dev_one.com.EitPrmameHeader;
import mirilor.itouchviewp2p.dev_one.com.MsgConstantDevOne;
import mirilor.itouchviewp2p.dev_one.com.MsgParamHeader;
import mirilor.itouchviewp2p.dev_one.com.NetMsgHeader;
import mirilor.itouchviewp2p.dev_one.com.NetsdkChannTcp;
import mirilor.itouchviewp2p.dev_one.com.NetsdkUser;
import mirilor.itouchviewp2p.dev_one.com.NetsdkUserInfo;
import mirilor.itouchviewp2p.dev_one.com.NetsdkViewInfo;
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

public class DevOneXImplEx implements IBaseDev {
	private static final String TAG = "DevOneXImplEx";
	
	public static final int DEFAULT_GALLERY = 0;
	
	public static final int MAIN_STREAM = 2;
	public static final int SUB_STREAM = 4;
	public static final int Third_STREAM_V = 6;
	
	public static final int MAIN_STREAM_V = 2;
	public static final int SUB_STREAM_V = 4;
	public static final int Third_STREAM_AV = 5;
	
	public static final int MAIN_STREAM_AV = 1;
	public static final int SUB_STREAM_AV = 3;
	

	ImageView mImageView;
	
	private Handler mHandler;
	private String mIP;
	private int mPort;
	private String mUsrName;
	private String mUsrPwd;
	
    private int mServerID;
    
    private int mStreamTypes = SUB_STREAM; //默认采用子码流进行视频数据请求
    private int mGallery = DEFAULT_GALLERY;
    
    private String mServerName = "server_tcp";
    
    /**
     * Passed as the decoder index to every H264Decode call; nothing here changes it, so it stays
     * 0.
     */
    private int mBranchNums = 0;
    private int mWidth= 0;
    private int mHeight= 0;
    /**
     * Reused between frames and replaced only when the decoded width or height changes.
     */
    private Bitmap mCacheBitmap;
    private int[] mPixels;
    /**
     * Keeps the UI thread from handing mCacheBitmap to the view while onDestory is clearing it.
     */
    private Object mLockObject = new Object();
    
    /**
     * Set by stopVideo and cleared by startVideo; every loop and read checks it to stop early, and
     * onDestory reports failure only while it is false.
     */
    private boolean mbIsManualStop;
    /**
     * Becomes true after the first frame is decoded and shown; startVideo does nothing while it is
     * true.
     */
    private boolean mbIsPlaying;
    
    private Socket mCtrlScoket;
    private Socket mMsgSocket;
    private Socket mVideoSocket;
	
	private Thread mVideoThread; 
	private Thread mPantThread; 
    
	public DevOneXImplEx(ImageView imageview, Handler handler,String usrName,String pwd, String ip,int port) {
		mImageView = imageview;
		mHandler = handler;
		
		mUsrName = usrName;
		mUsrPwd = pwd;
		mIP = ip;
		mPort = port;
	}

	public DevOneXImplEx(ImageView imageview, Handler handler, String usrName, String pwd,
			String ip, int port,int streamTypes,int gallery) {
		this(imageview,handler,usrName,pwd,ip,port);
		
		mStreamTypes = streamTypes;
		mGallery = gallery;
	}

	/**
	 * Decodes one frame and, only when the decoder returns a positive length, copies its pixels
	 * into the cached bitmap and posts it to the view. For example, a first 640x480 frame
	 * allocates a 640x480 RGB_565 bitmap and a pixel array of 307200 entries, and later frames of
	 * that size reuse both.
	 */
	private void updateView(byte[] data,int len){
		int _nDecodeLen = -1;
		
		_nDecodeLen = H264Decode.DecodeOneFrame(mBranchNums, data, len);
		
		if(_nDecodeLen > 0){
			final boolean needRecreate;
			int _nWidth = mWidth;
			int _nHeight = mHeight;
			// The size is read after each decode and compared with the previous values, so a
			// resolution change in the middle of the stream is detected.
			mWidth = H264Decode.GetWidth(mBranchNums);
			mHeight = H264Decode.GetHeight(mBranchNums);
            if (mCacheBitmap == null || mWidth != _nWidth || mHeight!=_nHeight) {
                    needRecreate = true;
            }
            else{
            	needRecreate = false;
            }
            
            if (needRecreate) {
                mCacheBitmap = Bitmap.createBitmap(mWidth, mHeight,
                        Bitmap.Config.RGB_565);
                mPixels = new int[mWidth * mHeight];
            }
            H264Decode.GetPixel(mBranchNums,mPixels);
            if (mCacheBitmap != null) {
                    mCacheBitmap.setPixels(mPixels, 0, mCacheBitmap.getWidth(), 0, 0,
                    		mCacheBitmap.getWidth(), mCacheBitmap.getHeight());
            }
            if(mImageView !=null){
            	mImageView.post(new Runnable() {

					@Override
					public void run() {
						// onDestory may have cleared the bitmap before this runnable runs on the
						// UI thread.
						if (mCacheBitmap == null || mCacheBitmap.isRecycled()) {
	                        return;
	                    }
	                    synchronized (mLockObject) {
	                            mImageView.setImageBitmap(mCacheBitmap);
	                    }
					}
				});
            }
		}
	}
	
	public boolean isPlaying() {
		return mbIsPlaying;
	}
	
	/**
	 * Login has to run before the video connection, because recVideoData needs the mServerID that
	 * startLogn stores.
	 */
	private void startVideoThread(){
		mVideoThread=new Thread(new Runnable() {
			@Override
			public void run() {
				//1.用户登陆发送数据，获取用户信息
				if(startLogn()){
					//2.接收视频数据
					recVideoData();
				}
			}
		});
		mVideoThread.start();
	}
	
	/**
	 * Sets the stop flags before closing the message and video sockets, so the worker loops exit
	 * and a read blocked on those sockets is interrupted; because mbIsManualStop is now true,
	 * onDestory will not report a failure.
	 */
	@Override
	public void stopVideo(){
		mbIsPlaying = false;
		mbIsManualStop=true;
		
		closeScoket(mVideoSocket);
		closeScoket(mMsgSocket);
		
		if(mVideoThread != null){
			mVideoThread = null;
		}
		
		if(mPantThread != null){
			mPantThread = null;
		}
	}
	
	/**
	 * Called from the finally block of recVideoData, so it runs whenever the video phase ends,
	 * whether normally or by exception; a failed login never reaches it. It reports failure only
	 * when the end was not requested through stopVideo.
	 */
	private void onDestory(){
		if(!mbIsManualStop){
			DevFactory.sendMyMsg(mHandler, ConstantInfo.VIDEO_RESPOND_FAILED);
		}
		
		mbIsPlaying = false;

		closeScoket(mVideoSocket);
		closeScoket(mMsgSocket);
		
		if(mVideoThread != null){
			mVideoThread = null;
		}
		
		if(mPantThread != null){
			mPantThread = null;
		}
		
		// Clearing the bitmap under mLockObject keeps the UI runnable from setting it as the image
		// at the same moment.
		if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
	        synchronized (mLockObject) {
	                mCacheBitmap = null;
	                mPixels = null;
	                System.gc();
	        }
		}
		
		if(mImageView != null){
			mImageView.post(new Runnable() {
				
				@Override
				public void run() {
					mImageView.setImageBitmap(null);
			        mImageView.setBackgroundColor(Color.TRANSPARENT);
			        mImageView.postInvalidate();
				}
			});
		}
		
		H264Decode.Destory(mBranchNums);
	}
	
	/**
	 * Sends a NET_CMD_LINK header that declares 40 payload bytes, then the user name and password
	 * record, and expects a 48-byte reply header followed by exactly 8 bytes of user info. On
	 * success mServerID holds the server socket value that later requests use, and the heartbeat
	 * starts; any other outcome, including an exception, posts VIDEO_RESPOND_FAILED from the
	 * finally block.
	 */
	private boolean startLogn() {
		boolean isOK = false;
		
		try {
			mMsgSocket = new Socket(mIP,mPort);
			// A read that waits longer than TIME_OUT throws SocketTimeoutException, and the login
			// then counts as failed.
			mMsgSocket.setSoTimeout(ConstantInfo.TIME_OUT);
			OutputStream osLogn = mMsgSocket.getOutputStream();
			
			
			//构造数据头发送--控制类
			sendMsgHeader(mMsgSocket,MsgConstantDevOne.NET_CMD_LINK,40);
			
			//用户名和密码
			NetsdkUser netsdkUser = new NetsdkUser(mUsrName.getBytes(), mUsrPwd.getBytes());
			osLogn.write(netsdkUser.objectToByteBuffer(ByteOrder.LITTLE_ENDIAN).array());
			osLogn.flush();
			
			ByteBuffer buf = ByteBuffer.allocate(48);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			int recLen = readBufByLen(mMsgSocket, 48, buf);
			if(recLen == 48){
				NetMsgHeader recNetMsgHeader = (NetMsgHeader) NetMsgHeader.createObjectByByteBuffer(buf);
				if(isRightMsg(recNetMsgHeader,MsgConstantDevOne.NET_CMD_LINK)){
					int dataSize = recNetMsgHeader.getDwDataSize();
					// Any data size other than 8 counts as a failed login.
					if(dataSize == 8){
						buf = ByteBuffer.allocate(dataSize);
						buf.order(ByteOrder.LITTLE_ENDIAN);
						recLen = readBufByLen(mMsgSocket, dataSize, buf);
						if(dataSize >0 && recLen == dataSize){
							NetsdkUserInfo usrInfo = (NetsdkUserInfo) NetsdkUserInfo.createObjectByByteBuffer(buf);
							mServerID = usrInfo.getServer_sock();
							isOK = true;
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
		}finally{
			if(isOK){
				startPantThread();
			}else{
				DevFactory.sendMyMsg(mHandler, ConstantInfo.VIDEO_RESPOND_FAILED);
			}
		}
		
		return isOK;
	}
	/**
	 * Accepts a reply only if both masks match, the main type equals the request ID and the sub
	 * type is 0; null and any other class give false.
	 */
	private boolean isRightMsg(Object msg, short msgID) {
		boolean result = false;
		
		if(msg == null){
			return result;
		}
		
		if(msg instanceof NetMsgHeader){
			if(((NetMsgHeader) msg).getpMask1() == MsgConstantDevOne.MSGHEAD_MASK1 
					&& ((NetMsgHeader) msg).getpMask2() == MsgConstantDevOne.MSGHEAD_MASK2
					&& ((NetMsgHeader) msg).getnTypeMain() == msgID
					&& ((NetMsgHeader) msg).getnTypeSub() == 0){
				result = true;
			}
		}else if(msg instanceof MsgParamHeader){
			if(((MsgParamHeader) msg).getpMask1() == MsgConstantDevOne.MSGHEAD_MASK1 
					&& ((MsgParamHeader) msg).getpMask2() == MsgConstantDevOne.MSGHEAD_MASK2
					&& ((MsgParamHeader) msg).getnTypeMain() == msgID
					&& ((MsgParamHeader) msg).getnTypeSub() == 0){
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Opens the video socket and ties it to the session with NET_CMD_CHANNTCP and mServerID. It
	 * checks the 48-byte reply, requests the preview on the control socket, then reads frames
	 * until a stop is requested or a read throws.
	 */
	private void recVideoData() {
		try {
			mVideoSocket = new Socket(mIP,mPort);
			mVideoSocket.setSoTimeout(ConstantInfo.TIME_OUT);
			OutputStream osVideo = mVideoSocket.getOutputStream();
			
			//构造数据头发送--视频类
			sendMsgHeader(mVideoSocket,MsgConstantDevOne.NET_CMD_CHANNTCP,8);
			
			NetsdkChannTcp sendChannTcp = new NetsdkChannTcp(mServerID, 1);
			osVideo.write(sendChannTcp.objectToByteBuffer(ByteOrder.LITTLE_ENDIAN).array());
			osVideo.flush();
			
			ByteBuffer buf = ByteBuffer.allocate(48);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			int recLen = readBufByLen(mVideoSocket, 48, buf);
			if(recLen == 48){
				NetMsgHeader recNetMsgHeader = (NetMsgHeader) NetMsgHeader.createObjectByByteBuffer(buf);
				if(isRightMsg(recNetMsgHeader,MsgConstantDevOne.NET_CMD_CHANNTCP)){
					// mGallery is passed as the channel, with start flag 1.
					if(startVideoView((short)1,mGallery)){
						//初始化解码库
						H264Decode.Initialize(mBranchNums);
						while(!mbIsManualStop){
							int _nVideoDataLen = -1;//视频数据长度
							
							//读取头数据
							buf = ByteBuffer.allocate(4);
							buf.order(ByteOrder.LITTLE_ENDIAN);
							
							recLen = readBufByLen(mVideoSocket, 4, buf);
							// A short read of the ID skips to the next iteration, where the while
							// condition ends the loop if a stop was requested.
							if(recLen != 4){
								continue;
							}
							
							int nID = buf.getInt();
							
							//解析头数据
							if(nID == MsgConstantDevOne.ETI_FRAME_HEAD_ID){ //老头数据
								// The four ID bytes already read are put back first, so after 12
								// more bytes the buffer holds the whole header: 12 + 4 = 16. The
								// rewind in readBufByLen then lets the parser start at the ID.
								buf = ByteBuffer.allocate(16);
								buf.order(ByteOrder.LITTLE_ENDIAN);
								buf.putInt(nID);
								
								recLen = readBufByLen(mVideoSocket, 12, buf);
								recLen = recLen + 4;
								
								if(recLen == 16){ //老头数据
									EitPrmameHeader oldHeader = (EitPrmameHeader) EitPrmameHeader.createObjectByByteBuffer(buf);
									_nVideoDataLen = oldHeader.getnVideoSize();
								}else{
									continue;
								}
							}else if(nID == MsgConstantDevOne.ETI_DVR_FRAME_HEAD_ID){//新头数据
								// Same approach for the longer header: 4 ID bytes plus 24 read
								// gives 28.
								buf = ByteBuffer.allocate(28);
								buf.order(ByteOrder.LITTLE_ENDIAN);
								buf.putInt(nID);
								
								recLen = readBufByLen(mVideoSocket, 24, buf);
								recLen = recLen + 4;
								
								if(recLen == 28){ // 新头数据
									EitDvrPrmameHeader newHeader = (EitDvrPrmameHeader) EitDvrPrmameHeader.createObjectByByteBuffer(buf);
									
									_nVideoDataLen = newHeader.getnVideoSize();
									
									// A frame flagged as a file header carries 60 extra bytes
									// before its video data; reading them here keeps the stream
									// aligned for the payload read below.
									if((newHeader.getnFrameType() & MsgConstantDevOne.ETI_DVR_FRAME_FILEHEAD) == MsgConstantDevOne.ETI_DVR_FRAME_FILEHEAD){ //是文件头帧
										buf = ByteBuffer.allocate(60);
										buf.order(ByteOrder.LITTLE_ENDIAN);
										
										recLen = readBufByLen(mVideoSocket, 60, buf);
										if(recLen == 60){
											EitFileHeader header = (EitFileHeader) EitFileHeader.createObjectByByteBuffer(buf);
										}
									}
								}
							}
							
							// Any other ID leaves the length at -1, so no payload is read and the
							// next iteration reads the following four bytes as an ID.
							if(_nVideoDataLen > 0 && !mbIsManualStop){
								recLen = -1;
								buf = ByteBuffer.allocate(_nVideoDataLen);
								buf.order(ByteOrder.LITTLE_ENDIAN);
								recLen = readBufByLen(mVideoSocket, _nVideoDataLen, buf);
								if(recLen == _nVideoDataLen){
									//解码显示
									updateView(buf.array(),_nVideoDataLen);
									//发送解码成功消息
									if(!mbIsPlaying){
										if(!mbIsManualStop){
											DevFactory.sendMyMsg(mHandler, ConstantInfo.VIDEO_RESPOND_SUCCESS);
										}
										mbIsPlaying = true;
									}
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
		}finally{
			onDestory();
		}
	}

	/**
	 * Opens the control connection on the port after mPort and sends a parameter header that
	 * declares 16 payload bytes, along with the start flag and channel. It then sends the view
	 * request with mStreamTypes and mServerID and accepts an 88-byte reply that passes isRightMsg.
	 * The finally block always closes the control socket, so it lives only for this one exchange.
	 */
	private boolean startVideoView(final short startFlags, final int channel) {
		boolean isOK = false;
		
		try {
			mCtrlScoket = new Socket(mIP,mPort + 1);
			mCtrlScoket.setSoTimeout(ConstantInfo.TIME_OUT);
			OutputStream osCtrl = mCtrlScoket.getOutputStream();
			
			//第一步：发送参数头
			sendParamHeader(mCtrlScoket,MsgConstantDevOne.NET_CMD_CHANVIEW,16,startFlags,channel);
			
			//第二步：请求视频预览
			NetsdkViewInfo sendViewInfo = new NetsdkViewInfo(3, mStreamTypes, mServerID, (short)0, (short)0);
			osCtrl.write(sendViewInfo.objectToByteBuffer(ByteOrder.LITTLE_ENDIAN).array());
			osCtrl.flush();
			
			//第三步：接收视频预览应答
			ByteBuffer buf = ByteBuffer.allocate(88);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			int recLen = readBufByLen(mCtrlScoket, 88, buf);
			if(recLen == 88){
				MsgParamHeader recParamHeader = (MsgParamHeader) MsgParamHeader.createObjectByByteBuffer(buf);
				if(isRightMsg(recParamHeader,MsgConstantDevOne.NET_CMD_CHANVIEW)){
					isOK = true;
				}
			}
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			closeScoket(mCtrlScoket);
		}
			
		return isOK;
	}

	/**
	 * Reads until dataLength bytes have arrived, filling recBuf from its current position and
	 * advancing that position after each read, then rewinds the buffer. End of stream is retried
	 * every 10 ms and becomes an IOException once the error count passes MAX_SOCKET_ERROR_NUMS. A
	 * stop request ends the loop early, so callers compare the returned total with the length they
	 * asked for.
	 */
	private int readBufByLen(InputStream in , int dataLength,ByteBuffer recBuf) throws SocketTimeoutException, IOException{
		int totalLen = 0;
		int recLen = 0;
		int nErrNums = 0;
		int nMaxNums = ConstantInfo.MAX_SOCKET_ERROR_NUMS;
		while (totalLen < dataLength && !mbIsManualStop) {
			recLen = in.read(recBuf.array(),recBuf.position(),recBuf.remaining());
			if(recLen == -1){
				if(nErrNums ++ > nMaxNums){
					throw new IOException();
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			totalLen += recLen;
			recBuf.position(recBuf.position() + recLen);
		}
		recBuf.rewind();
		
		return totalLen;
	}
	
	 /**
	  * Returns 0 for a null or closed socket, which callers treat as a short read.
	  */
	 private int readBufByLen(Socket socket , int dataLength,ByteBuffer recBuf) 
			throws SocketTimeoutException, IOException{
		 
		 if(socket == null || socket.isClosed() ){
			 return 0;
		 }
		 return readBufByLen(socket.getInputStream(), dataLength, recBuf);
	 }
	 /**
	  * Sends a NetMsgHeader that carries the request ID, mServerName and the declared payload
	  * length, with the other short fields set to 0.
	  */
	 private void sendMsgHeader(Socket socket,short msgID,int dataLen) throws IOException{
		 short sTmp =0;
		 NetMsgHeader netMsgHeader = new NetMsgHeader(MsgConstantDevOne.MSGHEAD_MASK1, 
				 mServerName.getBytes(),msgID, sTmp, sTmp, sTmp, 0, dataLen, MsgConstantDevOne.MSGHEAD_MASK2);
		 
		 OutputStream os = socket.getOutputStream();
		 os.write(netMsgHeader.objectToByteBuffer(ByteOrder.LITTLE_ENDIAN).array());
		 os.flush();
	}
	
	 private void sendParamHeader(Socket socket,short msgID,int dataLen,final short startFlags, final int channel) throws IOException{
		 short sTmp =0;
		 MsgParamHeader paramHeader = new MsgParamHeader(MsgConstantDevOne.MSGHEAD_MASK1, 
				 mServerName.getBytes(),mUsrName.getBytes(),mUsrPwd.getBytes(),
				 msgID, startFlags, sTmp, sTmp, channel, dataLen, MsgConstantDevOne.MSGHEAD_MASK2);

		 OutputStream os = socket.getOutputStream();
		 os.write(paramHeader.objectToByteBuffer(ByteOrder.LITTLE_ENDIAN).array());
		 os.flush();
	}
	 
	/**
	 * Sends a NET_CMD_HEARTBEET header with no payload on the message socket every PANT_TIME until
	 * a stop is requested. A send or sleep error only clears mbIsPlaying, and the loop carries on.
	 */
	private void startPantThread() {
		mPantThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mbIsManualStop) {
					if (mMsgSocket == null || mMsgSocket.isClosed()) {
						mbIsPlaying = false;
						continue;
					}
					
					try {
						sendMsgHeader(mMsgSocket,MsgConstantDevOne.NET_CMD_HEARTBEET,0);
						//每隔30S发送一个消息
						Thread.sleep(ConstantInfo.PANT_TIME);
					} catch (IOException e) {
						e.printStackTrace();
						mbIsPlaying = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
						mbIsPlaying = false;
					}
				}
			}
		});
		mPantThread.start();
	}
    
	private void closeScoket(Socket socket) {
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * Does nothing while playing; otherwise it clears the stop flag first, because every worker
	 * loop exits while that flag is set.
	 */
	@Override
	public void startVideo() {
		if (!mbIsPlaying) {
			mbIsManualStop = false;
			startVideoThread();
		}
	}
}
