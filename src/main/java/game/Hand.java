package game;

import java.util.List;

public abstract class Hand {
	
	public interface HandsFilter {
		boolean takeHand(Hand hand);
	}
	
	public abstract Card[] getCards();
	public abstract int getInd();
	public abstract long getMask();
	public abstract int[] getRanks();
	public abstract int[] getSuits();
	public abstract String toStringPre();
	
	/**
	 * The cached hand of two cards in either order. It reads HandNlh.allHands, not ind2hand, since
	 * HandNlh's static block calls it while it fills ind2hand.
	 */
	public static Hand getHand(Card c1, Card c2){
		// Higher rank first; for a pair, the lower suit first
		if (c1.getRank() < c2.getRank() || c1.getRank() == c2.getRank() && c1.getSuit() > c2.getSuit()){
			Card tmp = c1; c1 = c2; c2 = tmp;
		}
		// Indexed as [higher rank][lower rank][its suit][other suit], so both orders of two cards
		// give the same object.
		return HandNlh.allHands[c1.getRank()][c2.getRank()][c1.getSuit()][c2.getSuit()];
	}
	
	// HandPLO5 is loaded only by a five-card call: its cache takes about 1.4 GB.
	public static Hand getHand(Card[] cards){
		// Two cards mean hold'em and five PLO5. Any other length fails the assert, or returns null
		// when assertions are off.
		if (cards.length == 2)
			return getHand(cards[0], cards[1]);
		else if (cards.length == 5)
			return HandPLO5.getHand(cards);
		assert(false) : cards.length;
		return null;
	}
	
	public static Hand getHand(int ind, Game.Type type){
		// Only NLH and PLO5 have index tables; other types behave as an unknown length does in
		// getHand.
		if (type == Game.Type.NLH)
			return HandNlh.ind2hand[ind];
		else if (type == Game.Type.PLO5)
			return HandPLO5.ind2hands[ind];
		assert(false) : type;
		return null;
	}
	
	public static List<Hand> getHands(HandsFilter filter, Game.Type type){
		if (type == Game.Type.NLH)
			return HandNlh.getHands(filter);
		else if (type == Game.Type.PLO5)
			return HandPLO5.getHands(filter);
		assert(false) : type;
		return null;
	}
}
