/*
 * Holds a company's account figures for a given account year, month and date, with every amount
 * stored as a String. Only accountmoney and the three month totals start at "0.0"; every other
 * field starts null.
 */
package com.galsara.bean;

public class ZhichuDetail {
	
	public String accountid;
	public String companyid;
	public String companyname;
	public String accountyear;
	public String accountmonth;
	public String accountdate;
	
	public String incomebusiness; //业务收入
	public String incomeinvoice; //发票收入
	/**
	 * These four default to "0.0", so they can be parsed as numbers even if the server never set
	 * them.
	 */
	public String accountmoney = "0.0"; //资金账户余额
	public String monthincome = "0.0";
	public String monthtax = "0.0";
	public String monthpaytotal = "0.0";
	public String profitnet ;
	public String taxincome;
	/**
	 * A nested Monthpaystat object that stays null until set.
	 */
	public Monthpaystat payotherstat;
	
	public String paytotal ;
	public String payothertotal;
	public String profittotal;
	public String taxtotal;
	public String profitfileid;
	public String profitfilename;
	public String profitfilepath;
	
	public String filepath;
	public String filename;
	public String fileid;
	
	public String summaryfileid;
	public String summaryfilename;
	public String summaryfilepath;
	
	public String dateline;
	public String modifytime;
	public String operateuid;
	public String operateuname;
	
	public String agentid;
	public String agentname;

}
