/*
 * Holds the server endpoints as full URL strings. Most are URL_BASE joined to an index.php query
 * whose c and m parameters, with d where present, pick the server action, so the host and path
 * prefix for those change in one place. Entries declared final with a constant expression are
 * compile-time constants that Java copies into each class using them, so changing one needs those
 * classes rebuilt; the non-final ones are assigned when this class is initialized and can be
 * reassigned at run time.
 */
package com.galsara.util.constant;

/*****************
 * @spec
 * url定义类
 ****************/
public class URLDefinder {

    /**
     * Ends with a slash, so every entry built from it appends index.php directly with no separator
     * of its own.
     */
    public static final String URL_BASE = "https://www.ledger-app.example/admin/";
    /**
     * Holds just the host, with no scheme or path, so it cannot be requested as a URL.
     */
    public static final String URL_COOKIE_KEY = "www.ledger-app.example";
    /**
     * Built from URL_BASE like most entries; d=luckypig selects the module, then c and m the
     * controller and action.
     */
    public static final String PUSH_BIND = URL_BASE + "index.php?d=luckypig&c=api_push&m=user_bind";

    /**
     * For example URL_LOGIN becomes URL_BASE followed by index.php?c=api_member&m=login; since
     * each string already contains a question mark, any extra query parameter a caller adds must
     * start with an ampersand.
     */
    public static final String URL_LOGIN = URL_BASE + "index.php?c=api_member&m=login";
    public static final String URL_REGISTER = URL_BASE + "index.php?c=api_member&m=register";
    public static final String URL_SMALL_WEB_LATEST_INFO = URL_BASE + "index.php?d=portal&c=api_busi_info&m=info_detail";
    public static final String URL_SMALL_WEB_CONTENT_PAGE_QUERY = URL_BASE + "index.php?d=portal&c=api_busi_info&m=info_page";
    public static final String URL_SMALL_WEB_INFO_DETAIL = URL_BASE + "index.php?d=portal&c=api_busi&m=busi_info";
    /**
     * Not final, so this and the other non-final entries are not compile-time constants: each is
     * assigned when the class is initialized, and any code may give it a new value that later
     * reads of the field return.
     */
    public static String URL_GET_COMPANY_HOME = URL_BASE + "index.php?d=portal&c=api_busi&m=busi_home";
    public static String URL_GET_COMPANY_OTHER = URL_BASE + "index.php?d=portal&c=api_busi&m=busi_page";
    public static final String URL_CUSTOMER_COMPANY_LIST = URL_BASE + "index.php?d=luckypig&c=api_agent&m=company_list";
    public static final String URL_CUSTOMER_COMPANY_PHONE_LIST = URL_BASE + "index.php?d=luckypig&c=api_company_contact&m=contact_page";
    public static final String URL_CUSTOMER_COMPANY_ASK_LIST = URL_BASE + "index.php?d=luckypig&c=api_company_message&m=message_page";
    public static final String URL_CUSTOMER_COMPANY_ADD_MSG = URL_BASE + "index.php?d=luckypig&c=api_company_message&m=message_save";
    public static final String URL_RESET_PWD = URL_BASE + "index.php?c=api_member&m=forgot_password";
    public static final String URL_MAIN_AD = URL_BASE + "index.php?c=api_common&m=ad_one";
    /**
     * A path prefix under static/, not an endpoint, and written out in full rather than built from
     * URL_BASE, so a host change made only to URL_BASE does not reach it.
     */
    public static final String URL_PHOTO_POSITION_PREFIX = "http://www.ledger-app.example/admin/static/";
    public static final String URL_CITY = URL_BASE + "index.php?c=api_common&m=city_list";
    public static final String URL_PROVINCE = URL_BASE + "index.php?c=api_common&m=province_list";
    public static final String URL_DISTRICT = URL_BASE + "index.php?c=api_common&m=district_list";
    //用户公司
    public static String URL_GET_CUSTOMER_COMPANY_BY_FINANICAL = URL_BASE + "index.php?d=luckypig&c=api_agent&m=company_info";
    public static final String URL_CREATE_GUEST_COMPANY = URL_BASE + "index.php?d=luckypig&c=api_visitor&m=apply_company";
    public static final String URL_CREATE_FINANCIAL_COMPANY = URL_BASE + "index.php?d=luckypig&c=api_visitor&m=apply_agent";
    public static final String URL_CUSTOMER_COMPANY_ACCOUNT = URL_BASE + "index.php?d=luckypig&c=api_company_account&m=account_page";
    public static final String URL_CUSTOMER_CARD = URL_BASE + "index.php?d=luckypig&c=api_company_config&m=company_byid";
    //客户公司 服务资讯
    public static final String URL_CUSTOMER_SERVICE_LIST = URL_BASE + "index.php?d=luckypig&c=api_company_service&m=service_page";
    public static final String URL_CUSTOMER_SERVICE_DETAIL = URL_BASE + "index.php?d=luckypig&c=api_company_service&m=service_byid";
    //客户公司 图片评价
    public static final String URL_CUSTOMER_PHOTO_LIST = URL_BASE + "index.php?d=luckypig&c=api_company_pic&m=pic_page";
    public static final String URL_CUSTOMER_PHOTO_DETAIL = URL_BASE + "index.php?d=luckypig&c=api_company_pic&m=pic_byid";
    //客户公司 变更资料
    public static final String URL_CUSTOMER_CHANGE_STUFF_LIST = URL_BASE + "index.php?d=luckypig&c=api_company_goods&m=goods_page";
    public static final String URL_CUSTOMER_CHANGE_STUFF_DETAIL = URL_BASE + "index.php?d=luckypig&c=api_company_goods&m=goods_byid";//编辑修改项目 获取信息
    public static final String URL_CUSTOMER_CHANGE_STUFF_STATE_CHANGE = URL_BASE + "index.php?d=luckypig&c=api_company_goods&m=goods_save";//编辑修改项目  也用于变更项状态
    //客户公司 收支
    public static final String URL_CUSTOMER_ACCOUNT_ATTACH_DETAIL = URL_BASE + "index.php?d=luckypig&c=api_company_account&m=account_byid";//收支条目详情   如详情
    //客户公司 服务公告
    public static final String URL_NOTICE_LIST_FOR_CUSTOMER_COMPANY= URL_BASE + "index.php?d=luckypig&c=api_company_notice&m=notice_page";

