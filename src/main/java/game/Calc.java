/*
 * Poker hand-strength helpers built on StandardEval. calcEval turns board and hole cards into a
 * comparable long for the given game type, and every other method compares those values:
 * calcHsNlh, calcHsPLO and calcHsPlo5 score one holding against opponent holdings, calcDrawSuper
 * deals each possible next board card and re-scores, calcOwn sorts the made hand into an OWN_*
 * category by how the hole cards take part in it, match compares two holdings (with short-deck
 * ordering), and calcAllinEqSimple splits all board runouts among several hands. The only state is
 * the static tables filled once in the static initializer.
 */
package game;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.pokersource.eval.StandardEval;

import util.Consumer;
import util.Log;
import util.Misc;

public class Calc {

    /**
     * OWN_FIRST and OWN_LAST bound the category codes 0..14, and OWN_COUNT is the number of codes;
     * OWN_FIRST shares the value 0 with OWN_NOTHING.
     */
    public static final int OWN_FIRST = 0;
    public static final int OWN_NOTHING = 0;
    public static final int OWN_PAIR = 1;
    public static final int OWN_PAIR_MID = 2;                //pair at least as high as the second highest board card
    public static final int OWN_PAIR_OVER = 3;
    public static final int OWN_PAIR_OVER_KICKER = 4;        //same as above but with an AKQ kicker in the hole
    public static final int OWN_PAIR_OVER_POCKET = 5;        //pair using a poket pair
    public static final int OWN_TWO_PAIR = 6;
    public static final int OWN_SET1 = 7;                    //using only one hole card for set
    public static final int OWN_SET2 = 8;                    //pocket pair set
    public static final int OWN_STRAIGHT1 = 9;               //using one hole card to complete the entire straight
    public static final int OWN_STRAIGHT2 = 10;              //using both cards in straight
    public static final int OWN_FLUSH1 = 11;                 //using one hole card to complete flush
    public static final int OWN_FLUSH2 = 12;                 //using both hole cards in flush
    public static final int OWN_FULL1 = 13;                  //full house with a hole card in the trips
    public static final int OWN_FULL_PLUS = 14;              //full house using two hole cards, or quads or straight flush or other better comb
    public static final int OWN_LAST = 14;

    public static final int OWN_COUNT = 15;

    /**
     * Thresholds in percent of hand strength; calcDrawSuper counts, for each threshold, the next
     * cards that lift strength to at least that value.
     */
    public static int[] drawHss = new int[] {60, 70, 80, 90, 92, 95, 98};
    /**
     * The calcDrawSuper result holds the seven threshold fractions at 0..6, the strong-draw
     * fraction at drawInd (7) and the raw draw-card count at dcInd (8), so DRAW_SUPER_LEN is 9.
     */
    public static int drawInd = drawHss.length;
    public static int dcInd = drawHss.length + 1;
    public static final int DRAW_SUPER_LEN = drawHss.length + 2;

    /**
     * Maps a Deck combination code to its short-deck order, filled below so that trips beat a
     * straight and a flush beats a full house.
     */
    private static int shortDeckComb2rank[] = new int[Deck.COMB_COUNT];
    private static int wheelMask;
    static {
        Integer[] combs = new Integer[] {Deck.COMB_NOPAIR, Deck.COMB_ONEPAIR, Deck.COMB_TWOPAIR, Deck.COMB_STRAIGHT,
                Deck.COMB_TRIPS, Deck.COMB_FULLHOUSE, Deck.COMB_FLUSH, Deck.COMB_QUADS, Deck.COMB_STFLUSH};
        int r = 0;
        for (int c : combs) {
            shortDeckComb2rank[c] = r++;
        }
        // Bits use rank index 0 for a deuce and 12 for an ace, so bits 4..7 plus 12 are the
        // A-6-7-8-9 short-deck wheel named in the comment.
        wheelMask = ((1 << 12) | (1 << 4) |
                (1 << 5) | (1 << 6) | (1 << 7));  // 6789A
    }

