/*
 * Declares an empty class with no fields or behavior.
 */
package com.dalnotix.miaoyi.ui.i.bean;

public class UpdateBean {
}
