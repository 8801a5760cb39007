/*
 * Declares an empty class with no fields or methods.
 */
package com.dalnotix.miaoyi.utils;

public class checkOp {
}
