/*
 * Shows and saves the user's profile, either personal details or two emergency contacts, depending
 * on the "type" intent extra. onCreate binds the views, and intView fills them and the mstr_
 * fields from SharedPre. Choice dialogs for relation, ethnic group, blood type and birth date, and
 * the phone contact picker, write into those fields. On save, saveData checks only the page on
 * screen, then showProgressDialog starts MyThread, which sends the fields of both pages in one
 * WebService call. On success MyThread stores the values back in SharedPre, and mHandler closes
 * the wait dialog and shows the result.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.util.FileUtil;

import java.util.Calendar;

public class PerfectinformationActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code for the contact picker; onActivityResult matches on it to fill an emergency
	 * contact.
	 */
	private static final int SEND_SMS_TYPE = 1;
	private Button mPhoneBtn1;
	private Button mPhoneBtn2;
	private EditText mPhoneEDTxt1;
	private EditText mPhoneEDTxt2;
	
	private EditText m_relation1;
	private EditText m_relation2;
	private EditText m_user_address;
	
	private EditText mNameEdTxt1;
	private EditText mNameEdTxt2;
	
	
	private RadioGroup m_user_sex;
	private RadioButton m_male;
	private RadioButton m_female;
	private EditText m_user_birth;
	private EditText m_user_boodtype;
	private EditText m_user_waist;
	private EditText m_user_weight;
	private EditText m_user_height;
	/**
	 * Blood type last loaded or chosen; getBoodType uses it to preselect and saveData copies it
	 * into mstr_blood.
	 */
	String m_boodType;
	/**
	 * Chinese sex label ("男" or "女") kept by intView and the radio listener; saveData turns it
	 * into "F" or "M".
	 */
	String m_sex;
	/**
	 * Values handed to modCustByPn and, on success, written back to SharedPre. mstr_birth is
	 * "yyyy-MM-dd" for the server, and mstr_births is "yyyy/MM/dd time" for storage.
	 */
	private String mstr_sex,mstr_birth,mstr_phone,mstr_blood,mstr_cp1,mstr_cp2,mstr_cptel1,mstr_cptel2,mstr_relation1,mstr_relation2,mstr_births;
	/**
	 * Time-of-day part of the stored birthday, re-attached to mstr_births when the user picks a
	 * new date.
	 */
	String time;
	private String mstr_height;
	private String mstr_weight;
	private String mstr_waist;
	String idNumber;
	String email ; 
	
	String address;
	String customerName;
	String nationality;
	
	private EditText  m_user_name,m_user_idNumber,m_user_phone, m_user_nationality,m_user_mail;
	
	private int contactIndex = 0; // 0 填入联系人1, 1 填入联系人2
	private int type = 0;   //0 个人资料 1紧急联系人
	
	WebService webService;
	String pn;
	String phone;
	String account;
	
	private ProgressDialog mProgressDialog ;
	
	private LinearLayout infolayout;
	private LinearLayout lxrlayout;
	/**
	 * Wait dialog shared by onCreate, showProgressDialog and mHandler, which dismisses it when the
	 * server reply arrives.
	 */
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.perfectinformation_layout);
		// The wait dialog covers view setup and is dismissed at the end of onCreate.
		dialog = Common.showWaitDialog(PerfectinformationActivity.this, getResources().getString(R.string.waits));
		pn = SharedPre.get(this, SharedPre.user_pn);       // 用户账号
		email = SharedPre.get(this, SharedPre.EMAIL);            //  邮箱地址 可修改
		phone = SharedPre.get(this, SharedPre.PHONE);			//用户电话  可修改
	
		webService = new WebService(PerfectinformationActivity.this);
		// A missing extra gives 0, so the personal page is the default.
		type = getIntent().getIntExtra("type", 0);
		
		
		ImageView title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setVisibility(View.VISIBLE);
		title_bar_left.setOnClickListener(this);
		ImageView logoimg=(ImageView) findViewById(R.id.logoimg);
		Common.setLogImg(logoimg);
		ImageView title_bar_right = (ImageView) findViewById(R.id.title_bar_right);
		title_bar_right.setVisibility(View.GONE);
		TextView tile = (TextView) findViewById(R.id.titleTxt);
		TextView backTxt=(TextView)findViewById(R.id.backTxt);
		backTxt.setText("我");
		backTxt.setVisibility(View.VISIBLE);
		backTxt.setOnClickListener(this);
		
		
		infolayout = (LinearLayout) findViewById(R.id.infolayout) ;
		lxrlayout = (LinearLayout) findViewById(R.id.lxrlayout);
		infolayout.setVisibility(View.GONE);
		lxrlayout.setVisibility(View.GONE);
		
		// Only one of the two layouts becomes visible; saveData tests the same type to decide
		// which fields to read and check.
		if(type==0){
			infolayout.setVisibility(View.VISIBLE);
			tile.setText("个人信息");
		}
		
		else{
			lxrlayout.setVisibility(View.VISIBLE);
			tile.setText("紧急联系人");
		}
		
		Button button_send = (Button) findViewById(R.id.button_sends);
		button_send.setOnClickListener(this);
		mPhoneBtn1 = (Button) findViewById(R.id.button_txl1);
		mPhoneBtn1.setOnClickListener(this);
		mPhoneBtn2 = (Button) findViewById(R.id.button_txl2);
		mPhoneBtn2.setOnClickListener(this);
		
		mPhoneEDTxt1 = (EditText) findViewById(R.id.user_dh1);
		mPhoneEDTxt2 = (EditText) findViewById(R.id.user_dh2);
		
		mNameEdTxt1 = (EditText) findViewById(R.id.cpname1);
		mNameEdTxt2 = (EditText) findViewById(R.id.cpname2);
		
		m_user_sex = (RadioGroup)findViewById(R.id.user_sex);
		m_male = (RadioButton)findViewById(R.id.male);
		m_female = (RadioButton)findViewById(R.id.female);
		// The listener keeps m_sex and the two radio drawables in step with the checked button.
		m_user_sex.setOnCheckedChangeListener(new OnCheckedChangeListenerImp());
		m_user_birth = (EditText )findViewById(R.id.user_birth);
		m_user_boodtype = (EditText )findViewById(R.id.user_blood);
		m_user_waist = (EditText )findViewById(R.id.user_waist);
		m_user_weight = (EditText)findViewById(R.id.user_weight);
		m_user_height = (EditText )findViewById(R.id.user_height);
		
		m_relation1 = (EditText )findViewById(R.id.user_gx1);
		m_relation2 = (EditText )findViewById(R.id.user_gx2);
		// The relation fields open a choice list on click; getGx writes the chosen entry into the
		// clicked field.
		m_relation1.setOnClickListener(this);
		m_relation2.setOnClickListener(this);
		m_user_address= (EditText )findViewById(R.id.user_address);
		
		m_user_name = (EditText )findViewById(R.id.user_name);
		m_user_idNumber = (EditText )findViewById(R.id.user_idnumber);
		m_user_phone = (EditText )findViewById(R.id.user_phone);
		m_user_nationality = (EditText )findViewById(R.id.user_ethnic);
		m_user_nationality.setOnClickListener(this);
		m_user_mail = (EditText )findViewById(R.id.user_mail);
		m_user_mail.setOnClickListener(this);
		
		
		TextWatcher mPhoneWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(m_user_waist.getText().length()>0){
				String waist = m_user_waist.getText().toString();
				if(Integer.parseInt(waist)>270){
					m_user_waist.setText(mstr_waist); 
					m_user_waist.setSelection(mstr_waist.length());
					String msgs = getResources().getString(R.string.user_waist_info);
					Toast.makeText(PerfectinformationActivity.this,msgs,Toast.LENGTH_SHORT).show();
				}else{
					mstr_waist = waist;
				}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		
		TextWatcher mPhoneWatcher1 = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(m_user_height.getText().length()>0){
					String height = m_user_height.getText().toString();
					if(Integer.parseInt(height)>280){
						m_user_height.setText(mstr_height); 
						m_user_height.setSelection(mstr_height.length());
						String msgs = getResources().getString(R.string.user_height_info);
						Toast.makeText(PerfectinformationActivity.this,msgs,Toast.LENGTH_SHORT).show();
					}else{
						mstr_height = height;
					}
					}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		
		
		m_user_sex.setOnClickListener(this);
		
		m_user_birth.setOnClickListener(this);
		m_user_boodtype.setOnClickListener(this);
		// intView writes into the views, so it must run after every findViewById above.
		intView();
		if(dialog!=null){
		   dialog.dismiss();
		}
	}
	/**
	 * Loads stored profile and contact values into the views and into the fields saveData and
	 * MyThread use. Missing values get defaults, so a save from either page can send a complete
	 * request.
	 */
	private void intView(){
		String sex="男";
		String sexs = SharedPre.get(this, SharedPre.SEX);
		
		m_male.setButtonDrawable(R.drawable.choose2);
		m_female.setButtonDrawable(R.drawable.choose2);
		
		// Any stored value other than "F", including null, counts as male.
		if(sexs!=null&&sexs.equals("F")){
			sex = "女";
			mstr_sex = "F";
			m_female.setButtonDrawable(R.drawable.choose);
		}else{
			mstr_sex = "M";
			m_male.setButtonDrawable(R.drawable.choose);
		}
		m_sex = sex;
		String births = SharedPre.get(this,SharedPre.BIRTHDAY) ;
		mstr_births = SharedPre.get(this,SharedPre.BIRTHDAY) ;
		// The stored birthday is "y/m/d time"; "1990/3/7 00:00:00" splits to 1990, 3 and 7 and
		// becomes "1990-03-07".
		if(births!=null){
			String[] time = births.split(" ")[0].split("/");
			if(time.length>1){
				String year = time[0];
				String month = time[1];
				String day = time[2];
				if (month.length()< 2) {
					month = "0" + month;
				}
				if (day.length()< 2) {
					day = "0" + day;
				}
				mstr_birth = year+"-"+month+"-"+day;
			}
			m_user_birth.setText(mstr_birth);
		}else{
			mstr_birth = "2014-01-01";
			m_user_birth.setText(mstr_birth);
		}
		// The same blood type fills the field, the preselection source and the value to send.
		String bood = SharedPre.get(this,SharedPre.boodtype);
		m_boodType = bood;
		m_user_boodtype.setText(bood);
		mstr_blood = m_boodType;
		String waist = SharedPre.get(this,SharedPre.WAISTLINE);
		m_user_waist.setText(waist);
		String weight = SharedPre.get(this,SharedPre.WEIGHT);
		m_user_weight.setText(weight);   
		String height =SharedPre.get(this,SharedPre.HEIGHT);      //  用户身高   可修改
		m_user_height.setText(height);
		
		// The mstr_ copies feed the request; an empty height becomes "170", waist "80" and weight
		// "60".
		mstr_waist = waist;
		mstr_height = height;
		
		if(mstr_height.length()<1){
			mstr_height="170";
		}
		if(mstr_waist== null ||mstr_waist.length()<1){
			mstr_waist="80";
		}
		
		mstr_weight = weight;	
		if(mstr_weight== null ||mstr_weight.length()<1){
			mstr_weight="60";
		}
		
		// The contact edit fields start with the stored contacts, as the mstr_ contact values do.
		// Saving the contact page replaces them with what the fields then hold.
		m_relation1.setText(SharedPre.get(this, SharedPre.relation1));
		m_relation2.setText(SharedPre.get(this, SharedPre.relation2));
		mPhoneEDTxt1.setText(SharedPre.get(this, SharedPre.cptel1));
		mPhoneEDTxt2.setText(SharedPre.get(this, SharedPre.cptel2));
		mNameEdTxt1.setText(SharedPre.get(this, SharedPre.cp1));
		mNameEdTxt2.setText(SharedPre.get(this, SharedPre.cp2));
		m_user_address.setText(SharedPre.get(this, SharedPre.ADDRESS)+ "");
		m_user_name.setText(SharedPre.get(this, SharedPre.user_name)+ "");
		m_user_mail.setText(email+ "");
		// idNumber stays null when no ID is stored, and is trimmed otherwise.
		if(SharedPre.get(this, SharedPre.ID_NUMBER)!=null){
			m_user_idNumber.setText(SharedPre.get(this, SharedPre.ID_NUMBER).trim());
			idNumber = SharedPre.get(this, SharedPre.ID_NUMBER).trim();
		}
		
		m_user_nationality.setText(SharedPre.get(this, SharedPre.NATIONALITY));
		m_user_phone.setText(phone.trim());
		
		address = SharedPre.get(this, SharedPre.ADDRESS);
		nationality = SharedPre.get(this, SharedPre.NATIONALITY);
		
		// Only an empty stored nationality is replaced by "汉族"; a null one stays null until
		// saveData reads the field.
		if(nationality!=null&&nationality.length()==0){
			nationality="汉族";
		}
		customerName = SharedPre.get(this, SharedPre.user_name);
		mstr_phone = phone;       		//联系电话
		// Contact values default to "" so that a save from the personal page still sends strings
		// for both contacts.
		mstr_cp1 = SharedPre.get(this, SharedPre.cp1);
		if(mstr_cp1==null ){
			mstr_cp1 = "";  //紧急联系人1名字
		}
		mstr_cp2 = SharedPre.get(this, SharedPre.cp2);
		if(mstr_cp2==null ){
			mstr_cp2 = "";   //紧急联系人2名字
		}
		mstr_cptel1 = SharedPre.get(this, SharedPre.cptel1);
		if(mstr_cptel1 == null )
			mstr_cptel1 = "";   // 紧急联系人1 联系电话
		mstr_cptel2 = SharedPre.get(this, SharedPre.cptel2);
		if(mstr_cptel2==null ){
			mstr_cptel2 = "";    //紧急联系人2 联系电话
		}
		mstr_relation1 = SharedPre.get(this, SharedPre.relation1);
		if(mstr_relation1 == null ){    //紧急联系人1与用户关系
			mstr_relation1 = "";
		}
		mstr_relation2 = SharedPre.get(this, SharedPre.relation2);
		if(mstr_relation2==null ){   //紧急联系人2与用户关系
			mstr_relation2 = "";
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.backTxt:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.button_txl1: // 通讯录1
			// contactIndex must be set before the picker starts, since onActivityResult reads it
			// to choose which name and phone fields to fill.
			contactIndex = 0;
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, SEND_SMS_TYPE);
			break;
		case R.id.button_txl2: // 通讯录2
			contactIndex = 1;
			Intent intent2 = new Intent(Intent.ACTION_PICK);
			intent2.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent2, SEND_SMS_TYPE);
			break;
		case R.id.button_sends: //保存信息按钮
			saveData();
			
			break;
		case R.id.user_blood:
			getBoodType();
			break;
			
		case R.id.user_birth:
			onCreateDateDialog();
			break;
		case R.id.user_gx1:
			getGx(m_relation1);
			break;
		case R.id.user_gx2:
			getGx(m_relation2);
			break;
		case R.id.user_mail:  //修改邮箱
			// Request code 0 matches the case in onActivityResult that reloads the e-mail from
			// SharedPre.
			Intent intent3 = new Intent(PerfectinformationActivity.this,ChangeInfoActivity.class);
			intent3.putExtra("tile", getResources().getString(R.string.user_mail));
			startActivityForResult(intent3, 0);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
			
		case R.id.user_ethnic:  //民族选择
			getEthnic(m_user_nationality);
			break;
		default:
			break;

		}
	}
	/**
	 * Holds the last relation picked in getGx.
	 */
	String relation ="父母";
	/**
	 * Shows the relation list from R.array.attentive_array as a single-choice dialog; a tap writes
	 * the entry into target and closes the dialog.
	 */
	private void getGx(final TextView target){
		AlertDialog.Builder builder = new AlertDialog.Builder(PerfectinformationActivity.this); 
		builder.setTitle("关系");
		final String[] GxType = getResources().getStringArray(R.array.attentive_array);
		
		// The loop compares the field's text object with each entry; when none compares equal, the
		// first entry stays preselected.
		int index = 0;
		for(int i=0;i<GxType.length;i++){
			if(target.getText()!=null&&target.getText().equals(GxType[i])){
				index = i;
			}
		}
		 
		builder.setSingleChoiceItems(GxType, index, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				relation = GxType[which];
				target.setText(GxType[which]);
				dialog.dismiss();
			};
			
		});
		builder.show();
	}
	/**
	 * Fixed list of ethnic groups for getEthnic; its first entry is also the default nationality.
	 */
	private String ethnic[]={"汉族","蒙古族","回族","藏族","维吾尔族","苗族","彝族", "壮族", "布依族", "朝鲜族",
		"满族", "侗族", "瑶族", "白族", "土家族", "哈尼族", "哈萨克族", "傣族", "黎族", "傈僳族", "佤族", "畲族",
		"高山族", "拉祜族", "水族", "东乡族", "纳西族", "景颇族", "柯尔克孜族", "土族", "达斡尔族", "仫佬族", "羌族",
		"布朗族", "撒拉族", "毛南族", "仡佬族", "锡伯族", "阿昌族", "普米族", "塔吉克族", "怒族", "乌孜别克族",
		"俄罗斯族", "鄂温克族", "德昂族", "保安族", "裕固族", "京族","塔塔尔族", "独龙族", "鄂伦春族", "赫哲族", "门巴族",  "珞巴族", "基诺族" };
	 
	/**
	 * Same single-choice pattern as getGx, but over the ethnic array, writing the chosen name into
	 * target.
	 */
	private void getEthnic(final TextView target){
		AlertDialog.Builder builder = new AlertDialog.Builder(PerfectinformationActivity.this); 
		builder.setTitle("民族");  
		int index = 0;
		for(int i=0;i<ethnic.length;i++){
			if(target.getText()!=null&&target.getText().equals(ethnic[i])){
				index = i;
			}
		}
		 
		builder.setSingleChoiceItems(ethnic, index, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				target.setText(ethnic[which]);
				dialog.dismiss();
			};
			
		});
		builder.show();
	}
	
	/**
	 * Reads and checks the fields of the visible page, stopping with a toast at the first failed
	 * rule, then starts the upload if the network is up. Values for the other page keep what
	 * intView loaded.
	 */
	private void saveData(){
		if(type==0){
			// Any label starting with "女" maps to "F"; everything else maps to "M".
			if(m_sex.startsWith("女")){      //设置性别
				mstr_sex = "F";
			}else{
				mstr_sex = "M";
			}
			mstr_blood = m_boodType;
			// Blank height becomes "170"; a value such as "300" fails the 20 to 280 range and
			// stops the save.
			mstr_height = m_user_height.getText().toString();
			if(mstr_height.length()<1){
				mstr_height="170";
			}
			if(Integer.parseInt(mstr_height)<20||Integer.parseInt(mstr_height)>280){
				Toast.makeText(PerfectinformationActivity.this, R.string.user_height_info, Toast.LENGTH_SHORT).show();
				return;
			}
			// Waist must be 30 to 270 after the "80" default; weight below must be 1 to 999 after
			// the "60" default.
			mstr_waist = m_user_waist.getText().toString();
			if(mstr_waist.length()<1){
				mstr_waist="80";
			}
			if(Integer.parseInt(mstr_waist)<30||Integer.parseInt(mstr_waist)>270){
				Toast.makeText(PerfectinformationActivity.this, R.string.user_waist_info, Toast.LENGTH_SHORT).show();
				return;
			}
			mstr_weight = m_user_weight.getText().toString();
			
			if(mstr_weight.length()<1){
				mstr_weight="60";
			}
			if(Integer.parseInt(mstr_weight)<1||Integer.parseInt(mstr_weight)>999){
				Toast.makeText(PerfectinformationActivity.this, R.string.user_weight_info, Toast.LENGTH_SHORT).show();
				return;
			}
			address = m_user_address.getText().toString();
			idNumber = m_user_idNumber.getText().toString();
			 nationality = m_user_nationality.getText().toString();
				// A blank nationality is sent as "汉族".
				if(nationality.length()==0)
					nationality = "汉族";
			// VerificationID accepts blank, 15-character or check-digit-valid 18-character IDs.
			if(!VerificationID(idNumber)){
				Toast.makeText(PerfectinformationActivity.this, R.string.userid_format_error, Toast.LENGTH_SHORT).show();
				return;
			}
			customerName = m_user_name.getText().toString();
			// Names are checked by FileUtil.Matcher_Name only when not blank.
			if(customerName.length()>0&&!FileUtil.Matcher_Name(customerName)){
				Toast.makeText(PerfectinformationActivity.this, R.string.name_format_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// A blank phone passes, but one of 1 to 5 characters is refused, so "12345" fails and
			// "123456" passes.
			if(m_user_phone.getText().length()>0&&m_user_phone.getText().length()<6){
				Toast.makeText(PerfectinformationActivity.this, R.string.register_mobile_check,Toast.LENGTH_SHORT).show();
				return;	
			}
			
			mstr_phone= m_user_phone.getText().toString();    //用户联系电话
			
		}else{
			// Contact page: for each contact, a non-blank name must pass Matcher_Name, and name
			// and phone must be both blank or both given.
			mstr_cp1=mNameEdTxt1.getText().toString();       //紧急联系人1名字
			mstr_cp2=mNameEdTxt2.getText().toString();
			mstr_cptel1=mPhoneEDTxt1.getText().toString();
			mstr_cptel2=mPhoneEDTxt2.getText().toString();
			
			mstr_relation1=m_relation1.getText().toString();
			mstr_relation2=m_relation2.getText().toString();
			
			if(mstr_cp1.length()>0&&!FileUtil.Matcher_Name(mstr_cp1)){
				Toast.makeText(PerfectinformationActivity.this, R.string.name_format_error, Toast.LENGTH_SHORT).show();
				return;
			}
			if(mstr_cptel1!=null&&mstr_cptel1.length()>0&&mstr_cp1.length()==0){
				Toast.makeText(PerfectinformationActivity.this, R.string.register_names_null,Toast.LENGTH_SHORT).show();
				return;
			}
			if(mstr_cp1.length()>0&&mstr_cptel1!=null&&mstr_cptel1.length()==0){
				Toast.makeText(PerfectinformationActivity.this, R.string.register_phone_null,Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(mstr_cp2.length()>0&&!FileUtil.Matcher_Name(mstr_cp2)){
				Toast.makeText(PerfectinformationActivity.this, R.string.name_format_error, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(mstr_cp2.length()>0&&mstr_cptel2!=null&&mstr_cptel2.length()==0){
				Toast.makeText(PerfectinformationActivity.this, R.string.register_phone_null,Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(mstr_cptel2!=null&&mstr_cptel2.length()>0&&mstr_cp2.length()==0){
				Toast.makeText(PerfectinformationActivity.this, R.string.register_names_null,Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// Without a connection only a toast is shown and no request is made.
		boolean flag = webService.isNetworkConnected(this);
		if(flag){
			showProgressDialog();
		}else{
			Toast.makeText(PerfectinformationActivity.this, R.string.internet_notuse, Toast.LENGTH_SHORT).show();
		}
	}
	// 显示 提示框 
		private void showProgressDialog() {
			// Replaces the shared dialog reference with a new wait dialog; any exception while
			// creating it is ignored and the upload still starts.
			try {
				if (dialog != null)  {
					dialog=null;
				} 
			
				dialog =Common.showWaitDialog(PerfectinformationActivity.this,  getResources()
						.getString(R.string.wait));
				} catch (Exception e) {
		 
				} 
			// The WebService call runs on MyThread, not on the main thread; its result returns
			// through mHandler.
			MyThread thread = new MyThread();
			thread.start();
		}
	/**
	 * Indexed by the weighted digit sum modulo 11, one check character for each remainder 0 to 10.
	 */
	private String[] verification = { "1", "0", "X", "9", "8", "7", "6", "5",
		"4", "3", "2" };
	/**
	 * One multiplier for each of the first 17 ID digits, taken by position.
	 */
	private int[] weight = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4,
		2 };
	 // 判断身份证
	private boolean VerificationID(String idStr) {
	// An 18-character ID passes only when its last character equals verification[sum % 11], where
	// sum weights each of the first 17 digits by weight[i]. With seventeen 1s the sum is 100, and
	// 100 % 11 = 1, so the check character must be "0". The comparison is case-sensitive, so only
	// an uppercase "X" matches. A non-digit among the first 17 characters fails the check.
	// 15-character and blank values are accepted without any check.
	if (idStr.trim().length() == 18) {
		
		int code = 0;
		for (int i = 0; i < 17; i++) {
			if (!Character.isDigit(idStr.charAt(i))) {
				return false;
			}
			code += Integer.parseInt(idStr.charAt(i) + "") * weight[i];
		}
		if (!(idStr.charAt(17) + "").equals(verification[code % 11])) {
			return false;
		} else {
			return true;
		}
	} else if (idStr.trim().length() == 15) {
		return true;
	} else if (idStr.trim().length() < 1) {
		return true;
	} else {
		return false;
	}

}
	/**
	 * Handles the e-mail editor (code 0) and the contact picker (SEND_SMS_TYPE). The picker case
	 * fills the name and phone of the contact chosen by contactIndex.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// The e-mail is re-read from SharedPre whatever the result code.
			email = SharedPre.get(this, SharedPre.EMAIL);
			m_user_mail.setText(email);
			break;
		case SEND_SMS_TYPE: // 通讯录选择结果
			if (Activity.RESULT_OK == resultCode && data != null) {
				String phoneNumber = null;
				String phoneName = null;
				Uri contactData = data.getData();
				if (contactData != null) {
					// The picked contact URI gives one row with display name, phone flag and
					// contact id.
					Cursor cursor = managedQuery(contactData, null, null, null,
							null);
					if (cursor.moveToFirst()) {
						phoneName = cursor
								.getString(cursor
										.getColumnIndex(Phone.DISPLAY_NAME));
						String hasPhone = cursor
								.getString(cursor
										.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
						String id = cursor
								.getString(cursor.getColumnIndex(Contacts._ID));
						// HAS_PHONE_NUMBER is "1" when the contact has numbers; any other value
						// skips the phone lookup and leaves phoneNumber null.
						if (hasPhone.equalsIgnoreCase("1"))
							hasPhone = "true";
						else
							hasPhone = "false";
						if (Boolean.parseBoolean(hasPhone)) {
							Cursor phones = getContentResolver()
									.query(Phone.CONTENT_URI,
											null,
											Phone.CONTACT_ID + " = ?",
											new String[] { id }, null);
							// Every number of the contact is read in turn, so the last one wins;
							// each is also set as the activity title.
							while (phones.moveToNext()) {
								phoneNumber = phones
										.getString(phones
												.getColumnIndex(Phone.NUMBER));
								setTitle(phoneNumber);
							}
							phones.close();
						}
					}
					// A "+86" prefix is dropped, so "+8612345" becomes "12345"; other numbers stay
					// as they are.
					if (phoneNumber != null && phoneNumber.startsWith("+")
							&& phoneNumber.substring(0, 3).equals("+86"))
						phoneNumber = phoneNumber.substring(3);
					if(contactIndex==0){
						mPhoneEDTxt1.setText(phoneNumber);
						mNameEdTxt1.setText(phoneName);
					}
					else{
						mPhoneEDTxt2.setText(phoneNumber);
						mNameEdTxt2.setText(phoneName);
					}
					// This break goes on to super.onActivityResult; a cancelled pick, missing data
					// or a null URI reaches the return and skips it.
					break;
				}
			}
			return;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows the blood types from R.array.user_bloodtype_array; a tap sets m_boodType and the
	 * field, and saveData later copies m_boodType into mstr_blood.
	 */
	private void getBoodType(){
		AlertDialog.Builder builder = new AlertDialog.Builder(PerfectinformationActivity.this); 
		builder.setTitle("血型");
		final String[] boodType = getResources().getStringArray(R.array.user_bloodtype_array);
		
		int index = 0;
		for(int i=0;i<boodType.length;i++){

			// m_boodType is a String, so an exact match preselects that entry; no match leaves the
			// first entry selected.
			if(m_boodType!=null&&m_boodType.equals(boodType[i])){
				index = i;
			}
		}
		 
		builder.setSingleChoiceItems(boodType, index, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_boodType = boodType[which];
				m_user_boodtype.setText(m_boodType);
				dialog.dismiss();
			};
			
		});
		builder.show();
	}
	/**
	 * Opens a date picker set to the stored birthday, or 2014/01/01 when none is stored, and
	 * writes the picked date into the field and both mstr_ birth values.
	 */
	@SuppressLint("NewApi")
	public void onCreateDateDialog() {
		
		Calendar.getInstance();
		String date=SharedPre.get(this,SharedPre.BIRTHDAY);
		if(date==null||date.equals("")){
			date = "2014/01/01";   // 开始时间
			time ="00:00:00";        //  时间
		}
		else{
			// The stored value is "date time"; the time part is kept in the time field for
			// mstr_births.
			String[] times =date.split(" ");
			time = times[1];
			date = times[0];
		}
		    String[] cal =date.split("/");
			// DatePickerDialog months count from 0, so stored month "03" is passed as 2.
			Dialog dialog = new DatePickerDialog(context,
		                new DatePickerDialog.OnDateSetListener() {
		                    @Override
		                    public void onDateSet(DatePicker dp, int year, int month,
		                            int dayOfMonth) {
		                    	String mo ="";
		                    	// Month and day are padded to two digits: year 1990, month 2 and
		                    	// day 7 give "1990-03-07".
		                    	mo = month+1 +"";
		                    	if((month+1)<10){
		                    		mo = "0"+mo;
		                    	}
		                    	String day ="";
		                    	day =dayOfMonth +"";
		                    	if((dayOfMonth)<10){
		                    		day = "0"+dayOfMonth;
		                    	}
		                    	
		                      
		                    	
		                    	mstr_birth = year+"-"+mo+"-"+day;
		                    	
		                    	// The stored form uses slashes plus the old time, e.g. "1990/03/07
		                    	// 00:00:00".
		                    	mstr_births = year+"/"+mo+"/"+day+" "+time;
		                    	m_user_birth.setText(year+"-"+mo+"-"+day);
		                    }
		                }, Integer.parseInt(cal[0]), Integer.parseInt(cal[1]) - 1,
		                Integer.parseInt(cal[2]));
		    
			
		        if (dialog != null && !dialog.isShowing()) {
		            dialog.show();
		        }
		        // The lookup follows show(), so it walks the dialog's displayed view tree.
		        DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());

		        if (dialog != null) {
		            // 隐藏日期选择器中的第二个子控件
		            ((ViewGroup) dp.getChildAt(0)).getChildAt(1)
		                    .setVisibility(View.GONE);
		        }
		    
	}
	
	/**
	 * Depth-first search that returns the first DatePicker in child order, or null when group is
	 * null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
	    if (group != null) {
	        for (int i = 0, j = group.getChildCount(); i < j; i++) {
	            View child = group.getChildAt(i);
	            if (child instanceof DatePicker) {
	                return (DatePicker) child;
	            } else if (child instanceof ViewGroup) {
	                DatePicker result = findDatePicker((ViewGroup) child);
	                if (result != null)
	                    return result;
	            }
	        }
	    }
	    return null;
	}
	/**
	 * Runs on the thread that built the activity, so the dialog and toasts are handled there.
	 * msg.what carries the code MyThread derived from the server reply.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 操作Dialog要在handler中进行
			if(dialog!=null){
				   dialog.dismiss();
				}
			switch (msg.what) {
			// Code 0 means saved; MyThread has already written the values to SharedPre.
			case 0:
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				Toast.makeText(PerfectinformationActivity.this,R.string.user_ok,Toast.LENGTH_SHORT).show();
				break;			
			case 9:
				Toast.makeText(PerfectinformationActivity.this,R.string.oracle_message,Toast.LENGTH_SHORT).show();
				break;	
			case 1:
				Toast.makeText(PerfectinformationActivity.this,R.string.user_noError,Toast.LENGTH_SHORT).show();
				break;	
			case 2:
				Toast.makeText(PerfectinformationActivity.this,R.string.user_nameError,Toast.LENGTH_SHORT).show();
				break;	
				
			case 3:
				Toast.makeText(PerfectinformationActivity.this,R.string.user_birthError,Toast.LENGTH_SHORT).show();
				break;	
			case 7:
				Toast.makeText(PerfectinformationActivity.this,R.string.user_isNameError,Toast.LENGTH_SHORT).show();
				break;	
			case 10:
				Toast.makeText(PerfectinformationActivity.this,R.string.user_emailError,Toast.LENGTH_SHORT).show();
				break;	
			case 11:
				Toast.makeText(PerfectinformationActivity.this,R.string.network_dataError,Toast.LENGTH_SHORT).show();
				break;	
			}
			
		}
	};
	
	/**
	 * Sends all profile and contact values through modCustByPn. The reply strings "1", "2", "3",
	 * "7", "9" and "10" become the same message codes, "0" saves everything to SharedPre first,
	 * and a null reply gives 11.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			
			// Height, weight and waist go to the server as int, parsed from the strings saveData
			// or intView left.
			String bindUser = webService.modCustByPn(pn,idNumber,email,customerName,mstr_sex,
					nationality,mstr_birth,Integer.parseInt(mstr_height),Integer.parseInt(mstr_weight),
					Integer.parseInt(mstr_waist),mstr_blood,address,mstr_phone.trim(),
					mstr_cp1,mstr_relation1,mstr_cptel1,
					mstr_cp2,mstr_relation2,mstr_cptel2,SERVICE_TICKETS);
			if (bindUser != null) {
				// Prefs change only after the server answers "0", so a failed save leaves the
				// stored profile as it was.
				if(bindUser.equals("0")) {
					SharedPre.save(PerfectinformationActivity.this,
							SharedPre.BIRTHDAY, mstr_births);
					SharedPre.save(PerfectinformationActivity.this,
							SharedPre.HEIGHT, mstr_height);
					SharedPre.save(PerfectinformationActivity.this,
							SharedPre.WAISTLINE, mstr_waist);
					SharedPre.save(PerfectinformationActivity.this,
							SharedPre.WEIGHT, mstr_weight);
					SharedPre.save(PerfectinformationActivity.this, SharedPre.SEX, mstr_sex);
					SharedPre.save(PerfectinformationActivity.this, SharedPre.boodtype, mstr_blood);
					
					SharedPre.save(PerfectinformationActivity.this, SharedPre.cp1, mstr_cp1);
					SharedPre.save(PerfectinformationActivity.this, SharedPre.cp2, mstr_cp2);
					SharedPre.save(PerfectinformationActivity.this, SharedPre.cptel1, mstr_cptel1);
					SharedPre.save(PerfectinformationActivity.this, SharedPre.cptel2, mstr_cptel2);
					
					SharedPre.save(PerfectinformationActivity.this, SharedPre.relation1, mstr_relation1);
					SharedPre.save(PerfectinformationActivity.this, SharedPre.relation2, mstr_relation2);	
				
					SharedPre.save(PerfectinformationActivity.this, SharedPre.ID_NUMBER, idNumber);	
					SharedPre.save(PerfectinformationActivity.this, SharedPre.ADDRESS, address);	
					SharedPre.save(PerfectinformationActivity.this, SharedPre.user_name, customerName);	
					SharedPre.save(PerfectinformationActivity.this, SharedPre.NATIONALITY, nationality);	
					
					SharedPre.save(PerfectinformationActivity.this, SharedPre.PHONE, mstr_phone);
					msg.what = 0;
				} else if(bindUser.equals("1")) {
					msg.what = 1;
				}
				else if(bindUser.equals("2")) {
					msg.what = 2;
				}
				else if(bindUser.equals("3")) {
					msg.what = 3;
				}
				else if(bindUser.equals("7")) {
					msg.what = 7;
				}
				else if(bindUser.equals("10")) {
					msg.what = 10;
				}else if(bindUser.equals("9")) {
					msg.what = 9;
				}
			}else
				msg.what = 11;
			// The result goes to mHandler, since the dialog and toasts must not be touched from
			// this thread.
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Keeps the radio drawables and m_sex in step with the selected sex button.
	 */
	private class OnCheckedChangeListenerImp implements
	RadioGroup.OnCheckedChangeListener {

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both buttons are first reset to the unselected drawable, so only the checked one shows
		// as chosen.
		m_male.setButtonDrawable(R.drawable.choose2);
		m_female.setButtonDrawable(R.drawable.choose2);
		if (m_male.getId() == checkedId) {
			m_sex = "男";
			m_male.setButtonDrawable(R.drawable.choose);
		} else if (m_female.getId() == checkedId) {
			m_sex = "女";
			m_female.setButtonDrawable(R.drawable.choose);
		}

	} // onCheckedChanged(RadioGroup group, int checkedId)

}

}
