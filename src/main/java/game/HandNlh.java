/*
 * Builds every two-card starting hand once, at class load, and looks hands up by rank and suit, by
 * card indices or by a dense index 0..1325. The static block walks ranks with the first rank never
 * below the second, assigns consecutive indices and fills all three tables. The private
 * constructor fills cards, ranks, suits and mask, and the block sets ind right after it. The query
 * and parse methods pass HandsFilter callbacks to getHands, and the parsers turn shorthand such as
 * a class, exact cards, a dash range or a plus form into such filters.
 */
package game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.Misc;

// Immutable.
public class HandNlh extends Hand {
	
	/**
	 * Number of unordered two-card sets from 52 cards, 52*51/2; the static block's assert checks
	 * that the loop makes exactly this many.
	 */
	private static int COUNT_HANDS = 1326;

	/**
	 * Indexed [r1][r2][s1][s2]; only slots with r1 >= r2 are filled, and for pairs only those with
	 * s1 < s2, so the rest stay null.
	 */
	static HandNlh[][][][] allHands = new HandNlh[13][13][4][4];
	
	// Indexed by the card indices of c1 and c2
	private static short[][] hand2ind = new short[52][52];
	/**
	 * Dense index to hand, filled in static-block order; its length is the hand count that
	 * getCountHands and getRandomHand use.
	 */
	public static Hand[] ind2hand = new HandNlh[COUNT_HANDS];
	
	private Card c1, c2;
	
	Card[] cards; // c1, c2
	int[] ranks; // r1, r2
	int[] suits; // s1, s2
	int ind; // 0..(1326-1)
	/**
	 * Bitwise OR of both card masks; getRandomHand tests it against the dead-card mask.
	 */
	long mask;
	
	// Build cache.
	static {
		short ind = 0;
		for (int r1 = 0; r1 <= 12; r1++)
			for (int r2 = 0; r2 <= r1; r2++)
				for (int s1 = 0; s1 <= 3; s1++)
					for (int s2 = 0; s2 <= 3; s2++) {
						// For pairs only s1 < s2 is kept, so each suit pair is built once: 6
						// combos per pair and 16 per non-pair, giving 13*6 + 78*16 = 1326.
						if (r1 == r2 && s1 >= s2) continue;
						
						Card c1 = Card.getCard(r1, s1);
						Card c2 = Card.getCard(r2, s2);
						allHands[r1][r2][s1][s2] = new HandNlh(r1, r2, s1, s2);
						allHands[r1][r2][s1][s2].ind = ind;
						// Only the (c1, c2) order made here, with the higher-or-equal rank card
						// first, is written.
						hand2ind[c1.getIndex()][c2.getIndex()] = ind;
						ind2hand[ind] = Hand.getHand(c1, c2);
						ind++;
					}
		assert(ind == ind2hand.length);
	}
	
	/**
	 * Leaves ind at its default; the static block assigns it right after construction.
	 */
	private HandNlh (int r1, int r2, int s1, int s2) {
		assert(r1 >= r2);
		assert(allHands[r1][r2][s1][s2] == null);
		c1 = Card.getCard(r1, s1);
		c2 = Card.getCard(r2, s2);
		ranks = new int[]{c1.getRank(), c2.getRank()};
		suits = new int[]{c1.getSuit(), c2.getSuit()};
		mask = c1.getMask() | c2.getMask();
		cards = new Card[]{c1, c2};
	}
	
	//-------------------------------------------------------------------------
	
	public int r1(){ return ranks[0]; }
    public int r2(){ return ranks[1]; }
    public int s1(){ return suits[0]; }
    public int s2(){ return suits[1]; }
    
    public boolean isPair()		{ if (ranks[0] == ranks[1]){ return true; } return false; }
    public boolean isSuited()	{ if (suits[0] == suits[1]){ return true; } return false; }
    public boolean isConn()		{ if (Math.abs(r1() - r2()) == 1){ return true; } return false; }
    public boolean isHalfConn()	{ if (Math.abs(r1() - r2()) == 2){ return true; } return false; }
    
    public boolean isSuitedConn(){
    	if (this.isConn() && this.isSuited()){
			return true;
		}else{
			return false;
		}
	}
    
