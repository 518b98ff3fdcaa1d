/*
 * Checks Calc, the hand evaluator, against hand-picked cards. calcEval turns board and hole cards
 * into a long that grows with strength, and calcComb decodes it into a category followed by the
 * deciding ranks. match compares two holdings on a board: positive when the first wins, negative
 * when the second does, zero on a tie. Further tests cover Omaha-style types that must use exactly
 * two hole cards, the short-deck order, hand strength, draws, made-hand classes and all-in equity.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import game.Game.Type;

class CalcTest {

    static Card[] c(String s) {
        return Card.str2Cards(s);
    }

    /**
     * The first ten characters are five board cards and the rest hole cards, evaluated for game
     * type t and reduced to the category.
     */
    static int comb(String cards, Type t) {
        return Calc.calcComb(Calc.calcEval(c(cards.substring(0, 10)), c(cards.substring(10)), t))[0];
    }

    @Test
    void categoriesRankInOrder() {
        // Hand i is built to fall in category i, from no pair up to straight flush.
        String[] hands = {"2c4d6h8sTc", "2c2d6h8sTc", "2c2d6h6sTc", "2c2d2h8sTc", "2c3d4h5s6c",
                "2c4c6c8cTc", "2c2d2h8s8c", "2c2d2h2s8c", "2c3c4c5c6c"};
        // Starting below zero, so the no-pair eval must be non-negative too.
        long prev = -1;
        for (int i = 0; i < hands.length; i++) {
            long eval = Calc.calcEval(c(hands[i]), new Card[0]);
            assertEquals(i, Calc.calcComb(eval)[0], hands[i]);
            // Evals must rise strictly across categories, not only their codes.
            assertTrue(eval > prev, hands[i]);
            prev = eval;
        }
        // The best five of seven cards, and kickers deciding within a category
        assertEquals(Deck.COMB_FULLHOUSE, Calc.calcComb(Calc.calcEval(c("KcKdKh7s7c"), c("7d2c")))[0]);
        assertTrue(Calc.calcEval(c("AcAd9h8s3c"), c("Kd")) > Calc.calcEval(c("AcAd9h8s3c"), c("Qd")));
        // Three pairs on seven cards: aces and kings play, and the 9 beats the 3 as kicker, so the
        // ranks are 12, 11, 7.
        assertArrayEquals(new byte[] {Deck.COMB_TWOPAIR, 12, 11, 7}, Calc.calcComb(Calc.calcEval(c("AcAd9h9s3c"), c("KdKs"))));
    }

    @Test
    void aceLowStraight() {
        byte[] wheel = Calc.calcComb(Calc.calcEval(c("Ac2d3h4s5c"), new Card[0]));
        // The wheel counts as a straight topped by rank 3, the five.
        assertArrayEquals(new byte[] {Deck.COMB_STRAIGHT, 3}, wheel);
        // A wheel ranks below a six-high straight.
        assertTrue(Calc.calcEval(c("Ac2d3h4s5c"), new Card[0]) < Calc.calcEval(c("2c3d4h5s6c"), new Card[0]));
        assertArrayEquals(new byte[] {Deck.COMB_STRAIGHT, 12}, Calc.calcComb(Calc.calcEval(c("TcJdQhKsAc"), new Card[0])));
        assertArrayEquals(new byte[] {Deck.COMB_STFLUSH, 3}, Calc.calcComb(Calc.calcEval(c("Ac2c3c4c5c"), new Card[0])));
    }

    @Test
    void matchNlh() {
        assertTrue(Calc.match(c("AhAd"), c("KhKd"), c("2c7d9sTh3c"), Type.NLH) > 0);
        // 7h2d pair both the 7 and the 2 on the board, and two pair beats one pair.
        assertTrue(Calc.match(c("7h2d"), c("KhKd"), c("2c7d9sTh3c"), Type.NLH) > 0);
        // Ah2d make only a pair of twos, below kings.
        assertTrue(Calc.match(c("Ah2d"), c("KhKd"), c("2c7d9sTh3c"), Type.NLH) < 0);
        // Same ranks and no flush: a tie.
        assertEquals(0, Calc.match(c("AhKd"), c("AsKc"), c("2c7d9sTh3c"), Type.NLH));
    }

    @Test
    void omahaPlaysExactlyTwoHoleCardsAndThreeBoardCards() {
        // One heart in the hand makes no flush, and a royal flush on the board does not play.
        assertEquals(Deck.COMB_FLUSH, comb("2h5h9hKh7cAh3c4d6s", Type.NLH));
        assertEquals(Deck.COMB_NOPAIR, comb("2h5h9hKh7cAh3c4d6s", Type.PLO));
        assertEquals(Deck.COMB_NOPAIR, comb("AcKcQcJcTc2d3d4h5h", Type.PLO));
        // Three hearts in the hand still make only a flush of two of them.
        assertEquals(Deck.COMB_STFLUSH, comb("QhJhTh9c8cAhKh2h3s", Type.PLO));
        // An empty board evaluates to 0 in PLO.
        assertEquals(0L, Calc.calcEval(new Card[0], c("AhKh2h3s"), Type.PLO));
        assertTrue(Calc.match(c("AhKh2h3s"), c("AsAdAc9s"), c("QhJhTh9c8c"), Type.PLO) > 0);
    }

    @Test
    void matchPlo5AndPlo6() {
        Card[] board = c("QhJhTh5c6d");
        // AhKh make the royal with the board; the other side's best is the 9s8s queen-high
        // straight.
        assertTrue(Calc.match(c("AhKh2c3d4s"), c("AsAdAc9s8s"), board, Type.PLO5) > 0);
        assertEquals(Deck.COMB_STRAIGHT, comb("QhJhTh5c6dAsAdAc9s8s", Type.PLO5));
        // The first six holes reach only a pair of sevens, against the second side's straight.
        assertTrue(Calc.match(c("2c3d4s7s7dKh"), c("AsAdAc9s8s2s"), board, Type.PLO6) < 0);
        // Kh9h with QhJhTh give a king-high straight flush.
        assertEquals(Deck.COMB_STFLUSH, comb("QhJhTh5c6d2c3d4s7s9hKh", Type.PLO6));
    }

    @Test
    void shortDeckWheelStraight() {
        Card[] board = c("AhKd8s7h6s");
        // 6-7-8-9-A beats two pair and loses to trips, which rank above a straight in short deck
        assertTrue(Calc.match(c("9sJs"), c("AcKc"), board, Type.CSDNL) > 0);
        assertTrue(Calc.match(c("AcKc"), c("9sJs"), board, Type.CSDNL) < 0);
        assertTrue(Calc.match(c("9sJs"), c("AcAd"), board, Type.CSDNL) < 0);
        assertTrue(Calc.match(c("AcAd"), c("9sJs"), board, Type.CSDNL) > 0);
        // 9cTc make T-9-8-7-6, above the ace-six straight.
        assertTrue(Calc.match(c("9sJs"), c("9cTc"), board, Type.CSDNLB) < 0);
        assertTrue(Calc.match(c("9cTc"), c("9sJs"), board, Type.CSDNL) > 0);
        // Both sides make the same ace-six straight; the other hole cards do not play.
        assertEquals(0, Calc.match(c("9sJs"), c("9dQc"), board, Type.CSDNL));
        // In hold'em the same cards make no straight
        assertTrue(Calc.match(c("9sJs"), c("AcKc"), board, Type.NLH) < 0);
    }

    @Test
    void shortDeckOrder() {
        Card[] board = c("ThTc9h8h6s");
        // A flush beats a full house in short deck only
        assertTrue(Calc.match(c("AhKh"), c("9c9s"), board, Type.CSDNL) > 0);
        assertTrue(Calc.match(c("9c9s"), c("AhKh"), board, Type.CSDNLB) < 0);
        assertTrue(Calc.match(c("AhKh"), c("9c9s"), board, Type.NLH) < 0);
        // Trips beat a straight; within a category the evals decide
        board = c("Kh9c8d7sAh");
        // Three kings against J-T-9-8-7.
        assertTrue(Calc.match(c("KcKd"), c("JcTc"), board, Type.CSDNL) > 0);
        assertTrue(Calc.match(c("KcKd"), c("JcTc"), board, Type.NLH) < 0);
        // Both sides make trips; kings beat nines.
        assertTrue(Calc.match(c("KcKd"), c("9s9h"), board, Type.CSDNLB) > 0);
    }

    @Test
    void handStrength() throws Exception {
        // A royal flush ties nobody; pocket aces preflop tie only the other two aces.
        assertEquals(1.0d, Calc.calcHsNlh(c("Ts9h"), c("AsKsQsJs2d")));
        // 1225 is the number of two-card holdings from the 50 unseen cards; one of them, AsAc,
        // ties and counts half.
        assertEquals((1224 + 0.5) / 1225, Calc.calcHsNlh(c("AhAd"), new Card[0]), 1e-12);
        double weak = Calc.calcHsNlh(c("2c3d"), c("AhKdQs7h9c"));
        assertTrue(weak > 0 && weak < 0.1, "" + weak);
        // Only KsQs makes the king-high straight flush
        assertEquals(1.0d, Calc.calcHsPLO(c("JsTs9s"), c("KsQs2c3d"), Type.PLO));
        double plo = Calc.calcHsPLO(c("JsTs9s"), c("2c3d4h7d"), Type.PLO);
        assertTrue(plo > 0 && plo < 0.2, "" + plo);
        // KsQs with JsTs9s again make the king-high straight flush, and the score is 1.
        assertEquals(1.0d, Calc.calcHsPlo5(c("KsQs2c3d4h"), c("JsTs9s")));
    }

    @Test
    void drawSuper() {
        // Nine hearts complete the nut flush, out of 47 cards
        double[] d = Calc.calcDrawSuper(c("Qh7h2c"), c("AhKh"));
        assertEquals(Calc.DRAW_SUPER_LEN, d.length);
        assertEquals(9, d[Calc.dcInd]);
        assertEquals(9.0 / 47, d[Calc.drawInd], 1e-12);
        // Expects the first entry to be no less than the one at drawHss.length - 1.
        assertTrue(d[0] >= d[Calc.drawHss.length - 1]);
        // Eight hearts, none pairing the board, complete the nut flush for five holes
        d = Calc.calcDrawSuper(c("Qh7h2c"), c("AhKh2h8c8d"));
        assertEquals(8, d[Calc.dcInd]);
        assertEquals(8.0 / 44, d[Calc.drawInd], 1e-12);
        // A made flush draws to nothing new
        assertEquals(0, Calc.calcDrawSuper(c("Qh7h2h"), c("AhKh"))[Calc.dcInd]);
        // A five-card board leaves nothing to draw: every entry is zero.
        assertArrayEquals(new double[Calc.DRAW_SUPER_LEN], Calc.calcDrawSuper(c("Qh7h2c3d4s"), c("AhKh")));
    }

    @Test
    void calcOwn() throws Exception {
        // Each case is holes, board, expected class; the loop passes the board first.
        String[][] cases = {
            {"2c3d", "AhKd9s", "" + Calc.OWN_NOTHING},
            {"2c3d", "AhAd9s", "" + Calc.OWN_NOTHING},
            {"QcQd", "Jh7d2s", "" + Calc.OWN_PAIR_OVER_POCKET},
            {"AhKd", "Kc7d2s", "" + Calc.OWN_PAIR_OVER_KICKER},
            {"Kh5d", "Kc7d2s", "" + Calc.OWN_PAIR_OVER},
            {"7h5d", "Kc7d2s", "" + Calc.OWN_PAIR_MID},
            {"2h5d", "Kc7d2s", "" + Calc.OWN_PAIR},
            {"Kh7h", "Kc7d2s", "" + Calc.OWN_TWO_PAIR},
            {"2c3d", "KcKd7s7h4c", "" + Calc.OWN_NOTHING},
            {"AcAd", "KcKd4s", "" + Calc.OWN_PAIR_OVER_POCKET},
            {"QcQd", "KcKd4s", "" + Calc.OWN_PAIR_MID},
            {"Ah7d", "KcKd7s", "" + Calc.OWN_PAIR_MID},
            {"Ah4d", "KcKd7s4c", "" + Calc.OWN_PAIR},
            {"Ah4d", "KcKd4s", "" + Calc.OWN_PAIR_MID},
            {"2h3d", "KcKdKs", "" + Calc.OWN_NOTHING},
            {"Kh5d", "KcKd2s", "" + Calc.OWN_SET1},
            {"7h7s", "Kc7d2s", "" + Calc.OWN_SET2},
            {"9h2d", "Tc8d7s6h", "" + Calc.OWN_STRAIGHT1},
            {"9h6h", "Tc8d7s", "" + Calc.OWN_STRAIGHT2},
            {"Ah2d", "3c4d5s", "" + Calc.OWN_STRAIGHT2},
            {"2h2d", "Tc9d8s7h6c", "" + Calc.OWN_NOTHING},
            {"AhKh", "Qh7h2h", "" + Calc.OWN_FLUSH2},
            {"Ah2c", "Qh7h5h3h", "" + Calc.OWN_FLUSH1},
            {"AhKh", "Qh7h5h3h", "" + Calc.OWN_FLUSH1},
            {"2c3d", "AhKh9h7h5h", "" + Calc.OWN_NOTHING},
            {"QcQd", "7h7s7d2c", "" + Calc.OWN_PAIR_OVER_POCKET},
            {"2c2d", "7h7s7dKc", "" + Calc.OWN_PAIR_MID},
            {"7h7d", "7sKcKd", "" + Calc.OWN_FULL_PLUS},
            {"Kh5d", "KcKd7s7h", "" + Calc.OWN_FULL1},
            {"Kh7d", "KcKs7s", "" + Calc.OWN_FULL_PLUS},
            {"Kh5d", "7c7s7dKc", "" + Calc.OWN_PAIR_OVER_KICKER},
            {"2c3d", "KcKsKd7s7h", "" + Calc.OWN_NOTHING},
            {"Kh5d", "KcKsKd", "" + Calc.OWN_FULL_PLUS},
            {"2c3d", "7c7s7d7h", "" + Calc.OWN_NOTHING},
            {"9h2c", "8h7h6h5h", "" + Calc.OWN_FULL_PLUS},
            {"2c3d", "9h8h7h6h5h", "" + Calc.OWN_NOTHING},
        };
        for (String[] cs : cases)
            assertEquals(Integer.parseInt(cs[2]), Calc.calcOwn(c(cs[1]), c(cs[0])), cs[0] + " on " + cs[1]);
        // Five holes: only the two highest hole ranks count
        assertEquals(Calc.OWN_SET2, Calc.calcOwn(c("Kc7d2s"), c("KhKs3c4d5h")));
    }

    @Test
    void allinEquity() throws Exception {
        // Two-card arrays go to the cached hold'em hands.
        Hand ak = Hand.getHand(c("AdKd")), kk = Hand.getHand(c("KhKs"));
        // Three fives and two aces win for AdKd out of 44 rivers; 5s gives the kings a flush.
        Card[] turn = c("3hJs2s4s");
        assertArrayEquals(new double[] {5.0 / 44, 39.0 / 44}, Calc.calcAllinEqSimple(new Hand[] {ak, kk}, turn, new Card[0]), 1e-12);
        // The third argument removes dead cards: without 5c and 5d, 42 rivers remain, and 5h, Ah
        // and Ac win.
        assertArrayEquals(new double[] {3.0 / 42, 39.0 / 42}, Calc.calcAllinEqSimple(new Hand[] {ak, kk}, turn, c("5c5d")), 1e-12);
        // A null seat gets share 0 and leaves the others unchanged.
        assertArrayEquals(new double[] {5.0 / 44, 0, 39.0 / 44}, Calc.calcAllinEqSimple(new Hand[] {ak, null, kk}, turn, new Card[0]), 1e-12);
        // A tie splits: AcKc shares every river with AdKd except the flush cards
        double[] tie = Calc.calcAllinEqSimple(new Hand[] {ak, Hand.getHand(c("AcKc"))}, c("2h7s9dTh"), new Card[0]);
        assertArrayEquals(new double[] {0.5, 0.5}, tie, 1e-12);

        Hand aa = Hand.getHand(c("AhAd")), qq = Hand.getHand(c("QcQd"));
        double[] flop = Calc.calcAllinEqSimple(new Hand[] {aa, kk, qq}, c("2s7h9c"), new Card[0]);
        // The three shares must add up to 1.
        assertEquals(1.0, flop[0] + flop[1] + flop[2], 1e-9);
        assertTrue(flop[0] > 0.8 && flop[1] > flop[2] && flop[2] > 0.03, Arrays.toString(flop));
        double[] pre = Calc.calcAllinEqSimple(new Hand[] {aa, kk}, new Card[0], new Card[0]);
        assertEquals(1.0, pre[0] + pre[1], 1e-9);
        // Preflop, with no board, aces are expected to win between 80 and 84 percent.
        assertTrue(pre[0] > 0.8 && pre[0] < 0.84, Arrays.toString(pre));
    }
}
