/*
 * Saves the logged-in user's fields as strings in the private preferences file "userInfo" and
 * reads them back into a UserInfo through BeanConverter. isTiyan is a static flag held in memory
 * only and never written to preferences.
 */
package com.galsara.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsara.bean.UserInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SharedPreferenceUtils {
	public static  boolean isTiyan=false;
	
	public static boolean getTiyan() {
		return isTiyan;
	}
	public static void setTiyan(boolean flag) {
		SharedPreferenceUtils.isTiyan = flag;
	}
	public static SharedPreferences getSharedPreference(String spName,Context context){
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}
	/**
	 * Every stored entry is handed to BeanConverter to fill a fresh UserInfo.
	 */
	public static UserInfo getUserInfo(Context context){
		UserInfo userInfo=new UserInfo();
		SharedPreferences spUserInfo=getSharedPreference("userInfo", context);
		Map mapUserInfo=spUserInfo.getAll();
		userInfo=(UserInfo)BeanConverter.toJavaBean(userInfo, mapUserInfo);
		return userInfo;
	}
	/**
	 * Returns an empty string when no session_id has been saved.
	 */
	public static String getSessionId(Context context){
		String sessionId=getSharedPreference("userInfo", context).getString("session_id", "");
		return sessionId;
	}
	/**
	 * Each put stays in the editor until the commit at the end. Keys not written here keep
	 * whatever value they held before.
	 */
	public static void putLoginResultToSp(UserInfo userInfo,Context context){
		SharedPreferences spUserInfo=SharedPreferenceUtils.getSharedPreference("userInfo", context);
		SharedPreferences.Editor editor=spUserInfo.edit();
		Map mapUserInfo=BeanConverter.toMap(userInfo);
		Set<Map.Entry<String, String>> spUserInfoSet=mapUserInfo.entrySet();
		Iterator<Map.Entry<String, String>> it=spUserInfoSet.iterator();
		while(it.hasNext()){
			Map.Entry<String, String> entry=it.next();
			editor.putString(entry.getKey(), entry.getValue());
		}
		int type=userInfo.getUserType();
		if(type==UserInfo.USER_TYPE_CUSTOMER_COMPANY_ADMIN||type==UserInfo.USER_TYPE_CUSTOMER_COMPANY_NORMAL){
			editor.putString("serviceextend",userInfo.admincompany.serviceextend );
			editor.putString("serviceusermobile", userInfo.admincompany.serviceusermobile);
		}else if(type==UserInfo.USER_TYPE_FINANCIAL_COMPANY_ADMIN||type==UserInfo.USER_TYPE_FINANCIAL_COMPANY_NORMAL){
			// An exception here, such as adminagent being null, is swallowed and the remaining
			// group keys are skipped.
			try {
				editor.putString("groupid", userInfo.adminagent.groupid);
				editor.putString("groupname", userInfo.adminagent.groupname);
			} catch (Exception e) {
				
			}
		}
		// Runs after the map loop, so this serviceagentid replaces the adminagentid stored from
		// the map.
		if("0".equals(userInfo.adminagentid)&&userInfo.admincompany!=null){
			editor.putString("adminagentid", userInfo.admincompany.serviceagentid);
		}
		// commit writes to storage synchronously on the calling thread.
		editor.commit();
	}
}
