/*
 * Binds an add-friend list whose rows are maps with "type", "photo", "name", "account", "pn" and
 * an Integer "staus". Rows are grouped by the letter GetAlphas.getAlpha derives from "type", and
 * the first row of each run of equal letters shows a header, titled "搜索结果" for the "S" group.
 * Pressing the add button of a row whose staus is not 1 sends message 10 with that row's "pn" and
 * position to the caller's handler. As a SectionIndexer it exposes one section per row.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.egeanbindapp.R;
import com.android.egeanbindapp.util.FileUtil;
import com.android.egeanbindapp.util.GetAlphas;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加好友通讯适配器
 */
@SuppressWarnings("unchecked")
public class AddFriendAdapter extends BaseAdapter implements SectionIndexer{
	private LayoutInflater inflater;
	private List<Map<String,Object>> list;
	private Context mContext;
	private String[] sections;
	/**
	 * Maps each letter to the first row index that has it.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Receives add-button clicks; supplied by the caller.
	 */
	private Handler handler;
	public AddFriendAdapter(Context context, List<Map<String,Object>> lists,Handler mHandler) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(context);
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[lists.size()];
		this.list = lists;
		handler = mHandler;
		// One section entry is stored per row, not per letter. alphaIndexer keeps the first row
		// index for each letter.
		for (int i=0;i<lists.size();i++) {
			String type = (String)lists.get(i).get("type");
			String alpha = GetAlphas.getAlpha(type);
			if (!alphaIndexer.containsKey(alpha)) {
				alphaIndexer.put(alpha, i);
			}
			sections[i] = alpha;
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their views cached in a ViewHolder tag that recycled rows
		// reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.addfriend_item, null);
			holder = new ViewHolder();
			holder.titel = (TextView) convertView.findViewById(R.id.titletxt);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.number = (TextView)convertView.findViewById(R.id.number);
			holder.photo = (ImageView)convertView.findViewById(R.id.imageView);
			holder.addButton = (Button)convertView.findViewById(R.id.addbtn);
			holder.msglayout = (RelativeLayout)convertView.findViewById(R.id.msgayout);
			holder.tiellayout = (LinearLayout)convertView.findViewById(R.id.titelyout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden first because a recycled row may still show a header from an earlier position.
		holder.tiellayout.setVisibility(View.GONE);
		//显示提示栏
		final Map<String, Object>map = list.get(position);
		String currentStr = GetAlphas.getAlpha((String)map.get("type"));
		String previewStr = "";
		// Row 0 is compared with " " so it gets a header unless its letter is a space; for letters
		// A, A, B headers appear on rows 0 and 2.
		if(((position-1)>=0)){
			previewStr = GetAlphas.getAlpha((String)list.get(position-1).get("type"));
		}else{
			previewStr = " ";
		}
		if(!previewStr.equals(currentStr)){
			holder.tiellayout.setVisibility(View.VISIBLE);
			// The "S" group holds the search results; other letters are titled by their letter.
			if(currentStr.equals("S")){
				holder.titel.setText("搜索结果");
			}else{
				holder.titel.setText(currentStr);
			}
		}
		
		FileUtil.setImage(holder.photo, (String)map.get("photo"), mContext);
		holder.name.setText((String)map.get("name"));
		holder.number.setText((String)map.get("account"));
		// The text is reset because a recycled button may still read "已添加".
		holder.addButton.setText(R.string.friend_add);
		// "staus" must be present as an Integer, since it is unboxed here and in the listener; 1
		// marks an added friend.
		if(((Integer)map.get("staus"))==1){
			holder.addButton.setBackgroundResource(R.drawable.dele_btn);
			holder.addButton.setText("已添加");
		}else{
			holder.addButton.setBackgroundResource(R.drawable.selector_addbtn);
		}
		holder.addButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// staus is read again at click time, so if the caller sets it to 1 after binding,
				// the click sends nothing.
				if(((Integer)map.get("staus"))!=1){
					Message msg = new Message();
					msg.what = 10;
					Bundle bundle = new Bundle();
					bundle.putString("pn", (String)map.get("pn"));
					// pn and position tell the handler which row was pressed.
					bundle.putInt("position", position);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			
		});
		
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// The row returned is the first row with that section's letter.
		String key = sections[section];
		return alphaIndexer.get(key);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() { 
		// The internal array itself is returned, not a copy.
		return sections;
	}
	
	/**
	 * Holds one inflated row's views so getView skips findViewById when the row is reused.
	 */
	class ViewHolder {
		TextView titel;
		TextView name;
		ImageView photo;
		TextView number;
		Button addButton;
		RelativeLayout msglayout;
		LinearLayout tiellayout;
	}
}
