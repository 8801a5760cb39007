/*
 * Prints one randomly generated UUID to standard output when run.
 */
package com.norvefen.tools;

import java.util.UUID;

public class test {
	public static void main(String[] u) {
		System.out.println("UUID="+UUID.randomUUID().toString());
	}
}
