package util;

public class Log {
	/**
	 * Prints the formatted line to standard output.
	 */
	public static void sl(String fmt, Object... args) {
		// fmt follows String.format; a placeholder with no argument throws.
		System.out.println(String.format(fmt, args));
	}
}
