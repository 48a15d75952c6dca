/*
 * Holds one contact record tied to a bureau and an agent, with phone numbers, address and memo
 * kept as Strings. PhoneList collects these records.
 */
package com.galsara.bean;

public class PhoneInfo {
    public String address;

    public String agentid;

    public String agentname;

    public String backuptel;

    public String bureauid;

    public String carlines;

    public String contactid;

    public String contactmemo;

    public String contactname;

    public String contacttel;

    public String dateline;

    public String modifytime;

    public String operateuid;

    public String operateuname;
}
