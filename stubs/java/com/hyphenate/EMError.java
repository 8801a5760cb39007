// Stand-in for the Hyphenate chat SDK's com.hyphenate.EMError: the disconnect reasons MainActivity tells apart.
package com.hyphenate;

public class EMError {
    public static final int USER_REMOVED = 1;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 2;
}