    /**
     * No d parameter, like login, register and the other api_common entries.
     */
    public static final String URL_VERSION_CHECK = URL_BASE + "index.php?c=api_common&m=check_version";

    public static final String URL_SERVICE_DETAIL = URL_BASE + "index.php?d=luckypig&c=api_agent_service&m=service_byid";//理财公司 服务详情
    public static final String URL_SERVICE_LIST = URL_BASE + "index.php?d=luckypig&c=api_agent_service&m=service_page";//理财公司 服务列表

    public static final String URL_FINANCIAL_PHOTO_LIST = URL_BASE + "index.php?d=luckypig&c=api_agent_pic&m=pic_page";//理财公司图文列表
    public static final String URL_FINANCIAL_PHOTO_DETAIL = URL_BASE + "index.php?d=luckypig&c=api_agent_pic&m=pic_byid";//理财公司图文详情

    public static final String URL_FINANCIAL_COMPANY = URL_BASE + "index.php?d=luckypig&c=api_visitor&m=agent_byid";//理财公司详情
    public static final String URL_FINANCIAL_COMPANY_LIST = URL_BASE + "index.php?d=luckypig&c=api_visitor&m=agent_page";//理财公司列表
    public static final String URL_FINANCIAL_COMPANY_PHONE_LIST = URL_BASE + "index.php?d=luckypig&c=api_agent_contact&m=contact_page";//理财公司通讯录
    public static final String URL_FINANCIAL_COMPANY_ASK_LIST= URL_BASE + "index.php?d=luckypig&c=api_agent_message&m=message_page";
    public static final String URL_FINANCIAL_COMPANY_ADD_MSG = URL_BASE + "index.php?d=luckypig&c=api_agent_message&m=message_save";

