/*
 * Collects the string keys under which parameters are stored and read; the code that writes a
 * value and the code that reads it must pass the same constant, because a string key matches only
 * on its exact text.
 */
package com.galsara.util.constant;

/*****************
 * @spec
 * 参数的key键
 ****************/
public class ArgsKey {
    public static final String KEEP_ID = "keepId";
    public static final String SEARCH_CONTENT = "searchContent";
    public static final String IS_FROM_SELF = "isFromSelf";
    public static final String IS_FINANCIAL_COMPANY = "isFinancialCompany";
    //让WebviewFragment加载的地址
    public static final String WEBVIEW_ACCESS_URL = "webviewAccessUrl";
    public static final String WEBVIEW_DISPLAY_TITLE = "webviewDisplayTitle";
    public static final String SHOULD_REQUEST_PATH = "shouldRequestPath";
    public static final String USER_ID = "userId";
    public static final String SERVICE_ID = "serviceId";
    public static final String PHOTO_ID = "photoId";
    public static final String FINANCIAL_COMPANY_ID = "financialCompanyId";
    /**
     * Key text is customerCompanyId; the extra L appears only in the constant name.
     */
    public static final String CUSTOMERL_COMPANY_ID= "customerCompanyId";

    /**
     * The stored text is fromWhichFragment, not the spelling in the constant name, so a literal
     * rebuilt from the name would find nothing.
     */
    public static final String FROME_WITCH_FRAGMENT = "fromWhichFragment";
    public static final String PHOTO_ADDR = "photoAddress";
    public static final String CUSTOMERL_COMPANY_NAME = "customerCompanyName";
    public static final String FINANCIAL_COMPANY_NAME= "financialCompanyName";
    public static final String CUSTOMER_COMPANY_LIST_SHOW_TYPE= "customerCompanyShowType";
}
