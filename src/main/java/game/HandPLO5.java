/*
 * Precomputes every five-card set from 52 cards as a HandPLO5 and finds it again through a base-52
 * key built from the card indices. init sizes the dense table from Calc.iterateHands, then
 * enumerates the indices in strictly decreasing order and writes each key and hand. getHand sorts
 * the incoming cards and rebuilds the same key, so any card order reaches the cached instance.
 * getHands and getRandomHand read the dense table in the same way as the hold'em class.
 */
package game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.Misc;

// Immutable.
public class HandPLO5 extends Hand {
	/**
	 * Ascending by card index, with cards[0] the lowest; this is the same sorted order that
	 * getHand builds its key from.
	 */
	Card[] cards; // lowest index first
	int ind;      // 0..(2598960-1)
	long mask;
	// Largest key used + 1
	static int[] hand2ind = new int[350530284];
	static Hand[] ind2hands;
	int[] ranks;
	int[] suits;
	
	static{ init(); }
	
	static void init(){
		int i = 0;
		System.out.println("Initializing plo5 hands...");
		long t0 = System.currentTimeMillis();
        int[] cnt = new int[1];
        // The count from Calc.iterateHands is used only to size ind2hands before it is filled.
        Calc.iterateHands((cards) -> {
        	cnt[0]++;
        }, Game.Type.PLO5);
        ind2hands = new Hand[cnt[0]];
		
		// The strict order h1 > h2 > h3 > h4 > h5 visits each five-card set once, C(52,5) =
		// 2598960 of them, and i grows in that visiting order.
		for (int h1 = 0; h1 < 52; h1++)
			for (int h2 = 0; h2 < h1; h2++)
				for (int h3 = 0; h3 < h2; h3++)
					for (int h4 = 0; h4 < h3; h4++)
						for (int h5 = 0; h5 < h4; h5++){
							// h1>h2>h3>h4>h5
							{
								// h1, the highest index, is multiplied by 1, and h5, the lowest,
								// by 52^4.
								hand2ind[h1 + 52 * (h2 + 52 * (h3 + 52 * (h4 + 52 * h5)))] = i;
								HandPLO5 handPLO5 = new HandPLO5();
								handPLO5.cards = new Card[5];
								handPLO5.cards[0] = Card.getCard(h5);
								handPLO5.cards[1] = Card.getCard(h4);
								handPLO5.cards[2] = Card.getCard(h3);
								handPLO5.cards[3] = Card.getCard(h2);
								handPLO5.cards[4] = Card.getCard(h1);
								handPLO5.ind = i;
								handPLO5.mask =
										handPLO5.cards[0].getMask() |
										handPLO5.cards[1].getMask() |
										handPLO5.cards[2].getMask() |
										handPLO5.cards[3].getMask() |
										handPLO5.cards[4].getMask();
								handPLO5.ranks = new int[]{
										handPLO5.cards[0].getRank(),
										handPLO5.cards[1].getRank(),
										handPLO5.cards[2].getRank(),
										handPLO5.cards[3].getRank(),
										handPLO5.cards[4].getRank()
								};
								handPLO5.suits = new int[]{
										handPLO5.cards[0].getSuit(),
										handPLO5.cards[1].getSuit(),
										handPLO5.cards[2].getSuit(),
										handPLO5.cards[3].getSuit(),
										handPLO5.cards[4].getSuit()
								};
								
								ind2hands[i] = handPLO5;
								i++;
							}
						}
		
		long t1 = System.currentTimeMillis();
		System.out.println("Building PLO5 cache, dt=" + (t1 - t0)/1000.0 + "sec");
	}
	
	public static Hand getHand(Card[] hh){
		int[] h = new int[]{
			hh[0].getIndex(),
			hh[1].getIndex(),
			hh[2].getIndex(),
			hh[3].getIndex(),
			hh[4].getIndex(),
		};
		// After an ascending sort h[4] is the highest index, so this key equals the one init wrote
		// with h1 = h[4] and h5 = h[0]; an array that is already ascending skips the sort.
		if (!(h[4] >= h[3] && h[3] >= h[2] && h[2] >= h[1] && h[1] >= h[0])) // if not sorted
			Arrays.sort(h);
		return ind2hands[hand2ind[h[4] + 52 * (h[3] + 52 * (h[2] + 52 * (h[1] + 52 * h[0])))]];
	}
	
	public static List<Hand> getHands(Hand.HandsFilter filter) {
		List<Hand> ret = new ArrayList<>();
		for (int i = ind2hands.length - 1; i >= 0; i--)
			if(filter.takeHand(ind2hands[i]))
				ret.add(ind2hands[i]);
		return ret;
	}
	
	/**
	 * Rejection sampling as in the hold'em class: draws again until the hand has no card in dead.
	 */
	public static Hand getRandomHand(long dead){
		Hand h = ind2hands[Misc.rand.nextInt(ind2hands.length)];
		if ((h.getMask() & dead) != 0) return getRandomHand(dead);
		return h;
	}
	
	public static int getCountHands(){
		return ind2hands.length;
	}
	
	protected HandPLO5(){}
	
	@Override public Card[] getCards(){ return cards; }
	@Override public int getInd(){ return ind; }
	@Override public long getMask(){ return mask; }
	@Override public int[] getRanks(){ return ranks; }
	@Override public int[] getSuits(){ return suits; }
	@Override public String toString(){ return Card.cards2Str(getCards()); }
	@Override public String toStringPre(){
		assert(false);
		return null;
	}
	
	/**
	 * With asserts enabled, checks that the lookup returns the cached instance, first for sorted
	 * cards and then with two cards swapped so that getHand must take its sort path.
	 */
	static void testGetHand(){
		for (int z = 0; z < 10000; z++){
			Hand h = getRandomHand(0);
			Hand h1 = getHand(h.getCards());
			assert(h == h1);
		}
		for (int z = 0; z < 10000; z++){
			Hand h = getRandomHand(0);
			Card[] cards = h.getCards();
			Card x = cards[2]; cards[2] = cards[1]; cards[1] = x;
			Hand h1 = getHand(cards);
			assert(h == h1);
		}
	}
	
	public static void main(String[] args){
		testGetHand();
	}
}
