/*
 * Integer codes telling registration (1) apart from login (2).
 */
package com.quavodor.modules.app_init_auth;

public interface AUTH_TYPE {

    public static final int REGISTER = 1;
    public static final int LOGIN = 2;
}
