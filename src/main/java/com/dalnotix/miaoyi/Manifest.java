/*
 * Holds the JPush message permission name as a string constant.
 */
package com.dalnotix.miaoyi;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.dalnotix.miaoyi.permission.JPUSH_MESSAGE";
    }
}
