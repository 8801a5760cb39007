/*
 * Declares an empty class with no fields, methods or superclass beyond Object.
 */
package com.dalnotix.miaoyi.base;

public class BaseFragmentActivity {

}
