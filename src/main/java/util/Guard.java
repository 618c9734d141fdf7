/*
 * Provides static argument checks. isValid, isPresent and check all reduce to value != null.
 * checkNotNull throws a bare NullPointerException. checkIndex throws when the index lies outside
 * the half-open range from min to size.
 */
package util;

/**
 * Argument checks shared by the map and network code.
 */
public final class Guard {
	private Guard() {
	}

	public static boolean isValid(Object value) {
		return value != null;
	}

	public static boolean isPresent(Object value) {
		return isValid(value);
	}

	public static boolean check(Object value) {
		return isValid(value);
	}

	public static void checkNotNull(Object value) {
		if (value == null) {
			throw new NullPointerException();
		}
	}

	/**
	 * min is inclusive, size exclusive.
	 */
	public static void checkIndex(int index, int min, int size) {
		if (!isInRange(index, min, size)) {
			// The message prints size - 1 as the last index, so checkIndex(5, 0, 5) reports "index
			// 5 not in 0..4".
			throw new IndexOutOfBoundsException("index " + index + " not in " + min + ".." + (size - 1));
		}
	}

	public static boolean isInRange(int value, int min, int max) {
		return value >= min && value < max;
	}
}