    /**
     * True only for straight, flush and straight flush, the combinations that calcDrawSuper treats
     * as a completed draw.
     */
    public static boolean isStFl(int comb) {
        if(comb == Deck.COMB_STRAIGHT ||
                comb == Deck.COMB_FLUSH ||
                comb == Deck.COMB_STFLUSH) {
            return true;
        }
        return false;
    }


    /**
     * Enumerates all 1326 two-card hands, skips any that share a card with the hole or board
     * cards, and averages a score of 1 for a win, 0.5 for a tie and 0 for a loss. For example,
     * 1000 live hands with 700 wins and 20 ties give (700 + 10) / 1000 = 0.71.
     */
    public static double calcHsNlh(Card[] holes, Card[] board) throws Exception {
        assert holes.length == 2;

        long dead = Card.cards2Mask(holes) | Card.cards2Mask(board);
        long eval = calcEval(board, holes, Game.Type.NLH);
        int c = 0;
        double winc = 0.0d;
        for(short i = 0; i < 1326; i++) {
            Hand h = Hand.getHand(i, Game.Type.NLH);
            Card [] opph = h.getCards();
            if((Card.cards2Mask(opph) & dead) != 0L)
                continue;
            long oppeval = calcEval(board, opph, Game.Type.NLH);
            c++;
            double ch = 0.0d;
            if(eval > oppeval)
                ch = 1.0d;
            else if(eval == oppeval)
                ch = 0.5d;
            winc += ch;
        }
        return winc/c;
    }

    /**
     * Indices strictly decrease from h1 inward, so each unordered set of cards is passed once:
     * 1326 two-card hands for NLH and NLP, 270725 four-card hands for PLO, 2598960 five-card hands
     * for PLO5. For any other type the four-card loops still run but nothing is passed to the
     * consumer.
     */
    public static void iterateHands(Consumer<Card[]> c, Game.Type type) {
        for(int h1 = 0; h1 < 52; h1++)
            for(int h2 = 0; h2 < h1; h2++) {
                if(type == Game.Type.NLH || type == Game.Type.NLP ) {
                    c.accept(new Card[] {Card.getCard(h1), Card.getCard(h2)});
                } else
                for(int h3 = 0; h3 < h2; h3++)
                    for(int h4 = 0; h4 < h3; h4++) {
                        if(type == Game.Type.PLO) {
                            Card[] opph = {Card.getCard(h1), Card.getCard(h2), Card.getCard(h3), Card.getCard(h4)};

                            c.accept(opph);
                        } else if(type == Game.Type.PLO5) {
                            for(int h5 = 0; h5 < h4; h5++) {
                                Card [] opph = { Card.getCard(h1), Card.getCard(h2), Card.getCard(h3), Card.getCard(h4), Card.getCard(h5)};

                                c.accept(opph);
                            }
                        }
                    }
            }
    }

    /**
     * Arguments come in the order (board, holes), unlike calcHsNlh. The counters are one-element
     * arrays so the lambda can update them, since captured locals must be effectively final.
     */
    public static double calcHsPLO(Card[] board, Card[] holes, Game.Type type) {
        long boardMask = Card.cards2Mask(board);
        long holesMask = Card.cards2Mask(holes);
        long dead = holesMask | boardMask;
        long eval = calcEval(board, holes, type);
        final int[] c = new int[1];
        final double[] winc = new double[] {0.0d};
        final double[] bwinc = new double[] {0.0d};
        final double[] hcnt = new double[] {0.0d};
        final double[] dead_count = new double[] {0.0d};
        final double[] dead_winc = new double[] {0.0d};
        final int[] totbcnt = new int[1];
        iterateHands(opph -> {
            hcnt[0]++;
            {
                long oppMask = Card.cards2Mask(opph);
                if((oppMask & boardMask) == 0L) {
                    long oppeval = calcEval(board, opph, type);
                    bwinc[0] += (eval >= oppeval ? 1.0d : 0.0d)/(eval == oppeval ? 2 : 1);
                    totbcnt[0]++;

                    if((oppMask & holesMask) != 0L) {
                        dead_winc[0] += (eval >= oppeval ? 1.0d : 0.0d)/(eval == oppeval ? 2 : 1);
                        dead_count[0]++;
                        return;
                    }
                }
            }
            // Only opponent hands disjoint from both board and hole cards get past this check, so
            // the returned value is the same win/tie fraction as calcHsNlh, taken over every such
            // holding of the given type.
            if((Card.cards2Mask(opph) & dead) != 0L)
                return;
            long oppeval = calcEval(board, opph, type);
            c[0]++;
            double ch = 0.0d;
            if(eval > oppeval)
                ch = 1.0d;
            else if(eval == oppeval)
                ch = 0.5d;
            winc[0] += ch;
        }, type);
        return winc[0]/c[0];
    }

