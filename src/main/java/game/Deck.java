/*
 * Names the hand categories in strength order and maps ranks 0 to 12 to the characters 2 through
 * A.
 */
package game;

public class Deck {
	// Combination categories, weakest first
	public static final int COMB_NOPAIR = 0;
	public static final int COMB_ONEPAIR = 1;
	public static final int COMB_TWOPAIR = 2;
	public static final int COMB_TRIPS = 3;
	public static final int COMB_STRAIGHT = 4;
	public static final int COMB_FLUSH = 5;
	public static final int COMB_FULLHOUSE = 6;
	public static final int COMB_QUADS = 7;
	public static final int COMB_STFLUSH = 8;
	/**
	 * One past the last category, usable as an array size.
	 */
	public static final int COMB_COUNT = 9;
	
	private static final String RANKS = "23456789TJQKA";
	
	// 0 is the deuce, 12 the ace
	public static String rankString(int rank) {
		return RANKS.substring(rank, rank + 1);
	}
	
	public static int parseRank(String s) {
		// An unknown character gives -1; "T" gives 8.
		return RANKS.indexOf(s);
	}
}
