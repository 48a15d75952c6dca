/*
 * Holds a user's profile, role code and session id. Most String fields start as empty strings, so
 * they read as "" rather than null until set; groupname, groupid, adminagent and admincompany
 * start null. The getters and setters mirror the public fields directly. getUserType turns
 * adminrolecode into one of the four USER_TYPE constants, or -1 when the code matches none of
 * them.
 */
package com.galsara.bean;

public class UserInfo {
    /**
     * These four values are what getUserType returns; it returns -1 for any other role code, so
     * new type values must not reuse -1.
     */
    public static final int USER_TYPE_FINANCIAL_COMPANY_ADMIN = 1;// 财务公司管理员
    public static final int USER_TYPE_FINANCIAL_COMPANY_NORMAL = 2;// 财务公司用户
    public static final int USER_TYPE_CUSTOMER_COMPANY_ADMIN = 3;// 客户公司管理员
    public static final int USER_TYPE_CUSTOMER_COMPANY_NORMAL = 4;// 客户公司用户
	
    /**
     * Because of the empty-string defaults, a field read before it is set gives "" instead of
     * null. Callers checking for a missing value should therefore test for emptiness, not just
     * null.
     */
    public String memberid = "";
    public String userid = "";
    public String username = "";
    public String nickname = "";
    public String realname = "";
    public String userstatus = "";
    public String adminagentid = "";
    public String adminagentname = "";
    public String adminagentnum = "";
    public String admincompanyid = "";
    public String admincompanyname = "";
    public String admincompanynum = "";
    /**
     * Role code read by getUserType. Only C01, C02, B01 and B02 map to a user type, and they are
     * matched exactly and case-sensitively.
     */
    public String adminrolecode = "";
    public String dateline = "";
    public String modifytime = "";
    public String email = "";
    public String mobile = "";
    public String regtime = "";
    public String avatar_small = "";
    public String avatar_middle = "";
    public String avatar = "";
    public String session_id = "";
    public String companyadopen = "";//财务端公司有无广告
    /**
     * The new-notice and new-message counts are Strings that start empty, so parse them and handle
     * the unset case before comparing.
     */
    public String newnoticenum = "";
    public String newmessagenum = "";
    public String serviceextend = "";
    public String serviceusermobile = "";
    /**
     * Being an int that defaults to 0, an unset sex cannot be told apart from a stored 0.
     */
    public int usersex = 0;//(0，男：1，女)
    public String jobname = "";
    /**
     * Unlike the fields above, these four have no initializer, so their getters can return null.
     */
    public String groupname;
    public String groupid;
    /**
     * The nested agent and company objects are separate from the flat adminagent* and
     * admincompany* String fields. Setting one does not update the other.
     */
    public AdminAgent adminagent;
    public CustomerCompany admincompany;
    
    
    public AdminAgent getAdminagent() {
		return adminagent;
	}

	public void setAdminagent(AdminAgent adminagent) {
		this.adminagent = adminagent;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public int getUsersex() {
		return usersex;
	}

	public void setUsersex(int usersex) {
		this.usersex = usersex;
	}

	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public String getServiceusermobile() {
		return serviceusermobile;
	}

	public void setServiceusermobile(String serviceusermobile) {
		this.serviceusermobile = serviceusermobile;
	}

	public CustomerCompany getAdmincompany() {
		return admincompany;
	}

	public void setAdmincompany(CustomerCompany admincompany) {
		this.admincompany = admincompany;
	}

	public String getServiceextend() {
		return serviceextend;
	}

	public void setServiceextend(String serviceextend) {
		this.serviceextend = serviceextend;
	}

	public String getNewnoticenum() {
		return newnoticenum;
	}

	public void setNewnoticenum(String newnoticenum) {
		this.newnoticenum = newnoticenum;
	}

	public String getNewmessagenum() {
		return newmessagenum;
	}

	public void setNewmessagenum(String newmessagenum) {
		this.newmessagenum = newmessagenum;
	}

	public String getCompanyadopen() {
		return companyadopen;
	}

	public void setCompanyadopen(String companyadopen) {
		this.companyadopen = companyadopen;
	}


	public String getMemberid() {
		return memberid;
	}

	/**
	 * Setters store the argument as given, so passing null replaces the empty-string default with
	 * null.
	 */
	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUserstatus() {
		return userstatus;
	}

	public void setUserstatus(String userstatus) {
		this.userstatus = userstatus;
	}

	public String getAdminagentid() {
		return adminagentid;
	}

	public void setAdminagentid(String adminagentid) {
		this.adminagentid = adminagentid;
	}

	public String getAdminagentname() {
		return adminagentname;
	}

	public void setAdminagentname(String adminagentname) {
		this.adminagentname = adminagentname;
	}

	public String getAdminagentnum() {
		return adminagentnum;
	}

	public void setAdminagentnum(String adminagentnum) {
		this.adminagentnum = adminagentnum;
	}

	public String getAdmincompanyid() {
		return admincompanyid;
	}

	public void setAdmincompanyid(String admincompanyid) {
		this.admincompanyid = admincompanyid;
	}

	public String getAdmincompanyname() {
		return admincompanyname;
	}

	public void setAdmincompanyname(String admincompanyname) {
		this.admincompanyname = admincompanyname;
	}

	public String getAdmincompanynum() {
		return admincompanynum;
	}

	public void setAdmincompanynum(String admincompanynum) {
		this.admincompanynum = admincompanynum;
	}

	public String getAdminrolecode() {
		return adminrolecode;
	}

	public void setAdminrolecode(String adminrolecode) {
		this.adminrolecode = adminrolecode;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getModifytime() {
		return modifytime;
	}

	public void setModifytime(String modifytime) {
		this.modifytime = modifytime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}

	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public String getAvatar_middle() {
		return avatar_middle;
	}

	public void setAvatar_middle(String avatar_middle) {
		this.avatar_middle = avatar_middle;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
	
	/**
	 * Maps adminrolecode to a user type by exact match. For example, "C01" gives 3 (customer
	 * company admin) and "B02" gives 2 (financial company normal). equals is called on the
	 * literal, so a null adminrolecode reaches -1 rather than throwing, and so does the empty
	 * default.
	 */
	public int getUserType() {
		// C codes give the customer-company types and B codes the financial-company types. Suffix
		// 01 selects the admin type and 02 the normal type.
		if ("C01".equals(adminrolecode)) {
			return UserInfo.USER_TYPE_CUSTOMER_COMPANY_ADMIN;
		} else if ("C02".equals(adminrolecode)) {
			return UserInfo.USER_TYPE_CUSTOMER_COMPANY_NORMAL;
		} else if ("B01".equals(adminrolecode)) {
			return UserInfo.USER_TYPE_FINANCIAL_COMPANY_ADMIN;
		} else if ("B02".equals(adminrolecode)) {
			return UserInfo.USER_TYPE_FINANCIAL_COMPANY_NORMAL;
		} else {
			// Any unknown, empty or null role code lands here, so callers must treat -1 as no
			// known type.
			return -1;
		}
	}
    
    
}
