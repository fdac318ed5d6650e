/*
 * Produces string ids unique within the process: a seven-character random prefix chosen once at
 * class load, a dash, then a counter starting at 0, giving prefix-0, prefix-1 and so on.
 */
package com.talvetra.im.client.util;

import java.util.Random;

public abstract class UniqueIDentity {

	private static long id = 0;
	private static Random randGen = new Random();

	/**
	 * Digits appear twice in the 72-character table, so each digit is twice as likely as any
	 * single letter.
	 */
	private static char[] numbersAndLetters =
			("0123456789abcdefghijklmnopqrstuvwxyz" + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ")
					.toCharArray();

	private static String prefix;

	static {

		prefix = randomString(7) + "-";
	}

	/**
	 * Synchronized so concurrent callers never receive the same counter value.
	 */
	public static synchronized String nextId() {
		return prefix + Long.toString(id++);
	}

	public static String randomString(int length) {
		if (length < 1) {
			return null;
		}
		char[] randBuffer = new char[length];
		for (int i = 0; i < randBuffer.length; i++) {
			// Picks indices 0 to 71 of the 72-char table.
			randBuffer[i] = numbersAndLetters[randGen.nextInt(numbersAndLetters.length)];
		}
		return new String(randBuffer);
	}
}
