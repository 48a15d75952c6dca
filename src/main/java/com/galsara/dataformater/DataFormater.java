/*
 * Turns server replies into typed objects. Each method takes the response string from a Common
 * call for the url and params, then parses it as JSON with one shared Gson into the class passed
 * in. The single instance is created on the first getInstance call.
 */
package com.galsara.dataformater;

import android.content.Context;

import com.galsara.util.net.Common;
import com.google.gson.Gson;

public class DataFormater<T> {
	private static DataFormater formater; // 这是DataFormater的实例本身
	private Gson gson=new Gson();
	private DataFormater(){
	}
	public static DataFormater getInstance(){
		if(formater==null){
			formater=new DataFormater();
		}
		return formater;
	}
	public T getObjectDataFromServer(Context context,Class<T> t,String url,String... params){
		String retString=Common.requestApiByPost(context, url, params);
		return gson.fromJson(retString, t);
	}
	public T uploadFile(Context context,Class<T> t,String url,String... params){
		String retString=Common.uploadFile(context, url, params);
		return gson.fromJson(retString, t);
	}
	/**
	 * Same as the upload above, but also passes photoCount on to Common.uploadFile.
	 */
	public T uploadFile(Context context,Class<T> t, int photoCount, String url,String... params){
		String retString=Common.uploadFile(context,photoCount, url, params);
		return gson.fromJson(retString, t);
	}

	 
}
