/*
 * Static helpers that post integer messages to an Android Handler and build a device
 * implementation chosen by a type code. The three sendMyMsg overloads fill a pooled Message's
 * what, arg1 and arg2. Each returns whether the Handler queued the message, or logs and returns
 * false when the Handler is null. The two factory overloads map DEV_TYPES_ONE_X and
 * DEV_TYPES_FIVE_X to their implementations, passing the preview view, Handler and connection
 * details straight through.
 */
package mirilor.itouchviewp2p.idev;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import mirilor.itouchviewp2p.dev_five.DevFiveXImplEx;
import mirilor.itouchviewp2p.dev_one.DevOneXImplEx;
import mirilor.itouchviewp2p.util.ConstantInfo;

public class DevFactory {
    /**
     * Uses the default id and mask, so only arg2 varies; for example, msg1 = VIDEO_RESPOND_SUCCESS
     * posts what 0x1001, arg1 0x1F, arg2 1.
     */
    public static boolean sendMyMsg(Handler mh, int msg1) {
        boolean ret = false;
        if (mh == null) {
            Log.e("MSG", "DevFactory sendMyMsg1@handler is null...");
        } else {
            Message m = Message.obtain();
            m.what = ConstantInfo.VIDEO_RESPOND_MSG_ID;
            m.arg1 = ConstantInfo.VIDEO_RESPOND_MSG_MASK;
            m.arg2 = msg1;
            ret = mh.sendMessage(m);
        }

        return ret;
    }

    /**
     * The caller picks what, but arg1 still carries VIDEO_RESPOND_MSG_MASK, so receivers that
     * check the mask accept it.
     */
    public static boolean sendMyMsg(Handler mh, int msgId, int msg1) {
        boolean ret = false;
        if (mh == null) {
            Log.e("MSG", "DevFactory sendMyMsg1@handler is null...");
        } else {
            Message m = Message.obtain();
            m.what = msgId;
            m.arg1 = ConstantInfo.VIDEO_RESPOND_MSG_MASK;
            m.arg2 = msg1;
            ret = mh.sendMessage(m);
        }

        return ret;
    }

    /**
     * All three fields come from the caller, so arg1 holds no mask unless msg1 supplies it.
     */
    public static boolean sendMyMsg(Handler mh, int msgId, int msg1, int msg2) {
        boolean ret = false;
        if (mh == null) {
            Log.e("MSG", "DevFactory sendMyMsg2&handler is null...");
        } else {
            Message m = Message.obtain();
            m.what = msgId;
            m.arg1 = msg1;
            m.arg2 = msg2;
            ret = mh.sendMessage(m);
        }

        return ret;
    }

    /**
     * Returns null for any other code, including DEV_TYPES_NONE, so callers must check the result
     * before calling startVideo.
     */
    public static IBaseDev createDevImplByDevType(int devType, ImageView livePreview,
                                                  Handler mh, String usrName, String pwd, String ip, int port) {
        IBaseDev dev = null;
        switch (devType) {
            case ConstantInfo.DEV_TYPES_ONE_X:
                dev = new DevOneXImplEx(livePreview, mh, usrName, pwd, ip, port);
                break;
            case ConstantInfo.DEV_TYPES_FIVE_X:
                dev = new DevFiveXImplEx(livePreview, mh, usrName, pwd, ip, port);
                break;
            default:
                break;
        }
        return dev;
    }
    
    /**
     * Same mapping, but it also forwards the stream type and stream id to the implementation's
     * constructor; unknown codes still give null.
     */
    public static IBaseDev createDevImplByDevType(int devType, ImageView livePreview,
                                                  Handler mh, String usrName, String pwd, String ip, int port, int streamType, int streamId) {
        IBaseDev dev = null;
        switch (devType) {
            case ConstantInfo.DEV_TYPES_ONE_X:
                dev = new DevOneXImplEx(livePreview, mh, usrName, pwd, ip, port, streamType, streamId);
                break;
            case ConstantInfo.DEV_TYPES_FIVE_X:
                dev = new DevFiveXImplEx(livePreview, mh, usrName, pwd, ip, port, streamType, streamId);
                break;
            default:
                break;
        }
        
        return dev;
    }
}
