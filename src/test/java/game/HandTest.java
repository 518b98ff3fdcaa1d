/*
 * Checks that range strings expand to the right hold'em hands, that Hand.getHand returns one
 * cached instance per card set whatever the card order, and that random and indexed lookups agree
 * for NLH and five-card PLO. The pre helper turns a list of hands into its distinct preflop labels
 * for compact assertions.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class HandTest {

	/**
	 * Keeps each toStringPre label once, in first-seen order, space-separated; the duplicate check
	 * is a substring search on the text built so far.
	 */
	static String pre(List<Hand> hands) {
		String ret = "";
		for (Hand h : hands)
			if (!ret.contains(h.toStringPre()))
				ret += h.toStringPre() + " ";
		return ret.trim();
	}

	@Test
	void fromStrPre() {
		List<Hand> aks = HandNlh.fromStrPre("AKs");
		assertEquals(4, aks.size());
		assertEquals("AKs", pre(aks));
		assertEquals(12, HandNlh.fromStrPre("AKo").size());
		// The 4 suited and 12 offsuit combos together make 16.
		assertEquals(16, HandNlh.fromStrPre("AK").size());
		assertEquals("AKs AKo", pre(HandNlh.fromStrPre("AK")));
		List<Hand> tt = HandNlh.fromStrPre("TT");
		// A pair has C(4,2) = 6 suit combos, labelled with an "o".
		assertEquals(6, tt.size());
		assertEquals("TTo", pre(tt));
		// The same cached hand whatever the order of its cards
		assertSame(Hand.getHand(Card.str2Cards("KdAd")), Hand.getHand(Card.str2Cards("AdKd")));
		assertSame(Hand.getHand(Card.str2Cards("ThTc")), Hand.getHand(Card.str2Cards("TcTh")));
		assertEquals("TcTh", Hand.getHand(Card.str2Cards("ThTc")).toString());
	}

	@Test
	void fromStrAbdul() {
		List<Hand> pairs = HandNlh.fromStrAbdul("22+");
		// 13 pair ranks of 6 combos each give 78, starting from aces.
		assertEquals(78, pairs.size());
		assertEquals("AAo", pairs.get(0).toStringPre());
		assertEquals("KQs KJs KTs K9s", pre(HandNlh.fromStrAbdul("K9s+")));
		List<Hand> aa88 = HandNlh.fromStrAbdul("AA-88");
		// Seven pair ranks from aces down to eights, at 6 combos each, give 42.
		assertEquals(42, aa88.size());
		assertEquals("AAo KKo QQo JJo TTo 99o 88o", pre(aa88));
		List<Hand> a5a2 = HandNlh.fromStrAbdul("A5s-A2s");
		assertEquals(16, a5a2.size());
		assertEquals("A5s A4s A3s A2s", pre(a5a2));
		assertEquals("A5o A4o", pre(HandNlh.fromStrAbdul("A5o-A4o")));
		List<Hand> one = HandNlh.fromStrAbdul("Ac2c");
		assertEquals(1, one.size());
		assertSame(Hand.getHand(Card.str2Cards("2cAc")), one.get(0));
		assertThrows(RuntimeException.class, () -> HandNlh.fromStrAbdul("AA", Game.Type.PLO));
	}

	@Test
	void randomNlhHandAvoidsDeadCards() {
		long live = Card.cards2Mask(Card.str2Cards("AhKhQhJh"));
		for (int i = 0; i < 100; i++) {
			// The complement of live is passed as the dead mask, so only the six two-card hands of
			// AhKhQhJh can come out.
			Hand h = HandNlh.getRandomHand(~live);
			assertEquals(h.getMask(), h.getMask() & live);
			assertSame(h, Hand.getHand(h.getInd(), Game.Type.NLH));
		}
	}

	@Test
	void plo5Index() {
		Card[] cards = Card.str2Cards("Ks2c9dAhTs");
		Hand h = Hand.getHand(cards);
		assertEquals(Card.cards2Mask(cards), h.getMask());
		assertEquals("2c9dTsKsAh", h.toString());
		assertSame(h, HandPLO5.getHand(Card.str2Cards("AhTs9dKs2c")));
		assertSame(h, Hand.getHand(h.getInd(), Game.Type.PLO5));
		assertEquals(2598960, HandPLO5.getCountHands());

		// All 24 cards from deuces to sevens plus 8c and 8d are dead, 26 cards in all.
		long dead = Card.cards2Mask(Card.str2Cards("2c2d2h2s3c3d3h3s4c4d4h4s5c5d5h5s6c6d6h6s7c7d7h7s8c8d"));
		for (int i = 0; i < 100; i++)
			assertEquals(0L, HandPLO5.getRandomHand(dead).getMask() & dead);

		List<Hand> spades = Hand.getHands(hand -> {
			for (int s : hand.getSuits())
				if (s != 3)
					return false;
			return true;
		}, Game.Type.PLO5);
		// C(13,5) = 1287 hands have all five cards of suit 3.
		assertEquals(1287, spades.size());
		assertTrue(spades.get(0).getInd() > spades.get(1).getInd());
	}
}
