// Stand-in for the Hyphenate chat SDK (com.hyphenate): the error codes this stand-in reports.
package com.hyphenate;

public class EMError {
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_NOT_FOUND = 204;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int GROUP_INVALID_ID = 600;
    public static final int MESSAGE_INVALID = 500;
}
