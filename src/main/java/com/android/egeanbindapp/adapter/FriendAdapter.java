/*
 * Fills a friend list from a list of row maps, where each row shows an avatar, a name, an unread
 * count and the latest message with its time, and may show a delete button. The static pont marks
 * the single row whose delete button may appear. A click on that button posts a message with what
 * 4 to the handler, carrying the row's id, pn, account and position, and then clears pont.
 * updateListView swaps in a new list and redraws.
 */
package com.android.egeanbindapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.egeanbindapp.R;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class FriendAdapter extends BaseAdapter {

	/**
	 * Index of the row allowed to show its delete button, or -1 for none; because it is static,
	 * every instance shares it.
	 */
	public static int pont = -1;
	public List<Map<String, Object>> mData;
	private Context mContext;
	private float mUpX;
	private float mDownX;
	Handler mHandler;

	public FriendAdapter(Context context, List<Map<String, Object>> data,
			Handler mHandlers) {
		this.mData = data;
		mContext = context;
		this.mHandler = mHandlers;
	}

	/**
	 * Replaces the list reference rather than copying into it, so later changes to the caller's
	 * list show up at the next redraw.
	 */
	public void updateListView(List<Map<String, Object>> list) {
		mData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int Index) {
		return mData.get(Index);
	}

	@Override
	public long getItemId(int Index) {
		return Index;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int mPosition, View mConvertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (mConvertView == null) {
			mConvertView = LayoutInflater.from(mContext).inflate(
					R.layout.friend_list_item_layout, null);
			mHolder = new ViewHolder();
			mHolder.listall = (RelativeLayout) mConvertView
					.findViewById(R.id.listall);
			mHolder.friendimg = (CircleImageView) mConvertView
					.findViewById(R.id.friendimg);
			mHolder.countTxt = (TextView) mConvertView.findViewById(R.id.count);
			mHolder.readingText = (TextView) mConvertView
					.findViewById(R.id.readingText);
			mHolder.friendname = (TextView) mConvertView
					.findViewById(R.id.friendname);
			mHolder.Delete = (Button) mConvertView.findViewById(R.id.delebtn);
			mHolder.typeImg = (ImageView) mConvertView
					.findViewById(R.id.typeImg);
			mHolder.friendmsg = (TextView) mConvertView
					.findViewById(R.id.friendmsg);
			mConvertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) mConvertView.getTag();
		}
		// Reset the count and the type icon first, because a recycled row may still show the
		// previous row's values.
		mHolder.countTxt.setVisibility(View.GONE);
		mHolder.readingText.setVisibility(View.VISIBLE);
		mHolder.countTxt.setText("");
		mHolder.typeImg.setVisibility(View.GONE);
		// The Common.andminUser account always gets the main_kf image. Every other account uses
		// its "imgNameBim" bitmap and falls back to main_photo when that is null.
		if (mData.get(mPosition).get("account").equals(Common.andminUser)) {
			mHolder.friendimg.setImageResource(R.drawable.main_kf);
		} else {
			if (mData
					.get(mPosition)
					.get("account")
					.equals(SharedPre.get(mContext, SharedPre.user_account))) {
				Bitmap bitmap = (Bitmap) mData.get(mPosition).get("imgNameBim");
				if (bitmap != null) {
					mHolder.friendimg.setImageBitmap(bitmap);
				} else {
					mHolder.friendimg.setImageResource(R.drawable.main_photo);
				}
			} else {
				Bitmap head = (Bitmap) mData.get(mPosition).get("imgNameBim");
				if (head != null) {
					mHolder.friendimg.setImageBitmap(head);
				} else {
					mHolder.friendimg.setImageResource(R.drawable.main_photo);
				}
			}
		}
		// The "msg" value must be an Integer: for 3 the badge shows "3", and for 0 it stays
		// hidden.
		int msgcount = (Integer) mData.get(mPosition).get("msg");
		if (msgcount > 0) {
			mHolder.countTxt.setVisibility(View.VISIBLE);
			mHolder.countTxt.setText(msgcount + "");
		}
		if (mData.get(mPosition).get("msgname") != null) {
			mHolder.readingText.setText(mData.get(mPosition).get("msgtime")
					.toString());
			int msgtype = (Integer) mData.get(mPosition).get("msgtype");
			int msgisRed = (Integer) mData.get(mPosition).get("msgisRed");
			// type 16 is a location message
			if (msgtype == 16) {
				mHolder.typeImg.setVisibility(View.VISIBLE);
				mHolder.friendmsg.setText("[位置]");
			} else {
				mHolder.friendmsg.setText(mData.get(mPosition).get("msgname").toString());
			}
			// The icon chosen here is only seen when msgtype is 16, since typeImg stays hidden
			// otherwise. A msgisRed of 1 greys the text, and any other value turns it orange.
			if (msgisRed == 1) {
				mHolder.typeImg.setImageResource(R.drawable.readyimg);
				mHolder.friendmsg.setTextColor(Color.parseColor("#b7b7b7"));
			} else {
				mHolder.typeImg.setImageResource(R.drawable.readwimg);
				mHolder.friendmsg.setTextColor(Color.parseColor("#fe8d49"));
			}
		} else {
			// A recycled row may still show another row's last message and its time.
			mHolder.readingText.setText("");
			mHolder.friendmsg.setText("");
		}
		mHolder.Delete.setVisibility(View.GONE);
		// The delete button shows only on the pont row, and never for the Common.andminUser
		// account or the logged-in account stored in SharedPre.
		if (mPosition == pont
				&& !mData.get(pont).get("account").equals(Common.andminUser)
				&& !mData.get(pont).get("account")
						.equals(SharedPre.get(mContext, SharedPre.user_account))) {
			mHolder.Delete.setVisibility(View.VISIBLE);
		}
		mHolder.Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 4;
				Bundle bd= new Bundle();
				bd.putInt("id", (Integer) mData.get(mPosition).get("id"));
				bd.putString("pn", mData.get(mPosition).get("pn").toString());
				bd.putString("account", mData.get(mPosition).get("account").toString());
				bd.putInt("position", mPosition);
				msg.setData(bd);
				mHandler.sendMessage(msg);
				// Clearing pont does not itself redraw the list, so the button stays visible until
				// that row is bound again.
				pont = -1;
			}
		});
		mHolder.friendname.setText(mData.get(mPosition).get("name").toString());
		return mConvertView;
	}

	class ViewHolder {
		RelativeLayout listall;
		TextView countTxt;
		TextView readingText;
		CircleImageView friendimg;
		TextView friendname;
		TextView friendmsg;
		ImageView typeImg;
		Button Delete;
	}

}
