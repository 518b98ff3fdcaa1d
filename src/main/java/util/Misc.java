package util;

import java.util.Arrays;
import java.util.Objects;
import java.util.Random;

public class Misc {
	/**
	 * One shared Random from the default constructor, so draws differ from run to run.
	 */
	public static Random rand = new Random();
	
	/**
	 * A sorted copy of a, highest first; a itself is left as it is.
	 */
	public static int[] arReverseSort(int[] a) {
		int[] ret = a.clone();
		Arrays.sort(ret);
		// Swapping from both ends turns the ascending sort into descending: {3, 1, 2} gives {3, 2,
		// 1}.
		for (int i = 0, j = ret.length - 1; i < j; i++, j--) {
			int tmp = ret[i]; ret[i] = ret[j]; ret[j] = tmp;
		}
		return ret;
	}
	
	@SafeVarargs
	public static <T> boolean matchAny(T v, T... any) {
		for (T a : any)
			if (Objects.equals(v, a)) return true;
		return false;
	}
}
