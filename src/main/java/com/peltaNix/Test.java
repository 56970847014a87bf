/*
 * main constructs one instance, whose constructor does nothing.
 */
package com.peltaNix;

public class Test {

	public static void main(String[] args) {
		new Test();
	}

	public Test() {
	}
}
