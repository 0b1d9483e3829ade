/*
 * Client for the app's SOAP web service, built on ksoap2. Each call method packs its arguments
 * into a request object under NAMESPACE, sends it as a SOAP 1.1 envelope in .NET style to the
 * address that ChangeAddress.getAddress(context)[index] gives, and returns the reply's first
 * property as a string. Many of them also send a tickets string, such as the one GetTicket
 * returns. Every call method except updateIpcam handles any exception by running itself once more
 * with index set to 1 and then setting index back to 0, so it returns null only when both attempts
 * fail. Two lookups also watch for a reply of "100", change the shared
 * BaseActivity.SERVICE_TICKETS and ask again. Static helpers format times, and two instance
 * methods check connectivity through ConnectivityManager.
 */
package com.android.egeanbindapp.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.egeanbindapp.BaseActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An instance keeps mutable state in index and ticketRetry across calls, so calls made on one
 * shared instance from several threads see each other's address choice and retry flag.
 */
public class WebService {
	
	/**
	 * Kept for every address lookup through ChangeAddress and, in getUserStatus, for reading the
	 * stored project number through SharedPre.
	 */
	private Context context;
	/**
	 * Operation names of the service. Each call sends NAMESPACE followed by the name as the SOAP
	 * action and uses the name as the request element, so a value here must match the server
	 * operation exactly, numeric suffix included.
	 */
	private static final String METHOD_LOGIN="UserLoginByQR";
	private static final String METHOD_GETUSERINFO="GetUserInfo";
	private static final String METHOD_GETMCARDBYMOBILE="GetMcardByMobile";//根据手机号码检测是否绑定行绑定产品
	private static final String METHOD_REGISTRATION="registrationAccount_422";
	private static final String METHOD_CUSTOMERLOGIN="CustomerLogin";//账号密码登录
	private static final String METHOD_REGISTRATIONCUSTOMER="registrationCustomer";//账号注册
	private static final String METHOD_SELECTUSER="SelectCustByMobileOrAcc";
	private static final String METHOD_ADDCUSTOMER="AddCustomerRelation410";
	private static final String METHOD_MODMOBILEBYPN="modMobileByPn_410";
	private static final String METHOD_MODEMAILBYPN="modEmailByPn_410";
	private static final String METHOD_MODCONTACTBYPN="modContactSixByPn";
	
	private static final String METHOD_MODFOLLOWPERMISSIONSBYSN="modFollowPermissionsBySn_411";
	private static final String METHOD_UpdateCustomerAccount="UpdateCustomerAccount1";
	private static final String METHOD_UpdateCustomerAccountByMobile="UpdateCustomerAccountByMobile";
	/**
	 * 通过pn号获取所有子账号信息
	 */
	private static final String METHOD_GETFRIEND="GetGoodFriendByPn";
	/**
	 * 添加,修改,删除子账号
	 */
	private static final String METHOD_UPDATECUSTOMER="ModCustomerRelation410";
	private static final String METHOD_DELECUSTOMER="DelCustRelation410";
	/**
	 * 获取版本信息
	 */
	private static final String METHOD_CUSTOMERSWCONFIG="CustomerSwConfig";
	/**
	 * Namespace of every request element and prefix of every SOAP action header; the SOAP_ACTION_*
	 * strings repeat this prefix, so changing it means changing them too.
	 */
	private static final String NAMESPACE="http://tempuri.org/";
	private static final String METHOD_ID="SelectCustomerByPn1";
	/**
	 * Equals NAMESPACE + METHOD_ID, so calls that pass this full action send the same header as
	 * the concatenated form used elsewhere.
	 */
	private static final String SOAP_ACTION_ID="http://tempuri.org/SelectCustomerByPn1";
	
	private final String METHID_GetTicket="GetTicket";
	private static final String METHOD_STARTPROJECT="StartPROJECT";
	private static final String METHOD_SELECTSWCONFIG="SelectSWConfig";
	/**
	 * Public, unlike most of these names, so other classes can reference this operation name and
	 * its full action string.
	 */
	public static final String METHOD_UPDATE_MB="updatemb1";
	public static final String SOAP_ACTION_UPDATE_MB="http://tempuri.org/updatemb1";
	private static final String METHOD_GETDEVICEMAC="GetDeviceMac";
	private static final String METHOD_ADDGPS="AddGPSData410";
	/**
	 * Public pair of operation name and full action, likewise readable from other classes.
	 */
	public static final String METHOD_AddINFO_MBDEVICE_UPDATE_RECORD="AddINFO_MBDEVICE_UPDATE_RECORD1";
	public static final String SOAP_ACTION_AddINFO_MBDEVICE_UPDATE_RECORD="http://tempuri.org/AddINFO_MBDEVICE_UPDATE_RECORD1";
	/**
	 * 验证码记录信息的提交与更新
	 */
	private static final String METHOD_AddINFO_CAPTCHA_RECORD="addForRegistration_410";
	private static final String METHOD_ModINFO_CAPTCHA_RECORD="ModINFO_CAPTCHA_RECORD";
	private static final String METHOD_AddINFO_CAPTCHA_FOGETPWD="addForFogetPwd_410";
	/**
	 * 获取密保题
	 */
	private static final String METHOD_QUESTION1="findQuestionByAcc_410";
	private static final String METHOD_FINDMOBILE="findMobileByCustAccount_410";
	/**
	 * 修改用户信息
	 */
	private static final String METHOD_MODCUSTBYPN="modCustByPn_410";
	private static final String METHOD_MODCUSTBYPN416="modCustByPn_416";
	private static final String METHOD_UPDATEUSERINFO="modCustByPn1";
	
	private static final String METHOD_MODROUTERSETBYIMEI="modRouterSetByImei";
	private static final String METHOD_SelectRouterByIMEI="SelectRouterByIMEI";
	private String strjson=null;
	private static final String METHOD_addSWDevice="addSWDevice";
	/**
	 * 获取IPCamera经常用的IP地址
	 */
	private final String METHOD_UPDATEIPCAM="UpdateIPCameraByPn1";
	private final String METHOD_SelectINFO_IPCAMERA_ADDRESSByPn="SelectINFO_IPCAMERA_ADDRESSByPn1";
	private final String METHOD_SelectGPSNumByPn="SelectGPSNumByPn1";
	/**
	 * 获取密保题库
	 */
	private final String METHOD_FindSECRET_QUESTION="FindSECRET_QUESTION1";
	/**
	 * 添加密保问题
	 */
	private final String METHOD_AddSECRET_QUESTION="AddSECRET_QUESTION1";
	/**
	 * 修改密保问题
	 */
	private final String METHOD_ModSECRET_QUESTION="ModSECRET_QUESTION1";
	private static final String METHOD_GETIMGINFO="GetImgInfo";
	private final String METHOD_GETECG="SelectECGbyCustomerID1";
	private final String SOAP_ACTION_GETECG="http://tempuri.org/SelectECGbyCustomerID1";
	private final String METHOD_SELECTECG="SelectInfobyECGData1";
	private final String SOAP_ACTION_SELECTECG="http://tempuri.org/SelectInfobyECGData1";
	private final String METHOD_SELECTBG="SelectInfobyBGDEVICE1";
	private final String SOAP_ACTION_SELECTBG="http://tempuri.org/SelectInfobyBGDEVICE1";
	/**
	 * 意见反馈
	 */
	private final String METHID_AddSuggestions1="AddSuggestions1";
	/**
	 * 修改用户信息
	 */
	private final String METHOD_MODSTEPBYPN_410="modStepByPn_410";
	private final String SOAP_ACTION_MODSTEPBYPN_410="http://tempuri.org/modStepByPn_410";
	private final String METHOD_MODWEIGHTBYPN_410="modWeightByPn_410";
	private final String SOAP_ACTION_MODWEIGHTBYPN_410="http://tempuri.org/modWeightByPn_410";
	/**
	 * 绑定设备
	 */
	private final String METHOD_ACTIVATIONBYMCARDNO_410="activationBymcardno_410";
	private final String SOAP_ACTION_ACTIVATIONBYMCARDNO_410="http://tempuri.org/activationBymcardno_410";
	private final String METHOD_SelectCODE_DEVICE_TYPE="SelectCODE_DEVICE_TYPE1";
	/**
	 * 绑定设备
	 */
	private final String METHOD_customerOpDeviceLink_303="customerOpDeviceLink_410";
	private final String SOAP_ACTION_customerOpDeviceLink_303="http://tempuri.org/customerOpDeviceLink_410";
	private final String METHOD_customerDeviceLinkByImei_416="customerDeviceLinkByImei_416";
	/**
	 * 绑定摄像头
	 */
	private final String METHOD_customerCameraDeviceLink_303="customerCameraDeviceLink_410";
	private final String SOAP_ACTION_customerCameraDeviceLink_303="http://tempuri.org/customerCameraDeviceLink_410";
	/**
	 * 绑定设备
	 */
	private final String METHOD_customerDeviceLink_303="customerDeviceLink_410";
	/**
	 * 绑定设备
	 */
	private final String METHOD_CUSTOMERDEVICESTLINK_303="customerDeviceLink_303";
	private final String METHOD_SelectDeviceByPn="SelectDeviceByPn";
	private final String SOAP_ACTION_SelectDeviceByPn="http://tempuri.org/SelectDeviceByPn";
	/**
	 * 解绑设备
	 */
	private final String METHOD_customerDeviceUnlink_303="customerDeviceUnlink_3031";
	private final String SOAP_ACTION_customerDeviceUnlink_303="http://tempuri.org/customerDeviceUnlink_3031";
	/**
	 * 意外崩溃
	 */
	private final String METHOD_AddException="AddException1";
	private final String SOAP_ACTION_AddException="http://tempuri.org/AddException1";
	private final String METHOD_GETUSERBALANCEBYPN="GetUserBALANCEByPn";
	private final String SOAP_ACTION_GETUSERBALANCEBYPN="http://tempuri.org/GetUserBALANCEByPn";
	/**
	 * 更换头像
	 */
	private final String METHOD_UPDATAPHOTO="Img";
	private final String METHOD_SELECTFUNCTIONLIST="SelectFunctionList";

