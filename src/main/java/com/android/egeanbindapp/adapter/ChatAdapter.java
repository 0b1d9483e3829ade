/*
 * Binds a list of chat messages to a list view, using a left row layout for type 1 messages and a
 * right one for type 0, and fills each row by its file type: audio bubble, image thumbnail, emoji
 * text, location card, schedule text or HTML. Row clicks go through playFile, which plays audio
 * with a static MediaPlayer, opens the picture or map screens, or posts a message to the Handler.
 * getPlayAudio switches a bubble between its animated and still background. Clicks, playFile and
 * getPlayAudio share the flags isPlay and isAudio, the last clicked positions and the last
 * animated view, so their call order matters.
 */
package com.android.egeanbindapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.egeanbindapp.LocationMapActivity;
import com.android.egeanbindapp.MapNewActivity;
import com.android.egeanbindapp.PictureZoomActivity;
import com.android.egeanbindapp.R;
import com.android.egeanbindapp.database.Constant;
import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.util.DateUtil;
import com.android.egeanbindapp.util.DownLoadImage;
import com.android.egeanbindapp.util.FaceConversionUtil;
import com.android.egeanbindapp.util.FileUtil;
import com.android.egeanbindapp.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {

	/**
	 * Static, so one player serves every adapter instance; it is released and set to null on
	 * completion, on any setup error, or when a different row is clicked.
	 */
	public static MediaPlayer player;
	private Context context;
	private LayoutInflater layoutInflater;
	List<MessageBean> mBeans;
	/**
	 * Flipped on every getPlayAudio call: false means the next call starts the animation, true
	 * means it restores the still bubble.
	 */
	public boolean isAudio = false;
	public boolean isPlay = false;
	public AnimationDrawable play_Animation;
	/**
	 * Static copy of the last clicked position; getPlayAudio and the text click listener read it
	 * to check whether that row is audio.
	 */
	private static int mPositions=0;
	public static View tView;
	String photo = null;
	String rPhoto = null;
	String lastTime=null;
	/**
	 * Compared with the clicked position so that a second click on the same audio row toggles
	 * playback instead of resetting it.
	 */
	private int mPosition=0;
	private int leght =0;
	private Handler mHandler;
	private TextView newText;
	/**
	 * The bubble last given the playing animation, with its message type in lastType (0 uses the
	 * s_ drawables, else r_); click listeners restore it before anything else plays.
	 */
	private TextView lastText;
	private int lastType;
	private String cId;
	List<String> timeList;
	
	/**
	 * Leaves timeList and cId null, so the map screens opened from playFile then get a null "cId"
	 * extra.
	 */
	public ChatAdapter(Context ct, List<MessageBean> messageBeans,Handler mHandlers,String photos,String rPhotos) {
		context = ct;
		layoutInflater = LayoutInflater.from(ct);
		mBeans = messageBeans;
		mHandler = mHandlers;
		photo = photos;
		rPhoto = rPhotos;
	}
	
	public ChatAdapter(Context ct, List<MessageBean> messageBeans,Handler mHandlers,String photos,String rPhotos,List<String> listTime,String cid) {
		context = ct;
		layoutInflater = LayoutInflater.from(ct);
		mBeans = messageBeans;
		mHandler = mHandlers;
		photo = photos;
		rPhoto = rPhotos;
		timeList = listTime;
		cId=cid;
	}

	public int getCount() {
		return mBeans.size();
	}

	public Object getItem(int position) {
		return mBeans.get(position);
	}
	
	/**
	 * Type 1 maps to IMVT_COM_MSG (0) and every other type to IMVT_TO_MSG (1); with
	 * getViewTypeCount returning 2, a recycled view always comes from a row of the same layout.
	 */
	public int getItemViewType(int position) {
		MessageBean entity = mBeans.get(position);
		return entity.type == 1 ? IMsgViewType.IMVT_COM_MSG
				: IMsgViewType.IMVT_TO_MSG;
	}
	
	public int getViewTypeCount() {
		return 2;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only types 1 and 0 have a layout to inflate. The holder caches the child views on the row's
	 * tag, so recycled rows skip findViewById.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageBean messageBean = mBeans.get(position);
		int msgtype = messageBean.type;
		ChatHolder chatHolder;
		if (convertView == null) {
			boolean isComMsg = false;
			if (msgtype == 1) {
				convertView = layoutInflater.inflate(R.layout.chat_item_left_layout,
						null);
				isComMsg = true;
			} else if (msgtype == 0) {
				convertView = layoutInflater.inflate(R.layout.chat_item_right_layout,
						null);
				isComMsg = false;
			}
			chatHolder = new ChatHolder();
			chatHolder.messageLayout = (LinearLayout) convertView.findViewById(R.id.messagelayout);
			chatHolder.mapLayout = (LinearLayout) convertView.findViewById(R.id.maplayout);
			chatHolder.rImage = (CircleImageView) convertView.findViewById(R.id.receiveImg);
			chatHolder.staustImage =(ImageView)convertView.findViewById(R.id.sendstaus);
			chatHolder.timeTxt = (TextView) convertView.findViewById(R.id.chatTime);
			chatHolder.messageTxt = (TextView) convertView.findViewById(R.id.message);
			chatHolder.mapTxt =(TextView) convertView.findViewById(R.id.maptext);
			chatHolder.isComMsg = isComMsg;
			convertView.setTag(chatHolder);
		} else {
			chatHolder = (ChatHolder) convertView.getTag();
		}
		// A recycled holder still has the previous row's state, so time, layouts, status icon,
		// text, background and gravity are reset before this row is filled.
		chatHolder.timeTxt.setVisibility(View.VISIBLE);
		chatHolder.messageLayout.setVisibility(View.GONE);
		chatHolder.mapLayout.setVisibility(View.GONE);
		chatHolder.timeTxt.setText(DateUtil.getlistMin(messageBean.getTime()));
		chatHolder.staustImage.setVisibility(View.GONE);
		chatHolder.messageTxt.setText("");
		chatHolder.messageTxt.setBackgroundDrawable(null);
		chatHolder.messageTxt.setBackgroundResource(0);
		chatHolder.messageTxt.setGravity(Gravity.TOP);
		// IMVT_COM_MSG is 0, so this branch runs for type 0 rows (right layout): they show photo
		// and the isSenderComplete marker, while other rows show rPhoto and the unread marker.
		if (msgtype == IMsgViewType.IMVT_COM_MSG) {
			if (photo != null) {
				// The cache name is the part after the last "/", so "dir/b.png" is looked up as
				// "b.png" at 80x80; a failed load falls back to friend_photo.
				Bitmap photBitmap = FileUtil.getImageURI(photo, photo.substring(photo.lastIndexOf("/") + 1), 80, 80);
				if (photBitmap != null) {
					chatHolder.rImage.setImageBitmap(photBitmap);
				} else {
					chatHolder.rImage.setImageResource(R.drawable.friend_photo);
				}
			} else {
				chatHolder.rImage.setImageResource(R.drawable.friend_photo);
			}
			if(messageBean.isSenderComplete==2){
				chatHolder.staustImage.setVisibility(View.VISIBLE);
			}
		} else {
			// isRead 2 is the unread state: it shows pad_wd here, and a click on such a row posts
			// what=1 to the Handler.
			if (messageBean.isRead==2) {
				chatHolder.staustImage.setVisibility(View.VISIBLE);
				chatHolder.staustImage.setImageResource(R.drawable.pad_wd);
			}
			if (rPhoto != null) {
				Bitmap photBitmap = FileUtil.getImageURI(rPhoto, rPhoto.substring(rPhoto.lastIndexOf("/") + 1), 80, 80);
				if (photBitmap != null) {
					chatHolder.rImage.setImageBitmap(photBitmap);
				} else {
					chatHolder.rImage.setImageResource(R.drawable.friend_photo);
				}
			} else {
				chatHolder.rImage.setImageResource(R.drawable.friend_photo);
			}

		}
		int fileType = messageBean.getFileType();
		// Type 16 rows use the separate map layout and its mapTxt; every other type uses the
		// message bubble.
		if(fileType==16){
			chatHolder.mapLayout.setVisibility(View.VISIBLE);
		}else{
			chatHolder.messageLayout.setVisibility(View.VISIBLE);
		}
		
		// any file type without its own layout is shown as HTML text
		if (fileType == 8 || fileType == 16 || fileType == Constant.MESSAGETYPE_TXT || fileType == Constant.FILETYPE_AUDIO || fileType == Constant.FILETYPE_IMAGE || fileType == Constant.FILETYPE_MAP|| fileType == 38) {
			fileType = messageBean.getFileType();
		} else {
			// 101 is a local value that only selects the HTML branch of the switch below.
			fileType = 101;
		}
		switch (fileType) {
		// Audio shows a still bubble by sender side; getPlayAudio later swaps it for the
		// animation.
		case Constant.FILETYPE_AUDIO:
			if (messageBean.getType() == 0) {
				chatHolder.messageTxt.setBackgroundResource(R.drawable.s_3);
			} else {
				chatHolder.messageTxt.setBackgroundResource(R.drawable.r_3);
			}
			break;
		case Constant.FILETYPE_IMAGE:
			String img = String.valueOf(messageBean.getLocalPath());
			try {
				// Scaled to 140x160 for the bubble background; an OutOfMemoryError is swallowed,
				// so the background cleared above stays empty.
				Bitmap bmp = FileUtil.readBitmapAutoSizes(img, 140, 160);
				if (bmp != null) {
					chatHolder.messageTxt.setBackgroundDrawable(new BitmapDrawable(bmp));
				} else {
					chatHolder.messageTxt.setBackgroundResource(0);
				}
			} catch (OutOfMemoryError e) {

			}
			break;
		// Same text placement as the map type but without the map background; playFile opens both
		// the same way.
		case 8:
			chatHolder.messageTxt.setGravity(Gravity.BOTTOM);
			chatHolder.messageTxt.setText(messageBean.fileName);
			break;
		case Constant.FILETYPE_MAP:
			chatHolder.messageTxt.setBackgroundResource(R.drawable.chat_map);
			chatHolder.messageTxt.setGravity(Gravity.BOTTOM);
			chatHolder.messageTxt.setText(messageBean.fileName);
			break;
		case Constant.MESSAGETYPE_TXT:
			// Emoji codes in the text are turned into image spans by FaceConversionUtil.
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context,messageBean.getFileName());
			chatHolder.messageTxt.setText(spannableString);
			break;
		case 16:
			// Wrapper tags are stripped, the text is split on "<br/>", and the fourth segment is
			// taken after its full-width colon: "a<br/>b<br/>c<br/>label：Main St" gives "Main St".
			// Fewer than four segments or no colon throws.
			String str = messageBean.getFileName().replace("<html><body>","").replace("</body><html>", "");
			String adrress = str.split("<br/>")[3].split("：")[1];
			Common.systemPrint(adrress);
			chatHolder.mapTxt.setText(adrress);
			break;
		case 38:
			StringBuffer sb = new StringBuffer();
			try {
				// Schedule text is JSON with SCHEDULE_NAME, LAUNCH_DATE and SCHEDULE_CONTENT; bad
				// JSON or a missing key stops appending, and only the lines built so far are
				// shown.
				JSONObject json = new JSONObject(messageBean.fileName);
				sb.append("日程名称:"+json.getString("SCHEDULE_NAME")+"\n");
				sb.append("提醒日期:"+json.getString("LAUNCH_DATE")+"\n");
				sb.append("提醒内容:"+json.getString("SCHEDULE_CONTENT"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			chatHolder.messageTxt.setText(sb.toString());
			break;
		case 101:
			Common.systemPrint(messageBean.getFileName());
			// imgGetter supplies drawables for img tags from the local image folder;
			// LinkMovementMethod makes links in the HTML clickable.
			chatHolder.messageTxt.setText(Html.fromHtml(messageBean.getFileName(), imgGetter, null));
			chatHolder.messageTxt.setMovementMethod(LinkMovementMethod.getInstance());
			break;
		default:
			break;
		}
		// The anonymous listeners need a final reference, and chatHolder is assigned in two
		// branches.
		final ChatHolder finalviewHolder = chatHolder;
		// Restores the last animated bubble. A click on another row, or on a non-audio row, stops
		// the animation, releases the player and clears both flags so playFile starts fresh; a
		// second click on the same audio row keeps them so playFile stops playback. The position
		// is then recorded, the file handled, and unread rows reported to the Handler with id and
		// position.
		chatHolder.messageLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Common.systemPrint("----------------=s");
				if (messageBean.type == 1) {
					finalviewHolder.staustImage.setVisibility(View.GONE);
					finalviewHolder.staustImage.setImageResource(0);
				}
				if (lastText != null) {
					if (lastType == 0) {
						lastText.setBackgroundResource(R.drawable.s_3);
					} else {
						lastText.setBackgroundResource(R.drawable.r_3);
					}
				}
				if (mPosition == position && messageBean.fileType == Constant.FILETYPE_AUDIO) {
					leght = position;
				} else {
					if (play_Animation != null) {
						play_Animation.stop();
						play_Animation = null;
					}
					if (player != null) {
						player.release();
						player = null;
					}
					isPlay = false;
					isAudio = false;
				}
				mPosition = position;
				mPositions = position;
				tView = v;
				Common.systemPrint("messageBean="
						+ messageBean.localPath);
				playFile(messageBean, finalviewHolder.messageTxt);// 播放
				if (messageBean.isRead == 2) {
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("id", messageBean.id);
					bundle.putInt("position", position);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});
		// Same steps as the message layout listener, for the map layout of type 16 rows.
		chatHolder.mapLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Common.systemPrint("----------------=s");
				if (messageBean.type == 1) {
					finalviewHolder.staustImage.setVisibility(View.GONE);
					finalviewHolder.staustImage.setImageResource(0);
				}
				if (lastText != null) {
					if (lastType == 0) {
						lastText.setBackgroundResource(R.drawable.s_3);
					} else {
						lastText.setBackgroundResource(R.drawable.r_3);
					}
				}
				if (mPosition == position && messageBean.fileType == Constant.FILETYPE_AUDIO) {
					leght = position;
				} else {
					if (play_Animation != null) {
						play_Animation.stop();
						play_Animation = null;
					}
					if (player != null) {
						player.release();
						player = null;
					}
					isPlay = false;
					isAudio = false;
				}
				mPosition = position;
				mPositions = position;
				tView = v;
				Common.systemPrint("messageBean="
						+ messageBean.localPath);
				playFile(messageBean, finalviewHolder.messageTxt);// 播放
				if (messageBean.isRead == 2) {
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("id", messageBean.id);
					bundle.putInt("position", position);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});
		
		// Unlike the layout listeners, this restores lastText only when the previously clicked row
		// (still in mPositions here) is audio.
		chatHolder.messageTxt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (messageBean.type == 1) {
					finalviewHolder.staustImage.setVisibility(View.GONE);
					finalviewHolder.staustImage.setImageResource(0);
				}
				if (lastText != null) {
					if (mBeans.get(mPositions).fileType == Constant.FILETYPE_AUDIO) {
						if (lastType == 0) {
							lastText.setBackgroundResource(R.drawable.s_3);
						} else {
							lastText.setBackgroundResource(R.drawable.r_3);
						}
					}
				}
				if (!(mPosition == position && messageBean.fileType == Constant.FILETYPE_AUDIO)) {
					if (play_Animation != null) {
						play_Animation.stop();
						play_Animation = null;
					}
					if (player != null) {
						player.release();
						player = null;
					}
					isPlay = false;
					isAudio = false;
				}
				mPosition = position;
				mPositions = position;
				tView = v;
				playFile(messageBean, finalviewHolder.messageTxt);// 播放
				if (messageBean.isRead==2) {
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("id",messageBean.id);
					bundle.putInt("position",position);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});

		// Returns false so the long click is not consumed.
		chatHolder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Chooses the action by fileType. For audio, the first click with both flags false calls
	 * getPlayAudio (animation on, isAudio true), sets isPlay and starts playback; a second click
	 * on the same row takes the else branch, releases the player and calls getPlayAudio again
	 * (animation off, isAudio false).
	 */
	public void playFile(final MessageBean message, final TextView mTextView) {
		Common.systemPrint("message.fileType=" + message.fileType);
		if (message.fileType == Constant.FILETYPE_AUDIO) {
			if (!isPlay) {
				getPlayAudio(message.type, mTextView);
				isPlay = true;
				player = new MediaPlayer();
				// On completion and on every setup error the same steps run: release, null the
				// field, flip isPlay back and call getPlayAudio so the animation stops and the
				// flags pair up again.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						mediaPlayer.release();
						player = null;
						isPlay = !isPlay;
						getPlayAudio(message.type, mTextView);
					}
				});
				try {
					Common.systemPrint("message.localPath="+ message.localPath);
					player.setDataSource(message.localPath);
					// prepare() is synchronous and blocks this thread until the local file is
					// ready.
					player.prepare();
					player.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					player.release();
					player = null;
					isPlay = !isPlay;
					getPlayAudio(message.type, mTextView);
				} catch (SecurityException e) {
					e.printStackTrace();
					player.release();
					player = null;
					isPlay = !isPlay;
					getPlayAudio(message.type, mTextView);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					player.release();
					player = null;
					isPlay = !isPlay;
					getPlayAudio(message.type, mTextView);
				} catch (IOException e) {
					e.printStackTrace();
					player.release();
					player = null;
					isPlay = !isPlay;
					getPlayAudio(message.type, mTextView);
				}
			} else {
				if (player != null) {
					player.release();
					player = null;
				}
				isPlay = !isPlay;
				getPlayAudio(message.type, mTextView);
			}
		} else if (message.fileType == Constant.FILETYPE_IMAGE) {
			Intent inte = new Intent(context, PictureZoomActivity.class);
			inte.putExtra("path", message.localPath);
			context.startActivity(inte);
			((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_left_out);
		} else if (message.fileType == Constant.FILETYPE_MAP||message.fileType == 8) {
			// localPath holds "lat,lng,time": "31.2,121.4,t" becomes
			// [{"GET_GPS_DATE":"t","types":"1","address":fileName,"LONGITUDE":"121.4","LATITUDE":"31.2"}].
			// The extras pass the message receiver as "account" and the sender as "receiver".
			String[] path = message.localPath.split(",");
			StringBuffer sb = new StringBuffer();
			sb.append("[{\"GET_GPS_DATE\":\"");
			sb.append(path[2] + "\",\"types\":\"" + 1 + "\",\"address\":\"" + message.fileName + "\",\"LONGITUDE\":\"");
			sb.append(path[1] + "\",\"LATITUDE\":\"");
			sb.append(path[0] + "\"}]");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("message", sb.toString());
			bundle.putString("type", "chatmessage");
			bundle.putString("account", message.receiver);
			bundle.putString("receiver", message.sender);
			bundle.putString("cId", cId);
			intent.putExtras(bundle);
			intent.setClass(context, LocationMapActivity.class);
			context.startActivity(intent);
		} else if (message.fileType == 16) {
			// Parses fileName as in getView: the fourth "<br/>" segment after its colon becomes
			// "localPath" and the sixth becomes "UserStatus", while localPath's first two values
			// become "message" and its third "time".
			String str = message.fileName.replace("<html><body>", "").replace("</body><html>", "");
			String adrress = str.split("<br/>")[3].split("：")[1];
			String[] path = message.localPath.split(",");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("message",path[0]+","+path[1]);
			bundle.putString("time", path[2]);
			bundle.putString("name",message.receiver);
			bundle.putString("localPath",adrress);
			bundle.putString("account", message.receiver);
			bundle.putString("receiver", message.sender);
			bundle.putString("cId", cId);
			bundle.putString("UserStatus", str.split("<br/>")[5].split("：")[1]);
			intent.putExtras(bundle);
			intent.setClass(context, MapNewActivity.class);
			context.startActivity(intent);
		} else if (message.fileType == 2) {
			Message msg= new Message();
			msg.what=3;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Remembers the view and type in lastText and lastType, then starts the animation or restores
	 * the still bubble depending on isAudio and whether the row at mPositions is audio. Exceptions
	 * are swallowed, and isAudio flips on every call, so calls must alternate start and stop.
	 */
	private void getPlayAudio(int Msgtype, final TextView mTextView) {
		lastText = mTextView;
		lastType = Msgtype;
		try {
			Common.systemPrint("isAudio="+isAudio);
			if (!isAudio && mBeans.get(mPositions).getFileType() == Constant.FILETYPE_AUDIO) {
				if (Msgtype == 0) {
					mTextView.setBackgroundResource(R.anim.itmes_record_anim);
				} else {
					mTextView.setBackgroundResource(R.anim.itmer_record_anim);
				}
				// The background just set from the anim resource is read back as the
				// AnimationDrawable to start.
				play_Animation = (AnimationDrawable) mTextView.getBackground();
				play_Animation.start();
				Common.systemPrint("mTextView.getBackground()="+mTextView.getBackground());
			} else {
				if (mTextView.getBackground() != null&& mBeans.get(mPositions).getFileType() == Constant.FILETYPE_AUDIO) {
					if (Msgtype == 0) {
						mTextView.setBackgroundResource(R.drawable.s_3);
					} else {
						mTextView.setBackgroundResource(R.drawable.r_3);
					}
				}
				// Clearing lastText stops click listeners from restoring a bubble that is already
				// still.
				lastText = null;
				play_Animation.stop();
				play_Animation = null;

			}
		} catch (Exception e) {
		}

		isAudio = !isAudio;
	}

	/**
	 * Caches a row's child views on its tag; isComMsg is true for the left (type 1) layout.
	 */
	class ChatHolder {
		public LinearLayout messageLayout;
		public LinearLayout mapLayout;
		public CircleImageView rImage;
		public TextView timeTxt;
		public TextView messageTxt;
		public TextView mapTxt;
		public boolean isComMsg = false;
		public ImageView staustImage;
	}

	/**
	 * 消息传入传出
	 */
	public interface IMsgViewType {
		/**
		 * getItemViewType returns 0 for type 1 messages and 1 for all others.
		 */
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Looks up an img source by its last path part in FileUtil.getDirectoryImg(), so "a/b/c.jpg"
	 * becomes that folder plus "c.jpg". An existing file is decoded with bounds set to its own
	 * size; a missing file or any exception starts DownLoadImage with the Handler and returns
	 * null, so that image is left out of this text.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Common.systemPrint("source=" + source);
			Drawable drawable = null;
			if (source == null) {
				return null;
			}
			try {
				String fileString = FileUtil.getDirectoryImg()
						+ source.substring(source.lastIndexOf("/") + 1,
								source.length());
				File filePath = new File(fileString);
				if (filePath.exists()) {
					drawable = Drawable.createFromPath(fileString);
					if (drawable == null) {
						new DownLoadImage(mHandler, context).execute(source);
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				} else {
					new DownLoadImage(mHandler, context).execute(source);
				}
			} catch (Exception e) {
				new DownLoadImage(mHandler, context).execute(source);
			}
			return drawable;
		}
	};


}