    public boolean isSuitedHalfConn(){
    	if (this.isHalfConn() && this.isSuited()){
			return true;
		}else{
			return false;
		}
	}
    
	@Override public Card[] getCards(){ return cards; }
	@Override public int getInd(){ return ind; }
	@Override public long getMask(){ return mask; }
	@Override public int[] getRanks(){ return ranks; }
	@Override public int[] getSuits(){ return suits; }
	/**
	 * Gives the hand class: two rank symbols, higher first, then s or o; pairs always get o
	 * because their two suits differ.
	 */
	@Override public String toStringPre(){
		int[] ranks = getRanks();
		int[] suits = getSuits();
		return "" +
				Deck.rankString(ranks[0]) +
				Deck.rankString(ranks[1]) +
				(suits[0] == suits[1] ? "s" : "o");
		// ranks[0] >= ranks[1]
	}
	@Override public String toString(){
		return "" + c1 + c2;
	}
	public static int getCountHands(){
		return ind2hand.length;
	}
	
	/**
	 * Draws uniformly over the index table and draws again by recursion until the hand shares no
	 * card with dead; with dead = 0 the first draw is returned.
	 */
	public static Hand getRandomHand(long dead){
		Hand h = ind2hand[Misc.rand.nextInt(ind2hand.length)];
		if ((h.getMask() & dead) != 0) return getRandomHand(dead);
		return h;
	}
	
	/**
	 * Walks indices from high to low, so matches come out in reverse construction order.
	 */
	public static List<Hand> getHands(Hand.HandsFilter filter) {
		List<Hand> ret = new ArrayList<Hand>();
		for (int i = ind2hand.length - 1; i >= 0; i--)
			if(filter.takeHand(ind2hand[i])) ret.add(ind2hand[i]);
		return ret;
	}
	
	public static List<Hand> fromStrPre(String str){
		return fromStrPre(str, Game.Type.NLH);
	}
	
	/**
	 * Reads a two- or three-character class: the first two characters are ranks, and an optional
	 * third character 's' means suited while any other third character means offsuit; with no
	 * third character suits are ignored.
	 */
	public static List<Hand> fromStrPre(String str, Game.Type gt){
		assert(gt == Game.Type.NLH);
		
		assert(str.length() >= 2 && str.length() <= 3);
		int r1 = Deck.parseRank(	str.substring(0, 1));
		int r2 = Deck.parseRank(	str.substring(1, 2));
		
		Boolean suited = (
				str.length() == 3
				?
				str.substring(2, 3).equals("s")
				:
				null
				);
		
		return getHands(new HandsFilter() {
			@Override
			public boolean takeHand(Hand hand) {
				HandNlh h = (HandNlh) hand;
				// The suit test parses as (s1 == s2) == suited. Stored hands keep r1 >= r2, so str
				// must name the higher rank first; "AKo" gives suited false and matches the 12
				// offsuit AK hands, while "AK" matches all 16.
				if (
						h.r1() == r1 &&
						h.r2() == r2 &&
						(suited == null ||
						h.s1() == h.s2() == suited)
						)
					return true;
				return false;
			}
		}, gt);
	}
	
	public static List<Hand> fromStrAbdul(String str){
		return fromStrAbdul(str, Game.Type.NLH);
	}
	