	/**
	 * Selects the server address from the ChangeAddress array: 0 for the first attempt, 1 only
	 * during the retry after a failure. Every retrying method puts it back to 0 before returning.
	 */
	private int index=0;
	/** Set while SelectGPSNumByPn repeats itself with a newly fetched ticket. */
	private boolean ticketRetry=false;
	private final String METHOD_SELECTPUSHOFFLINE="SelectPushOffLine_Bind";
	private final String METHOD_OFFLINEMES="OffLineMes";
	
	private final String METHOD_GETUSERSTATUS="getUserStatus";
	
	private final String METHOD_GETUSERDATE="GetUserDate";
	
	private final String METHOD_SWEEPIMEI="SweepImei";
	
	private final String METHOD_LINKCUSTOMERFORBIND="LinkCustomerForBind";
	
	private final String METHOD_SELECTUSERBYBINDNO="SelectStateByBindNo";
	
	private final String METHOD_USERLOGINBYBINDQR="UserLoginByBindQR";
	
	private final String METHOD_INVITATIONCODE="InvitationCode";
	
	private final String METHOD_CUSTOMERSCHEDULE_ADD411="customerSchedule_Add411";
	
	private final String METHOD_ISONLINE="IsOnline";
	
	private final String METHOD_LOGINBYIDCODE="LoginByIDCode";
	
	/**
	 * The context is only stored; no network work happens until a call method runs.
	 */
	public WebService(Context context)
	{
		this.context=context;
	}