    public static final String URL_FINANCIAL_COMPANY_ADD_NOTICE = URL_BASE + "index.php?d=luckypig&c=api_agent_notice&m=notice_save";//理财公司发公告

    /**
     * Written out in full instead of from URL_BASE, as are several entries below; a change of host
     * has to be repeated in each such literal.
     */
    public static final String URL_FINANCIAL_CARD  ="http://www.ledger-app.example/admin/index.php?d=luckypig&c=api_agent&m=agent_info";

    /**
     * Uses the same api_company_account controller as the URL_BASE-built account entries such as
     * URL_CUSTOMER_ACCOUNT, but is spelled out in full, so only those entries follow a change to
     * URL_BASE.
     */
    public static final String URL_CUSTOMER_ACCOUNT_ATTACH_ADD  ="http://www.ledger-app.example/admin/index.php?d=luckypig&c=api_company_account&m=account_save";
    public static final String URL_FINANCIAL_COMPANY_ACCOUNT = URL_BASE + "index.php?d=luckypig&c=api_agent_account&m=account_page";//理财公司账目

    /**
     * Customer and financial variants differ only in the controller, api_company_account versus
     * api_agent_account; the same company versus agent split holds for the service, pic, goods,
     * message, contact and notice pairs.
     */
    public static final String URL_CUSTOMER_ACCOUNT_STATE = URL_BASE + "index.php?d=luckypig&c=api_company_account&m=account_stat";//客户公司收支统计
    public static final String URL_FINANCIAL_ACCOUNT_STATE = URL_BASE + "index.php?d=luckypig&c=api_agent_account&m=account_stat";//理财公司收支统计

    //理财公司服务公告
    public static final String URL_NOTICE_LIST_FOR_FINANCIAL_COMPANY = URL_BASE + "index.php?d=luckypig&c=api_agent_notice&m=notice_page";//理财公司公告列表
    public static final String URL_FINANCIAL_ACCOUNT_ATTACH_DETAIL = URL_BASE + "index.php?d=luckypig&c=api_agent_account&m=account_byid";//理财公司收支条目详情

    public static final String URL_FINANCIAL_CHANGE_STUFF_LIST = URL_BASE + "index.php?d=luckypig&c=api_agent_goods&m=goods_page";//理财公司变更资料列表
    public static final String URL_FINANCIAL_CHANGE_STUFF_DELETE_STUFF  ="http://www.ledger-app.example/admin/index.php?d=luckypig&c=api_agent_goods&m=goods_delete";
    public static final String URL_FINANCIAL_CHANGE_STUFF_STATE_CHANGE = URL_BASE + "index.php?d=luckypig&c=api_agent_goods&m=goods_save";//理财公司保存变更项目
    public static final String URL_FINANCIAL_CHANGE_STUFF_DETAIL = URL_BASE + "index.php?d=luckypig&c=api_agent_goods&m=goods_byid";//理财公司变更信息详情


    public static final String URL_TOOLS  ="http://www.ledger-app.example/admin/index.php?d=luckypig&c=api_tools&m=tools_list";
    public static final String URL_FEED_BACK = URL_BASE + "index.php?c=api_common&m=feedback";
    /**
     * Same text as URL_FEED_BACK, so both names reach one endpoint.
     */
    public static final String URL_ADVICE = URL_BASE + "index.php?c=api_common&m=feedback";
    /**
     * These three carry no d parameter, unlike the luckypig and portal entries.
     */
    public static final String URL_FINANCIAL_KNOWLEDGE_CATEGORY = URL_BASE + "index.php?c=api_portal_info&m=cat_list";//理财知识 获取分类
    public static final String URL_FINANCIAL_KNOWLEDGE_LIST_BY_CATEGORY = URL_BASE + "index.php?c=api_portal_info&m=info_page";//理财知识 根据分类获取列表
    public static final String URL_FINANCIAL_KNOWLEDGE_DETAIL = URL_BASE + "index.php?c=api_portal_info&m=info_byid";//理财知识 详情