    /**
     * Samples 1000 random five-card opponent hands drawn outside the dead mask instead of
     * enumerating them, so repeated calls on the same cards can return slightly different
     * strengths.
     */
    public static double calcHsPlo5(Card[] holes, Card[] board) throws Exception {
        assert holes.length == 5;

        long dead = Card.cards2Mask(holes) | Card.cards2Mask(board);
        long eval = calcEval(board, holes, Game.Type.PLO5);
        int c = 0;
        double winc = 0.0d;
        for(short i = 0; i < 1000; i++) {
            Card [] opph = Card.getRandomCardsWithoutJoker(5, dead);
            if((Card.cards2Mask(opph) & dead) != 0L)
                continue;
            long oppeval = calcEval(board, opph, Game.Type.PLO5);
            c++;
            double ch = 0.0d;
            if(eval > oppeval)
                ch = 1.0d;
            else if(eval == oppeval)
                ch = 0.5d;
            winc += ch;
        }
        return winc/c;
    }

    /**
     * Each live card is tried as the next board card. dc counts cards that turn a
     * non-straight/flush hand into one, and draw counts those that also reach strength 0.8. For
     * example, on a flop with two hole cards there are 47 live cards; if 9 complete a flush and 8
     * of those reach 0.8, ret[drawInd] = 8/47 ≈ 0.17 and ret[dcInd] = 9.
     */
    public static double[] calcDrawSuper(Card[] board, Card[] holes) {
        assert board.length >= 3 && board.length <= 5;
        // No card is left to come on a full board.
        if(board.length == 5)
            return new double[DRAW_SUPER_LEN];
        // Only five hole cards switch to PLO5; any other hole count is evaluated and scored as
        // hold'em.
        Game.Type t = Game.Type.NLH;
        if(holes.length == 5)
            t = Game.Type.PLO5;
        final long eval = calcEval(board, holes, t);
        byte[] combAr = calcComb(eval);
        int draw = 0, dc = 0, count = 0;
        final int drawCounts[] = new int[drawHss.length];
        long dead = Card.cards2Mask(board) | Card.cards2Mask(holes);
        boolean isStFl = isStFl(combAr[0]);
        for(int i1 = 0; i1 < 52; i1++) {
            Card c1 = Card.getCard(i1);
            if((dead & c1.getMask()) != 0L)
                continue;
            count++;

            Card[] newBoard = Card.join(board, new Card[] {c1});
            long nEval = calcEval(newBoard, holes, t);
            byte[] nCombAr = calcComb(nEval);
            double hs = 0.0d;
            try {
                if(t == Game.Type.NLH)
                    hs = calcHsNlh(holes, newBoard);
                else if(t == Game.Type.PLO5)
                    hs = calcHsPlo5(holes, newBoard);
                else assert false;
            } catch(Exception e) {
                // On failure hs stays 0, so that card still counts as live but reaches no
                // threshold.
                e.printStackTrace();
            }
            if(!isStFl && isStFl(nCombAr[0])) {
                dc++;
                if(hs >= 0.8d)
                    draw++;
            }
            // A strength of 0.93 gives 93, which counts for the thresholds 60, 70, 80, 90 and 92
            // but not 95 or 98.
            for(int i = 0; i < drawHss.length; i++)
                if(hs*100.0d >= drawHss[i])
                    drawCounts[i]++;
        }
        double[] ret = new double[DRAW_SUPER_LEN];
        for(int i = 0; i < drawHss.length; i++)
            ret[i] = 1.0d*drawCounts[i]/count;
        ret[drawInd] = 1.0d*draw/count;
        ret[dcInd] = dc;
        return ret;
    }

