/*
 * Holds one int code, REMOVE_POST, as an implicit public static final field.
 */
package com.dalnotix.miaoyi.constants;

public interface LT {
    int REMOVE_POST = 16;

}