    /**
     * The company favourite endpoints share api_member_keep and differ only in m: keep_delete,
     * keep_page, company_byid and keep_save.
     */
    public static final String  URL_CANCEL_FAVOURITE = URL_BASE + "index.php?d=luckypig&c=api_member_keep&m=keep_delete";//取消收藏
    public static final String  URL_COLLECTED_COMPANY_LIST = URL_BASE + "index.php?d=luckypig&c=api_member_keep&m=keep_page";//获取客户收藏列表
    public static final String  URL_FAVOUIRITE_COMPANY_DETAIL = URL_BASE + "index.php?d=luckypig&c=api_member_keep&m=company_byid";//获取已收藏公司详情
    public static final String  URL_ADD_FAVOURITE = URL_BASE + "index.php?d=luckypig&c=api_member_keep&m=keep_save";//添加收藏


    public static final String  URLUSER_ADD_SETTING  ="http://www.ledger-app.example/admin/index.php?d=luckypig&c=api_member&m=edit_memberinfo";
    /**
     * Spelled out in full with its own scheme, so edits to URL_BASE leave it unchanged.
     */
    public static final String  URL_CHANGE_PASSWORD  ="https://www.ledger-app.example/admin/index.php?d=luckypig&c=api_member&m=change_pwd";
    public static final String  URL_UPLOAD_PHOTO  ="http://www.ledger-app.example/admin/index.php?d=luckypig&c=api_member&m=upload_avatar";
    /**
     * Uses d=portal like the topic endpoints that follow, while most company endpoints use
     * d=luckypig.
     */
    public static final String  URL_BUSINESS_LIST  ="http://www.ledger-app.example/admin/index.php?d=portal&c=api_group&m=group_page";
    public static final String  URL_CHANGE_OTHER  ="http://www.ledger-app.example/admin/index.php?d=luckypig&c=api_member&m=edit_userinfo";
    public static final String  URL_TOPIC_LIST  ="http://www.ledger-app.example/admin/index.php?d=portal&c=api_group_thread&m=thread_page";
    public static final String  URL_ADD_TOPIC  ="http://www.ledger-app.example/admin/index.php?d=portal&c=api_group_thread&m=thread_save";

    /**
     * This entry and every one after it are non-final; like URL_GET_COMPANY_HOME, each is assigned
     * at class initialization and can be changed by any caller.
     */
    public static String URL_GET_TOPIC_DETAIL = URL_BASE + "index.php?d=portal&c=api_group_thread&m=thread_byid";
    public static String URL_GET_TOPIC_REPLY = URL_BASE + "index.php?d=portal&c=api_group_post&m=post_page";

    public static String URL_TOPIC_REPLY = URL_BASE + "index.php?d=portal&c=api_group_post&m=post_save";
    public static String URL_CUSTOMER_ZHICHU = URL_BASE + "index.php?d=luckypig&c=api_company_account&m=account_info";
    public static String URL_CUSTOMER_ZHICHU_ADD = URL_BASE + "index.php?d=luckypig&c=api_company_acc_note&m=account_save";

    public static String URL_CUSTOMER_INFO_QUERY = URL_BASE + "index.php?d=luckypig&c=api_member&m=user_info";

    /**
     * Save and delete of a thread favourite share the api_member_thread controller and differ only
     * in m, keep_save versus keep_delete; URL_GET_SHANGJI_FAV uses the same controller with
     * keep_page.
     */
    public static String URL_MODIFY_TOPIC_FAV = URL_BASE + "index.php?d=luckypig&c=api_member_thread&m=keep_save";
    public static String URL_MODIFY_TOPIC_FAV_DEL = URL_BASE + "index.php?d=luckypig&c=api_member_thread&m=keep_delete";
    public static String URL_GET_SHANGJI_FAV = URL_BASE + "index.php?d=luckypig&c=api_member_thread&m=keep_page";

    public static String URL_GET_ZHICHU_BEIZHU = URL_BASE + "index.php?d=luckypig&c=api_company_acc_note&m=account_page";
}
