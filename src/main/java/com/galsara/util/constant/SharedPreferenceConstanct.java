/*
 * Names two preference stores, userInfo and settingValue, and the key strings used inside them; a
 * key only has to be unique within the store it is read from, so the same text in two stores would
 * not clash.
 */
package com.galsara.util.constant;

/*****************
 * @spec
 * sharedPreference种包括key在内的一些字符命名
 ****************/
public class SharedPreferenceConstanct {
    /**
     * A store name rather than a key; the KEY_ constants after it are listed under this store, up
     * to SPNAME_SETTING.
     */
    public static final String SPNAME_USER_INFO = "userInfo";
    public static final String KEY_SESSIONID = "session_id";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_USERID = "userid";
    public static final String KEY_MEMBERID = "memberid";
    public static final String KEY_ADMINCOMPANYNUM = "admincompanynum";
    public static final String KEY_ADMINAGENTNUM = "adminagentnum";
    public static final String KEY_ADMINCOMPANYID = "admincompanyid";//右上角切换进入的客户公司id
    public static final String KEY_ADMINAGENTID = "adminagentid";//右上角切换进入的财务公司id
    public static final String KEY_ADMINAGENTNAME = "adminagentname";//财务公司的名字，当用户为理财师是才有值
    public static final String KEY_ADMINROLECODE = "adminrolecode";//审核角色
    /**
     * Text is admincompanyname although the constant is KEY_COMPANY_NAME; reading and writing
     * through this constant keeps both sides on the same key.
     */
    public static final String KEY_COMPANY_NAME = "admincompanyname";//客户公司的名字，当用户为理财师是才有值
    public static final String KEY_EMAIL = "email";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_USERSTATUS  ="userstatus";
    public static final String KEY_REGTIME = "regtime";
    public static final String KEY_REALNAME = "realname";
    public static final String KEY_MODIFYTIME = "modifytime";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_DATELINE = "dateline";
    public static final String KEY_AVATAR = "avatar";//用户头像
    public static final String KEY_AVATAR_SMALL = "avatar_small";//用户头像
    public static final String KEY_AVATAR_MIDDLE  ="avatar_middle";//用户头像

    public static final String SPNAME_SETTING = "settingValue";
    /**
     * Key listed under the settings store name above, not under userInfo.
     */
    public static final String KEY_BANNERON = "bannerOn";

}
