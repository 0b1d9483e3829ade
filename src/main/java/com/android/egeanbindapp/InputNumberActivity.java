/*
 * Shows a twelve-key on-screen keypad and fills ten EditText slots in order as keys are tapped.
 * When the tenth slot is filled, the slot texts are joined, any "#" is removed, and the code is
 * looked up through WebService.InvitationCode on a MyThread while a wait dialog shows. MyThread
 * posts what codes to mHandler on the main thread, which closes the dialog and either returns the
 * looked-up value as the "result" extra with RESULT_OK or shows a toast. inEditText must run
 * before inView so the click listener finds the slots. Pressing back also returns RESULT_OK, with
 * "result" set to "finish".
 */
package com.android.egeanbindapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InputNumberActivity extends BaseActivity{
	
	private GridView gridview1;
	private List<EditText> editTextList;
	/**
	 * Key labels in grid order: position 9 is "#", and position 11 has an empty label because it
	 * acts as the delete key.
	 */
	String[] numData={"1","2","3","4","5","6","7","8","9","#","0",""};
	ArrayList<HashMap<String, Object>> lstImageItem;
	/**
	 * Index of the next slot to fill, from 0 to 10; it also equals the number of filled slots.
	 */
	int inputCount=0;
	WebService webService;
	LoadingDialog dialog;
	private EditText mNemBer1Text;
	private EditText mNemBer2Text;
	private EditText mNemBer3Text;
	private EditText mNemBer4Text;
	private EditText mNemBer5Text;
	private EditText mNemBer6Text;
	private EditText mNemBer7Text;
	private EditText mNemBer8Text;
	private EditText mNemBer9Text;
	private EditText mNemBer10Text;
	/** 获取邀请码的亲情号码编号 */
	private String mId;
	/** 获取亲情号码编号 */
	private String mCad;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_dialog_layout);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webService=new WebService(this);
		inEditText();
		inView();
	}

	/**
	 * Builds one adapter map per numData entry under the "ItemText" key, then wires the grid's
	 * look and its tap handling.
	 */
	private void inView(){
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<numData.length;i++)
		{
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("ItemText", numData[i]);
			lstImageItem.add(map);
		}
		gridview1=(GridView)findViewById(R.id.gridview1);
		SimpleAdapter saImageItems = new SimpleAdapter(context,
				lstImageItem,
				R.layout.input_itime,
				new String[] {"ItemText" },
				new int[] {R.id.numberTxt}){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View superview = super.getView(position, convertView, parent);
				LinearLayout numberLayout=(LinearLayout)superview.findViewById(R.id.numLayout);
				TextView number=(TextView)superview.findViewById(R.id.numberTxt);
				ImageView numberImg=(ImageView)superview.findViewById(R.id.numberImg);
				numberImg.setVisibility(View.GONE);
				
				// Both branches set a colour because rows are recycled through convertView;
				// without the else, a recycled "#" or delete row would leave its grey background
				// on a digit key.
				if(position==9||position==11){
					numberLayout.setBackgroundColor(Color.parseColor("#D5DADB"));
				}else{
					numberLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				// The delete key shows its image instead of text; the else restores the text on
				// recycled views.
				if(position==11){
					numberImg.setVisibility(View.VISIBLE);
					number.setVisibility(View.GONE);
				}else{
					number.setVisibility(View.VISIBLE);
				}
				return superview;
			}
			
		};
		gridview1.setAdapter(saImageItems);
		//为GridView设置监听器 ----当GridView中的元素被点中时触发
		gridview1.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,View view, int position , long id){
				if(inputCount==-1){
					inputCount=0;
				}
				Common.systemPrint("inputCount="+inputCount);
				// Delete steps back one slot and clears it, and does nothing at 0; for example,
				// after typing 1, 2, 3 the count is 3, and delete clears slot index 2 and leaves
				// the count at 2.
				if(position==11){
					if(editTextList!=null&&editTextList.size()>0&&inputCount>0){
						inputCount--;
						editTextList.get(inputCount).setText("");
					}
				}else{
					// Any other key writes its label into the current slot and advances; once all
					// ten slots are filled, further keys are ignored until delete is used.
					if(editTextList!=null&&editTextList.size()>0&&inputCount<10){
						editTextList.get(inputCount).setText(""+lstImageItem.get(position).get("ItemText"));
						inputCount++;
					}
				}
				Common.systemPrint("ss==="+inputCount);
				if(editTextList!=null&&editTextList.size()>0){
					updateEditText();
				}
				// Each slot holds one character, so the joined code has 10 characters minus one
				// per "#"; for example, "12#4567890" becomes "124567890".
				if(inputCount==10){
					String resultString = "";
					for (int i = 0; i < editTextList.size(); i++) {
						resultString += editTextList.get(i).getText();
					}
					resultString=resultString.replace("#", "");
					mId = resultString;
					boolean flag=webService.isNetworkConnected(InputNumberActivity.this);
					if(flag){
						dialog = Common.showWaitDialog(InputNumberActivity.context,
								InputNumberActivity.context.getResources().getString(R.string.wait));
								new MyThread(0).start();
					}else{
						// Without a network no thread is started and message 2 shows the network
						// toast.
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					}
				}
			}
		});
	}
	
	/**
	 * Every message first closes any wait dialog, then acts on its what code: 0 returns mCad to
	 * the caller, 2 and 3 only show a toast and leave the keypad open.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				Common.cancelWaitDialog(context, dialog);
			}
			switch (msg.what) {
			case 0: {
				// 成功申请到一个亲情号码
				Common.systemPrint("Result:" + mCad);
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", mCad);
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
				break;
			}
			case 2: {
				// 网络异常
				Common.showToast(InputNumberActivity.this,"网络异常" , Toast.LENGTH_SHORT);
				break;
			}
			case 3: {
				// 输入的亲情码不存在
				Common.showToast(InputNumberActivity.this, "亲情码不存在,请重新输入亲情码！", Toast.LENGTH_SHORT);
				break;
			}
			default:
				break;
			}

		}

	};
	/**
	 * Only index 0 does work; mCad is written on this thread and read later by mHandler on the
	 * main thread.
	 */
	class MyThread extends Thread {
		int index = 0;
		public MyThread(int count) {
			this.index = count;
		}
		public void run() {
			super.run();
			Message message = new Message();
			if (index == 0) {
				try {
					mCad = webService.InvitationCode(mId, SERVICE_TICKETS);
					if (mCad != null) {
						// A value starting with "55" sends message 0; the values "-1", "9", "100",
						// anything starting with "error", a null result or an exception send
						// message 3; any other value sends no message.
						if (mCad.startsWith("55")) {
							mHandler.sendEmptyMessage(0);
						} else if (mCad.equals("-1") || mCad.equals("9")
								|| mCad.equals("100")|| mCad.startsWith("error")) {
							mHandler.sendEmptyMessage(3);
						}
					} else {
						mHandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(3);
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back event is handled, not auto-repeats; other keys are reported as
		// unhandled.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			 Intent resultIntent = new Intent();
			 Bundle bundle=new Bundle();
			 bundle.putString("result", "finish");
			 resultIntent.putExtras(bundle);
			 setResult(RESULT_OK, resultIntent);
			 finish();
			 return true;
		}
		
		return false;
	}
	
	/**
	 * The order of the add calls sets the fill order, starting at dataNumber1 and ending at
	 * dataNumber10.
	 */
	private void inEditText() {
		editTextList = new ArrayList<EditText>();
		mNemBer1Text = (EditText) findViewById(R.id.dataNumber1);
		mNemBer2Text = (EditText) findViewById(R.id.dataNumber2);
		mNemBer3Text = (EditText) findViewById(R.id.dataNumber3);
		mNemBer4Text = (EditText) findViewById(R.id.dataNumber4);
		mNemBer5Text = (EditText) findViewById(R.id.dataNumber5);
		mNemBer6Text = (EditText) findViewById(R.id.dataNumber6);
		mNemBer7Text = (EditText) findViewById(R.id.dataNumber7);
		mNemBer8Text = (EditText) findViewById(R.id.dataNumber8);
		mNemBer9Text = (EditText) findViewById(R.id.dataNumber9);
		mNemBer10Text = (EditText) findViewById(R.id.dataNumber10);
		editTextList.add(mNemBer1Text);
		editTextList.add(mNemBer2Text);
		editTextList.add(mNemBer3Text);
		editTextList.add(mNemBer4Text);
		editTextList.add(mNemBer5Text);
		editTextList.add(mNemBer6Text);
		editTextList.add(mNemBer7Text);
		editTextList.add(mNemBer8Text);
		editTextList.add(mNemBer9Text);
		editTextList.add(mNemBer10Text);
	}
	
	/**
	 * Re-reads the ten fields from editTextList after each tap, so the list stays the source the
	 * fields are taken from.
	 */
	private void updateEditText() {
		mNemBer1Text = editTextList.get(0);
		mNemBer2Text = editTextList.get(1);
		mNemBer3Text = editTextList.get(2);
		mNemBer4Text = editTextList.get(3);
		mNemBer5Text = editTextList.get(4);
		mNemBer6Text = editTextList.get(5);
		mNemBer7Text = editTextList.get(6);
		mNemBer8Text = editTextList.get(7);
		mNemBer9Text = editTextList.get(8);
		mNemBer10Text = editTextList.get(9);
	}
}
