/*
 * Fills a menu list from row maps that each hold an "img" drawable resource id and a "name". Each
 * row shows one of two marker views, depending on whether it is the last row.
 */
package com.android.egeanbindapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.egeanbindapp.R;

import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter{
	public List<Map<String, Object>> mData;
	private Context mContext;
	public MenuAdapter(Context context ,List<Map<String, Object>> data){
		this.mData=data;
		mContext=context;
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
		 // Views are found once per inflated row and kept in the tag for reuse.
		 if (mConvertView == null){
			 mConvertView = LayoutInflater.from(mContext).inflate(R.layout.main_menu_item, null);
		    	mHolder = new ViewHolder();
		    	mHolder.menuImg=(ImageView)mConvertView.findViewById(R.id.menuImg);
		    	mHolder.menuname=(TextView)mConvertView.findViewById(R.id.menuName);
		    	mHolder.menuxTxt=(TextView)mConvertView.findViewById(R.id.xtImg);
		    	mHolder.menuxxTxt=(TextView)mConvertView.findViewById(R.id.stImg);
		    	mConvertView.setTag(mHolder);
	        }else{
	        	mHolder = (ViewHolder)mConvertView.getTag();
	        }
		 // The "img" value must be an Integer resource id, or the cast fails.
		 mHolder.menuImg.setImageResource((Integer) mData.get(mPosition).get("img"));
		 mHolder.menuname.setText(mData.get(mPosition).get("name").toString());
		 
		 // Hide both markers before choosing one, since a recycled row keeps whichever marker was
		 // visible; with four rows, positions 0 to 2 show xtImg and position 3 shows stImg.
		 mHolder.menuxTxt.setVisibility(View.GONE);
		 mHolder.menuxxTxt.setVisibility(View.GONE);
		 if(mPosition==mData.size()-1){
			 mHolder.menuxxTxt.setVisibility(View.VISIBLE);
		 }else{
			 mHolder.menuxTxt.setVisibility(View.VISIBLE);
		 }
		return mConvertView;
	}

	 class ViewHolder{
		 TextView menuname;
		 ImageView menuImg;
		 TextView menuxTxt;
		 TextView menuxxTxt;
	 }

}
