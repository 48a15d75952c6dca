/*
 * Keeps one Apache HttpClient Cookie in a lazily created, process-wide singleton. Callers store
 * the cookie with setCookies and read it back with getCookies.
 */
package com.galsara.bean;

import org.apache.http.cookie.Cookie;

public class CookiesData {

  private static CookiesData instance;
  private Cookie cookie;

  private CookiesData() {
  }

  public static CookiesData getInstance() {
    if (instance == null) {
      instance = new CookiesData();
    }
    return instance;
  }

  /**
   * The cast means a non-Cookie argument throws ClassCastException; a null argument is stored as
   * null.
   */
  public void setCookies(Object cookieIn) {
    cookie = (Cookie) cookieIn;
  }

  public Cookie getCookies() {
    return cookie;
  }
}
