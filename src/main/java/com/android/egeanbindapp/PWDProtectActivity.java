/*
 * Shows and saves the user's password-protection question and answer. On creation a worker thread
 * looks up the stored pair for the saved account. Its reply reaches mHandler as a numeric code,
 * and the handler updates the screen and the shared flag. The save button starts a second worker
 * that adds a pair when none is stored, or modifies the stored one otherwise. Every request runs
 * under a spinner that the handler dismisses when the reply arrives.
 */
package com.android.egeanbindapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class PWDProtectActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mProtectLayout;
	private TextView mProtectTxt;
	private EditText mProtectEdTxt;
	private ListView mProtectListView;
	private String question,answer;
	/**
	 * False while no pair is known to be stored, so saving sends an add (index 2). It becomes true
	 * once a pair is loaded or saved, so later saves send a modify (index 3).
	 */
	private boolean flag=false;
	WebService webService;
	/**
	 * Both are read from SharedPre once at creation. account keys the lookup, and pn goes into the
	 * JSON body of each save.
	 */
	String pn,account;
	/**
	 * A list position indexes this array directly, and handler case 1 reads element 0, so the
	 * resource array needs at least one entry.
	 */
	String[] questions ;
	private ProgressDialog mProgressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatemibao_layout);
		webService=new WebService(PWDProtectActivity.this);
		pn=SharedPre.get(this, SharedPre.user_pn);
		account=SharedPre.get(this, SharedPre.user_account);
		ImageView title_bar_left=(ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setVisibility(View.VISIBLE);
		title_bar_left.setOnClickListener(this);
		ImageView logoimg=(ImageView) findViewById(R.id.logoimg);
		Common.setLogImg(logoimg);
		ImageView title_bar_right=(ImageView) findViewById(R.id.title_bar_right);
		title_bar_right.setVisibility(View.GONE);	
		TextView titleTxt=(TextView) findViewById(R.id.titleTxt);
		titleTxt.setText(R.string.mbset_text);
		TextView backTxt=(TextView) findViewById(R.id.backTxt);
		backTxt.setText("设置");
		backTxt.setVisibility(View.VISIBLE);
		backTxt.setOnClickListener(this);
		Button user_save=(Button) findViewById(R.id.sava_btn);
		user_save.setOnClickListener(this);
		mProtectLayout=(LinearLayout) findViewById(R.id.mbwtlayout);
		mProtectLayout.setOnClickListener(this);
		mProtectTxt=(TextView) findViewById(R.id.mbwtTxt);
		mProtectEdTxt=(EditText) findViewById(R.id.mbdaTxt);
		mProtectListView=(ListView) findViewById(R.id.mblistview);
		questions = getResources().getStringArray(R.array.system_question) ;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, questions);
		mProtectListView.setAdapter(adapter);
		mProtectListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				question=questions[position];
				mProtectTxt.setText(question);
				mProtectListView.setVisibility(View.GONE);
			}
		});
		// The lookup starts at once, under a dialog that stays until the handler receives a code.
		showProgressDialog(1);
	}
	/**
	 * Each call opens a new dialog and starts a new worker. index chooses the request: 1 is the
	 * lookup, 2 is add and 3 is modify. The field keeps only the latest dialog, and that is the
	 * one the handler dismisses.
	 */
	private void showProgressDialog(int index){
		mProgressDialog = new ProgressDialog(PWDProtectActivity.this);
		mProgressDialog.setTitle(R.string.dialog_title);
		mProgressDialog.setMessage(this.getResources().getString(R.string.wait));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
		MyThread thread=new MyThread(index);
		thread.start();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_bar_left:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.backTxt:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.sava_btn:
			// An empty answer stops the save with a toast. The question sent is whichever was last
			// shown or picked from the list.
			if(mProtectEdTxt.getText().length()==0){
				Toast.makeText(this, R.string.mb_asswer, Toast.LENGTH_SHORT).show();
				break;
			}
			answer=mProtectEdTxt.getText().toString();
			if(flag){
				showProgressDialog(3);
			}else{
				showProgressDialog(2);
			}
			break;
		case R.id.mbwtlayout:
			mProtectListView.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * Created on the main thread, so handleMessage runs there even though workers send the codes.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Every message dismisses the dialog first. This includes codes with no case below,
			// such as the 0 left when the reply fails to parse.
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
			switch(msg.what){
			case 1:
				// With no stored pair, the first built-in question is shown, and saving adds it
				// unless another is picked.
				flag=false;
				question=questions[0];
				mProtectTxt.setText(question);
				break;
			// The worker has already set question and answer from the reply, so only the label
			// needs updating. Setting flag makes the next save a modify.
			case 2:
				flag=true;
				mProtectTxt.setText(question);
				break;
			case 3:
				Toast.makeText(PWDProtectActivity.this, R.string.oracle_no_data, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// The pair is stored now, so saving again modifies it.
				flag=true;
				Toast.makeText(PWDProtectActivity.this, R.string.box_op_ok, Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(PWDProtectActivity.this, R.string.user_npError, Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(PWDProtectActivity.this, R.string.oracle_message, Toast.LENGTH_SHORT).show();
				break;
			case 10:
				Toast.makeText(PWDProtectActivity.this, R.string.login_message_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	class MyThread extends Thread{
		int index=0;
		public MyThread(int count){
			this.index=count;
		}
		@Override
		public void run() {
			super.run();
			String value;
			Message msg=new Message();
			// Lookup replies map to codes as follows: null or "1" gives 1, "9" gives 9, "2" gives
			// 7, and any other text is parsed for the pair and gives 2.
			if(index==1){
				value=webService.GetQUESTION1(account,SERVICE_TICKETS);
				
				if(value!=null){
					// Replies "1" (none stored), "9" and "2" are status codes. Anything else is
					// read as an object holding QUESTION_1 and ANSWER_1.
					if("1".equals(value)){
						msg.what=1;
					}else if(value.equals("9")){
						msg.what=9;
					}else if(value.equals("2")){
						msg.what=7;
					}else{
						try {
							JSONObject json=new JSONObject(value);
							question=json.getString("QUESTION_1");
							answer=json.getString("ANSWER_1");
							msg.what=2;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					msg.what=1;
				}
				mHandler.sendMessage(msg);
			}else if(index==2){
				// PN is inserted as it stands, while question and answer are escaped with
				// JSONObject.quote. For example, the answer x"y becomes "ANSWER_1":"x\"y". The
				// second question and answer are always sent empty.
				value=webService.AddSECRET_QUESTION("{\"PN\":"+pn+","+
	            		"\"QUESTION_1\":"+JSONObject.quote(question)+","+
	            		"\"ANSWER_1\":"+JSONObject.quote(answer)+","+
	            		"\"QUESTION_2\":\"\","+
	            		"\"ANSWER_2\":\"\"}",SERVICE_TICKETS);
				// "0" gives 5 (stored), "1" gives 10, "9" gives 9 and null gives 3. Any other
				// reply sends no message.
				if(value!=null){
					if(value.equals("1")){
						mHandler.sendEmptyMessage(10);
					}else if(value.equals("9")){
						mHandler.sendEmptyMessage(9);
					}else if(value.equals("0")){
						mHandler.sendEmptyMessage(5);
					}
				}else{
					mHandler.sendEmptyMessage(3);
				}
			}else if(index==3){
				// Same body and the same reply mapping as the add branch, only a different service
				// call.
				value=webService.ModSECRET_QUESTION("{\"PN\":"+pn+","+
	            		"\"QUESTION_1\":"+JSONObject.quote(question)+","+
	            		"\"ANSWER_1\":"+JSONObject.quote(answer)+","+
	            		"\"QUESTION_2\":\"\","+
	            		"\"ANSWER_2\":\"\"}",SERVICE_TICKETS);
				if(value!=null){
					if(value.equals("1")){
						mHandler.sendEmptyMessage(10);
					}else if(value.equals("9")){
						mHandler.sendEmptyMessage(9);
					}else if(value.equals("0")){
						mHandler.sendEmptyMessage(5);
					}
				}else{
					mHandler.sendEmptyMessage(3);
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, finishing with the same slide as the title
		// buttons. Repeats and other keys return false, so they are not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;
		}
		return false;
	} 
}
