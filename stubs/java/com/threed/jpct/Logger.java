// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

public class Logger {
	public static void log(String msg) {
		System.out.println("jPCT: " + msg);
	}
}
