/*
 * Holds two shared static ints, in and out, assigned together by set and zeroed by clear.
 */
package cn.taldeno.core.anim;

public class AnimCommon {

	public static int in = 0;
	public static int out = 0;

	public static void clear() {
		in = 0;
		out = 0;
	}

	public static void set(int inSize, int outSize) {
		AnimCommon.in = inSize;
		AnimCommon.out = outSize;
	}

}