	/**
	 * 获取webservice验证码
	 * @param userName
	 * @param password
	 * @return
	 */
	public String GetTicket(String userName,String password)
	{
		// Sends the user name and password and returns the first property of the reply. Other
		// methods pass this value as tickets, and SelectGPSNumByPn stores it in
		// BaseActivity.SERVICE_TICKETS when a ticket is rejected.
		String detail=null;
		try{
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHID_GetTicket);
			rpc.addProperty("userName", userName);
			rpc.addProperty("password", password);
			
			// SOAP 1.1 envelope with dotNet set, which changes how ksoap2 writes the element
			// namespaces for a .NET service; every method here uses the same settings.
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			// The address is looked up again on each attempt, so the retry with index 1 reaches
			// the second entry of the same array.
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("addresss:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			// The SOAP action header is NAMESPACE followed by the operation name, with no
			// separator.
			ht.call(NAMESPACE+""+METHID_GetTicket, envelope);
			Common.systemPrint("result:"+envelope.bodyIn);
			// If the server answers with a SOAP fault, bodyIn is not a SoapObject and this cast
			// throws. The catch below then handles it exactly like a network failure and retries
			// on the other address.
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			Common.systemPrint("userName:"+userName);
			Common.systemPrint("result:"+detail);
			
		}catch(Exception e)
		{
			// Retry rule shared by the call methods. On the first failure index is 0, so the
			// method switches to address 1, runs itself again with the same arguments, restores 0
			// and returns that result. In the nested run index is 1, so a second failure skips
			// this block and null is returned. Example: address 0 times out and address 1 replies
			// "abc", so the caller gets "abc" and index is 0 again.
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=GetTicket(userName, password);
				index=0;
				return detail;
			}
			index=0;
		}
		// Reset on the success path as well, so that a successful nested attempt also leaves the
		// next call starting at address 0.
		index=0;
		return detail;
	}
	
	/**
	 * Sends the user number pn and the ticket to GetUserDate and returns the reply's first
	 * property unchanged. It uses the same two-address retry as GetTicket.
	 */
	public  String GetUserDate(String pn,String tickets)
	{
		String detailLogin=null;
		try {
			Common.systemPrint(pn+","+tickets);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_GETUSERDATE);
			rpc.addProperty("pn", pn);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_GETUSERDATE, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("fff:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=GetUserDate(pn, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	
	/**
	 * 登录
	 * @param mcardNoOrMobile
	 * @param ClientId
	 * @param tickets
	 * @return
	 */
	public String Login(String mcardNoOrMobile,String ClientId,String tickets)
	{
		// Logs in with a card number or mobile number together with the client id. The three
		// values are sent under the property names shown, and the raw reply string is returned for
		// the caller to interpret.
		String detailLogin=null;
		try {
			Common.systemPrint(mcardNoOrMobile+","+"ClientId:"+ClientId);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_LOGIN);
			rpc.addProperty("mcardNoOrMobile", mcardNoOrMobile);
			rpc.addProperty("ClientId", ClientId);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_LOGIN, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("resultsssssssss=="+":"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=Login(mcardNoOrMobile, ClientId, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * Sends only the ticket. The reply string is returned as it comes, or null after both
	 * addresses fail.
	 */
	public String GetImgInfo(String tickets)
	{
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_GETIMGINFO);
			rpc.addProperty("tickets",tickets);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_GETIMGINFO, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("resimgssss=="+":"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=GetImgInfo(tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 获取版本信息
	 * @param tickets
	 * @return
	 */
	public String CustomerSwConfig(String tickets)
	{
		// Only the ticket is sent. The reply is the newest version as JSON
		// {"VersionCode","VersionName","ApkUrl"}, or null after two failed attempts.
		String detailLogin=null;
		// The request carries no user data, only the ticket, so the answer is the same for every
		// user of one ticket.
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_CUSTOMERSWCONFIG);
			rpc.addProperty("tickets",tickets);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_CUSTOMERSWCONFIG, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("swconfig=="+":"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=CustomerSwConfig(tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 查询是否在线
	 * @param account
	 * @param pwd
	 * @param ClientId
	 * @param proSn
	 * @param tickets
	 * @return
	 */
	public String IsOnline(String account,String pwd,String ClientId,String proSn,String tickets)
	{
		// The property names differ from the parameter names: ClientId goes out as clintid and
		// proSn as projectsn. Because the server matches properties by name, renaming one of them
		// changes what the server receives.
		String detailLogin=null;
		try {
			Common.systemPrint(account+","+proSn+","+ClientId);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_ISONLINE);
			rpc.addProperty("account", account);
			rpc.addProperty("clintid", ClientId);
			rpc.addProperty("projectsn", proSn);
			rpc.addProperty("pwd", pwd);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_ISONLINE, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("METHOD_ISONLINE:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=IsOnline(account, pwd, ClientId, proSn, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	
	/**
	 * 注册
	 * @param mobile
	 * @param tickets
	 * @return
	 */
	public String Registration(String mobile,String tickets)
	{
		// The project number comes from the static Common.PROJECT_SN as it is at this moment, and
		// reserveField is always the literal "app". Unlike getUserStatus, this method does not
		// load PROJECT_SN from storage when it is null.
		String detailLogin=null;
		try {
			Common.systemPrint(mobile+","+"app"+","+tickets);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_REGISTRATION);
			rpc.addProperty("mobile",mobile);
			rpc.addProperty("projectsn",Common.PROJECT_SN);
			rpc.addProperty("reserveField","app");
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_REGISTRATION, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("result:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=Registration(mobile, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 账号密码登录
	 * @param account
	 * @param password
	 * @param ClientId
	 * @param tickets
	 * @return "PN,account,PROJECT_SN,DateTime", or "0" for a wrong account or password
	 */
	public String CustomerLogin(String account,String password,String ClientId,String tickets)
	{
		// The password is placed as given into the request body. The reply string is passed back
		// for the caller to check against the codes listed above.
		String detailLogin=null;
		try {
			Common.systemPrint(account+","+"ClientId:"+ClientId);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_CUSTOMERLOGIN);
			rpc.addProperty("account", account);
			rpc.addProperty("password", password);
			rpc.addProperty("ClientId", ClientId);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_CUSTOMERLOGIN, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("result:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=CustomerLogin(account, password, ClientId, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 账号注册
	 * @param account
	 * @param customerName
	 * @param password
	 * @param mobile
	 * @param email
	 * @param projectsn
	 * @param tickets
	 * @return "0,<pn>" when created, otherwise a code "3".."9"
	 */
	public String registrationCustomer(String account,String customerName,String password,String mobile,
			String email,String projectsn,String tickets)
	{
		// All seven values are sent as strings in this order. The caller must split a reply such
		// as "0,<pn>" itself, since this method returns the raw text.
		String detailLogin=null;
		try {
			Common.systemPrint(account+","+mobile+","+projectsn);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_REGISTRATIONCUSTOMER);
			rpc.addProperty("account", account);
			rpc.addProperty("customerName", customerName);
			rpc.addProperty("password", password);
			rpc.addProperty("mobile", mobile);
			rpc.addProperty("email", email);
			rpc.addProperty("projectsn", projectsn);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_REGISTRATIONCUSTOMER, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("result:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=registrationCustomer(account, customerName, password, mobile, email, projectsn, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	/**
	 * 获取用户信息
	 * @param pn
	 * @param tickets
	 * @return
	 */
	public String GetUserInfo(String pn,String tickets)
	{
		// Looks up the profile for pn. Only the reply text is returned; no parsing happens here.
		String detailLogin=null;
		try {
			Common.systemPrint("pn="+pn+","+"tickets="+tickets);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_GETUSERINFO);
			rpc.addProperty("pn", pn);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_GETUSERINFO, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("ssssssssss:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=GetUserInfo(pn, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 通过账号获取手机号
	 * @param account
	 * @return
	 */
	public String GetFindMobile(String account,String tickets)
	{
		// Sends the account and returns the server's answer string, or null after two failed
		// attempts.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_FINDMOBILE);
			rpc.addProperty("account", account);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_FINDMOBILE, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("hhresult:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=GetFindMobile(account, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 根据用户账号获取密保问题
	 * @param account
	 * @param tickets
	 * @return
	 */
	public String GetQUESTION1(String account,String tickets)
	{
		// The account argument goes out under the property name customerAccount.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_QUESTION1);
			rpc.addProperty("customerAccount", account);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_QUESTION1, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("hhresult:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=GetQUESTION1(account, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 修改用户信息
	 * @param pn
	 * @param idNumber
	 * @param email
	 * @param customerName
	 * @param sex
	 * @param nationality
	 * @param birthday
	 * @param height
	 * @param weight
	 * @param waistline
	 * @param bloodType
	 * @param address
	 * @param phone
	 * @param cp1
	 * @param relation1
	 * @param cptel1
	 * @param tickets
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public String modCustByPn(String pn,String idNumber,String email,String customerName,
			String sex,String nationality,String birthday,int height,int weight,int waistline,
			String bloodType,String address,String phone,String cp1,String relation1,
			String cptel1,String cp2,String relation2,String cptel2,String tickets)
	{
		// Only email is normalised: null becomes "". Other null strings are sent as they are,
		// except pn, idNumber, phone, cptel1 and relation2, where concatenating with "" turns null
		// into the four-letter text "null".
		if(email==null)
		{
			email="";
		}
		Common.systemPrint(pn+","+idNumber+","+email+","+customerName+","+sex+","
				+nationality+","+birthday+","+height+","+weight+","+waistline+","+bloodType+","
				+address+","+phone+","+cp1+","+relation1+","+cptel1+","+cp2+","+relation2+","+cptel2+","+tickets);
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_MODCUSTBYPN);
			rpc.addProperty("pn", pn+"");
			rpc.addProperty("idNumber", idNumber+"");
			rpc.addProperty("email",email);
			rpc.addProperty("customerName",customerName);
			rpc.addProperty("sex",sex);
			rpc.addProperty("nationality",nationality);
			rpc.addProperty("birthday",birthday);
			// The three int measures are boxed so that ksoap2 serialises them as integers rather
			// than strings.
			rpc.addProperty("height",Integer.valueOf(height));
			rpc.addProperty("weight",Integer.valueOf(weight));
			rpc.addProperty("waistline",Integer.valueOf(waistline));
			rpc.addProperty("bloodType",bloodType);
			rpc.addProperty("address",address);
			rpc.addProperty("phone",phone+"");
			rpc.addProperty("cp1",cp1);
			rpc.addProperty("relation1",relation1);
			rpc.addProperty("cptel1",cptel1+"");
			rpc.addProperty("cp2",cp2);
			rpc.addProperty("relation2",relation2+"");
			rpc.addProperty("cptel2",cptel2);
			rpc.addProperty("tickets",tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			// This print performs the address lookup a separate time from the transport line
			// below.
			Common.systemPrint("addrr="+ChangeAddress.getAddress(context)[index]);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_MODCUSTBYPN, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("detailLogin"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				// The retry gets the email already replaced by "", so both attempts send identical
				// data.
				detailLogin=modCustByPn(pn, idNumber, email, customerName, sex, nationality, birthday, height, weight, waistline,
						bloodType, address, phone, cp1, relation1, cptel1, cp2, relation2, cptel2, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 修改用户信息
	 * @param pn
	 * @param idNumber
	 * @param customerName
	 * @param sex
	 * @param birthday
	 * @param cptel1
	 * @param tickets
	 * @return
	 */
	public String modCustByPn416(String pn,String idNumber,String customerName,String sex,String birthday,String cptel1,String tickets)
	{
		// Sends a smaller set of profile fields to a separate operation. All values go out
		// unchanged, and null is not replaced here.
		Common.systemPrint(pn+","+idNumber+","+customerName+","+sex+","+birthday+","+cptel1+","+tickets);
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_MODCUSTBYPN416);
			rpc.addProperty("pn", pn);
			rpc.addProperty("idNumber", idNumber);
			rpc.addProperty("customerName",customerName);
			rpc.addProperty("sex",sex);
			rpc.addProperty("birthday",birthday);
			rpc.addProperty("cptel1",cptel1);
			rpc.addProperty("tickets",tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			Common.systemPrint("addrr="+ChangeAddress.getAddress(context)[index]);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_MODCUSTBYPN416, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("detailLogin"+detailLogin);
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=modCustByPn416(pn, idNumber, customerName, sex, birthday, cptel1, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 修改用户邮箱
	 * @param pn
	 * @param email
	 * @param tickets
	 * @return
	 */
	public String modEmailByPn(String pn,String email,String tickets)
	{
		// Updates the email for pn. The reply is returned without interpretation.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_MODEMAILBYPN);
			rpc.addProperty("pn", pn);
			rpc.addProperty("email", email);
			rpc.addProperty("tickets",tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			Common.systemPrint("addrr="+ChangeAddress.getAddress(context)[index]);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_MODEMAILBYPN, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("detailLogin"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=modEmailByPn(pn, email, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 修改手机号
	 * @param pn
	 * @param mobile
	 * @param tickets
	 * @return
	 */
	public String modMobileByPn(String pn,String mobile,String tickets)
	{
		// Updates the mobile number for pn through the same request, retry and reset steps as
		// modEmailByPn.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_MODMOBILEBYPN);
			rpc.addProperty("pn",pn);
			rpc.addProperty("mobile",mobile);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			Common.systemPrint("addrr="+ChangeAddress.getAddress(context)[index]);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_MODMOBILEBYPN, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("detailLogin"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=modMobileByPn(pn, mobile, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	

	/**
	 * Unlike GetFriends, the ticket is read from the static BaseActivity.SERVICE_TICKETS when the
	 * request is built. The nested retry reads it again, so a ticket changed in between is picked
	 * up.
	 */
	public String GetFriend(String pn)
	{
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_GETFRIEND);
			rpc.addProperty("pn", pn);
			rpc.addProperty("tickets", BaseActivity.SERVICE_TICKETS);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_GETFRIEND, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("rxxxsss7777sssesusssssslts:"+detailLogin);
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=GetFriend(pn);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * Same operation as GetFriend, but with a ticket supplied by the caller instead of the shared
	 * static one.
	 */
	public String GetFriends(String pn, String tickets)
	{
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_GETFRIEND);
			rpc.addProperty("pn", pn);
			rpc.addProperty("tickets",tickets);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("addsress:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_GETFRIEND, envelope);
			
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("rxxaaxesssults:"+detailLogin);
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=GetFriends(pn, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * Sends the permission value for the record sn as a string; its meaning is decided by the
	 * server.
	 */
	public String modFollowPermissionsBySn(String sn,String followPermissions,String tickets)
	{
		String detailLogin=null;
		try {
			Common.systemPrint("sn="+sn+","+"followPermissions="+followPermissions);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_MODFOLLOWPERMISSIONSBYSN);
			rpc.addProperty("sn", sn);
			rpc.addProperty("followPermissions",followPermissions);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_MODFOLLOWPERMISSIONSBYSN, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("rxxaaxesssults:"+detailLogin);
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=modFollowPermissionsBySn(sn, followPermissions, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 查询用户信息
	 * @param queryStr
	 * @param tickets
	 * @return
	 */
	public String SelectUser(String queryStr,String tickets)
	{
		// The query string is sent as is; the server decides whether it matches a mobile number or
		// an account.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_SELECTUSER);
			rpc.addProperty("queryStr",queryStr);
			rpc.addProperty("tickets", tickets);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_SELECTUSER, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("hhresult:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=SelectUser(queryStr, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 添加用户信息
	 * @param pn
	 * @param followpn
	 * @param tickets
	 * @return
	 */
	public String AddCustomer(String pn,String followpn,String tickets)
	{
		// Sends the pair pn and followpn. Note the lower-case followpn here against followPn in
		// UpdateCustomer; each operation expects its own spelling.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_ADDCUSTOMER);
			rpc.addProperty("pn",pn);
			rpc.addProperty("followpn", followpn);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_ADDCUSTOMER, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("hhresult:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=AddCustomer(pn, followpn, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * Sends only the mobile number and ticket and returns the reply text.
	 */
	public String LoginByIDCode(String mobile,String tickets)
	{
		String detailLogin=null;
		try {
			Common.systemPrint(mobile+","+tickets);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_LOGINBYIDCODE);
			rpc.addProperty("mobile",mobile);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_LOGINBYIDCODE, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("ersss:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=LoginByIDCode(mobile, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	/**
	 * 扫描成功
	 * @param pn
	 * @param Imei
	 * @return
	 */
	public String SweepImei(String pn,String Imei,String tickets)
	{
		// The Imei parameter goes out under ImeiOrMcard, so the same call accepts either kind of
		// code from a scan.
		Common.systemPrint(pn+","+Imei+","+tickets);
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_SWEEPIMEI);
			rpc.addProperty("pn", pn);
			rpc.addProperty("ImeiOrMcard",Imei);
			rpc.addProperty("tickets",tickets);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_SWEEPIMEI, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("edddddddddr:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=SweepImei(pn, Imei, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * link绑定设备
	 * @param pn
	 * @param Imei
	 * @param mark
	 * @param tickets
	 * @return
	 */
	public String LinkCustomerForBind(String pn,String Imei,int mark,String tickets)
	{
		// Imei is sent under the name mcardNo, and mark is boxed from int so that it is serialised
		// as an integer.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_LINKCUSTOMERFORBIND);
			rpc.addProperty("pn", pn);
			rpc.addProperty("mcardNo",Imei);
			rpc.addProperty("mark",mark);
			rpc.addProperty("tickets",tickets);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_LINKCUSTOMERFORBIND, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("er:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=LinkCustomerForBind(pn, Imei, mark, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 扫描信息之后判断信息
	 * @param bindNo
	 * @param tickets
	 * @return
	 */
	public String SelectUserByBindNo(String bindNo,String tickets)
	{
		// The bind number read after a scan is sent under bindNo; the raw reply is returned for
		// the caller to decide the next step.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_SELECTUSERBYBINDNO);
			rpc.addProperty("bindNo", bindNo);
			rpc.addProperty("tickets", tickets);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_SELECTUSERBYBINDNO, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("erdddddd:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=SelectUserByBindNo(bindNo, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 绑定成功之后登录
	 * @param bindNo
	 * @param tickets
	 * @return
	 */
	public String UserLoginByBindQR(String bindNo,String clientId,String tickets)
	{
		// Logs in with the bind number and client id. As with every call here, a fault reply ends
		// in the catch block, not in a returned fault text.
		String detailLogin=null;
		try {
			Common.systemPrint("bindNo:"+bindNo+",clientId="+clientId);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_USERLOGINBYBINDQR);
			rpc.addProperty("bindNo", bindNo);
			rpc.addProperty("clientId", clientId);
			rpc.addProperty("tickets", tickets);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_USERLOGINBYBINDQR, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("erdddddd:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=UserLoginByBindQR(bindNo, clientId, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * @param bindNo
	 * @param tickets
	 * @return
	 */
	public String InvitationCode(String bindNo,String tickets)
	{
		// The bindNo parameter is sent under the property name InvitationCode.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_INVITATIONCODE);
			rpc.addProperty("InvitationCode", bindNo);
			rpc.addProperty("tickets", tickets);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_INVITATIONCODE, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("erdddddd:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=InvitationCode(bindNo, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * strJson is passed through without checks, so the caller is responsible for building JSON the
	 * server accepts.
	 */
	public String customerSchedule_Add411(String strJson,String tickets)
	{
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_CUSTOMERSCHEDULE_ADD411);
			rpc.addProperty("strJson",strJson);
			rpc.addProperty("tickets", tickets);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_CUSTOMERSCHEDULE_ADD411, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("erwww:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=customerSchedule_Add411(strJson, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 修改用户信息
	 * @param pn
	 * @param followPn
	 * @param tickets
	 * @return
	 */
	public String UpdateCustomer(String pn,String followPn,String tickets)
	{
		// Sends pn and followPn as strings, while DeleCustomer sends the same kind of pair as
		// integers.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_UPDATECUSTOMER);
			rpc.addProperty("pn",pn);
			rpc.addProperty("followPn", followPn);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_UPDATECUSTOMER, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("gg:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=UpdateCustomer(pn, followPn, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 删除用户信息
	 * @param pn
	 * @param followPn
	 * @param tickets
	 * @return
	 */
	public String DeleCustomer(int pn,int followPn,String tickets)
	{
		// Both numbers are boxed ints, so the request carries integer elements rather than
		// strings.
		Common.systemPrint("pn:"+pn+","+followPn);
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_DELECUSTOMER);
			rpc.addProperty("pn", Integer.valueOf(pn));
			rpc.addProperty("followPn", Integer.valueOf(followPn));
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_DELECUSTOMER, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("gg:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=DeleCustomer(pn, followPn, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 注册验证码提交
	 * @param mobile
	 * @param tickets
	 * @return
	 */
	public String addINFOCAPTCHARECORD(String mobile,String tickets)
	{
		// Sends the mobile number to the registration captcha operation and returns its reply.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_AddINFO_CAPTCHA_RECORD);
			rpc.addProperty("mobile", mobile);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_AddINFO_CAPTCHA_RECORD, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("gg:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=addINFOCAPTCHARECORD(mobile, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 忘记密码用户信息提交
	 * @param mobile
	 * @param tickets
	 * @return
	 */
	public String addFogetPwd(String mobile,String tickets)
	{
		// Same request shape as addINFOCAPTCHARECORD, sent to the forgotten-password operation.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_AddINFO_CAPTCHA_FOGETPWD);
			rpc.addProperty("mobile", mobile);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_AddINFO_CAPTCHA_FOGETPWD, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("gg:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=addFogetPwd(mobile, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 修改注册验证码
	 * @param captcha
	 * @param tickets
	 * @return
	 */
	public String modINFOCAPTCHARECORD(String captcha,String tickets)
	{
		// Sends the captcha value with the ticket and returns the reply text.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_ModINFO_CAPTCHA_RECORD);
			rpc.addProperty("captcha", captcha);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_ModINFO_CAPTCHA_RECORD, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("gg:"+detailLogin);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=modINFOCAPTCHARECORD(captcha, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 
	 * @param mobile
	 * @param tickets
	 * @return
	 */
	public String GetMcardByMobile(String mobile,String tickets)
	{
		// Checks the mobile number against bound products on the server and returns the raw
		// answer.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_GETMCARDBYMOBILE);
			rpc.addProperty("mobile", mobile);
			rpc.addProperty("tickets", tickets);
		
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_GETMCARDBYMOBILE, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("gg:"+detailLogin);
				
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=GetMcardByMobile(mobile, tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}

	/**
	 * Unlike the other call methods, this one has no second attempt: any exception leaves detail
	 * null after a single try on the current address. The ticket comes from
	 * BaseActivity.SERVICE_TICKETS.
	 */
	public String updateIpcam(String pn,String ipdesp){
		String detail=null;
		try{
				
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_UPDATEIPCAM);
			rpc.addProperty("PN", pn);
			rpc.addProperty("tickets", BaseActivity.SERVICE_TICKETS);
			rpc.addProperty("CAM_DESCRIPTION", ipdesp);

			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_UPDATEIPCAM, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
				
		}catch(Exception e){
			e.printStackTrace();
		}
		index=0;
		return detail;
	}
	/**
	 * 获取IPCmera经常用的IP地址
	 * @param pn
	 * @return
	 */
	public String SelectINFO_IPCAMERA_ADDRESSByPn(String pn){
		// pn is sent as i_pn, with the shared static ticket.
		String detail=null;
		try{
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_SelectINFO_IPCAMERA_ADDRESSByPn);
			rpc.addProperty("i_pn", pn);
			rpc.addProperty("tickets", BaseActivity.SERVICE_TICKETS);
		
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_SelectINFO_IPCAMERA_ADDRESSByPn, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
						
			}catch(Exception e){
				e.printStackTrace();
				if(index==0)
				{
					index=1;
					detail=SelectINFO_IPCAMERA_ADDRESSByPn(pn);
					index=0;
					return detail;
				}
				index=0;
			}
		// "100": the ticket was rejected, retry with a fixed one, unless the fixed one was the
		// ticket just rejected
		if("100".equals(detail)&&!"YOUR_SERVICE_TICKET".equals(BaseActivity.SERVICE_TICKETS)){
			// The assignment is permanent, so later calls that read SERVICE_TICKETS also use this
			// value. In the nested call the guard is false, because the ticket now equals the
			// fixed value, so at most one extra round happens. That round may still use both
			// addresses.
			BaseActivity.SERVICE_TICKETS="YOUR_SERVICE_TICKET";
			detail=SelectINFO_IPCAMERA_ADDRESSByPn(pn);
		}
		index=0;
		return detail;
	}
	/**
	 * 获取用户绑定GPS设备号码
	 * @param pn
	 * @param number
	 * @param mark
	 * @return
	 */
	public String SelectGPSNumByPn(String pn,String number,int mark){
		// The int mark is boxed, and the ticket is read from BaseActivity.SERVICE_TICKETS at each
		// attempt, so the nested call after renewal sends the new ticket.
		String detail=null;
		try{
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_SelectGPSNumByPn);
			rpc.addProperty("pn", pn);
			rpc.addProperty("number", number);
			rpc.addProperty("mark",mark);
			rpc.addProperty("tickets", BaseActivity.SERVICE_TICKETS);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_SelectGPSNumByPn, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
		}catch(Exception e){
			e.printStackTrace();
			if(index==0){
				index=1;
				detail=SelectGPSNumByPn(pn,number,mark);
				index=0;
				return detail;
			}
			index=0;
		}
		
		// "100": the ticket was rejected, fetch a new one and retry once; a second "100" is
		// returned as it is
		if("100".equals(detail)&&!ticketRetry){
			// GetTicket uses the same index field and resets it to 0 itself. If it fails on both
			// addresses, the shared ticket becomes null and the repeat call sends that. Trace: the
			// first reply is "100" with the flag false, so a ticket is fetched, the flag is set
			// and the call repeats. A second "100" meets the set flag and is returned.
			BaseActivity.SERVICE_TICKETS=GetTicket("YOUR_USER_NAME", "YOUR_PASSWORD");
			ticketRetry=true;
			detail=SelectGPSNumByPn(pn,number,mark);
			// Cleared after the nested call so that a later, separate call may renew the ticket
			// again.
			ticketRetry=false;
		}
		index=0;
		return detail;
	}
	/**
	 * 查询密保问题
	 * @param pn
	 * @return
	 */
	public String FindSECRET_QUESTION(String pn,String tickets){
		// The pn argument is sent as relativeAccount.
		String detail=null;
		try{
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_FindSECRET_QUESTION);
			rpc.addProperty("relativeAccount", pn);
			rpc.addProperty("tickets", tickets);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_FindSECRET_QUESTION, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			Common.systemPrint("detail:"+detail);
		}catch(Exception e){
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=FindSECRET_QUESTION(pn, tickets);
				index=0;
				return detail;
			}
			index=0;
		}
		index=0;
		return detail;
	}
	/**
	 * 添加密保问题
	 * @param strJson
	 * @param tickets
	 * @return
	 */
	public String AddSECRET_QUESTION(String strJson,String tickets){
		// strJson is sent unchanged; the duplicate prints only log it.
		Common.systemPrint("strJson:"+strJson);
		String detail=null;
		try{
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_AddSECRET_QUESTION);
			rpc.addProperty("strJson", strJson);
			rpc.addProperty("tickets", tickets);
			
			Common.systemPrint("strJson:"+strJson);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_AddSECRET_QUESTION, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			Common.systemPrint("detail:"+detail);
		}catch(Exception e){
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=AddSECRET_QUESTION(strJson, tickets);
				index=0;
				return detail;
			}
			index=0;
		}
		index=0;
		return detail;
	}
	/**
	 * 修改密保问题
	 * @param strJson
	 * @param tickets
	 * @return
	 */
	public String ModSECRET_QUESTION(String strJson,String tickets){
		// Same request shape as AddSECRET_QUESTION, sent to the modify operation.
		Common.systemPrint("strJson:"+strJson);
		String detail=null;
		try{
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_ModSECRET_QUESTION);
			rpc.addProperty("strJson", strJson);
			rpc.addProperty("tickets", tickets);
			
			Common.systemPrint("strJson:"+strJson);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_ModSECRET_QUESTION, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			Common.systemPrint("detail:"+detail);
		}catch(Exception e){
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=ModSECRET_QUESTION(strJson, tickets);
				index=0;
				return detail;
			}
			index=0;
		}
		index=0;
		return detail;
	}
	
	/**
	 * 修改用户信息
	 * @param account
	 * @param newpwd
	 * @return
	 */
	public String UpdateCustomerAccount(String account, String newpwd,String tickets) {
		// The new password goes out as newPwd for the given account; the reply is not printed.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_UpdateCustomerAccount);
			rpc.addProperty("account", account);
			rpc.addProperty("newPwd", newpwd);
			rpc.addProperty("tickets",tickets);

			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_UpdateCustomerAccount, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=UpdateCustomerAccount(account, newpwd,tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * 通过手机号修改密码
	 * @param mobile
	 * @param newpwd
	 * @return
	 */
	public String UpdateCustomerAccountByMobile(String mobile, String newpwd,String tickets) {
		// Same as UpdateCustomerAccount, but the account is identified by mobile number.
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_UpdateCustomerAccountByMobile);
			rpc.addProperty("mobile", mobile);
			rpc.addProperty("newPwd", newpwd);
			rpc.addProperty("tickets",tickets);

			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_UpdateCustomerAccountByMobile, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("serviceresult="+detailLogin);
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=UpdateCustomerAccountByMobile(mobile, newpwd,tickets);
				index=0;
				return detailLogin;
			}
			index=0;
		}
		index=0;
		return detailLogin;
	}
		
	/**
	 * 用户建议反馈
	 * @param pn
	 * @param suggestion_des
	 * @return
	 */
	public String AddSuggestions1(int pn,String suggestion_des){
		
		// pn is an int here and is boxed when added; the ticket is the shared static one.
		String detail=null;
		try{
					
			SoapObject rpc=new SoapObject(NAMESPACE,METHID_AddSuggestions1);
			rpc.addProperty("pn",pn);
			rpc.addProperty("suggestion_des", suggestion_des);
			rpc.addProperty("tickets",BaseActivity.SERVICE_TICKETS);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHID_AddSuggestions1, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			
		}catch(Exception e){
			// On a second failure index stays 1 only until the reset after the catch, so the next
			// call still starts at address 0.
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=AddSuggestions1(pn, suggestion_des);
				index=0;
				return detail;
			}
			
		}
		index=0;
		return detail;
	}
	
	/**
	 * 获取用户信息
	 * @param pn
	 * @param tickets
	 * @return
	 */
	public String SelectCustomerByPn(String pn,String tickets)
	{
		// Uses the precomputed SOAP_ACTION_ID instead of concatenating, which sends the same
		// header.
		String detailId=null;
		try {
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_ID);
					
			rpc.addProperty("pn", pn);
			rpc.addProperty("tickets",tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(SOAP_ACTION_ID, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailId=result.getProperty(0).toString();
	
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailId=SelectCustomerByPn(pn,tickets);
				index=0;
				return detailId;
			}
			
		}
		index=0;
		return detailId;
	}
	
	public String modStepByPn_410(String pn, String steplan,String tickets)
	{
		// Sends the step plan as a string with the full action constant for this operation.
		String detailId=null;
		try {
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_MODSTEPBYPN_410);
			
			rpc.addProperty("pn",pn);
			rpc.addProperty("steplan", steplan);
			rpc.addProperty("tickets", tickets);
					
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(SOAP_ACTION_MODSTEPBYPN_410, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailId=result.getProperty(0).toString();
					
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailId=modStepByPn_410(pn, steplan, tickets);
				index=0;
				return detailId;
			}
			
		}
		index=0;
		return detailId;
	}
	public String modWeightByPn_410(String pn, String weightPlan,String tickets)
	{
		// Sends the weight plan; it is built the same way as modStepByPn_410.
		String detailId=null;
		try {
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_MODWEIGHTBYPN_410);
			
			rpc.addProperty("pn",pn);
			rpc.addProperty("weightPlan", weightPlan);
			rpc.addProperty("tickets", tickets);
					
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(SOAP_ACTION_MODWEIGHTBYPN_410, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailId=result.getProperty(0).toString();
					
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailId=modWeightByPn_410(pn, weightPlan, tickets);
				index=0;
				return detailId;
			}
			
		}
		index=0;
		return detailId;
	}
	
	public String activationByMcardNo(String pn,String mcardNo,String cardPwd,String tickets)
	{
		// userid is always sent as the string "0"; callers cannot choose it.
		String detailId=null;
		try {
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_ACTIVATIONBYMCARDNO_410);
			
			rpc.addProperty("pn",pn);
			rpc.addProperty("mcardNo", mcardNo);
			rpc.addProperty("cardPwd", cardPwd);
			rpc.addProperty("userid", "0");
			rpc.addProperty("tickets", tickets);
					
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(SOAP_ACTION_ACTIVATIONBYMCARDNO_410, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailId=result.getProperty(0).toString();
					
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailId=activationByMcardNo(pn, mcardNo, cardPwd, tickets);
				index=0;
				return detailId;
			}
			
		}
		index=0;
		return detailId;
	}
	
	
	/**
	 * This method has the same name as a String field. Java keeps fields and methods apart, so the
	 * reference inside the body means the field holding the operation name.
	 */
	public String METHOD_SelectCODE_DEVICE_TYPE(String tickets)
	{
		String detail=null;
		try {
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_SelectCODE_DEVICE_TYPE);
			
			rpc.addProperty("tickets", tickets);
					
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_SelectCODE_DEVICE_TYPE, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			Common.systemPrint("detail"+detail);
					
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=METHOD_SelectCODE_DEVICE_TYPE(tickets);
				index=0;
				return detail;
			}
			
		}
		index=0;
		return detail;
	}
	
	
	/**
	 * Five arguments are parsed with Integer.parseInt before sending. A non-numeric or null value
	 * throws inside the try, so the retry parses the same text, fails again and returns null
	 * without any request having been sent.
	 */
	public String customerCameraDeviceLink_303(String pn,String devicetypesn,String cameraDeviceSn,String productsn,String uid,String userid,String comsn,String tickets)
	{
		String detail=null;
		try {
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_customerCameraDeviceLink_303);
						
			rpc.addProperty("Pn",Integer.parseInt(pn));
			rpc.addProperty("deviceTypeSn",Integer.parseInt(devicetypesn));
			rpc.addProperty("cameraDeviceSn",Integer.parseInt(cameraDeviceSn));
			rpc.addProperty("productSn",productsn);
			rpc.addProperty("uid",uid);
			rpc.addProperty("userId",Integer.parseInt(userid));
			rpc.addProperty("projectsn",Integer.parseInt(comsn));
			rpc.addProperty("tickets", tickets);
			Common.systemPrint("Pn", pn);
			Common.systemPrint("deviceTypeSn", devicetypesn);
			Common.systemPrint("cameraDeviceSn", cameraDeviceSn);
			Common.systemPrint("productSn", productsn);
			Common.systemPrint("uid", uid);
			Common.systemPrint("userId", userid);
			Common.systemPrint("ComSn", comsn);
			Common.systemPrint("tickets", tickets);
					
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(SOAP_ACTION_customerCameraDeviceLink_303, envelope);
			Common.systemPrint("result:"+envelope.bodyIn);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			Common.systemPrint("result:"+result);
					
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=customerCameraDeviceLink_303(pn,devicetypesn,cameraDeviceSn,productsn,uid,userid,comsn,tickets);
				index=0;
				return detail;
			}
			
		}
		index=0;
		return detail;
	}
	
	
	/**
	 * Same parsing rule as the camera link: pn, devicetypesn, devicesn, userid and comsn must be
	 * decimal integers, or the method returns null after two attempts that never reach the
	 * network.
	 */
	public String customerOpDeviceLink_303(String pn,String devicetypesn,String deviceImei,String devicesn,String productsn,String userid,String comsn,String tickets)
	{
		String detail=null;
		try {
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_customerOpDeviceLink_303);
									
			rpc.addProperty("Pn",Integer.parseInt(pn));
			rpc.addProperty("deviceTypeSn",Integer.parseInt(devicetypesn));
			rpc.addProperty("deviceImei",deviceImei);
			rpc.addProperty("deviceSn",Integer.parseInt(devicesn));
			rpc.addProperty("productSN",productsn);
			rpc.addProperty("userId",Integer.parseInt(userid));
			rpc.addProperty("projectsn",Integer.parseInt(comsn));
			rpc.addProperty("tickets", tickets);
			Common.systemPrint("deviceTypeSn", devicetypesn);
			Common.systemPrint("deviceImei", deviceImei);
			Common.systemPrint("devicesn", devicesn);
			Common.systemPrint("productsn", productsn);
			Common.systemPrint("userid", userid);
			Common.systemPrint("comsn", comsn);
			Common.systemPrint("tickets", tickets);
					
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address", ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(SOAP_ACTION_customerOpDeviceLink_303, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			Common.systemPrint("result:"+result);
			Common.systemPrint("detail:"+detail);
					
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=customerOpDeviceLink_303(pn,devicetypesn,deviceImei,devicesn,productsn,userid,comsn,tickets);
				index=0;
				return detail;
			}
			
		}
		index=0;
		return detail;
	}
	
	/**
	 * Only pn is an int; userId and projectSn are sent as strings, unlike in
	 * customerDeviceLink_303. The operation name here is a different constant from the one
	 * customerDeviceLink_303 uses.
	 */
	public String customerDeviceSTLink_303(int pn,String deviceImei,String productsn,String userid,String comsn,String tickets)
	{
		String detail=null;
		try {
			Common.systemPrint("result==:"+pn+","+productsn+","+deviceImei+","+comsn+","+userid+","+tickets);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_CUSTOMERDEVICESTLINK_303);
			
			rpc.addProperty("pn",pn);
			rpc.addProperty("productSn",productsn);
			rpc.addProperty("deviceImei",deviceImei);
			rpc.addProperty("projectSn",comsn);
			rpc.addProperty("userId",userid);
			
			rpc.addProperty("tickets", tickets);
					
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_CUSTOMERDEVICESTLINK_303, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			Common.systemPrint("result==:"+detail);
					
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=customerDeviceSTLink_303(pn,deviceImei,productsn,userid,comsn,tickets);
				index=0;
				return detail;
			}
			
		}
		index=0;
		return detail;
	}

	/**
	 * All numeric fields are ints from the caller, so no parsing can fail here; the property names
	 * are all lower case for this operation.
	 */
	public String customerDeviceLink_303(int pn,int devicetypesn,String deviceMac,int devicesn,String productsn,int userid,int comsn,String tickets)
	{
		String detail=null;
		try {
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_customerDeviceLink_303);
			
			rpc.addProperty("pn",pn);
			rpc.addProperty("devicetypesn", devicetypesn);
			rpc.addProperty("deviceMac",deviceMac);
			rpc.addProperty("devicesn",devicesn);
			rpc.addProperty("productsn", productsn);
			rpc.addProperty("userid",userid);
			rpc.addProperty("projectsn",comsn);
			rpc.addProperty("tickets", tickets);
					
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_customerDeviceLink_303, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			Common.systemPrint("result==:"+detail);
					
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=customerDeviceLink_303(pn,devicetypesn,deviceMac,devicesn,productsn,userid,comsn,tickets);
				index=0;
				return detail;
			}
			
		}
		index=0;
		return detail;
	}
	/**
	 * The same data as customerOpDeviceLink_303, taken as ints, sent to a separate operation with
	 * that method's capitalised property names.
	 */
	public String customerDeviceLinkByImei_416(int Pn, int deviceTypeSn, String deviceImei,int deviceSn,String productSN,int userId,int projectsn,String tickets){
		String detail=null;
		try {

			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_customerDeviceLinkByImei_416);
			rpc.addProperty("Pn",Pn);
			rpc.addProperty("deviceTypeSn", deviceTypeSn);
			rpc.addProperty("deviceImei",deviceImei);
			rpc.addProperty("deviceSn",deviceSn);
			rpc.addProperty("productSN", productSN);
			rpc.addProperty("userId",userId);
			rpc.addProperty("projectsn",projectsn);
			rpc.addProperty("tickets", tickets);
					
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_customerDeviceLinkByImei_416, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			Common.systemPrint("result==:"+detail);
		}catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=customerDeviceLinkByImei_416(Pn, deviceTypeSn, deviceImei, deviceSn, productSN, userId, projectsn, tickets);
				index=0;
				return detail;
			}
		}
		index=0;
		return detail;
	}
	/**
	 * All addresses go out as one macs string; splitting and joining are left to the caller and
	 * the server.
	 */
	public String GetDeviceMac(String macs, String tickets)
	{
		String detail=null;
		try {

			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_GETDEVICEMAC);
			Common.systemPrint("macs="+macs);
			rpc.addProperty("macs", macs);
			rpc.addProperty("tickets", tickets);
			Common.systemPrint("tickets", tickets);
					
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_GETDEVICEMAC, envelope);
			Common.systemPrint("result:"+envelope.bodyIn);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
			Common.systemPrint("result:"+result);
					
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=GetDeviceMac(macs,tickets);
				index=0;
				return detail;
			}
			
		}
		index=0;
		return detail;
	}
	/**
	 * Uses the full action constant and returns the device list text for pn.
	 */
	public String SelectDeviceByPn(String pn,String tickets)
	{
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_SelectDeviceByPn);
			Common.systemPrint("方法："+tickets);
			rpc.addProperty("pn", pn);
			rpc.addProperty("tickets",tickets);

			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(SOAP_ACTION_SelectDeviceByPn, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
		    detailLogin=result.getProperty(0).toString();
			Common.systemPrint("device="+detailLogin);
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=SelectDeviceByPn(pn,tickets);
				index=0;
				return detailLogin;
			}
			
		}
		index=0;
		return detailLogin;
	}
	
	
	/**
	 * Every value, including mark and userid, is sent as a string; sn goes out under upper-case
	 * SN.
	 */
	public String customerDeviceUnlink_303(String sn,String devices_sn,String devicetype,String mark,String userid,String tickets)
	{
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_customerDeviceUnlink_303);

			rpc.addProperty("SN", sn);
			rpc.addProperty("deviceSn",devices_sn);
			rpc.addProperty("deviceType", devicetype);
			rpc.addProperty("mark", mark);
			rpc.addProperty("userId",userid);
			rpc.addProperty("tickets",tickets);
			Common.systemPrint("SN", sn);
			Common.systemPrint("devices_sn", devices_sn);
			Common.systemPrint("deviceType", devicetype);
			Common.systemPrint("mark", mark);
			Common.systemPrint("userId", userid);
					
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_customerDeviceUnlink_303, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("detailLogin:"+detailLogin);
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=customerDeviceUnlink_303(sn,devices_sn,devicetype,mark,userid,tickets);
				index=0;
				return detailLogin;
			}
			
		}
		index=0;
		return detailLogin;
	}
	
	
	/**
	 * imgType is always 1 and data is sent as a string element. No ticket is added to this
	 * request.
	 */
	public String UpdataPhoto(int pn,String data){
		String detail=null;
		
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_UPDATAPHOTO);
			rpc.addProperty("pn", pn);
			rpc.addProperty("imgType",1);
			rpc.addProperty("byteImg",data);
		
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_UPDATAPHOTO, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
				
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=UpdataPhoto(pn,data);
				index=0;
				return detail;
			}
			
		}
		index=0;
		return detail;
	}
	
	/**
	 * 获取用户余额
	 * @param pn
	 * @return
	 */
	public String GetUserBALANCEByPn(String pn,String tickets){
		// Returns the balance reply for pn as text, or null after two failed attempts.
		String detail=null;
		try{
			
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_GETUSERBALANCEBYPN);
			rpc.addProperty("pn", pn);
			rpc.addProperty("tickets", tickets);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_GETUSERBALANCEBYPN, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detail=result.getProperty(0).toString();
						
		}catch(Exception e){
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detail=GetUserBALANCEByPn(pn,tickets);
				index=0;
				return detail;
			}
			
		}
		index=0;
		return detail;
	}
	
	/**
	 * No ticket is sent with this request, only the account and pro_sn.
	 */
	public String SelectPushOffLine(String UserAccount,String pro_sn)
	{
		String detailLogin=null;
		try {
			Common.systemPrint("UserAccount=:"+UserAccount+","+pro_sn);
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_SELECTPUSHOFFLINE);
			rpc.addProperty("UserAccount", UserAccount);
			rpc.addProperty("pro_sn",pro_sn);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_SELECTPUSHOFFLINE, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("SelectPushOffLine=:"+detailLogin);
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=SelectPushOffLine(UserAccount,pro_sn);
				index=0;
				return detailLogin;
			}
			
		}
		index=0;
		return detailLogin;
	}
	
	/**
	 * Sends sender, recipient, project number and message text, again without a ticket.
	 */
	public String OffLineMes(String fromAccount,String toAccount,String projectSn,String msg)
	{
		String detailLogin=null;
		try {
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_OFFLINEMES);
			rpc.addProperty("fromAccount", fromAccount);
			rpc.addProperty("toAccount",toAccount);
			rpc.addProperty("projectSn", projectSn);
			rpc.addProperty("msg", msg);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_OFFLINEMES, envelope);
			
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("ssssssssss=:"+detailLogin);
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=OffLineMes(fromAccount,toAccount,projectSn,msg);
				index=0;
				return detailLogin;
			}
			
		}
		index=0;
		return detailLogin;
	}
	
	public String getUserStatus(String userAccount)
	{
		String detailLogin=null;
		try {
			
			// Fills the static Common.PROJECT_SN from SharedPre on first need. Because this runs
			// inside the try, an exception from it also triggers the second attempt.
			if(Common.PROJECT_SN==null){
				Common.PROJECT_SN=SharedPre.get(context, "PROJECT_SN");
			}
			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_GETUSERSTATUS);
			rpc.addProperty("UserAccount", userAccount);
			rpc.addProperty("pro_sn",Common.PROJECT_SN);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
			Common.systemPrint("address:"+ChangeAddress.getAddress(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_GETUSERSTATUS, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();
			Common.systemPrint("getUserStatus=:"+detailLogin);
		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=getUserStatus(userAccount);
				index=0;
				return detailLogin;
			}
			
		}
		index=0;
		return detailLogin;
	}
	
	
	
	/**
     * 检测是否能上网
     * @param context
     * @return
     */
	public boolean checkInternet(Context context){
		// Returns true at the first Wi-Fi or mobile network that reports isAvailable, which does
		// not require it to be connected. Other network types are ignored, and a missing manager
		// or list gives false. It uses the context argument, not the stored field.
		boolean internet = false;
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager != null){
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if(info != null){
				for (int i = 0; i < info.length; i++) {
					NetworkInfo n = info[i];
					if((n.getType() == ConnectivityManager.TYPE_WIFI || n.getType() == ConnectivityManager.TYPE_MOBILE) && n.isAvailable()){
						internet = true;
						break;
					}
				}
			}
		}
		return internet;
	}
	/**
	 * 上传意外崩溃信息
	 * @param pn
	 * @param software_verson
	 * @param fingerprint
	 * @param hardware
	 * @param product
	 * @param model
	 * @param cpu_abi
	 * @param serial
	 * @param manufacturer
	 * @param brand
	 * @param exception_content
	 * @param tickets
	 * @return
	 */
	public String AddException(String pn,String software_verson,String fingerprint,String hardware,String product,String model,
			String cpu_abi,String serial,String manufacturer,String brand,String exception_content,String tickets){
		
		String detailLogin=null;
		try {

			SoapObject rpc=new SoapObject(NAMESPACE,METHOD_AddException);
			rpc.addProperty("pn", Integer.parseInt(pn));
			rpc.addProperty("software_verson",software_verson);
			rpc.addProperty("fingerprint",fingerprint);
			rpc.addProperty("hardware",hardware);
			rpc.addProperty("product",product);
			rpc.addProperty("model",model);
			rpc.addProperty("cpu_abi",cpu_abi);
			rpc.addProperty("serial",serial);
			rpc.addProperty("manufacturer",manufacturer);
			rpc.addProperty("brand",brand);
			rpc.addProperty("exception_content",exception_content);
			rpc.addProperty("tickets",tickets);

			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddresss(context)[index]);
			ht.debug=true;
			ht.call(NAMESPACE+""+METHOD_AddException, envelope);
			SoapObject result=(SoapObject)envelope.bodyIn;
			detailLogin=result.getProperty(0).toString();

		} catch (Exception e) {
			e.printStackTrace();
			if(index==0)
			{
				index=1;
				detailLogin=AddException(pn,software_verson,fingerprint,hardware,product,model,cpu_abi,serial,manufacturer,brand,exception_content,tickets);
				index=0;
				return detailLogin;
			}
			
		}
		index=0;
		return detailLogin;
	}
	
	
	/**
	 * 检测网络是否接入
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {  
	    // Stricter than checkInternet: only the currently active network counts, and it must
	    // report isConnected.
	    ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    if (mConnectivityManager != null) {  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {  
	            return true;  
	        }  
	    }  
	    return false;  
	} 
	
	
	/**
	 * 获取当前时间
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTimes()
	{
		// Formats the current moment in the device's default time zone as 19 characters with a
		// 24-hour clock.
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	/**
	 * 将毫秒转换为日期
	 * @param time
	 * @return
	 */
	public static String millisecondtotime(String time)
	{
		// Keeps the characters from index 6 up to two before the end. For the input /Date(1000)/
		// that leaves 1000, read as milliseconds. An input shorter than 8 characters, non-digits
		// in that span, or null throws to the caller uncaught.
		long longtime= Long.parseLong(time.substring(6,time.length()-2));
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt=new Date();
		dt.setTime(longtime);
		return sdf.format(dt);
	}
	
	
	/**
	 * Unlike the public methods, this returns the fault string when the server replies with a SOAP
	 * fault instead of failing on the cast. Transport exceptions reach the caller, and index is
	 * read but never changed.
	 */
	private String getEnvelope(SoapObject rpc,String url) throws IOException,XmlPullParserException{
		String detail=null;
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE ht=new HttpTransportSE(ChangeAddress.getAddress(context)[index]);
		ht.debug=true;
		ht.call(url, envelope);
		
		if (envelope.bodyIn instanceof SoapFault ){
			detail = ((SoapFault)envelope.bodyIn).faultstring;
			// Logs the fault text with an empty tag.
			Log.i("", detail);
		}else{
			Common.systemPrint("result:"+envelope.bodyIn);
			detail = ((SoapObject)envelope.bodyIn).getProperty(0).toString();
			Common.systemPrint("result44:"+detail);
		}
		return detail;
	}
}