    /**
     * Element 0 of the result is the combination code and the following elements are the ranks
     * that define it, as calcOwn reads them; the assert checks that every value fits in a byte.
     */
    public static byte[] calcComb(long eval) {
        int[] combs = StandardEval.Eval2Comb(eval);
        byte[] bs = new byte[combs.length];
        for(int i = 0; i < combs.length; i++) {
            assert combs[i] == (byte) combs[i];
            bs[i] = (byte) combs[i];
        }
        return bs;
    }

    /**
     * Only the two highest hole ranks (hrs[0], hrs[1]) are compared against the combination ranks,
     * and the board ranks are sorted high to low. Rank 12 is an ace, so the kicker test for 12, 11
     * or 10 matches the AKQ kicker named on OWN_PAIR_OVER_KICKER.
     */
    public static int calcOwn(Card[] board, Card[] holes) throws Exception {
        Game.Type t = Game.Type.NLH;
        if(holes.length == 5)
            t = Game.Type.PLO5;
        long eval = calcEval(board, holes, t);
        byte[] combAr = calcComb(eval);
        final int brs[] = Misc.arReverseSort(Card.cards2Ranks(board));
        final int hrs[] = Misc.arReverseSort(Card.cards2Ranks(holes));
        if(combAr[0] == Deck.COMB_NOPAIR) {
            return OWN_NOTHING;
        } else if(combAr[0] == Deck.COMB_ONEPAIR) {
            // The pair rank must come from a hole card; a pair on the board alone counts as
            // nothing.
            if(combAr[1] != hrs[0] && combAr[1] != hrs[1])
                return OWN_NOTHING;
            // A pocket pair whose first kicker is lower: hole 9-9 on 7-5-2 gives [ONEPAIR, 9, 7,
            // 5, 2], so this returns OWN_PAIR_OVER_POCKET. On K-7-2 the kicker is a king, and the
            // pair falls to OWN_PAIR_MID below.
            if(combAr[1] == hrs[0] && combAr[2] < combAr[1] && hrs[0] == hrs[1])
                return OWN_PAIR_OVER_POCKET;
            // The pair is at least the top board rank. With hole A-J on J-8-3 the pair is a jack
            // (9), so the kicker k is the ace (12) and the result is OWN_PAIR_OVER_KICKER.
            if(combAr[1] >= brs[0]) {
                int k = hrs[0];
                if(hrs[0] == combAr[1])
                    k = hrs[1];
                if(k == 12 || k == 11 || k == 10)
                    return OWN_PAIR_OVER_KICKER;
                return OWN_PAIR_OVER;
            } else if(combAr[1] >= brs[1]) {
                return OWN_PAIR_MID;
            } else {
                return OWN_PAIR;
            }
        } else if(combAr[0] == Deck.COMB_TWOPAIR) {
            assert combAr[1] != hrs[1] || combAr[2] != hrs[0];
            // Both pairs are made from the two hole ranks.
            if(combAr[1] == hrs[0] && combAr[2] == hrs[1])
                return OWN_TWO_PAIR;
            if(combAr[1] != hrs[0] && combAr[2] != hrs[0] &&
                    combAr[1] != hrs[1] && combAr[2] != hrs[1])
                return OWN_NOTHING;
            // A pocket pair forming the higher pair above the fifth-card kicker combAr[3].
            if(hrs[0] == hrs[1] && hrs[0] == combAr[1] && hrs[0] > combAr[3])
                return OWN_PAIR_OVER_POCKET;
            // A hole card pairs the top board rank, so this is handled like top pair with the same
            // kicker test.
            if((combAr[1] == hrs[0] || combAr[1] == hrs[1]) && combAr[1] == brs[0]) {
                int k = hrs[0];
                if(hrs[0] == combAr[1])
                    k = hrs[1];
                if(k == 12 || k == 11 || k == 10)
                    return OWN_PAIR_OVER_KICKER;
                return OWN_PAIR_OVER;
            } else {
                // matched is the hole rank inside a pair. When the two top board ranks are equal,
                // that board pair does not count, and the comparison moves to the third board
                // rank.
                int matched = hrs[0];
                if(combAr[1] == hrs[1] || combAr[2] == hrs[1])
                    matched = hrs[1];
                if(matched >= brs[1] && brs[1] != brs[0])
                    return OWN_PAIR_MID;
                if(matched >= brs[2] && brs[1] == brs[0])
                    return OWN_PAIR_MID;
                else
                    return OWN_PAIR;
            }
        } else if(combAr[0] == Deck.COMB_TRIPS) {
            // The trips rank must match a hole rank; a pocket pair gives OWN_SET2, and one hole
            // card with a board pair gives OWN_SET1.
            if(hrs[0] != combAr[1] && hrs[1] != combAr[1])
                return OWN_NOTHING;
            if(hrs[0] == hrs[1])
                return OWN_SET2;
            return OWN_SET1;
        } else if(combAr[0] == Deck.COMB_STRAIGHT) {
            // Walks the five straight ranks down from the top rank, wrapping from 0 to 12 so the
            // ace ends a five-high straight, and counts ranks not on the board. With board
            // 9-8-7-2-K and hole T-6, the straight T-9-8-7-6 lacks T and 6 on the board, giving
            // OWN_STRAIGHT2.
            int holesUsed = 0;
            int r = combAr[1];
            for(int i = 0; i < 5; i++) {
                boolean bUsed = false;
                for(int br : brs)
                    if(br == r) {
                        bUsed = true;
                        break;
                    }
                if(!bUsed)
                    holesUsed++;
                r--;
                if(r < 0)
                    r = 12;
            }
            if(holesUsed == 0)
                return OWN_NOTHING;
            if(holesUsed == 1)
                return OWN_STRAIGHT1;
            if(holesUsed == 2)
                return OWN_STRAIGHT2;
            assert false;
        } else if(combAr[0] == Deck.COMB_FLUSH) {
            // The flush suit is the one with at least three board cards.
            int[] sc = new int[4];
            for(Card c: board)
                sc[c.getSuit()]++;
            int fs = -1;
            for(int s = 0; s <= 3; s++)
                if(sc[s] >= 3)
                    fs = s;
            int holesUsed = 0;
            Card holesCard = null;
            // Hole cards are compared by identity with Card.getCard(rank, fs), so a match needs
            // that method to return the same instance for the same card.
            for(int i = 1; i < combAr.length; i++)
                if(holes[0] == Card.getCard(combAr[i], fs) || holes[1] == Card.getCard(combAr[i], fs)) {
                    holesUsed++;
                    if(holesCard == null || combAr[i] > holesCard.getRank()) {
                        holesCard = Card.getCard(combAr[i], fs);
                    }
                }
            if(holesUsed == 0)
                return OWN_NOTHING;
            // Both hole cards in the flush with exactly three suited board cards give OWN_FLUSH2.
            // Two suited hole cards with four suited board cards give OWN_FLUSH1.
            if(holesUsed == 2 && sc[fs] == 3)
                return OWN_FLUSH2;
            return OWN_FLUSH1;
        } else if(combAr[0] == Deck.COMB_FULLHOUSE) {
            // The board holds the trips and a pocket pair is the pair part; brsNoRep collects the
            // distinct other board ranks in descending order. On 8-8-8-K-3 with T-T, brsNoRep is
            // K,3: T is below K but not below 3, so the result is OWN_PAIR_MID.
            if(hrs[0] == hrs[1] && hrs[0] == combAr[2]) {
                int[] brsNoRep = new int[3];
                int c = 0;
                for(int i = 0; i < brs.length; i++) {
                    if(brs[i] != combAr[1] && (i <= 0 || brs[i - 1] != brs[i]))
                        brsNoRep[c++] = brs[i];
                }
                if(c == 0 || hrs[0] >= brsNoRep[0])
                    return OWN_PAIR_OVER_POCKET;
                if(c >= 1 && hrs[0] < brsNoRep[0] && (c == 1 || hrs[0] >= brsNoRep[1]))
                    return OWN_PAIR_MID;
                return OWN_PAIR;
            }
            if(hrs[0] == hrs[1] && hrs[0] == combAr[1])
                return OWN_FULL_PLUS;
            boolean hr3Used = false;
            boolean hr2Used = false;
            if(combAr[1] == hrs[0] || combAr[1] == hrs[1])
                hr3Used = true;
            if(combAr[2] == hrs[0] || combAr[2] == hrs[1])
                hr2Used = true;
            // If the two lowest board cards are a pair at the pair rank, the pair comes from the
            // board, not from a hole card.
            if(brs.length == 5 && brs[4] == brs[3] && brs[4] == combAr[2])
                hr2Used = false;
            if(hr3Used && hr2Used)
                return OWN_FULL_PLUS;
            else if(hr3Used && !hr2Used)
                return OWN_FULL1;
            else if(!hr3Used && hr2Used) {
                // The board has the trips and one hole card pairs a board rank; c counts higher
                // board cards other than the trips rank. On 7-7-7-K-4, a hole king gives c = 0 and
                // OWN_PAIR_OVER_KICKER, and a hole 4 gives c = 1 and OWN_PAIR_MID.
                int hrUsed = -1;
                for(int r: hrs)
                    if(r == combAr[2])
                        hrUsed = r;
                int c = 0;
                for(int r: brs) {
                    if(r == hrUsed)
                        break;
                    if(r != combAr[1])
                        c++;
                }
                if(c == 0)
                    return OWN_PAIR_OVER_KICKER;
                if(c == 1)
                    return OWN_PAIR_MID;
                return OWN_PAIR;
            } else if(!hr3Used && !hr2Used)
                return OWN_NOTHING;
        } else if(combAr[0] == Deck.COMB_QUADS) {
            if(combAr[1] != hrs[0] && combAr[1] != hrs[1])
                return OWN_NOTHING;
            return OWN_FULL_PLUS;
        } else if(combAr[0] == Deck.COMB_STFLUSH) {
            // fs is a suit with at least three board cards. Every hole card, not only the top two,
            // is checked against the five straight-flush ranks, with the same ace wrap as the
            // straight case.
            int[] sc = new int[4];
            int fs = -1;
            for(Card c: board) {
                sc[c.getSuit()]++;
                if(sc[c.getSuit()] >= 3)
                    fs = c.getSuit();
            }
            Set<Integer> usedRanks = new HashSet<>();
            int r = combAr[1];
            for(int i = 0; i < 5; i++) {
                usedRanks.add(r);
                r--;
                if(r < 0)
                    r = 12;
            }
            for(int i = 0; i < holes.length; i++)
                if(usedRanks.contains(holes[i].getRank()) && holes[i].getSuit() == fs)
                    return OWN_FULL_PLUS;
            return OWN_NOTHING;
        } else
            assert false;
        assert false;
        return -1;
    }

