/*
 * Keeps one shared instance for each of the 52 cards, built once in a static table. Converts
 * between cards, two-character strings such as "Ah" and 64-bit masks with one bit per card index.
 * Masks let sets of cards be merged with | and tested with &.
 */
package game;

import util.Misc;

// Immutable. One shared object per card, so cards may be compared with ==.
public class Card {
	/**
	 * Suit index is the position here: c 0, d 1, h 2, s 3.
	 */
	private static final String SUITS = "cdhs";
	private static final Card[] cards = new Card[52];
	static {
		for (int i = 0; i < cards.length; i++)
			cards[i] = new Card(i);
	}
	
	private final int rank;   // 0..12
	private final int suit;   // 0..3
	private final int index;  // rank * 4 + suit
	private final long mask;  // 1L << index
	
	/**
	 * Example: index 50 gives rank 12 and suit 2, printed "Ah", with mask bit 50.
	 */
	private Card(int index) {
		this.index = index;
		this.rank = index / 4;
		this.suit = index % 4;
		this.mask = 1L << index;
	}
	
	public int getRank(){ return rank; }
	public int getSuit(){ return suit; }
	public int getIndex(){ return index; }
	public long getMask(){ return mask; }
	@Override public String toString(){
		return Deck.rankString(rank) + SUITS.charAt(suit);
	}
	
	public static Card getCard(int index){
		return cards[index];
	}
	
	public static Card getCard(int rank, int suit){
		return cards[rank * 4 + suit];
	}
	
	// "AdKd" gives Ad, Kd
	public static Card[] str2Cards(String str){
		// Reads two characters per card; an odd trailing character is ignored.
		Card[] ret = new Card[str.length() / 2];
		for (int i = 0; i < ret.length; i++)
			ret[i] = getCard(Deck.parseRank(str.substring(2*i, 2*i + 1)), SUITS.indexOf(str.charAt(2*i + 1)));
		return ret;
	}
	
	public static String cards2Str(Card[] cs){
		String ret = "";
		for (Card c : cs)
			ret += c;
		return ret;
	}
	
	public static long cards2Mask(Card[] cs){
		long ret = 0L;
		for (Card c : cs)
			ret |= c.mask;
		return ret;
	}
	
	// Ascending index
	public static Card[] mask2Cards(long mask){
		Card[] ret = new Card[Long.bitCount(mask)];
		int c = 0;
		// m & (m - 1) clears the lowest set bit, so cards come out in ascending index order: Ah
		// plus Kh gives Kh, Ah.
		for (long m = mask; m != 0L; m &= m - 1)
			ret[c++] = cards[Long.numberOfTrailingZeros(m)];
		return ret;
	}
	
	public static String mask2Str(long mask){
		return cards2Str(mask2Cards(mask));
	}
	
	public static int[] cards2Ranks(Card[] cs){
		int[] ret = new int[cs.length];
		for (int i = 0; i < cs.length; i++)
			ret[i] = cs[i].rank;
		return ret;
	}
	
	// A new array, a then b
	public static Card[] join(Card[] a, Card[] b){
		Card[] ret = new Card[a.length + b.length];
		System.arraycopy(a, 0, ret, 0, a.length);
		System.arraycopy(b, 0, ret, a.length, b.length);
		return ret;
	}
	
	// n distinct random cards, none of them in dead
	public static Card[] getRandomCardsWithoutJoker(int n, long dead){
		Card[] ret = new Card[n];
		for (int i = 0; i < n; i++) {
			Card c;
			do {
				c = cards[Misc.rand.nextInt(cards.length)];
			} while ((c.mask & dead) != 0L);
			dead |= c.mask;
			ret[i] = c;
		}
		return ret;
	}
}
