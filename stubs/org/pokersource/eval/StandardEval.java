/*
 * Stand-in for StandardEval of the poker-eval Java binding, which no package registry serves.
 * A small working hand evaluator written from this project's callers (game.Calc, game.GameNlh).
 *
 * Ranks are 0..12, 0 the deuce and 12 the ace; suits 0..3. An evaluation is the category in bits
 * 20 and up, then five 4-bit slots, highest first, each holding a deciding rank + 1, or 0 where
 * the hand has no such rank. A higher value is the stronger hand and equal values tie.
 */
package org.pokersource.eval;

public class StandardEval {
  // Categories, weakest first; the same codes as game.Deck's COMB_* values
  private static final int NOPAIR = 0, ONEPAIR = 1, TWOPAIR = 2, TRIPS = 3, STRAIGHT = 4,
      FLUSH = 5, FULLHOUSE = 6, QUADS = 7, STFLUSH = 8;

  /**
   * The best five-card high hand of the given cards (1 to 7). With fewer than five cards, only
   * what fits.
   */
  public static long EvalHigh(int[] ranks, int[] suits) {
    int[] cnt = new int[13];
    int[] suitCnt = new int[4];
    int[] suitMask = new int[4];
    int rankMask = 0;
    for (int i = 0; i < ranks.length; i++) {
      cnt[ranks[i]]++;
      suitCnt[suits[i]]++;
      suitMask[suits[i]] |= 1 << ranks[i];
      rankMask |= 1 << ranks[i];
    }
    int flushMask = 0;
    for (int s = 0; s < 4; s++)
      if (suitCnt[s] >= 5)
        flushMask = suitMask[s];
    if (flushMask != 0) {
      int top = straightTop(flushMask);
      if (top >= 0)
        return pack(rank(STFLUSH, top), 1, 0, 0);
    }
    int quads = -1, trips = -1, trips2 = -1, pair = -1, pair2 = -1;
    for (int r = 12; r >= 0; r--) {
      if (cnt[r] == 4 && quads < 0)
        quads = r;
      else if (cnt[r] == 3) {
        if (trips < 0)
          trips = r;
        else if (trips2 < 0)
          trips2 = r;
      } else if (cnt[r] == 2) {
        if (pair < 0)
          pair = r;
        else if (pair2 < 0)
          pair2 = r;
      }
    }
    if (quads >= 0)
      return pack(rank(QUADS, quads), 1, rankMask & ~(1 << quads), 1);
    if (trips >= 0 && (trips2 >= 0 || pair >= 0))
      return pack(rank(rank(FULLHOUSE, trips), Math.max(trips2, pair)), 2, 0, 0);
    if (flushMask != 0)
      return pack(FLUSH, 0, flushMask, 5);
    int top = straightTop(rankMask);
    if (top >= 0)
      return pack(rank(STRAIGHT, top), 1, 0, 0);
    if (trips >= 0)
      return pack(rank(TRIPS, trips), 1, rankMask & ~(1 << trips), 2);
    if (pair2 >= 0)
      return pack(rank(rank(TWOPAIR, pair), pair2), 2, rankMask & ~(1 << pair) & ~(1 << pair2), 1);
    if (pair >= 0)
      return pack(rank(ONEPAIR, pair), 1, rankMask & ~(1 << pair), 3);
    return pack(NOPAIR, 0, rankMask, 5);
  }

  /**
   * The best hand of exactly two hole cards and exactly three board cards.
   */
  public static long EvalOmaha(int[] holeRanks, int[] holeSuits, int[] boardRanks, int[] boardSuits) {
    int[] r = new int[5];
    int[] s = new int[5];
    long best = 0L;
    for (int h1 = 0; h1 < holeRanks.length; h1++)
      for (int h2 = h1 + 1; h2 < holeRanks.length; h2++)
        for (int b1 = 0; b1 < boardRanks.length; b1++)
          for (int b2 = b1 + 1; b2 < boardRanks.length; b2++)
            for (int b3 = b2 + 1; b3 < boardRanks.length; b3++) {
              r[0] = holeRanks[h1]; s[0] = holeSuits[h1];
              r[1] = holeRanks[h2]; s[1] = holeSuits[h2];
              r[2] = boardRanks[b1]; s[2] = boardSuits[b1];
              r[3] = boardRanks[b2]; s[3] = boardSuits[b2];
              r[4] = boardRanks[b3]; s[4] = boardSuits[b3];
              best = Math.max(best, EvalHigh(r, s));
            }
    return best;
  }

  /**
   * [0] the category, then the ranks that decide it, highest first.
   */
  public static int[] Eval2Comb(long eval) {
    int n = 0;
    while (n < 5 && (eval >> (16 - 4 * n) & 0xF) != 0)
      n++;
    int[] ret = new int[n + 1];
    ret[0] = (int) (eval >> 20);
    for (int i = 0; i < n; i++)
      ret[i + 1] = (int) (eval >> (16 - 4 * i) & 0xF) - 1;
    return ret;
  }

  // The top rank of the highest straight in the rank mask, -1 for none; the wheel gives 3.
  private static int straightTop(int mask) {
    int m = mask << 1 | (mask >> 12 & 1);   // the ace also plays below the deuce
    for (int top = 13; top >= 4; top--)
      if ((m >> (top - 4) & 0x1F) == 0x1F)
        return top - 1;
    return -1;
  }

  private static long rank(long e, int r) {
    return e << 4 | (r + 1);
  }

  // Appends the take highest ranks of mask to e, which holds n ranks, then empty slots up to five.
  private static long pack(long e, int n, int mask, int take) {
    for (int i = 0; n < 5; n++, i++) {
      int r = i < take ? 31 - Integer.numberOfLeadingZeros(mask) : -1;
      if (r >= 0)
        mask &= ~(1 << r);
      e = rank(e, r);
    }
    return e;
  }
}