    /**
     * Row 0 holds the ranks and row 1 the suits, as parallel arrays in card order for the
     * StandardEval calls.
     */
    private static int[][] cards2ars(Card[] cards) {
        int[][] ret = new int[2][cards.length];
        for(int i = 0; i < cards.length; i++) {
            ret[0][i] = cards[i].getRank();
            ret[1][i] = cards[i].getSuit();
        }
        return ret;
    }

    public static long calcEval(Card[] board, Card[] holes) {
        return calcEval(board, holes, Game.Type.NLH);
    }

    /**
     * Hold'em types evaluate board and hole cards as one set with EvalHigh. PLO passes them
     * separately to EvalOmaha and returns 0 for an empty board. PLO5 takes the maximum over the
     * five four-card subsets left by dropping one hole card. PLO6 drops one card and recurses into
     * PLO5, making 30 four-card evaluations. A larger value is a stronger hand.
     */
    public static long calcEval(Card[] board, Card[] holes, Game.Type t) {
        if(t == Game.Type.NLH || t == Game.Type.NLP || t == Game.Type.NLHB) {
            Card[] cards = new Card[board.length + holes.length];
            System.arraycopy(board , 0 , cards , 0           , board.length);
            System.arraycopy(holes , 0 , cards , board.length, holes.length);
            int[][] rs = cards2ars(cards);

            return StandardEval.EvalHigh(rs[0], rs[1]);
        } else if(t == Game.Type.PLO) {
            if(Card.cards2Mask(board) == 0L)
                return 0L;
            int[][] rsb = cards2ars(board);
            int[][] rsh = cards2ars(holes);
            return StandardEval.EvalOmaha(rsh[0], rsh[1], rsb[0], rsb[1]);
        } else if(t == Game.Type.PLO5) {
            long maxEval = Long.MIN_VALUE;
            for(int i = 0; i < holes.length; i++) {
                Card [] hs = Card.join(Arrays.copyOfRange(holes, 0, i), Arrays.copyOfRange(holes, i+1, holes.length));
                maxEval = Math.max(calcEval(board, hs, Game.Type.PLO), maxEval);
            }
            return maxEval;
        } else if(t == Game.Type.PLO6) {
            long maxEval = Long.MIN_VALUE;
            for(int i = 0; i < holes.length; i++) {
                Card [] hs = Card.join(Arrays.copyOfRange(holes, 0, i), Arrays.copyOfRange(holes, i+1, holes.length));
                maxEval = Math.max(calcEval(board, hs, Game.Type.PLO5), maxEval);
            }
            return maxEval;
        } else assert false;
        return 0;
    }