	/**
	 * Accepts a single class, four characters of exact cards, a dash range, or a '+' form that is
	 * first rewritten into a dash range and then parsed by the range branch.
	 */
	public static List<Hand> fromStrAbdul(String str, Game.Type gt){
		if (gt != Game.Type.NLH)
			throw new RuntimeException();  // Not implemented, not possible
		
		if (str.contains("+")){
			int r1 = Deck.parseRank(str.substring(0, 1));
			int r2 = Deck.parseRank(str.substring(1, 2));
			if (r1 == r2){                             // 22+
				assert(str.length() == 3);
				// Expands to the range from this pair up to AA, e.g. 22+ becomes 22-AA.
				str = "" +
						Deck.rankString(r1) + Deck.rankString(r2) + "-" +
						"AA";
			}else{                                     // xab+ (a>b)
				assert(str.length() == 4);
				assert(r1 - r2 > 1);
				String suited = str.substring(2, 3);   // s/o
				// Keeps the top card and moves the kicker up to one below it, copying the suit
				// letter to both ends, e.g. K9s+ becomes K9s-KQs.
				str = "" +
						Deck.rankString(r1) + Deck.rankString(r2) + suited + "-" +
						Deck.rankString(r1) + Deck.rankString(r1 - 1) + suited;
			}
		}
		
		if (str.length() <= 3)                 // AA/A2s/A2o
			return fromStrPre(str);
		else if (str.length() == 4)            // A2cc
			return Collections.singletonList(Hand.getHand(Card.str2Cards(str)));
		else{                                  // AA-88 or A5s-A2s
			String s1 = str.split("-")[0];
			String s2 = str.split("-")[1];
			assert(s1.length() >= 2 && s1.length() <= 3) : str;
			assert(s2.length() >= 2 && s2.length() <= 3) : str;
			assert(s1.length() == s2.length()) : str;
			int r1 = Deck.parseRank(s1.substring(0, 1));
			int r2 = Deck.parseRank(s1.substring(1, 2));
			assert(!(
					s1.length() == 3 && !s1.substring(2, 3).equals("s") && !s1.substring(2, 3).equals("o")
					)) : str;
			assert(!(
					s2.length() == 3 && !s2.substring(2, 3).equals("s") && !s2.substring(2, 3).equals("o")
					)) : str;
			// suited and notSuited are both false for two-character ends such as A5-A2, and the
			// filter then accepts every suit combination.
			final boolean suited = s1.length() == 3 && s1.substring(2, 3).equals("s");
			assert(!(
					r1 == r2 && suited
					)) : str;
			assert(!(
					suited && !s2.substring(2, 3).equals("s")
					)) : str;
			final boolean notSuited = s1.length() == 3 && s1.substring(2, 3).equals("o");
			assert(!(
					notSuited && !s2.substring(2, 3).equals("o")
					)) : str;
			
			int r3 = Deck.parseRank(s2.substring(0, 1));
			int r4 = Deck.parseRank(s2.substring(1, 2));
			if (r1 == r2)
				assert(r3 == r4 && r1 != r3) : str;
			else
				assert(r1 == r3) : str;
			if (r1 != r2) // Cards are symmetrical
				assert(r2 < r1 && r4 < r3) : str;
			
			// Make r1 >= r3, r2 >= r4
			if (r2 < r4){int tmp; tmp = r1; r1 = r3; r3 = tmp; tmp = r2; r2 = r4; r4 = tmp;}
			
			List<Hand> ret;
			if (r1 == r2){                 // 44-22
				// Inclusive pair bounds, low rf to high rt; 22-AA takes every pair, 13*6 = 78
				// hands.
				final int rf = r3, rt = r1;
				ret = getHands(new HandsFilter() {
					@Override
					public boolean takeHand(Hand hand) {
						HandNlh h = (HandNlh) hand;
						if (
								h.r1() == h.r2() &&
								h.r1() >= rf && h.r1() <= rt
								)
							return true;
						return false;
					}
				}, gt);
			}else{                         // A5s-A2s, A5o-A2o, A5-A2
				// The top rank is fixed at rm and the second rank runs from rf to rt inclusive;
				// K9s-KQs takes K9s, KTs, KJs and KQs, 16 hands.
				final int rm = r1; // middle
				final int rf = r4;
				final int rt = r2;
				
				ret = getHands(new HandsFilter() {
					@Override
					public boolean takeHand(Hand hand) {
						HandNlh h = (HandNlh) hand;
						if (suited && (h.s1() != h.s2()))
							return false;
						else if (notSuited && (h.s1() == h.s2()))
							return false;
						if (
								h.r1() != rm ||
								h.r2() < rf || h.r2() > rt
								)
							return false;
						return true;
					}
				}, gt);
			}
			
			// Highest rank sum first
			ret.sort((hh1, hh2) -> {
				HandNlh h1 = (HandNlh) hh1;
				HandNlh h2 = (HandNlh) hh2;
				return -Integer.compare(h1.r1() + h1.r2(), h2.r1() + h2.r2());
			});
			return ret;
		}
	}
}
