/*
 * Defines one tag string per screen for saving and finding fragments in the stack. All 51 values
 * here are distinct, so no two constants name the same entry, and a new tag needs a text not
 * already used here to keep it that way. Several texts do not match their constant names, so code
 * that compares tags has to go through these constants rather than hand-written literals.
 */
package com.galsara.util.constant;

/*****************
 * @spec
 * 用来在栈融保存fragment时的key
 ****************/
public class FragmentTagInStack {
    public static final String USE_FEEDBACK_FRAGMENT   ="useFeedbackFragment";
    public static final String MAIN_FRAGMENT   ="mainFragment";
    public static final String UNLOGIN_FRAGMENT = "unLoginFragment";
    public static final String LOGIN_FRAGMENT = "loginFragment";
    public static final String COMPANY_FRAGMENT = "companyFragment";
    public static final String FAV_FRAGMENT = "favFragment";
    public static final String ACCOUNT_FRAGMENT = "accountFragment";
    public static final String LAUNCH_FRAGMENT = "launchFragment";
    public static final String REGISTER_FRAGMENT = "registerFragment";
    public static final String RESET_PWD_FRAGMENT = "resetPasswordFragment";
    public static final String REQUEST_FRAGMENT = "requestFragment";
    public static final String PROJECT_FRAGMENT = "projectFragment";
    public static final String OTHER_FRAGMENT = "otherFragment";
    /**
     * This tag and the next store actionType text, not siteType, and differ only in One versus
     * Two.
     */
    public static final String SITE_TYPE_ONE_FRAGMENT = "actionTypeOneFragment";
    public static final String SITE_TYPE_TWO_FRAGMENT = "actionTypeTwoFragment";
    public static final String WEBVIEW_FRAGMENT = "webviewFragment";
    public static final String TRY_FRAGMENT = "tryFragment";
    public static final String SERVICE_FRAGMENT = "serviceFragment";
    public static final String SETTING_FRAGMENT = "settingFragment";
    public static final String BUSINESS_FRAGMENT = "businessFragment";
    public static final String TOOLS_FRAGMENT = "toolsFragment";
    public static final String VISITOR_FRAGMENT = "visitorFragment";
    public static final String NOTICE_LIST_FRAGMENT = "noticeListFragment";
    public static final String FAVOURITE_COMPANY_LIST_FRAGMENT = "favouriteCompanyListFragment";
    public static final String ASK_LIST_FRAGMENT = "askListFragment";
    public static final String FINANCIAL_COMPANY_LIST_FRAGMENT = "financialCompanyListFragment";
    /**
     * Text is customerCompanyFragment without List, one word short of the text of
     * CUSTOMER_COMPANY_MAIN_FRAGMENT, so the two are easy to swap by mistake when editing.
     */
    public static final String CUSTOMER_COMPANY_LIST_FRAGMENT = "customerCompanyFragment";
    public static final String SMALL_HELPER_FRAGMENT = "smallHelperFragment";
    /**
     * Its text begins with the text of PROJECT_FRAGMENT; an exact match keeps the two apart, while
     * a prefix or contains check would treat projectFragmentFav as the plain project tag.
     */
    public static final String PROJECT_FRAGMENT_FAV = "projectFragmentFav";
    /**
     * Text keeps the finanicial spelling of the constant name; tags match on exact text, so
     * respelling it here alone would change the tag.
     */
    public static final String FINANICIAL_COMPANY_MAIN_FRAGMENT = "finanicialCompanyMainFragment";
    public static final String CUSTOMER_COMPANY_MAIN_FRAGMENT = "customerCompanyMainFragment";
    public static final String PHONEBOOK_FRAGMENT = "phoneBookFragment";
    public static final String CHANGE_STUFF_FRAGMENT = "changeStuffFragment";
    public static final String PHONEBOOK_FRAGMENT_FINANCIAL = "phoneBookFragmentForFinanicial";//金融理财师特用，用来从理财师手机通迅录转到客户公司时返回使用
    public static final String VISITOR_ACTION_DONE_FRAGMENT = "visitorActionDoneFragment";
    public static final String ABOUT_PRODUCT_FRAGMENT = "aboutProductFragment";
    public static final String CREATE_COMPANY_FRAGMENT = "createCompanyFragment";
    /**
     * Text is findCompanyToProxyFragment, longer than the constant name suggests.
     */
    public static final String FINDE_COMPANY_FRAGMENT = "findCompanyToProxyFragment";
    public static final String SERVICE_LIST_FRAGMENT = "serviceListFragment";
    public static final String PHOTO_SHOW_FRAGMENT = "photoShowFragment";
    public static final String USER_INFORMATION_FRAGMENT = "userInformationFragment";
    public static final String OTHER_USER_INFORMATION_FRAGMENT = "otherUserInformationFragment";
    public static final String ADD_TOPIC_FRAGMENT = "addTopicFragment";
    public static final String FINANCIAL_KNOWLEDGE_LIST = "financialKnowledgeListFragment";
    /**
     * Unlike the other tags, this text has no Fragment suffix.
     */
    public static final String TOPIC_DETAIL = "topicDetail";
    public static final String FINANCIAL_KNOWLEDGE_SEARCH_RESULT_LIST = "financialKnowledgeSearchResultListFragment";
    public static final String FINANCIAL_KNOWLEDGE_DETAIL = "financialKnowledgeDetailFragment";
    public static final String TONGJIBAOBIAO_FRAGMENT = "tongjibaobiaoFragment";
    public static final String ZHICHU_DETAIL_FRAGMENT = "zhichuDetailFragment";
    /**
     * Text drops the zhichu prefix that the tags on either side carry.
     */
    public static final String ZHICHU_ZHEXIAN_FRAGMENT = "zhexianFragment";
    public static final String ZHICHU_DETAIL_OTHER_FRAGMENT = "zhichuDetailOtherFragment";
}