    /**
     * Returns false when the standard evaluation already reaches straight or better in short-deck
     * order. Otherwise it returns true only if the rank bitmask of all cards contains A-6-7-8-9.
     */
    private static boolean shortDeckIsWheelStraight(Card[] holes, Card[] board) {
        for(Card c : Card.join(holes, board))
            assert c.getRank() >= 4 : c;
        long e = calcEval(board, holes, Game.Type.NLH);
        int c = StandardEval.Eval2Comb(e)[0];
        if(shortDeckComb2rank[c] >= shortDeckComb2rank[Deck.COMB_STRAIGHT])
            return false;
        int rm = 0;
        Card[] cs = Card.join(holes, board);
        for(int i = 0; i < cs.length; i++)
            rm |= 1 << cs[i].getRank();
        if((rm & wheelMask) == wheelMask)
            return true;
        return false;
    }

    /**
     * The standard evaluation already finds the jack-high straight J-T-9-8-7 here, so this prints
     * false.
     */
    private static void shortDeckIsWheelStraightTest() {
        Card[] board = Card.str2Cards("Ah9s8sJsTd");
        Card[] holes = Card.str2Cards("6h7d");
        Log.sl("%s", shortDeckIsWheelStraight(holes, board));
    }

    /**
     * Returns a positive number if holes1 wins, a negative one if holes2 wins, and 0 on a tie.
     * Non-Omaha types are evaluated as hold'em.
     */
    public static int match(Card[] holes1, Card[] holes2, Card[] board, Game.Type t) {
        Game.Type ct = Game.Type.NLH;
        if(t == Game.Type.PLO || t == Game.Type.PLO5 || t == Game.Type.PLO6)
            ct = t;
        long e1 = calcEval(board, holes1, ct);
        long e2 = calcEval(board, holes2, ct);
        // In short deck the combinations are reordered by shortDeckComb2rank, and an A-6-7-8-9
        // wheel counts as the lowest straight. It ties another wheel, beats anything ranked below
        // a straight, and loses to anything ranked at straight or above.
        if(t == Game.Type.CSDNL || t == Game.Type.CSDNLB) {
            for(Card c : Card.join(Card.join(holes1, holes2), board))
                assert c.getRank() >= 4 : c;
            int c1 = StandardEval.Eval2Comb(e1)[0];
            int c2 = StandardEval.Eval2Comb(e2)[0];
            int cr1 = shortDeckComb2rank[c1], cr2 = shortDeckComb2rank[c2];
            boolean w1 = shortDeckIsWheelStraight(holes1, board);
            boolean w2 = shortDeckIsWheelStraight(holes2, board);
            if(w1) {
                if(w2)
                    return 0;
                if(cr2 < shortDeckComb2rank[Deck.COMB_STRAIGHT])
                    return 1;
                else
                    return -1;
            } else if(w2) {
                if(cr1 < shortDeckComb2rank[Deck.COMB_STRAIGHT])
                    return -1;
                else
                    return 1;
            } else if(cr1 != cr2)
                return Integer.compare(cr1, cr2);
            else
                return Long.compare(e1, e2);
        } else
            return Long.compare(e1, e2);
    }

