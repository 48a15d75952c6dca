package com.galsara.bean;

/**
 * 注册返回数据
 */
public class RegisterResult extends LoginResult {

}
