package com.galsara.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * <p>
 * Title: DateTools.java
 * </p>
 * <p>
 * Description: 日期工具类
 * </p>
 * 
 */
public class DateTools {
	/**
	 * These formatters are shared statics; SimpleDateFormat keeps state while formatting, so calls
	 * from several threads can interleave.
	 */
	private static SimpleDateFormat sdfMonthAndDay=new SimpleDateFormat("MM-dd");
	private static SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat sdfAll=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat sdfAllExceptYear=new SimpleDateFormat("MM-dd HH:mm:ss");
	/**
	 * @param seconds 秒数
	 * @description 将秒数转化为"yyyy-MM-dd"格式的日期
	 * @return
	 */
	public static String changeSecondsToString(String  seconds){
		return change(seconds, sdf);
	}
	
	/**
	 * @param seconds 秒数
	 * @param showAll 参数仅作为方法重载使用，区分上述方法
	 * @description 将秒数转化为"yyyy-MM-dd HH:mm:ss"格式的日期
	 * @return
	 */
	public static String changeSecondsToString(String  seconds,boolean showAll){
		return change(seconds, sdfAll);
	}
	
	/**
	 * @param seconds 秒数
	 * @description 将秒数转化为"MM-dd"格式字符串
	 * @return
	 */
	public static String changeSecondsToMonthAndDay(String seconds){
		return change(seconds, sdfMonthAndDay);
	}
	
	/**
	 * @param seconds 秒数
	 * @description 将秒数转化为"MM-dd HH:mm:ss"格式字符串
	 * @return
	 */
	public static String changeSecondsToALlExceptYear(String seconds){
		return change(seconds, sdfAllExceptYear);
	}
	
	/**
	 * @param seconds 秒数
	 * @param formater 固定格式
	 * @description 根据格式将秒数转换为格式化的日期字符串
	 * @return
	 */
	public static String chagneSecondsByFormat(String seconds,String formater){
			// Builds a new formatter per call from the pattern; an invalid pattern throws here,
			// outside the try in change.
			return change(seconds, new SimpleDateFormat(formater));
	}

	/**
	 * @param seconds 秒数
	 * @param format 时间格式转换器
	 * @description 将秒数转换为时间字符串
	 * @return
	 */
	private static String change(String seconds, SimpleDateFormat format) {
		// Null, non-numeric or otherwise failing input yields an empty string instead of throwing.
		String s = "";
		if(seconds==null)
			return s;
		try {
			// The input is epoch seconds, multiplied by 1000 because Date takes milliseconds;
			// "1000" becomes 1970-01-01 00:16:40 in UTC.
			s=format.format(new Date(Long.parseLong(seconds)*1000));
		} catch (Exception e) {

		}
		return s;
	}
	
}
