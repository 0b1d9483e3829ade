/*
 * Runs a two-step phone registration screen: it first looks up a member card by a contact phone
 * number, then collects a phone number, an SMS verification code and a password and registers a
 * customer. Each network call runs on a MyThread picked by index (0 requests a code, 1 looks up
 * the card, 2 registers). That thread writes shared fields such as newyzm, mstr_Imei, isOncik and
 * Common.PROJECT_SN, then posts a Message whose what code the main-thread handler turns into UI
 * changes. A self-reposting runnable drives a 60-second resend countdown on the code button, gated
 * by isOncik. The card lookup has to succeed first, because it fills mstr_Imei and PROJECT_SN,
 * which registration and the later SweepImei call read.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText m_user_pwd, m_user_newpwd, m_user_mobile,m_user_lmobile,m_user_mobileyzm;
    private LoadingDialog mProgressDialog;
    private Button saveBtn,yzmBtn;
    private ImageView typeimg;
    WebService webService;
    /**
     * Filled from the inputs on the UI thread just before a MyThread starts, and read by that
     * thread; mstr_Imei is the only one the thread itself writes.
     */
    private String mstr_name, mstr_mail, mstr_mobile,mstr_lmobile,mstr_Imei;
    private Toast mtoast;
    private LinearLayout pwdLayout,phoneLayout;
    private String mstr_account, mstr_pwd, mstr_newpwd,mstr_mobileyzm;
    /**
     * Gate for the code button: true means a code may be requested. It goes false while a request
     * or countdown is running, and also after a failed request, until the countdown ends or the
     * phone number is edited.
     */
    boolean isOncik=true;
    /**
     * Assigned in onCreate; nothing in this class clears it.
     */
    public static RegisterActivity rActivity=null;
    /**
     * Verification code returned by the server for the current phone number; it stays null until a
     * request succeeds, so the equality check in intView fails before then.
     */
    private String newyzm=null;
    private TextView errortxt;
    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rActivity=RegisterActivity.this;
        webService = new WebService(this);
        setContentView(R.layout.register_layout);
        ImageView back = (ImageView) findViewById(R.id.title_bar_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ImageView logoimg=(ImageView)findViewById(R.id.logoimg);
        Common.setLogImg(logoimg);
        logoimg.setOnClickListener(this);
        ImageView hedear = (ImageView) findViewById(R.id.title_bar_right);
        hedear.setVisibility(View.GONE);
        TextView heardTxt = (TextView) findViewById(R.id.titleTxt);
        heardTxt.setText(R.string.registration_title);
        m_user_pwd = (EditText) findViewById(R.id.passwords_txt);
        m_user_newpwd = (EditText) findViewById(R.id.newpassword_txt);
        m_user_mobile = (EditText) findViewById(R.id.phone_txt);
        m_user_mobileyzm=(EditText)findViewById(R.id.phoneyz_txt);
        m_user_lmobile = (EditText) findViewById(R.id.shphone_txt);
        pwdLayout=(LinearLayout)findViewById(R.id.pwdLayout);
        phoneLayout=(LinearLayout)findViewById(R.id.phoneLayout);
        typeimg = (ImageView) findViewById(R.id.typeimg);
        typeimg.setOnClickListener(this);
        saveBtn = (Button) findViewById(R.id.back_btn);
        saveBtn.setOnClickListener(this);
        yzmBtn=(Button)findViewById(R.id.hqyzm_btn);
        yzmBtn.setOnClickListener(this);
        // A single reused toast, so repeated messages replace each other
        mtoast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        errortxt= (TextView)findViewById(R.id.errortxt);
        // Editing the phone number discards any fetched code, the typed code and the error text,
        // so a code can only ever be used with the number it was requested for.
        m_user_mobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                newyzm=null;
                m_user_mobileyzm.setText("");
                errortxt.setText("");
                // Stops a running countdown, or clears a blocked state after a failed request, so
                // a code can be requested again right away for the new number.
                if (!isOncik) {
                    handler.removeCallbacks(runnable);
                    yzmBtn.setText(R.string.regist_hphoneyzms_txt);
                    yzmBtn.setBackgroundResource(R.drawable.selector_btnbg);
                    isOncik=true;
                    recLen=60;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_btn:

                // The button label selects the step. The initial label, compared as a literal
                // string, runs the member-card lookup; once case 10 has relabelled the button,
                // taps go to the registration path in intView.
                if (saveBtn.getText().toString().equals("下一步")) {

                    mstr_lmobile = m_user_lmobile.getText().toString();
                    if (mstr_lmobile.length() == 0) {
                        showToast(R.string.register_phone_null);
                    } else if (mstr_lmobile.length() > 0 && mstr_lmobile.length() < 11) {
                        showToast(R.string.register_phone_check);
                    }else{
                        boolean isNetOk = webService.isNetworkConnected(RegisterActivity.this);
                        if (isNetOk) {
                            showProgressDialog(1);
                        } else {
                            showToast(R.string.network_exception);
                        }
                    }

                } else {

                    intView();
                }

                break;
            case R.id.hqyzm_btn:
                // Ignores taps while a request or countdown is running, so at most one code
                // request is in flight.
                if (isOncik) {

                    yzmData();
                }
                break;
            case R.id.title_bar_left:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.logoimg:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
        }
    }

    /**
     * Validates the second step in a fixed order and shows the first failing rule as a toast; only
     * when all pass does it stop the countdown and start the registration thread.
     */
    private void intView() {
        mstr_mobileyzm=m_user_mobileyzm.getText().toString();
        mstr_mobile=m_user_mobile.getText().toString();
        if (mstr_mobile.length() == 0) {
            showToast(R.string.register_phone_null);
        }else if (mstr_mobile.length() > 0 && mstr_mobile.length() < 11) {
            showToast(R.string.register_phone_check);
        }else if(mstr_mobileyzm.length()==0){
            showToast(R.string.regist_phoneyzm_txt);
        }else if(!mstr_mobileyzm.equals(newyzm)){
            showToast(R.string.register_phonem_check);
        }else {
            String str=Common.getGUID();
            // Builds the account name from the tail of Common.getGUID() starting at index 26,
            // prefixed with "egean_".
            mstr_account="egean_"+str.substring(26);
            mstr_name="egean";
            mstr_mail="";
            mstr_pwd = m_user_pwd.getText().toString();
            mstr_newpwd = m_user_newpwd.getText().toString();
            // The prefix alone is six characters, so both account-length checks cannot fire. With
            // the fixed name and empty mail, only the name pattern and the two password rules can
            // reject here.
            if (mstr_account.length() == 0) {
                showToast(R.string.register_username_null);
            } else if (mstr_account.length() > 0 && mstr_account.length() < 6) {
                showToast(R.string.register_username);
            } else if (mstr_name.length() == 0) {
                showToast(R.string.register_name_null);
            } else if (mstr_name.length() > 0
                    && FileUtil.Matcher_Name(mstr_name) == false) {
                showToast(R.string.name_format_error);
            } else if (mstr_pwd.length() == 0) {
                showToast(R.string.register_pwd_null);
            } else if (mstr_pwd.length() > 0 && mstr_pwd.length() < 6) {
                showToast(R.string.register_password);
            } else if (!mstr_newpwd.equals(mstr_pwd)) {
                showToast(R.string.register_pwd_not_same);
            } else if (mstr_mail.length() > 0
                    && FileUtil.Matcher_Mail(mstr_mail) == false) {
                showToast(R.string.register_email_check);
            } else {
                // Stops the resend countdown before submitting, so no tick messages arrive while
                // registration is in progress.
                if (!isOncik) {
                    handler.removeCallbacks(runnable);
                    yzmBtn.setText(R.string.regist_hphoneyzms_txt);
                    yzmBtn.setBackgroundResource(R.drawable.selector_btnbg);
                    isOncik=true;
                    recLen=60;
                }
                boolean isNetOk = webService.isNetworkConnected(RegisterActivity.this);
                if (isNetOk) {
                    showProgressDialog(2);
                } else {
                    showToast(R.string.network_exception);
                }
            }
        }
    }

    /**
     * Background worker for one network call; it never touches views, only fields, and reports
     * through handler so all UI work happens on the main thread.
     */
    class MyThread extends java.lang.Thread {
        int index = 0;

        public MyThread(int _index) {
            index = _index;
        }

        public void run() {
            super.run();
            Message msg = new Message();
            // Maps the code-request reply to handler codes: "9" or null gives 9, any reply longer
            // than 5 characters is taken as the code, and "1", "3", "4" give 6, 15, 16. Every
            // failure leaves isOncik false.
            if (index == 0) {
                String _str = webService.addINFOCAPTCHARECORD(mstr_mobile,SERVICE_TICKETS);
                if (_str != null) {

                    if (_str.equals("9")) {
                        msg.what = 9;
                        isOncik=false;
                    }else if(_str.length()>5){
                        msg.what=0;
                        newyzm=_str;
                    }else if (_str.equals("1")) {
                        msg.what = 6;
                        isOncik=false;
                    }else if (_str.equals("3")) {
                        msg.what = 15;
                        isOncik=false;
                    }else if (_str.equals("4")) {
                        msg.what = 16;
                        isOncik=false;
                    }
                } else {
                    msg.what = 9;
                    isOncik=false;
                }
                handler.sendMessage(msg);
            }else if(index == 1){
                // Step one looks the member card up by the contact number. Every failure,
                // including null, maps to 2.
                String _str = webService.GetMcardByMobile(mstr_lmobile,SERVICE_TICKETS);
                if (_str != null) {
                    if(_str.equals("2")){
                        msg.what = 2;
                    }else if(_str.equals("9")){
                        msg.what = 9;
                    }else if (_str.length() > 2) {
                        try {
                            JSONArray jsonarray = new JSONArray(_str);
                            mstr_Imei=jsonarray.getJSONObject(0).getString("MCARD_NO");
                            // Stored in a static shared field so the registration request on index
                            // 2 can send it.
                            Common.PROJECT_SN=jsonarray.getJSONObject(0).getString("PROJECT_SN");
                            // An empty card number counts as not found, as does a JSON parse error
                            // in the catch below.
                            if(mstr_Imei!=null && mstr_Imei.length()>0){
                                msg.what = 10;
                            }else{
                                msg.what = 2;
                            }
                        } catch (JSONException e) {
                            msg.what = 2;
                            e.printStackTrace();
                        }
                    }else{
                        msg.what =2;
                    }
                }else{
                    msg.what = 2;
                }

                handler.sendMessage(msg);

            }else if (index == 2) {
                // Reply codes "3" to "9" map one-to-one onto handler cases. A reply starting with
                // "0" carries a comma-separated value whose second field is passed to SweepImei;
                // null maps to 12.
                String _str = webService.registrationCustomer(mstr_account, mstr_name, mstr_pwd, mstr_mobile, mstr_mail, Common.PROJECT_SN, SERVICE_TICKETS);
                Common.systemPrint("_str="+_str);
                if (_str != null) {
                    if (_str.equals("3")) {
                        msg.what = 3;
                    } else if (_str.equals("4")) {
                        msg.what = 4;
                    } else if (_str.equals("5")) {
                        msg.what = 5;
                    } else if (_str.equals("6")) {
                        msg.what = 6;
                    } else if (_str.equals("7")) {
                        msg.what = 7;
                    } else if (_str.equals("8")) {
                        msg.what = 8;
                    } else if (_str.equals("9")) {
                        msg.what = 9;
                    }else if(_str.startsWith("0")){
                        String pn=_str.split(",")[1];
                        // SweepImei runs synchronously on this worker thread before success is
                        // reported, and its return value is not used here.
                        SweepImei(pn);
                        msg.what = 11;
                    }

                } else {
                    msg.what = 12;
                }
                handler.sendMessage(msg);
            }


        }
    };

    /**
     * Shows the wait dialog, then starts the worker. The handler dismisses the dialog on whatever
     * message the worker posts.
     */
    private void showProgressDialog(int index) {
        mProgressDialog = Common.showWaitDialog(RegisterActivity.this, getResources()
                .getString(R.string.wait));
        MyThread my = new MyThread(index);
        my.start();
    }
    /**
     * Requests a verification code for the typed number, after the same empty and length checks
     * used elsewhere.
     */
    private void yzmData(){
        if(m_user_mobile.getText().length()==0){
            showToast(R.string.register_phone_null);
        }else {
            mstr_mobile = m_user_mobile.getText().toString();
            if (mstr_mobile.length() > 0 && mstr_mobile.length() < 11) {
                showToast(R.string.register_phone_check);
            } else {
                // Closes the gate before the request starts, so a second tap cannot start a second
                // request; it is reopened only if there is no network.
                isOncik=false;
                boolean isNetOk = webService.isNetworkConnected(RegisterActivity.this);
                if (isNetOk) {
                    mProgressDialog = Common.showWaitDialog(RegisterActivity.this, getResources()
                            .getString(R.string.wait));
                    MyThread my = new MyThread(0);
                    my.start();
                } else {
                    isOncik=true;
                    showToast(R.string.network_exception);
                }
            }
        }
    }

    /**
     * Created on the UI thread, so handleMessage runs there and can update views written about by
     * the worker threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, including each countdown tick, dismisses the dialog. The tick
            // dismissals are harmless, because the dialog is already gone after the first reply.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            switch (msg.what) {
                // Starts the countdown one second after a code arrives; from then on the runnable
                // delivers a what of 1 every second.
                case 0:
                    handler.postDelayed(runnable, 1000);
                    break;
                case 1:
                    // Example: recLen starts at 60, so the first tick shows 59 and the 60th tick
                    // reaches 0. That stops the repeats, restores the label, reopens the gate and
                    // rearms recLen at 60.
                    recLen--;
                    yzmBtn.setText(String.valueOf(recLen)+"秒");
                    yzmBtn.setBackgroundResource(R.drawable.add_jujue);
                    if (recLen == 0){
                        handler.removeCallbacks(runnable);
                        yzmBtn.setText(R.string.regist_hphoneyzm_txt);
                        yzmBtn.setBackgroundResource(R.drawable.selector_btnbg);
                        isOncik=true;
                        recLen = 60;
                    }
                    break;
                case 2:
                    showToast(R.string.yz_datasbError);
                    break;
                case 3:
                    showToast(R.string.account_errornull);
                    break;
                case 4:
                    showToast(R.string.account_error);
                    break;
                case 5:
                    showToast(R.string.mobile_errornull);
                    break;
                case 6:
                    // Code 6 comes from both the code request ("1") and registration ("6"). Only
                    // on the code-request path is isOncik false, so only then is the button
                    // relabelled and the inline error shown; both paths open
                    // ForgetPasswordActivity with the phone number.
                    if(!isOncik) {
                        yzmBtn.setText(R.string.regist_hphoneyzmsc_txt);
                        yzmBtn.setBackgroundResource(R.drawable.add_jujue);
                        errortxt.setText(R.string.mobile_error);
                    }
                    Intent intent = new Intent(RegisterActivity.this, ForgetPasswordActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("phone", mstr_mobile);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    showToast(R.string.mobile_errorss);
                    break;
                case 7:
                    showToast(R.string.email_errornull);
                    break;
                case 8:
                    showToast(R.string.id_errornull);
                    break;
                case 9:
                    showToast(R.string.oracle_message);
                    break;
                // The card was found: the label switches so the next tap runs intView, and the
                // password fields replace the contact-number fields.
                case 10:
                    saveBtn.setText("完成");
                    pwdLayout.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.GONE);
                    break;
                case 11:
                    finish();
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                    showToast(R.string.registration_cg);
                    break;
                case 12:
                    showToast(R.string.registration_sb);
                    break;
                case 13:
                case 14:
                    showToast(R.string.oracle_no_data);
                    break;
                case 15:
                    showToast("该手机号发送验证码频繁,请稍后再发！");
                    break;
                case 16:
                    showToast("该手机号发送验证码过多,请稍后再发！");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Countdown seconds remaining; it is reset to 60 wherever the countdown is stopped.
     */
    int recLen=60;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Schedules the next tick before reporting this one, so the chain repeats every second
            // until handler.removeCallbacks(runnable) removes the pending post.
            handler.postDelayed(runnable, 1000);
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Binds the registration result pn to mstr_Imei, the card number from step one, and maps the
     * reply to a what code. Nothing is sent to the handler, and the code is only returned.
     */
    private int SweepImei(String pn) {

        Message msg = new Message();
        try {
            String _str = webService.SweepImei(pn,mstr_Imei,SERVICE_TICKETS);
            if (_str != null) {
                if(_str.equals("-1")) {
                    msg.what = 5;
                }else if(_str.equals("1")) {
                    msg.what = 5;
                }else if(_str.equals("2")) {
                    msg.what = 7;
                }else if(_str.equals("3")) {
                    msg.what = 15;
                }else if (_str.equals("9")) {
                    msg.what = 9;
                }else if(_str.startsWith("error")) {
                    msg.what = 9;
                }else if(_str.equals("100")) {
                    // On reply "100" it replaces SERVICE_TICKETS and calls itself again. The
                    // result of the inner call is dropped, and this call returns its own what,
                    // which stays 0.
                    SERVICE_TICKETS="00000000-0000-0000-0000-000000000000";
                    this.SweepImei(pn);
                }else if (_str.length()>4) {
                    msg.what = 11;
                }
            } else {
                msg.what = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after an exception, with whatever what was set by then (0 if none).
        return msg.what;
    }

    /**
     * Both overloads reuse the single toast from onCreate, so a new message replaces the one on
     * screen instead of queueing behind it.
     */
    private void showToast(int resources) {
        mtoast.setText(resources);
        mtoast.show();
    }
    private void showToast(String resources) {
        mtoast.setText(resources);
        mtoast.show();
    }

}
