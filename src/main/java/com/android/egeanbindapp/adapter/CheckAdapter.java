/*
 * Backs a settings list in which each row shows a name, a message text and a SlipButton switch,
 * all read from one map per row in MultiChoiceIDs. A constructor either builds that list from
 * parallel name and state arrays or takes it as given. Flipping a switch posts a message with what
 * 0 to the handler, carrying the new state and the row position. The one exception is the guarded
 * row-5 case, where the switch is forced back on instead.
 */
package com.android.egeanbindapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.R;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.view.SlipButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckAdapter extends BaseAdapter {
	private boolean[] checkedItem;
	/**
	 * One map per row. getView reads "name", "msg" and "falg", and "falg" must hold the string
	 * "true" or "false", since it is compared with equals and a missing key would throw.
	 */
	ArrayList<Map<String, Object>> MultiChoiceIDs;
	private Handler mHandler;
	private LayoutInflater mInflater;
	private Context mContext;
	private String[] names;

	/**
	 * Builds the row maps from parallel arrays and stores each state as a string, so checkstate
	 * must be at least as long as name; no "msg" key is set here.
	 */
	public CheckAdapter(Context context, String[] name, boolean[] checkstate) {
		this.names = name;
		this.checkedItem = checkstate;
		MultiChoiceIDs = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < name.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", name[i]);
			item.put("falg", String.valueOf(checkstate[i]));
			MultiChoiceIDs.add(item);
		}
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public CheckAdapter(Context context, ArrayList<Map<String, Object>> MultiChoiceID) {
		mContext = context;
		MultiChoiceIDs=MultiChoiceID;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * Only this constructor sets mHandler; with the other two, switch changes are not reported
	 * anywhere.
	 */
	public CheckAdapter(Context context, ArrayList<Map<String, Object>> MultiChoiceID,Handler mHandlers) {
		mContext = context;
		MultiChoiceIDs=MultiChoiceID;
		mHandler=mHandlers;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return MultiChoiceIDs.size();
	}

	@Override
	public Object getItem(int position) {
		return MultiChoiceIDs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder holder = null;
		// Inflate the row and look up its views once, then reuse them through the tag when the
		// list recycles the row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friend_set_item_layout, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.setName);
			holder.msg=(TextView)convertView.findViewById(R.id.setMsg);
			holder.splitbutton=(SlipButton)convertView.findViewById(R.id.splitbutton);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holders = holder;
		String name=(String)MultiChoiceIDs.get(position).get("name");
		holder.name.setText(name);
		holder.msg.setText((String)MultiChoiceIDs.get(position).get("msg"));
		Common.systemPrint("falg="+MultiChoiceIDs.get(position).get("falg"));
		if(MultiChoiceIDs.get(position).get("falg").equals("true")){
			holder.splitbutton.setCheck(true);
		}else{
			Common.systemPrint("-------------------"+position);
			holder.splitbutton.setCheck(false);
		}
		
		
		// A new listener is attached on every bind, so a recycled switch reports this row's
		// position rather than the one it last showed.
		holder.splitbutton.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				Common.systemPrint("falg="+MultiChoiceIDs.get(0).get("falg"));
				// Toggling row 5 while row 4's "falg" is "true" puts the switch back on and shows
				// a toast instead of notifying the handler.
				if(position==5&&MultiChoiceIDs.get(4).get("falg").equals("true")){
					holders.splitbutton.setCheck(true);
					Toast.makeText(mContext, "您已设置了拒绝接收消息！", Toast.LENGTH_SHORT).show();
				}else{
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle=new Bundle();
					bundle.putBoolean("CheckState", CheckState);
					bundle.putInt("position", position);
					msg.setData(bundle);
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
				}
			}
		});
		return convertView;
	}

	final class ViewHolder {
		public TextView name;
		public TextView msg;
		public SlipButton splitbutton;
	}


}