    /**
     * Both holdings contain A-6-7-8-9 with no standard combination reaching a straight, so both
     * count as wheels and this prints 0.
     */
    private static void shortDeckMatchTest() {
        Card[] board = Card.str2Cards("AhKd8s7h6s");
        Card[] holes1 = Card.str2Cards("9sJs");
        Card[] holes2 = Card.str2Cards("Ac9s");
        Log.sl("%d", match(holes1, holes2, board, Game.Type.CSDNL));
    }

    /**
     * Enumerates every completion of the board to five cards and gives each best hand an equal
     * share of each runout. The result is normalized so the entries sum to 1.
     */
    public static double[] calcAllinEqSimple(Hand[] hands, Card[] board, Card[] deadOuts) throws Exception {
        double[] ret = new double[hands.length];
        int bl = board.length;
        long[] evals = new long[hands.length];
        long dead = 0L;
        long outsDead = 0L;
        for(Hand h: hands)
            if(h != null)
                dead |= h.getMask();
        for(Card c: board)
            dead |= c.getMask();
        for(Card c: deadOuts)
            outsDead |= c.getMask();

        int c = 0;
        double retSum = 0.0d;
        // rb is the board padded to five slots; the slots from board.length onward are overwritten
        // for every runout.
        Card[] rb = Arrays.copyOf(board, 5);
        // Loops for board slots already dealt run once with index 0. The others take strictly
        // decreasing indices, so each set of new cards appears once; a three-card flop gives 1326
        // index pairs before dead cards are removed.
        for(int b0 = 0; b0 < (bl < 5 ? 52 : 1); b0++)
            for(int b1 = 0; b1 < (bl < 4 ? b0 : 1); b1++)
            for(int b2 = 0; b2 < (bl < 3 ? b1 : 1); b2++)
            for(int b3 = 0; b3 < (bl < 2 ? b2 : 1); b3++)
            for(int b4 = 0; b4 < (bl < 1 ? b3 : 1); b4++) {
                int[] bs = {b0, b1, b2, b3, b4};
                boolean d = false;
                for(int i = board.length; i < 5; i++) {
                    rb[i] = Card.getCard(bs[i - board.length]);
                    // A runout is dropped if any new card is held by a hand, already on the board,
                    // or listed in deadOuts.
                    if((rb[i].getMask() & dead) != 0L ||
                            (rb[i].getMask() & outsDead) != 0L) {
                        d = true;
                        break;
                    }
                }
                if(d)
                    continue;

                long maxEval = Long.MIN_VALUE;
                int mc = 0;
                for(int i = 0; i < hands.length; i++) {
                    // Hands are always evaluated as hold'em here. A null hand gets -1 and shares a
                    // runout only if it ties the maximum.
                    long eval = hands[i] == null ?-1 : calcEval(rb, hands[i].getCards());
                    evals[i] = eval;
                    if(maxEval == eval) {
                        mc++;
                    } else if(maxEval < eval) {
                        maxEval = eval;
                        mc = 1;
                    }
                }
                for(int i = 0; i < hands.length; i++) {
                    if(evals[i] == maxEval) {
                        ret[i] += 1.0d/mc;
                        retSum += 1.0d/mc;
                    }
                }
                c++;
            }
        assert Math.abs(c - retSum) < 0.0001d;
        for(int i = 0; i < ret.length; i++)
            ret[i] /= retSum;
        return ret;
    }

    /**
     * AdKd against KhKs on a four-card board leaves 44 live river cards, and the program prints
     * each hand's share of them.
     */
    public static void main(String[] args) throws Exception {
        Card[] board = Card.str2Cards("3hJs2s4s");
        Card[] holes_1 = Card.str2Cards("AdKd");
        Card[] holes_2 = Card.str2Cards("KhKs");
        Hand h1 = Hand.getHand(holes_1);
        Hand h2 = Hand.getHand(holes_2);
        Hand[] hands = new Hand[] {h1, h2};
        Card[] deads = new Card[0];
        for(Double d : calcAllinEqSimple(hands, board, deads))
            System.out.println(d);
    }
}
