/*
 * Tracks one hold'em or Omaha hand as events arrive, and checks, pays and prints it. validateEvent
 * compares an event with the current state and returns an error text or null without changing
 * anything. procEvent applies the event: it updates board, stage, blinds, pot and per-player
 * counters, and hands moves and first blind posts to move, which moves chips, advances the turn
 * and marks the stage finished. getPots splits each player's hand total into main and side pots at
 * all-in levels, and payWins, getCallEq and validateEvent build on them. Rule bits picked per
 * network and game type in the constructor change raise limits, where some posts go, and heads-up
 * seating.
 */
package game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.pokersource.eval.StandardEval;

import shell.EmShell;
import shell.Room;
import shell.Shell;
import shell.Table;

import util.Misc;
import util.cfg.ECfgProperty;

/**
 * Fields used here but not declared here, such as players, allPlayers, curMovePlayerInd, network,
 * type, heroName and buttonName, come from Game. players holds those still in the hand and shrinks
 * on folds; allPlayers keeps everyone dealt in.
 */
public class GameNlh extends Game {
  
/*
 *   Holes
 */
  public static final int HOLES_COUNT_PLO = 4;
  public static final int HOLES_COUNT_PLO5 = 5;
  public static final int HOLES_COUNT_PLO6 = 6;
  /**
   * holesLen maps each game type to one of these counts, and validateEvent compares shown cards
   * against them.
   */
  public static final int HOLES_COUNT_NLH = 2;

  /**
   * Start value of remainingCardsOnDeck, which drops by holesLen per seated player when holes are
   * dealt and by the size of each board deal.
   */
  public static final int DECK_CARDS_SIZE_NLH = 52;
  
  //------------------------------------------------------------
  private int rules;
  /**
   * Bit flags OR-ed into rules and each tested with a bitwise AND. Without this one, getMinRaise
   * returns -1 when every other player in the hand has a stack of 0.
   */
  public static final int RULES_CAN_RAISE_IF_EVERYBODY_ALLIN = 0x1;
  /**
   * Without this flag, a mover facing a call above 0 but below raiseStep cannot raise, unless he
   * is still on his blind preflop or has put nothing in yet postflop.
   */
  public static final int RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP = 0x2;
  /**
   * With this flag raiseStep grows to the whole new bet rather than the increase, and the minimum
   * raise is measured from raisedVal instead of raisedValWithStep, so a raise to 25 asks for at
   * least 50 next.
   */
  public static final int RULES_RAISE_STEP_IS_TWICE_RAISE_LEVEL = 0x4;
  /**
   * With this flag a repeated type 5 post counts into the player's hand and stage bets; without it
   * the sb goes to guestPot and the player's guest total.
   */
  public static final int RULES_GUEST_SB_GOES_TO_BET = 0x8;
  /**
   * With this flag and exactly two players, the first blind post passes the player who did not
   * post to setFirst, instead of the poster.
   */
  public static final int RULES_HEADSUP_SB_IS_BUTTON = 0x10;

  /**
   * Only network and type pairs filled in the static block below can be built: any other cell
   * holds a null Integer, and unboxing it into the int rules field throws NullPointerException.
   * network and type are set first because the lookup is indexed by their ordinals.
   */
  public GameNlh(Nw network, Type type) {
    this.network = network;
    this.type = type;
    this.rules = mrules[this.network.ordinal()][this.type.ordinal()];
  }
  
  //Rules for each network and game type, picked in constructor
  private static Integer[][] mrules = new Integer[Nw.values().length][Type.values().length];
  
  //STAGES
  public static final int STAGE_FIRST = 1;
  /**
   * STAGE_FIRST and STAGE_BLINDS share 1, and STAGE_LAST equals STAGE_GAME_FINISHED, so the name
   * arrays are sized 8 and index 0 stays unused. Each board event raises stage by exactly one.
   */
  public static final int STAGE_BLINDS = 1;
  public static final int STAGE_PREFLOP = 2;
  public static final int STAGE_FLOP = 3;
  public static final int STAGE_TURN = 4;
  public static final int STAGE_RIVER = 5;
  public static final int STAGE_SHOWDOWN = 6;
  public static final int STAGE_GAME_FINISHED = 7;
  public static final int STAGE_LAST = 7;
  /**
   * stage2Str has no entry for STAGE_SHOWDOWN, so it holds null there; stage2StrLong has every
   * stage and is the one used in validation messages.
   */
  public static final String[] stage2Str = new String[STAGE_LAST + 1];
  public static final String[] stage2StrLong = new String[STAGE_LAST + 1];
  
  /**
   * Board size expected once a stage is reached: 0 through preflop, 3 on the flop, 4 on the turn
   * and 5 on river and showdown; any other value gives -1. validateEvent asks for stage + 1, so a
   * 3-card deal from preflop matches 0 + 3 = 3.
   */
  public static int getBoardLen(int stage) {
    if (stage == STAGE_BLINDS)
      return 0;
    else if (stage == STAGE_PREFLOP)
      return 0;
    else if (stage == STAGE_FLOP)
      return 3;
    else if (stage == STAGE_TURN)
      return 4;
    else if (stage == STAGE_RIVER)
      return 5;
    else if (stage == STAGE_SHOWDOWN)
      return 5;
    else
      return -1;
  }
  
  /**
   * True only for types NLHB and CSDNLB. Those types let a 3-card board arrive before the stage is
   * finished, allow holes before bbPosted, let a stage end without bbPosted, and fix flop order
   * when heads-up.
   */
  public boolean isBomb() {
    if (type == Type.NLHB || type == Type.CSDNLB)
      return true;
    else
      return false;
  }
  
  public int getRules() {
    return rules;
  }
  
  /**
   * Adds p to both arrays at the current mover's position. lastToMoveInStagePlayerInd is raised by
   * one when it is at or after curMovePlayerInd, so it keeps following the same player once the
   * entries from that index move up.
   */
  public void insertPlayerBeforeCurMove(PlayerNlh p) {
    // The allPlayers position is looked up from the mover itself, because indexes in players and
    // allPlayers differ once anyone has left players.
    int allInd = Game.getElementInd(allPlayers, getCurMovePlayer());
    allPlayers = Game.insertElement(allPlayers, allInd, p);
    players = Game.insertElement(players, curMovePlayerInd, p);
    if (lastToMoveInStagePlayerInd >= curMovePlayerInd)
      lastToMoveInStagePlayerInd++;
  }
  
  /**
   * Removes p from both arrays and keeps both turn indexes on the same players: an index after p
   * moves down by one, and an index that pointed at p while p was last wraps to 0. Example: with 4
   * players, removing index 1 while curMovePlayerInd is 3 makes it 2; removing index 3 while it is
   * 3 makes it 0. p must be in players, and is found there by name.
   */
  public void removePlayer(PlayerNlh p) {
    assert(hasPlayer(p));
    int ind = getPlayerInd(p.name);
    if (curMovePlayerInd > ind)
      curMovePlayerInd--;
    if (curMovePlayerInd == ind && players.length - 1 == ind) {
      curMovePlayerInd = 0;
    }
    if (lastToMoveInStagePlayerInd > ind)
      lastToMoveInStagePlayerInd--;
    if (lastToMoveInStagePlayerInd == ind && players.length - 1 == ind) {
      lastToMoveInStagePlayerInd = 0;
    }
    players = Game.removeElement(players, ind);
    // allPlayers is searched by identity, not by name, for the second removal.
    ind = Game.getElementInd(allPlayers, p);
    allPlayers = Game.removeElement(allPlayers, ind);
  }
    
  /**
   * Each player is cloned once through allPlayers, and players is rebuilt by identity, so an entry
   * in both arrays maps to the same copy. The board array is new but holds the same Card objects.
   * anteAllinPlayers is shared: it is read by name only, and an ante all-in replaces it.
   */
  @Override
  public GameNlh clone() {
    GameNlh g = new GameNlh(this.network, this.type);
    g.players = new PlayerNlh[this.players.length];
    g.allPlayers = new PlayerNlh[this.allPlayers.length];
    for (int i = 0; i < this.allPlayers.length; i++) {
      PlayerNlh p = (PlayerNlh)this.allPlayers[i];
      PlayerNlh cp = p.clone();
      g.allPlayers[i] = cp;
      for (int j = 0; j < this.players.length; j++)
        if (this.players[j] == p)
          g.players[j] = cp;
    }
    g.board = new Card[this.board.length];
    for (int i = 0; i < this.board.length; i++)
      g.board[i] = this.board[i];
    // Scalar state is copied field by field; a field added to the class keeps its default value in
    // clones unless it is also copied here.
    g.id = this.id;
    g.tableId = this.tableId;
    g.date = this.date;
    g.heroName = this.heroName;
    g.buttonName = this.buttonName;
    g.sbName = this.sbName;
    g.bbName = this.bbName;
    g.stName = this.stName;
    g.sb = this.sb;
    g.bb = this.bb;
    g.st = this.st;
    g.ante = this.ante;
    g.sbPosted = this.sbPosted;
    g.bbPosted = this.bbPosted;
    g.stPosted = this.stPosted;
    g.curMovePlayerInd = this.curMovePlayerInd;
    g.lastToMoveInStagePlayerInd = this.lastToMoveInStagePlayerInd;
    g.stage = this.stage;
    g.stageFinished = this.stageFinished;
    g.pot = this.pot;
    g.guestPot = this.guestPot;
    g.raisedVal = this.raisedVal;
    g.raisedValWithStep = this.raisedValWithStep;
    g.raiseStep = this.raiseStep;
    g.stageRaiseCount = this.stageRaiseCount;
    g.sbFolded = this.sbFolded;
    g.rcount = this.rcount;
    g.potPaidCount = this.potPaidCount;
    g.potTieSum = this.potTieSum;
    g.showdownPlayersCount = this.showdownPlayersCount;
    g.preflopRaisedVsHowMany = this.preflopRaisedVsHowMany;
    g.mcount = this.mcount;
    g.rules = this.rules;
    g.type = this.type;
    g.pcTurn = this.pcTurn;
    g.raisedPostflop = this.raisedPostflop;
    g.remainingCardsOnDeck = this.remainingCardsOnDeck;
    g.heroBeginGameIndex = this.heroBeginGameIndex;
    g.anteAllinPlayers = this.anteAllinPlayers;
    return g;
  }
  
  /**
   * Returns a new array holding the same player objects, so callers may sort it without reordering
   * allPlayers, while changes to a player still show in the game.
   */
  public PlayerNlh[] getAllPlayers() {
    PlayerNlh[] ret = new PlayerNlh[this.allPlayers.length];
    for (int i = 0; i < this.allPlayers.length; i++)
      ret[i] = (PlayerNlh)this.allPlayers[i];
    return ret;
  }
  
  /**
   * Same as getAllPlayers but for players still in the hand, in turn order.
   */
  public PlayerNlh[] getPlayers() {
    PlayerNlh[] ret = new PlayerNlh[this.players.length];
    for (int i = 0; i < this.players.length; i++)
      ret[i] = (PlayerNlh)this.players[i];
    return ret;
  }
    
  /**
   * Narrows the base class result; curMovePlayerInd is -1 between stages, so callers check for
   * null.
   */
  public PlayerNlh getCurMovePlayer() {
    return (PlayerNlh)super.getCurMovePlayer();
  }
  
  public PlayerNlh getPlayer(String name) {
    return (PlayerNlh)super.getPlayer(name);
  }
  
  /**
   * Looks in allPlayers, so players who folded are still found; procEvent uses it for shown cards.
   */
  public PlayerNlh getPlayerFromAll(String name) {
    return (PlayerNlh)super.getPlayerFromAll(name);
  }
  
  
  /**
   * Board cards dealt so far, grown by Card.join on each board event.
   */
  public Card board[] = new Card[0];
  /**
   * sb and bb take posted amounts from the first posts, except on Nw.Ppp where posts do not
   * overwrite them; st comes from type 65 or 70 posts, and ante from an ante that is not all in.
   */
  public int sb, bb, st, ante;
  public String sbName, bbName, stName;    //nickname
  /**
   * Set at the end of procEvent after the matching post, so checks inside the same call still see
   * the value from before it.
   */
  public boolean sbPosted = false, bbPosted = false, stPosted = false;
  /**
   * Index in players of the last to act this stage, -1 once the stage is finished; raises move it
   * to the seat before the raiser.
   */
  public int lastToMoveInStagePlayerInd;    // 0 by default
  public int stage = STAGE_FIRST;
  /**
   * True once betting in the current stage is closed; a new board event or stage reset clears it
   * while two or more players still have chips.
   */
  public boolean stageFinished = false;
  /**
   * Every chip put in this hand, including guestPot; returnUncalled lowers it by chips nobody
   * matched.
   */
  public int pot;
  /**
   * Chips outside the stage bets: antes, type 64 posts, the sb part of type 7 posts, and type 5
   * posts when the guest rule is off. getPots adds it to the first pot only.
   */
  public int guestPot;
  /**
   * Highest stage total bet so far; a call brings the mover's putToPotInStage up to it, capped at
   * his stack.
   */
  public int raisedVal;
  /**
   * Stage total of the last full raise or post. A raise below raisedValWithStep + raiseStep, such
   * as a short all-in, lifts raisedVal but leaves this value as it was.
   */
  public int raisedValWithStep;
  /**
   * Minimum raise increment; reset to bb at each board event and otherwise only grows.
   */
  public int raiseStep;
  public int stageRaiseCount = 0;
  /**
   * Set to 1 when the player at index 0 of players folds and nobody has been marked before.
   */
  public int sbFolded = 0;

  /**
   * Bets and raises counted over the whole hand; 0 marks the first preflop raise.
   */
  public int rcount = 0;
  /**
   * Players left besides the raiser at the first preflop bet or raise, -1 if there was none.
   */
  public int preflopRaisedVsHowMany = -1;
  
  /**
   * Pots already paid, counted from the last entry of getPots backwards, so the highest side pot
   * is paid first and the main pot last.
   */
  public int potPaidCount = 0;
  /**
   * Running sum of tied shares for the pot being paid, reset when that pot counts as paid.
   */
  public double potTieSum = 0;
  /**
   * Players counted at showdown, from type 31 events during the showdown stage and from type 33
   * events.
   */
  public int showdownPlayersCount = 0;
  public int pcTurn = 0;
  public boolean raisedPostflop = false;
  /**
   * Lowered by holes dealt and by each board deal; starts at DECK_CARDS_SIZE_NLH.
   */
  public int remainingCardsOnDeck = DECK_CARDS_SIZE_NLH;
  /**
   * Index in players of the hero when his holes were dealt, else 0.
   */
  public int heroBeginGameIndex = 0;
  /**
   * Players whose ante was all in; a later all-in type 6 or 45 post from one of them is accepted
   * and skipped without a move.
   */
  public PlayerNlh[] anteAllinPlayers = new PlayerNlh[0];
  static {
    // Short stage names; STAGE_SHOWDOWN has none, so lookups for it give null.
    stage2Str[STAGE_BLINDS] = "b";
    stage2Str[STAGE_PREFLOP] = "p";
    stage2Str[STAGE_FLOP] = "f";
    stage2Str[STAGE_TURN] = "t";
    stage2Str[STAGE_RIVER] = "r";
    stage2Str[STAGE_GAME_FINISHED] = "fin";
  }
  static {
    // Long stage names, used in validation error messages.
    stage2StrLong[STAGE_BLINDS] = "blinds";
    stage2StrLong[STAGE_PREFLOP] = "pre";
    stage2StrLong[STAGE_FLOP] = "flop";
    stage2StrLong[STAGE_TURN] = "turn";
    stage2StrLong[STAGE_RIVER] = "river";
    stage2StrLong[STAGE_SHOWDOWN] = "showdown";
    stage2StrLong[STAGE_GAME_FINISHED] = "finished";
  }
  static {
    // Each network row gets its NLH bits first, and other types usually copy that same cell. Here
    // 0x1 | 0x10 = 0x11: raising against all all-ins is allowed and heads-up seating passes the
    // non-poster to setFirst.
    mrules[Nw.PokerMaster.ordinal()][Type.NLH.ordinal()] = RULES_CAN_RAISE_IF_EVERYBODY_ALLIN |
                                                           RULES_HEADSUP_SB_IS_BUTTON; 
    mrules[Nw.CityOfPoker.ordinal()][Type.NLH.ordinal()] = mrules[Nw.PokerMaster.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.WePoker.ordinal()][Type.NLH.ordinal()] = mrules[Nw.PokerMaster.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.WePokerClub.ordinal()][Type.NLH.ordinal()] = mrules[Nw.PokerMaster.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.PokerWorldEco.ordinal()][Type.NLH.ordinal()] = mrules[Nw.PokerMaster.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.PokerMaster.ordinal()][Type.PLO.ordinal()] = mrules[Nw.PokerMaster.ordinal()][Type.NLH.ordinal()];
    
    mrules[Nw.PokerKing.ordinal()][Type.NLH.ordinal()] = RULES_CAN_RAISE_IF_EVERYBODY_ALLIN |
                                                         RULES_HEADSUP_SB_IS_BUTTON;
    mrules[Nw.PokerKing.ordinal()][Type.NLHB.ordinal()] = mrules[Nw.PokerKing.ordinal()][Type.NLH.ordinal()];
    // 0x1 alone: no heads-up seating by the non-poster, and a short call still blocks raising.
    mrules[Nw.PokerKing.ordinal()][Type.NLP.ordinal()] = RULES_CAN_RAISE_IF_EVERYBODY_ALLIN;
    mrules[Nw.PokerKing.ordinal()][Type.CSDNL.ordinal()] = mrules[Nw.PokerKing.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.PokerKing.ordinal()][Type.CSDNLB.ordinal()] = mrules[Nw.PokerKing.ordinal()][Type.NLH.ordinal()];
    
    // 0x2 | 0x4 | 0x8 = 0xE: short calls may be raised, the raise step counts as the full bet, and
    // a repeated type 5 post joins the stage bet; without 0x1 no raise is allowed when all others
    // are all in.
    mrules[Nw.Dollaro.ordinal()][Type.NLH.ordinal()] =  RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_RAISE_STEP_IS_TWICE_RAISE_LEVEL | RULES_GUEST_SB_GOES_TO_BET;
    mrules[Nw.Dollaro.ordinal()][Type.PLO.ordinal()] = mrules[Nw.Dollaro.ordinal()][Type.NLH.ordinal()];
    
    mrules[Nw.Chico.ordinal()][Type.NLH.ordinal()] = RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_HEADSUP_SB_IS_BUTTON;

    // 0 turns every rule off: no raise against all all-ins, a short call blocks raising, repeated
    // type 5 posts go to guestPot, and the poster is passed to setFirst even heads-up.
    mrules[Nw.PokerStars.ordinal()][Type.NLH.ordinal()] = 0;
    mrules[Nw.PokerStars.ordinal()][Type.NLP.ordinal()] = mrules[Nw.PokerStars.ordinal()][Type.NLH.ordinal()];

    mrules[Nw.EuropeBet.ordinal()][Type.NLH.ordinal()] = mrules[Nw.PokerStars.ordinal()][Type.NLH.ordinal()];

    // 0x1 | 0x2 | 0x10 = 0x13, which keeps repeated type 5 posts in guestPot.
    mrules[Nw.Ppp.ordinal()][Type.NLH.ordinal()] = RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_HEADSUP_SB_IS_BUTTON;
    mrules[Nw.Ppp.ordinal()][Type.PLO.ordinal()] = mrules[Nw.Ppp.ordinal()][Type.NLH.ordinal()]; 
    mrules[Nw.Ppp.ordinal()][Type.PLO5.ordinal()] = mrules[Nw.Ppp.ordinal()][Type.NLH.ordinal()];    
    
    // All rules but the twice-step one: 0x1 | 0x2 | 0x8 | 0x10 = 0x1B, used by several rows below.
    mrules[Nw.PokerWorld.ordinal()][Type.NLH.ordinal()] = RULES_GUEST_SB_GOES_TO_BET | RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_HEADSUP_SB_IS_BUTTON;
    mrules[Nw.PokerWorld.ordinal()][Type.PLO.ordinal()] = mrules[Nw.PokerWorld.ordinal()][Type.NLH.ordinal()];
    
    mrules[Nw.Upoker.ordinal()][Type.NLH.ordinal()] = RULES_GUEST_SB_GOES_TO_BET | RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_HEADSUP_SB_IS_BUTTON;
    mrules[Nw.Upoker.ordinal()][Type.PLO.ordinal()] = mrules[Nw.Upoker.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.Upoker.ordinal()][Type.PLO5.ordinal()] = mrules[Nw.Upoker.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.Upoker.ordinal()][Type.PLO6.ordinal()] = mrules[Nw.Upoker.ordinal()][Type.NLH.ordinal()];
    
    mrules[Nw.PokerClans.ordinal()][Type.NLH.ordinal()] = RULES_GUEST_SB_GOES_TO_BET | RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_HEADSUP_SB_IS_BUTTON;
    mrules[Nw.PokerClans.ordinal()][Type.PLO.ordinal()] = mrules[Nw.PokerClans.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.PokerClans.ordinal()][Type.PLO5.ordinal()] = mrules[Nw.PokerClans.ordinal()][Type.NLH.ordinal()];
    
    mrules[Nw.Peoples.ordinal()][Type.NLH.ordinal()] = mrules[Nw.PokerClans.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.Peoples.ordinal()][Type.PLO.ordinal()] = mrules[Nw.PokerClans.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.Peoples.ordinal()][Type.PLO5.ordinal()] = mrules[Nw.PokerClans.ordinal()][Type.NLH.ordinal()];
    
    // 0x1 | 0x2 | 0x8 = 0xB; without 0x10, heads-up seating passes the poster to setFirst.
    mrules[Nw.Xpoker.ordinal()][Type.NLH.ordinal()] = RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_GUEST_SB_GOES_TO_BET;
    mrules[Nw.Xpoker.ordinal()][Type.PLO.ordinal()] = mrules[Nw.Xpoker.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.Xpoker.ordinal()][Type.PLO5.ordinal()] = mrules[Nw.Xpoker.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.Xpoker.ordinal()][Type.PLO6.ordinal()] = mrules[Nw.Xpoker.ordinal()][Type.NLH.ordinal()];
    
    mrules[Nw.PokerBros.ordinal()][Type.NLH.ordinal()] = RULES_GUEST_SB_GOES_TO_BET | RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_HEADSUP_SB_IS_BUTTON;
    mrules[Nw.PokerBros.ordinal()][Type.PLO.ordinal()] = mrules[Nw.PokerBros.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.PokerBros.ordinal()][Type.PLO5.ordinal()] = mrules[Nw.PokerBros.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.PokerBros.ordinal()][Type.PLO6.ordinal()] = mrules[Nw.PokerBros.ordinal()][Type.NLH.ordinal()];
    
    mrules[Nw.PokerTime.ordinal()][Type.NLH.ordinal()] = RULES_GUEST_SB_GOES_TO_BET | RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_HEADSUP_SB_IS_BUTTON;
    mrules[Nw.PokerTime.ordinal()][Type.PLO.ordinal()] = mrules[Nw.PokerTime.ordinal()][Type.NLH.ordinal()];
    
    mrules[Nw.Pocket52.ordinal()][Type.NLH.ordinal()] = RULES_GUEST_SB_GOES_TO_BET | RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_HEADSUP_SB_IS_BUTTON;
    mrules[Nw.Pocket52.ordinal()][Type.PLO.ordinal()] = mrules[Nw.Pocket52.ordinal()][Type.NLH.ordinal()];
    
    mrules[Nw.Spartan.ordinal()][Type.NLH.ordinal()] = RULES_GUEST_SB_GOES_TO_BET | RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_HEADSUP_SB_IS_BUTTON;
    mrules[Nw.Spartan.ordinal()][Type.PLO.ordinal()] = mrules[Nw.Spartan.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.Spartan.ordinal()][Type.PLO5.ordinal()] = mrules[Nw.Spartan.ordinal()][Type.NLH.ordinal()];
    mrules[Nw.Spartan.ordinal()][Type.PLO6.ordinal()] = mrules[Nw.Spartan.ordinal()][Type.NLH.ordinal()];

    mrules[Nw.InssaPoker.ordinal()][Type.NLH.ordinal()] = RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_GUEST_SB_GOES_TO_BET;
    
    // 0x10 alone: heads-up seating by the non-poster, with every other rule off.
    mrules[Nw.Bovada.ordinal()][Type.NLH.ordinal()] = RULES_HEADSUP_SB_IS_BUTTON;
    
    mrules[Nw.Ipoker.ordinal()][Type.NLH.ordinal()] = RULES_CAN_RAISE_IF_EVERYBODY_ALLIN | RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP | RULES_GUEST_SB_GOES_TO_BET;
  }
  
  // Blinds, antes and other posts that are not part of the move order
  private boolean isNotInTurnBlind(EventNlh ev) {
    // Types 5, 6 and 65 count as extra posts only when the matching flag is already set, so a
    // repeat post is booked here instead of going through move; types 7 and 64 and antes always
    // are.
    if (ev.type == 5 && this.sbPosted)
      return true;
    if (ev.type == 6 && this.bbPosted)
      return true;
    if (ev.type == 65 && this.stPosted)
      return true;
    if (ev.type == 7)
      return true;
    if (ev.isAnte())
      return true;
    if (ev.type == 64)
      return true;
    return false;
  }
  
  /**
   * Applies one event after super.procEvent. It first updates the mover's ctCbet and made3bet
   * flags and raisedPostflop, reading stageRaiseCount before move can change it. Non-move events
   * are handled inline by kind: board deals, type 32, extra posts, holes, shown cards, mucks and
   * pot wins. Moves and first posts fix seating, blind sizes and turn indexes, then go to move.
   * The post flags are set last, so every check above sees the state from before this event.
   */
  @Override
  public void procEvent(Event event, boolean validate) throws GameException, Exception {
    if (!(event instanceof EventNlh))
      throw new IllegalArgumentException("The event is not compatible with the game.");
    
    EventNlh ev = (EventNlh) event;
    super.procEvent(ev, validate);
    // The flags belong to the player to move now, read before move advances the index; it can be
    // null between stages, when the index is -1.
    PlayerNlh cp = this.getCurMovePlayer();
    if (cp != null) {
      if (ev.isRaise() && this.stage == STAGE_PREFLOP)
        cp.ctCbet = true;
      if (ev.isCallOrCheck())
        cp.ctCbet = false;
      if (ev.isRaise() && this.stage >= STAGE_FLOP)
        cp.ctCbet = false;
      // stageRaiseCount still holds the count from before this event, so a raise while it is at
      // least 1 is a raise over an earlier one in the stage.
      if (this.stage == STAGE_PREFLOP && this.stageRaiseCount >= 1 && ev.isRaise())
        cp.made3bet = true;
      if (this.stage >= STAGE_FLOP && this.stageRaiseCount >= 1 && ev.isRaise())
        this.raisedPostflop = true;
    }
    
    // Inline branch: a type 5 or 69 counts here only once sbPosted is set, and a type 6 or 45 only
    // once bbPosted is set; types 65 and 70 and every move go to the else branch.
    if (!ev.isMove() && ev.type != 65 && ev.type != 70 && (ev.type != 5 && ev.type != 69 || this.sbPosted)
        && (ev.type != 6 && ev.type != 45 || this.bbPosted)) {
      // A board deal moves one stage on and resets stage betting: raise counters to 0, raiseStep
      // to bb, and each player's stage bet and turn count to 0.
      if (ev.isBoard()) {
        this.board = Card.join(this.board, Card.mask2Cards(ev.iVal));
        this.remainingCardsOnDeck -= Card.mask2Cards(ev.iVal).length;
        this.stage++;
        this.stageRaiseCount = 0;
        this.raisedVal = 0;
        this.raisedValWithStep = 0;
        this.raiseStep = this.bb;
        for (Player pl : this.players) {
          ((PlayerNlh)pl).putToPotInStage = 0;
          ((PlayerNlh)pl).turnCountInStage = 0;
        }
        // Turn order for the new stage is set only while at least two players still have chips.
        // Otherwise the indexes stay at -1 and stageFinished stays true from move, so the next
        // board can follow at once; e.g. three players with two all in gives 2, which is not below
        // 2.
        int allinCount = 0;
        for (Player p : this.players)
          if (p.stack == 0)
            allinCount++;
        if (allinCount < this.players.length - 1) {
          // first and last players of the new stage who still have chips
          this.curMovePlayerInd = 0;
          // Both scans skip empty stacks and rely on the count above guaranteeing a player with
          // chips. Index 0 starts the stage because the first post made the last entry of players
          // the button.
          while (this.getCurMovePlayer().stack == 0)
            this.curMovePlayerInd++;
          this.lastToMoveInStagePlayerInd = this.players.length - 1;
          while (this.players[this.lastToMoveInStagePlayerInd].stack == 0)
            this.lastToMoveInStagePlayerInd--;
          this.stageFinished = false;
          // With type NLHB or CSDNLB and two dealt players, the flop starts at index 1 and ends at
          // index 0.
          if (this.isBomb() && this.allPlayers.length == 2 && this.stage == STAGE_FLOP) {
            this.curMovePlayerInd = 1;
            this.lastToMoveInStagePlayerInd = 0;
          }
        }
        // pcTurn records how many players are still in when a type 3 board event arrives.
        if (ev.type == 3)
          this.pcTurn = this.players.length;
      } else if (ev.type == 32) {
        // Type 32 moves stage on without cards; validateEvent accepts it only once the stage is
        // finished.
        this.stage++;
      } else if (this.isNotInTurnBlind(ev)) {
        // Extra posts outside the turn order. Each branch adds to pot and maybe guestPot, and the
        // stack drops by the posted value after the branches.
        PlayerNlh p = this.getPlayer(ev.who);
        // Type 7 credits bb to the player's stage bet and sb to guestPot, while pot grows by the
        // posted value; with sb 1, bb 2 and a post of 3, pot grows by 3, the stage bet by 2 and
        // guestPot by 1.
        if (ev.type == 7) {
          p.putToPotInHand += this.bb;
          p.putToPotInStage += this.bb;
          this.pot += ev.iVal;
          this.guestPot += this.sb;
          p.putToGuestPot += this.sb;
        } else if (ev.type == 5) {
          this.pot += ev.iVal;
          // With the guest rule the sb counts as a stage bet; pot grows by the posted value either
          // way.
          if ((this.rules & RULES_GUEST_SB_GOES_TO_BET) != 0) {
            p.putToPotInHand += this.sb;
            p.putToPotInStage += this.sb;
          } else {
            this.guestPot += this.sb;
            p.putToGuestPot += ev.iVal;
          }
        } else if (ev.type == 6) {
          p.putToPotInHand += ev.iVal;
          p.putToPotInStage += ev.iVal;
          this.pot += ev.iVal;
        } else if (ev.isAnte()) {
          // An all-in ante records the player for the later blind check and leaves ante as it was,
          // so ante keeps the full amount paid by others. toArray gets a new array because the
          // list is one longer than the old one.
          if (ev.isAllIn()) {
            List<PlayerNlh> playerNlhList = new ArrayList<>(Arrays.asList(this.anteAllinPlayers));
            playerNlhList.add(p);
            this.anteAllinPlayers = playerNlhList.toArray(this.anteAllinPlayers);
          } else
            this.ante = (int)ev.iVal;
          this.pot += ev.iVal;
          this.guestPot += ev.iVal;
          p.putToGuestPot += ev.iVal;
        } else if (ev.type == 64) {
          this.pot += ev.iVal;
          this.guestPot += ev.iVal;
          p.putToGuestPot += ev.iVal;
        } else
          assert(false);
        p.stack -= ev.iVal;
      } else if (ev.type == 1) {
        // Dealt holes put the game at preflop even when the mask is 0. A nonzero mask stores the
        // player's holes and lowers the deck by holesLen for every player in the hand, e.g. 6
        // players in NLH take 12 off 52, leaving 40.
        this.stage = STAGE_PREFLOP;
        if (ev.iVal != 0) {
          this.heroBeginGameIndex = 0;
          PlayerNlh p = this.getPlayer(ev.who);
          if (p != null) {
            p.holes = Card.mask2Cards(ev.iVal);
            if (p.name.equals(this.heroName))
              this.heroBeginGameIndex = this.getPlayerInd(p.name);
          }
          Arrays.stream(this.players).forEach(s -> remainingCardsOnDeck -= holesLen());
        }
      } else if (ev.type == 50) {
        this.stage = STAGE_PREFLOP;
      } else if (ev.type == 31) {
        // Looked up in allPlayers, so a player who folded may still show; only shows during the
        // showdown stage are counted.
        PlayerNlh p = this.getPlayerFromAll(ev.who);
        p.holes = Card.mask2Cards(ev.iVal);
        if (this.stage == STAGE_SHOWDOWN)
          this.showdownPlayersCount++;
      } else if (ev.type == 33) {
        PlayerNlh p = this.getPlayer(ev.who);
        p.mucked = true;
        this.showdownPlayersCount++;
      } else if (ev.type == 19 || ev.type == 62) {
        // Pots are paid from the last one in getPots. A win under 70% of the pot counts as a tie
        // share, and shares add up until they pass 90% of the pot, then the pot counts as paid.
        // Example: pot 1000 and two wins of 480 reach 480, then 960 > 900, so potPaidCount grows
        // by one.
        boolean tie = false;
        Pot[] pots = this.getPots();
        Pot pot = pots[pots.length - 1 - this.potPaidCount];
        if (ev.iVal < pot.size*0.7)
          tie = true;
        if (tie) {
          // a tied pot counts as paid once most of it is handed out
          this.potTieSum += ev.iVal;
          if (this.potTieSum > 0.9*pot.size) {
            this.potPaidCount++;
            this.potTieSum = 0;
          }
        } else
          this.potPaidCount++;
        // The winner is taken from players, so he must still be in the hand.
        PlayerNlh p = this.getPlayer(ev.who);
        p.won += ev.iVal;
      }
    } else {
      // The first post of type 5, or a type 6 before any sb, fixes seating. A known button name
      // goes through setButtonPlayer; otherwise setFirst gets the non-poster when heads-up under
      // the rule, else the poster. The mover and last-to-act then point at the poster, and the
      // last entry of players becomes the button.
      if (ev.type == 5 || ev.type == 6 && !this.sbPosted) {
        if (this.buttonName != null)
          this.setButtonPlayer();
        else if ((this.rules & RULES_HEADSUP_SB_IS_BUTTON) != 0 && this.players.length == 2) {
          PlayerNlh notSbP = (PlayerNlh)this.players[0];
          if (notSbP.name.equals(ev.who))
            notSbP = (PlayerNlh)this.players[1];
          this.players = setFirst(this.players, notSbP);
        } else
          this.players = setFirst(this.players, this.getPlayer(ev.who));
        this.curMovePlayerInd = getElementInd(this.players, this.getPlayer(ev.who));
        this.lastToMoveInStagePlayerInd = this.curMovePlayerInd;
        this.buttonName = this.players[this.players.length - 1].name;
      }
      // On Nw.Ppp the posted value does not overwrite sb; the poster becomes the mover so move
      // books his chips.
      if (ev.type == 5 || ev.type == 69) {
        if (this.network != Nw.Ppp)
          this.sb = (int)ev.iVal;
        this.curMovePlayerInd = this.getPlayerInd(ev.who);
        this.sbName = ev.who;
      }
      if (ev.type == 6 || ev.type == 45) {
        // A player whose ante was all in and who now posts all in only sets bbPosted here, since
        // the early return skips both move and the flag block at the end.
        if (ev.isAllIn()) {
          for (int i = 0; i < this.anteAllinPlayers.length; i++) {
            if (this.anteAllinPlayers[i].name.equals(ev.who)) {
              this.bbPosted = true;
              return;
            }
          }
        }
        // Without an sb the bb poster moves now; either way he stays last to act preflop until a
        // raise or a type 65/70 post changes that index.
        if (!this.sbPosted)
          this.curMovePlayerInd = this.getPlayerInd(ev.who);
        this.lastToMoveInStagePlayerInd = this.getPlayerInd(ev.who);
        if (this.network != Nw.Ppp)
          this.bb = (int)ev.iVal;
        // All three betting levels start at bb, so a call preflop matches bb and the first full
        // raise needs bb more.
        this.raiseStep = this.bb;
        this.raisedVal = this.bb;
        this.raisedValWithStep = this.bb;
        this.bbName = ev.who;
      }
      // A type 65 or 70 post sits after the bb in turn order, so its poster becomes last to act
      // preflop.
      if (ev.type == 65 || ev.type == 70) {
        this.lastToMoveInStagePlayerInd = this.getPlayerInd(ev.who);
        this.stName = ev.who;
        this.st = (int)ev.iVal;
      }
      this.move(ev);
    }
    // Set after all branches so a post is seen as the first of its kind while it is being
    // processed.
    if (ev.type == 5 || ev.type == 69)
      this.sbPosted = true;
    if (ev.type == 6 || ev.type == 45)
      this.bbPosted = true;
    if (ev.type == 65 || ev.type == 70)
      this.stPosted = true;
  }
  
  /**
   * Applies a move or post: stats, chips, turn advance and stage end. Blinds and type 65 change
   * bet levels and chips without counting as the player's turn, and a type 9 move takes the mover
   * out of players. After advancing, players who cannot act are skipped, and a finished stage sets
   * both indexes to -1, returns uncalled chips and clears stage bets.
   */
  protected void move(EventNlh ev) {
    assert(ev.isMove() || ev.isBlind() || ev.type == 65);
    PlayerNlh p = this.getPlayer(ev.who);
    if (ev.isMove()) {
      this.mcount++;
      if (!ev.isBlind())
        p.turnCountInStage++;
      // Keeps the last three action types per player, oldest dropped first.
      p.prevPrevPrevAction = p.prevPrevAction;
      p.prevPrevAction = p.prevAction;
      p.prevAction = ev.type;
      if (ev.isBetOrRaise()) {
        if (this.stage == STAGE_PREFLOP && this.rcount == 0)
          this.preflopRaisedVsHowMany = this.players.length - 1;
        int call = this.getCall();
        // For a bet or raise iVal is the new stage total, so rval is the new money; e.g. raising
        // to 40 with 10 already in adds 30.
        int rval = (int)ev.iVal - p.putToPotInStage;
        this.rcount++;
        p.betOrRaiseCount[this.stage]++;
        if (this.raisedVal > 0)
          p.raiseCount[this.stage]++;
        assert(ev.iVal >= 0);
        p.raised[this.stage] += rval;
        // Keeps the largest raise beyond the call as a share of the pot after calling; with pot
        // 30, call 10 and a raise to 40 from nothing in: (40 - 10) / (30 + 10) = 0.75.
        p.raisedPot[this.stage] = Math.max(p.raisedPot[this.stage], 1.0*(rval - call)/(this.pot + call));
        // The first bet of a stage adds 1 to putCount and any later raise adds 2.
        if (this.stageRaiseCount == 0)
          p.putCount++;
        else
          p.putCount += 2;
      } else if (ev.isCallOrCheck()) {
        if (ev.isCheck())
          p.checkCount[this.stage]++;
        if (ev.isCall())
          p.callCount[this.stage]++;
        p.called[this.stage] += ev.iVal;
        // getCallEq runs before this move's chips reach the pot, so it reflects the price the
        // player faced.
        p.calledEq[this.stage] = Math.max(p.calledEq[this.stage], this.getCallEq());
        if (ev.type == 10 || ev.type == 11)
          p.putCount++;
      }
    }
    
    // Decided before the index moves: the mover is last to act, the index is valid, and blinds are
    // in or the type is NLHB/CSDNLB. A bet or raise clears it below because it reopens the
    // betting.
    boolean lastMoveInStage = ev.isMove() && this.curMovePlayerInd == this.lastToMoveInStagePlayerInd
        && this.curMovePlayerInd != -1 && (this.bbPosted || this.isBomb());
    if (ev.type != 9) {
      if (ev.isPutToPot()) {
        int put = -1;
        if (ev.isBetOrRaise() || ev.isBlind() || ev.type == 65) {
          // A full raise reaches raisedValWithStep + raiseStep. Example: bb 10 sets both to 10; a
          // raise to 25 (at least 20) sets raisedValWithStep to 25 and raiseStep to 15; a later
          // all-in to 35 (below 40) lifts raisedVal only.
          if (ev.type == 65 || ev.isBlind() || (int)ev.iVal >= this.raisedValWithStep + this.raiseStep)
            this.raisedValWithStep = (int)ev.iVal;
          // Without the twice rule the step is the largest increase over raisedVal; with it, the
          // largest whole bet, e.g. 25 after a raise to 25.
          if ((this.rules & RULES_RAISE_STEP_IS_TWICE_RAISE_LEVEL) == 0)
            this.raiseStep = Math.max(this.raiseStep, (int)ev.iVal - this.raisedVal);
          else
            this.raiseStep = Math.max(this.raiseStep, (int)ev.iVal);
          this.raisedVal = Math.max(this.raisedVal, (int)ev.iVal);
          // after a raise the stage ends on the player just before the raiser
          if (!ev.isBlind() && ev.type != 65)
            this.lastToMoveInStagePlayerInd = this.curMovePlayerInd - 1;
          // A raise by the player at index 0 wraps last-to-act to the final seat.
          if (this.lastToMoveInStagePlayerInd < 0)
            this.lastToMoveInStagePlayerInd = this.players.length - 1;
          if (ev.isBetOrRaise()) {
            this.stageRaiseCount++;
            lastMoveInStage = false;
          }
          // Blind values are new chips, while a bet, raise or type 65 value is a stage total, so
          // what is already in this stage is taken off.
          if (ev.isBlind())
            put = (int)ev.iVal;
          else
            put = (int)(ev.iVal - p.putToPotInStage);
        } else if (ev.type == 10 || ev.type == 11)
          put = (int)ev.iVal;
        else
          assert(false);
        assert(put != -1);
        // pot, stack and both bet totals move together, so returnUncalled and getPots can work
        // from the player totals.
        this.pot += put;
        p.stack -= put;
        p.putToPotInStage += put;
        p.putToPotInHand += put;
      }
    } else {
      // Only the first fold from index 0 is recorded.
      if (this.sbFolded == 0 && this.curMovePlayerInd == 0)
        this.sbFolded = 1;
      // Removing the mover shifts later players down, so the same index now points at the next
      // player.
      this.players = removeElement(this.players, this.curMovePlayerInd);
    }
    
    if (ev.isMove() || ev.isBlind() || ev.type == 65) {
      if (ev.type == 9) {
        // After a fold the index already points at the next player; it only wraps, and last-to-act
        // moves down when it was after the folder.
        if (this.lastToMoveInStagePlayerInd > this.curMovePlayerInd)
          this.lastToMoveInStagePlayerInd--;
        if (this.curMovePlayerInd >= this.players.length)
          this.curMovePlayerInd = 0;
      } else {
        this.curMovePlayerInd++;
        if (this.curMovePlayerInd >= this.players.length)
          this.curMovePlayerInd = 0;
      }
    }
    // Preflop also ends when one player remains and nobody raised over bb.
    if (lastMoveInStage || this.stage == STAGE_PREFLOP && this.players.length == 1 && this.raisedVal == this.bb)
      this.stageFinished = true;
    
    // Walks past players with no chips who have put chips into the hand. It stops at a player who
    // can act unless he is the only one with chips and has already matched raisedVal. Passing
    // last-to-act on a skipped player finishes the stage; the loop runs at most 21 times.
    if (!this.stageFinished && this.stage <= STAGE_RIVER) {
      // skip players who cannot act anymore
      int allinCount = 0;
      PlayerNlh notAllinPlayer = null;
      for (Player cp : this.players) {
        if (cp.stack == 0)
          allinCount++;
        else
          notAllinPlayer = (PlayerNlh)cp;
      }
      int c = 0;
      do {
        if ((this.getCurMovePlayer().stack != 0
              || this.getCurMovePlayer().putToPotInHand <= 0 && this.getCurMovePlayer().putToGuestPot <= 0)
            && (this.players.length - allinCount != 1 || notAllinPlayer.putToPotInStage < this.raisedVal))
          break;
        if (this.curMovePlayerInd == this.lastToMoveInStagePlayerInd) {
          this.stageFinished = true;
          break;
        }
        this.curMovePlayerInd++;
        if (this.curMovePlayerInd >= this.players.length)
          this.curMovePlayerInd = 0;
      } while (++c <= 20);
    }
    
    // Stage end: indexes go to -1, which validateEvent rejects for moves until a board event
    // resets them.
    if (this.stageFinished) {
      this.curMovePlayerInd = -1;
      this.lastToMoveInStagePlayerInd = -1;
      this.returnUncalled();
      for (Player cp : this.allPlayers)
        ((PlayerNlh)cp).putToPotInStage = 0;
    }
  }
  
  // Gives back to the top bettor the part of his stage bet that nobody matched
  private void returnUncalled() {
    assert(this.stageFinished);
    // Sorted by stage bet, highest first; the gap between the top two comes back to the top
    // bettor. Example: 100, 60 and 0 return 40. Nothing is returned when the gap equals the whole
    // pot. Needs at least two players in allPlayers.
    PlayerNlh[] spls = this.getAllPlayers().clone();
    Arrays.sort(spls, new Comparator<PlayerNlh>() {
      @Override
      public int compare(PlayerNlh p1, PlayerNlh p2) {
        return -Integer.compare(p1.putToPotInStage, p2.putToPotInStage);
      }
    });
    int ret = spls[0].putToPotInStage - spls[1].putToPotInStage;
    assert(ret >= 0);
    if (this.pot == ret)
      return;
    PlayerNlh p = spls[0];
    p.stack += ret;
    p.putToPotInHand -= ret;
    p.putToPotInStage -= ret;
    this.pot -= ret;
  }
  
  /**
   * One pot level: size is its chips, raiseLevel the hand total that closes it, and players the
   * contenders still in the hand who put at least that much in.
   */
  public class Pot {
    public int size;
    public int raiseLevel;
    public PlayerNlh[] players = new PlayerNlh[0];
    /**
     * Grows the array by one and appends, keeping insertion order.
     */
    public void addPlayer(PlayerNlh p) {
      PlayerNlh[] pls = new PlayerNlh[players.length + 1];
      System.arraycopy(players, 0, pls, 0, players.length);
      pls[pls.length - 1] = p;
      players = pls;
    }
    @Override
    public String toString() {
      String ret = String.format("Pot size=%d raise=%d ",size,raiseLevel);
      for (PlayerNlh p : players) {
        ret += p.name + " ";
      }
      return ret;
    }
  }
  
  
  /**
   * Builds pots from putToPotInHand, players sorted low to high. Each all-in player, and the
   * largest contributor, closes a level at his total; a level holds each total capped at the
   * level, less the previous level, never below 0. guestPot joins the first pot and empty levels
   * are dropped. Example: A all in at 50, B and C at 100 gives 150 plus guestPot for all three,
   * then 100 for B and C.
   */
  public Pot[] getPots() {
    PlayerNlh[] spls = this.getAllPlayers().clone();
    Arrays.sort(spls, playerSort);
    Pot[] pots = new Pot[10];
    int pc = 0;
    Pot prevPot = null;
    for (int i = 0; i < spls.length; i++) {
      if (spls[i].stack == 0 || i == spls.length - 1) {
        Pot pot = new Pot();
        pot.raiseLevel = spls[i].putToPotInHand;
        for (int j = 0; j < spls.length; j++) {
          int potAdd = pot.raiseLevel;
          if (potAdd > spls[j].putToPotInHand)
            potAdd = spls[j].putToPotInHand;
          // Subtracting only the previous level works because levels rise with the sort order;
          // equal all-in totals make a zero-size level that is skipped and leaves prevPot
          // unchanged.
          if (prevPot != null)
            potAdd -= prevPot.raiseLevel;
          if (potAdd < 0)
            potAdd = 0;
          pot.size += potAdd;
          // Folded players still add chips to size but are not contenders, as hasPlayer checks
          // players.
          if (spls[j].putToPotInHand >= pot.raiseLevel && this.hasPlayer(spls[j]))
            pot.addPlayer(spls[j]);
        }
        if (pc == 0)
          pot.size += this.guestPot;
        if (pot.size != 0) {
          pots[pc++] = pot;
          prevPot = pot;
        }
      }
    }
    Pot[] ret = new Pot[pc];
    System.arraycopy(pots, 0, ret, 0, pc);
    return ret;
  }
  
  /**
   * Sum of every pot that lists p as a contender, the most p can win now; a folded player gets 0.
   */
  public int getPotForPlayer(PlayerNlh p) {
    Pot[] pots = this.getPots();
    int ret = 0;
    for (Pot pot : pots) {
      if (getElementInd(pot.players, p) != -1)
        ret += pot.size;
    }
    return ret;
  }
  
  /**
   * Chips the mover needs to match raisedVal, capped at his stack, so a short call is all in; e.g.
   * raised 100, put 40, stack 30 gives 30. Needs a current mover.
   */
  public int getCall() {
    PlayerNlh p = this.getCurMovePlayer();
    return Math.min(this.raisedVal - p.putToPotInStage, p.stack);
  }
  
  /**
   * The call as a share of the pot it would win: call / (earlier pots + last pot + call). When the
   * call is all in, chips other players put beyond what the mover can match are taken off.
   * Example: pots 100 and 50, call 50 not all in: 50 / 200 = 0.25. Needs at least one pot.
   */
  public double getCallEq() {
    int call = this.getCall();
    PlayerNlh p = this.getCurMovePlayer();
    int epot = 0;
    Pot[] pots = this.getPots();
    for (int i = 0; i < pots.length - 1; i++)
      epot += pots[i].size;
    Pot lastPot = pots[pots.length - 1];
    
    if (call >= p.stack) {
      //Call all in
      assert(call == p.stack);
      epot += lastPot.size + call;
      for (Player basePlayer : this.players) {
        PlayerNlh cp = (PlayerNlh)basePlayer;
        if (cp == p) continue;
        epot -= Math.max(0, cp.putToPotInHand - (p.putToPotInHand + call));
      }
    } else
      epot += call + lastPot.size;
    return 1.0*call/epot;
  }
  
  public int getMinRaise() {       // -1 if raise is not possible, else minimum raise value
    boolean everybodyAllin = true;
    boolean smbAllin = false;
    
    // The mover is skipped, so everybodyAllin means every other player in the hand has a stack of
    // 0.
    for (Player p : this.players) {
      if (p == this.getCurMovePlayer()) continue;
      if (p.stack > 0)
        everybodyAllin = false;
      if (p.stack == 0)
        smbAllin = true;
    }
    
    if (everybodyAllin && (this.rules & RULES_CAN_RAISE_IF_EVERYBODY_ALLIN) == 0)
      return -1;
    PlayerNlh p = this.getCurMovePlayer();
    
    //blind implies this is preflop
    boolean blind = this.stage == GameNlh.STAGE_PREFLOP && p.turnCountInStage == 0 && p.putToPotInHand > 0 && p.putToPotInHand <= this.bb + this.ante;
    
    // Postflop, nothing put in this stage means the mover has not yet faced a bet of his own.
    boolean checked = this.stage >= GameNlh.STAGE_FLOP && p.putToPotInStage == 0;
    
    if ((this.rules & RULES_CAN_RAISE_IF_NO_RAISE_WITH_STEP) == 0 &&
        this.getCall() > 0 &&
        this.getCall() < this.raiseStep &&
        !blind &&
        !checked)
      return -1;
        
    int call = this.getCall();
    // A player who cannot cover more than the call cannot raise.
    if (p.stack <= call)
      return -1;
    
    int rval = this.raisedValWithStep;
    if ((this.rules & RULES_RAISE_STEP_IS_TWICE_RAISE_LEVEL) != 0)
      rval = this.raisedVal;
    // The result is new chips to add, matched by validateEvent against iVal minus the stage bet;
    // e.g. raisedValWithStep 25, raiseStep 15 and 10 already in give 30, or the stack if smaller.
    int minRaise = rval + this.raiseStep - p.putToPotInStage;
    
    if (p.stack < minRaise) {
      return p.stack;   // all-in
    }
    return minRaise;
  }
  
  public int getMaxEffectiveRaiseLevel() {                 // for example player1 pays 10 and for him left 10 stack, player2 pays 100 and for him left 100 stack, maxRaise for player1 = 20
                                                          // Guest stacks are not accounted
    assert(this.getCurMovePlayer() != null);
    
    if (getMinRaise() == -1)
      return -1;
    // Both sides count stack plus stage bet, so the result is a stage total comparable with
    // raisedVal; -1 when no raise is allowed.
    PlayerNlh p = this.getCurMovePlayer();
    int merl = 0; //Max Effective Raise Level
    for (Player basePlayer : this.players) {
      PlayerNlh cp = (PlayerNlh) basePlayer;
      if (cp == p)
        continue;
      if (cp.stack + cp.putToPotInStage > merl)
        merl = cp.stack + cp.putToPotInStage;
    }
    if (p.stack + p.putToPotInStage < merl)
      merl = p.stack + p.putToPotInStage;
    return merl;
  }
  
  
  /**
   * String.format wrapper used for every validation message.
   */
  private static String sf(String fmt, Object... args) throws Exception {
    return String.format(fmt, args);
  }  
 
  /**
   * OR of the board and all known holes, leaving out excPl if given, so his own cards can be
   * tested against everyone else's with a nonzero AND.
   */
  private long getExistingCardsMask(PlayerNlh excPl) {
    long existingCards = 0;
    existingCards |= Card.cards2Mask(this.board);
    for (PlayerNlh p : this.getAllPlayers())
      if (p.holes != null && p != excPl)
        existingCards |= Card.cards2Mask(p.holes);
    return existingCards;
  }
  
  /**
   * Returns null when the event fits the state, else a message; nothing is changed. A type 6 or 45
   * before any sb is checked as a post in the first branch, while one after the sb but before the
   * bb goes to the move branch, which checks turn order, stack, call size and raise limits.
   */
  @Override
  public String validateEvent(Event event) throws Exception {
    if (!(event instanceof EventNlh))
      return "The event is not compatible with the game.";
    
    EventNlh ev = (EventNlh) event;
    
    if (ev.type == 0)
      return sf("Unknown event. From string: '%s'", ev.fromString);
    // An all-in type 45 from a player whose ante was all in is accepted without further checks, as
    // procEvent skips it.
    if (ev.type == 45) {
      for (int i=0; i<anteAllinPlayers.length; i++) {
        if (anteAllinPlayers[i].name.equals(ev.who))
          return null;
      }
    }
    
    if (!ev.isMove() && ev.type != 65 && (ev.type != 6 && ev.type != 45 || this.bbPosted || !this.sbPosted)) {
      if (ev.isBoard()) {
        // A 3-card deal before the flop in type NLHB or CSDNLB may arrive while the stage is open.
        boolean nlhbFlop = this.isBomb() && Card.mask2Cards(ev.iVal).length == 3 && this.stage < STAGE_FLOP;
        if (this.stageFinished == false && !nlhbFlop)
          return sf("Unexpected board event %s. Game stage is not finished", ev);
        if (this.players.length < 2)
          return sf("Incorrect amount of players: %d", this.players.length);
        Card addCards[] = Card.mask2Cards(ev.iVal);
        if (getBoardLen(this.stage + 1) != this.board.length + addCards.length)
          return sf("Incorrect board length after board is delt. Expected: %d, Actual: %d", getBoardLen(this.stage + 1), this.board.length + addCards.length);
        // Dealt board cards may not repeat the board or any known holes.
        long ec = this.getExistingCardsMask(null);
        if ((ec & Card.cards2Mask(addCards)) != 0)
          return sf("Repeated cards are delt to board. Delt: %s, existing: %s", Card.cards2Str(addCards), Card.mask2Str(ec));
        
        if (this.board.length + addCards.length != getBoardLen(this.stage + 1))
          return sf("Incorrect board cards count. Board: %s, Dealt: %s", Card.cards2Str(this.board), Card.cards2Str(addCards));
        
      } else if (ev.isBlind() || ev.isAnte() || ev.type == 65) {
        // Posts and antes are allowed only in the blinds stage with an empty board.
        if (this.stage != STAGE_BLINDS)
          return sf("Incorrect stage for event %s. Expected: %s, actual: %s", ev, stage2StrLong[STAGE_BLINDS], stage2StrLong[this.stage]);
        if (this.board.length != 0)
          return sf("Expected empty board for event %s. Actual board: %s", ev, Card.cards2Str(this.board));
        PlayerNlh p = this.getPlayer(ev.who);
        if (p == null)
          return sf("Player '%s' doesn't exist", ev.who);
        // A bb post must exceed what the player has already put in this stage.
        if ((ev.type == 6 || ev.type == 45) && p.putToPotInStage >= ev.iVal)
          return sf("Player '%s' cannot post bb=%d because he already put to pot %d", ev.who, ev.iVal, p.putToPotInStage);
      } else if (ev.type == 1) {
        if (this.board.length != 0)
          return sf("Expected empty board when dealing holes. Actual board: %s", Card.cards2Str(this.board));
        if (this.bbPosted == false && !isBomb())
          return sf("Bb is not posted but holes are delt");
        // The receiving player's own holes are left out, so a repeat of the same holes is not a
        // clash.
        long ec = this.getExistingCardsMask(this.getPlayer(ev.who));
        if ((ec & ev.iVal) != 0)
          return sf("Repeated delt holes cards. Delt: %s, existing: %s", Card.mask2Str(ev.iVal), Card.mask2Str(ec));
        if (ev.iVal != 0) {
          Card[] cs = Card.mask2Cards(ev.iVal);
          // A nonzero mask must hold exactly holesLen cards; a zero mask passes.
          if (cs.length != this.holesLen())
            return sf("Incorrect amount of holes delt: %d, expected: %d", cs.length, this.holesLen());
        }
      } else if (ev.type == 32) {
        if (this.stageFinished == false)
          return sf("Unexpected showdown when stage is not finished");
      } else if (ev.type == 31) {
        PlayerNlh p = this.getPlayerFromAll(ev.who);
        if (p == null)
          return sf("Player '%s' showed cards but he wasn't part of the game", ev.who);
        // A mismatch is rejected only when the player already holds a full hand for the type; in
        // NLH, showing one of his two cards is allowed.
        if (p.holes != null && Card.cards2Mask(p.holes) != ev.iVal && 
              (this.type == Type.PLO && p.holes.length == HOLES_COUNT_PLO || 
               this.type == Type.PLO5 && p.holes.length == HOLES_COUNT_PLO5 ||
               this.type == Type.PLO6 && p.holes.length == HOLES_COUNT_PLO6 ||
               this.type == Type.NLH && p.holes.length == HOLES_COUNT_NLH ||
               this.type == Type.NLHB && p.holes.length == HOLES_COUNT_NLH ||
               this.type == Type.NLP && p.holes.length == HOLES_COUNT_NLH ||
               this.type == Type.CSDNL && p.holes.length == HOLES_COUNT_NLH ||
               this.type == Type.CSDNLB && p.holes.length == HOLES_COUNT_NLH
              )
           ) {
          boolean showedOneOfCards = p.holes[0].getMask() == ev.iVal || p.holes[1].getMask() == ev.iVal; 
          if (this.type != Type.NLH || showedOneOfCards == false)
            return sf("Showed cards do not match player cards. Showed: %s, has: %s", Card.mask2Str(ev.iVal), Card.cards2Str(p.holes));
        }
        
        // Shown cards may not clash with the board or with other players' holes.
        long ec = this.getExistingCardsMask(this.getPlayerFromAll(ev.who));
        if ((ec & ev.iVal) != 0)
          return sf("Repeated showed cards. Showed: %s, existing: %s", Card.mask2Str(ev.iVal), Card.mask2Str(ec));
      } else if (ev.type == 33) {
        if (this.stage != STAGE_SHOWDOWN)
          return sf("Incorrect stage. Expected: %s, actual: %s", stage2StrLong[STAGE_SHOWDOWN], stage2StrLong[this.stage]);
      } else if (ev.isCards() && ev.iVal != 0) {
        // Any other nonzero card event is accepted when it repeats no known card.
        long m = Card.cards2Mask(this.board);
        for (Player p : this.allPlayers)
          if (((PlayerNlh)p).holes != null)
            m |= Card.cards2Mask(((PlayerNlh)p).holes);
        if ((m & ev.iVal) != 0)
          return sf("Repeated cards: %s", Card.mask2Str(ev.iVal));
        return null;
      } else if (ev.type == 19 || ev.type == 62) {
        // Win checks use the same pot index as procEvent, so pots must be paid highest side pot
        // first.
        Pot[] pots = this.getPots();
        if (pots.length == 0)
          return sf("Zero pots found");
        if (pots.length == 1 && this.pot != pots[0].size)
          return sf("Total pot doesn't match all pots. Total pot: %d, all pots: %d", this.pot, pots[0].size);
        Pot pot = pots[pots.length - 1 - this.potPaidCount];
        PlayerNlh p = this.getPlayer(ev.who);
        int ind = Game.getElementInd(pot.players, p);
        if (ind == -1) {
          return sf("Player '%s' is not involved to the pot number %d to be paied", ev.who, pots.length - 1 - this.potPaidCount);
        }
        if (p.mucked)
          return sf("Player '%s' mucked. He cannot win any pot", ev.who);
        // With two or more players left, every contender of the pot must have reached showdown.
        if (this.players.length >= 2 && pot.players.length != this.showdownPlayersCount)
          return sf("Amount of players involved to the current pot (%d) doesn't match amount of players who reached showdown (%d)", pot.players.length, this.showdownPlayersCount);

        if (ev.type == 19 || ev.type == 62) {
          boolean tie = false;
          // Below 70% of the pot the win is checked as a tie share.
          if (ev.iVal < 0.7*pot.size)
            tie = true;
          if (tie) {
            int tieCount = 1;
            for (PlayerNlh cp : pot.players) {
              if (cp == p || cp.mucked)
                continue;
              // Calc.match is negative when cp's hand is the stronger one.
              int m = Calc.match(p.holes, cp.holes, this.board, this.type);
              if (m < 0) {
                return sf("Player '%s' who tied the pot has weaker hand (%s) then player '%s' (%s)", 
                          p.name, Card.cards2Str(p.holes), cp.name, Card.cards2Str(cp.holes));
              } else if (m == 0)
                tieCount++;
            }
            // A tie needs the winner plus at least one equal hand among the other contenders who
            // did not muck.
            if (tieCount < 2)
              return sf("Amount of players who tied the pot cannot be less then 2. Actual amount: %d", tieCount);
            // A tied share must lie between 94% of an even split minus 1 and the split plus 1; pot
            // 1000 and two winners allow 469 to 501.
            int val = pot.size/tieCount;
            if (ev.iVal > val + 1 || ev.iVal < 0.94*val - 1)
              return sf("Incorrect tied value %d. Expected from %1.1f to %d", ev.iVal, 0.94*val - 1, val+1);
          } else {
            // With no board the win must equal the pot; otherwise 94% of it minus 1 up to the pot
            // plus 1 is allowed, e.g. 939 to 1001 for 1000.
            if (this.board.length == 0 && ev.iVal != pot.size)
              return sf("Incorrect won amount %d. Expected: %d", ev.iVal, pot.size);
            if (ev.iVal > pot.size + 1 || ev.iVal < 0.94*pot.size - 1)
              return sf("Incorrect won amount %d. Expected from %1.1f to %d", ev.iVal, 0.94*pot.size - 1, pot.size+1);

            if (this.players.length >= 2) {
              for (PlayerNlh cp : pot.players) {
                if (cp == p || cp.mucked)
                  continue;
                // A sole winner must beat every other contender who did not muck; an equal hand
                // fails here.
                if (Calc.match(p.holes, cp.holes, this.board, this.type) <= 0)
                  return sf("Won player '%s' has weaker cards %s then player '%s' who has %s", p.name, Card.cards2Str(p.holes), cp.name, Card.cards2Str(cp.holes));
              }
            }
          }
        }
        // Type 19 must pay the last unpaid pot, and type 62 needs more than one left.
        if (ev.type == 19) {
          if (pots.length - this.potPaidCount != 1)
            return sf("Player '%s' won main pot, but there are not paied side pots", ev.who);
        } else if (ev.type == 62) {
          if (pots.length - this.potPaidCount <= 1)
            return sf("Player '%s' won side pot, but there is only main pot", ev.who);
        }
      } else if (ev.type == 63) {
        // The last event of a hand needs every pot paid and, with two or more players left, all of
        // them at showdown.
        if (this.potPaidCount != this.getPots().length)
          return sf("Game is finished but not all the pots are paied. Paied: %d, Total: %d", this.potPaidCount, this.getPots().length);
        if (this.players.length >= 2 && this.showdownPlayersCount != this.players.length)
          return sf("Amount of players who reached showdown (%d) doesn't match amount of players in game (%d)", this.showdownPlayersCount, this.players.length);
      } else {
        if (ev.is2Showdowns())
          return sf("2 showdowns are not supported");
      }
    } else {
      // NLP games allow only folds or all-ins, and no moves after preflop.
      if (type == Type.NLP && ev.isMove() && !ev.isFold() && !ev.isAllIn())
        return sf("Event is not all-in for NLP game: %s", ev);
      if (type == Type.NLP && ev.isMove() && this.stage > STAGE_PREFLOP)
        return sf("Move on postflop for NLP game: %s", ev);
      if (this.players.length < 2)
        return sf("Not enough players in game: %s", this.players.length);
      if (this.board.length < getBoardLen(this.stage))
        return sf("Incorrect board length. Expected %d, really %d. Board event wasn't processed?", getBoardLen(this.stage), this.board.length);
      if (this.stageFinished)
        return sf("Game stage is finished, but player moved. Expected board event. Current stage: %s", stage2StrLong[this.stage]);
      if (this.curMovePlayerInd < 0)
        return sf("Player to move number is incorrect, less then zero: %d", this.curMovePlayerInd);
      if (this.curMovePlayerInd >= this.players.length)
        return sf("Player to move number is incorrect, bigger then players count: %d", this.curMovePlayerInd);
      // Moves must come from the player at curMovePlayerInd.
      if (!this.players[this.curMovePlayerInd].name.equals(ev.who))
        return sf("Incorrect player moved. Expected: '%s', Actual: '%s'", this.players[this.curMovePlayerInd].name, ev.who);
      int put = ((PlayerNlh)this.players[this.curMovePlayerInd]).putToPotInStage;
      int stack = this.players[this.curMovePlayerInd].stack;
      if (stack <= 0)
        return sf("Incorrect player '%s' stack: %d", this.getCurMovePlayer().name, this.getCurMovePlayer().stack);

      // Bets and raises carry a stage total, so the stage bet is taken off to get new chips; calls
      // and checks carry new chips.
      int addToPot = (int)ev.iVal;
      
      if (ev.isBetOrRaise())
        addToPot -= this.getCurMovePlayer().putToPotInStage;
      if (addToPot < 0)
        return sf("Incorrect put to pot money amount: %d", addToPot);

      int mr = this.getMinRaise();
      if (ev.isBetOrRaise()) {
        if (mr == -1)
          return sf("Player '%s' raised while raise is not possible", this.getCurMovePlayer().name);
        if (addToPot < mr)
          return sf("Player '%s' raised %d that is less than minimum raise %d", this.getCurMovePlayer().name, addToPot, mr);
      }
        
      if (ev.isBet() && this.raisedVal > 0)
        return sf("Player '%s' bet, but only raise is possible", this.getCurMovePlayer().name);
      else if (ev.isRaise() && this.raisedVal == 0) {
        return sf("Player '%s' raised, but only bet is possible", this.getCurMovePlayer().name);
      }
      
      // When the hero overbets, checkWrongBet is called with his session before the error is
      // returned.
      if (stack < addToPot) {
        if (this.getCurMovePlayer().name.equals(this.heroName)) {
          checkWrongBet(stack, addToPot, "PUT: %s STACK: %s", EmShell.emSessions.get(heroName));
        }
        return sf("Player '%s' put to pot %d, but this is more than his stack %d", this.getCurMovePlayer().name, addToPot, this.getCurMovePlayer().stack);
      } else if (stack > addToPot) {
        // A call or check short of raisedVal is allowed only when it takes the whole stack, which
        // the branches above require to be an all-in.
        if (ev.isCallOrCheck() && put + addToPot < this.raisedVal)
          return sf("Player '%s' call or check is incorrect. Expected call size: %d, actual call size: %d, player stack: %d", this.getCurMovePlayer().name, this.raisedVal - put, addToPot, this.getCurMovePlayer().stack);
        if (ev.isAllIn())
          return sf("Player '%s' put to pot %d that is less then his stack %d, this cannot be all-in", this.getCurMovePlayer().name, addToPot, this.getCurMovePlayer().stack);
      } else if (stack == addToPot && !ev.isAllIn())
        return sf("Player '%s' put to pot all his stack %d. This must be all-in", this.getCurMovePlayer().name, this.getCurMovePlayer().stack);
      if (ev.isMove() && (this.stage < GameNlh.STAGE_PREFLOP || this.stage > GameNlh.STAGE_RIVER))
        return sf("Incorrect stage: %s", stage2StrLong[this.stage]);
      // A call or check must equal getCall exactly, so a check is only valid when the call is 0.
      if (ev.isCallOrCheck() && this.getCall() != ev.iVal)
        return sf("Incorrect call amount: %d, expected: %d", ev.iVal, this.getCall());
    }
    
    return null;
  }
    
  /**
   * Players still to act after the mover up to last-to-act, wrapping around; e.g. 6 players, mover
   * 4 and last 1 give 1 + (6 - 4) = 3.
   */
  public int countPlayersToMoveInStage() {
    if (this.curMovePlayerInd <= this.lastToMoveInStagePlayerInd)
      return this.lastToMoveInStagePlayerInd - this.curMovePlayerInd;
    else
      return this.lastToMoveInStagePlayerInd + (this.players.length - this.curMovePlayerInd);
  }
  
  /**
   * In CSDNL a full house ranks below a flush, the reverse of the evaluator's order; every other
   * pair compares by eval value.
   */
  private int compareEvals(long eval1, long eval2) {
    if (type == Type.CSDNL) {
      if (StandardEval.Eval2Comb(eval1)[0] == Deck.COMB_FULLHOUSE && StandardEval.Eval2Comb(eval2)[0] == Deck.COMB_FLUSH)
        return -1;
      else if (StandardEval.Eval2Comb(eval1)[0] == Deck.COMB_FLUSH && StandardEval.Eval2Comb(eval2)[0] == Deck.COMB_FULLHOUSE)
        return 1;
      
      else
        return Long.compare(eval1, eval2);
    } else {
      return Long.compare(eval1, eval2);
    }
  }
  
  /**
   * Начисляет выигрыши игрокам и считает рейк, если это возможно и нужно прямо сейчас
   */
  public void payWins(String cid) throws GameException {
    // lost is each player's full contribution, guest posts included, set before any win is added.
    PlayerNlh[] allp = this.getAllPlayers();
    for (PlayerNlh p : allp) {
      p.lost = p.putToPotInHand + p.putToGuestPot;
    }
    
    // One player left takes the whole pot; rake applies only after preflop and depends on the
    // network.
    if (this.players.length == 1) {
      Player p = this.players[0];
      p.won += this.pot;

      if (this.stage > STAGE_PREFLOP) {
        if (this.network == Nw.Ppp) {
          // In an MTT session no rake is taken; the session comes from the emulator map or the
          // current shell session.
          if (heroName != null && 
              (Shell.room.useEmu ? EmShell.emSessions.get(heroName)
                      : Shell.curSes).isMtt) {
            p.rake = 0;
          } else {
            p.rake = this.getRakeForPPP(this.pot, this.bb, Shell.room.cid2rake.get(cid), Shell.cfg.getBool(ECfgProperty.PppPlayOnlyHu));
          }
        } else if (this.network == Nw.InssaPoker) {
          p.rake = (int)Math.round(this.pot*0.040);
        } else if (this.network == Nw.Ipoker) {
          p.rake = (int)Math.round(this.pot*0.040);
        } else if (this.network == Nw.Spartan) {
          p.rake = (int)Math.round(this.pot*0.050);
        } else if (Misc.matchAny(this.network, Nw.Upoker, Nw.PokerBros, Nw.Xpoker)) {
          // 5% capped at 5 bb; with bb 10 and pot 2000, 5% is 100 and the cap makes it 50.
          p.rake = Math.min(5*this.bb, (int)Math.round(this.pot*0.050));
        } else if (Misc.matchAny(this.network, Nw.PokerMaster, Nw.PokerKing, Nw.PokerWorld, Nw.PokerTime, Nw.Pocket52, Nw.Bovada, Nw.WePoker, Nw.WePokerClub,Nw.Peoples,Nw.PokerClans, Nw.PokerWorldEco)) {
          p.rake = 0;
        }else if (this.network == Nw.Dollaro) {
          p.rake = this.getRakeForDollaro(this.pot, this.bb, Shell.cfg.getBool(ECfgProperty.DollaroPlayOnlyHu), 1);          
        }else if (this.network == Nw.CityOfPoker) {
          p.rake = this.getRakeForCop(this.pot, this.bb, this.getAllPlayers().length, 1);          
        } else 
          throw new GameException("Unknown rake network");
      }
    } else 
      if (this.stage >= STAGE_RIVER && this.stageFinished)   {  //Showdown
      // Showdown: each pot goes to the best hands among contenders holding a full set of holes,
      // and winners split by integer division, so 101 for two gives 50 each.
      Pot[] pots = this.getPots();
      for (Pot pot : pots) {
        Card[] bestHoles = null;
        List<PlayerNlh> winPlayers = new ArrayList<PlayerNlh>();
        for (PlayerNlh p : pot.players) {
          if (p.holes == null || p.holes.length != holesLen())
            continue;
          if ((Card.cards2Mask(p.holes) & Card.cards2Mask(this.board)) != 0)
            throw new GameException("Incorrect cards for paying wins");

          // m starts at 1 so the first valid hand becomes the best; a positive Calc.match means p
          // beats bestHoles, and 0 adds p as a co-winner.
          int m = 1;
          if (bestHoles != null)
            m = Calc.match(p.holes, bestHoles, this.board, this.type); 
          if (m > 0) {
            winPlayers.clear();
            winPlayers.add(p);
            bestHoles = p.holes;
          } else if (m == 0)
            winPlayers.add(p);
        }

        for (PlayerNlh p : winPlayers) {
          p.won += pot.size/winPlayers.size();
          
          // A sole winner pays full rake; a split at a table of three players outside heads-up
          // mode pays half each; other splits pay none.
          if (this.network == Nw.Ppp) {
            if (winPlayers.size() == 1) {
              p.rake += this.getRakeForPPP(pot.size, this.bb, Shell.room.cid2rake.get(cid), Shell.cfg.getBool(ECfgProperty.PppPlayOnlyHu));
              continue;
            } else if (this.players.length == 3 && !Shell.cfg.getBool(ECfgProperty.PppPlayOnlyHu))
              p.rake += (int)(this.getRakeForPPP(pot.size, this.bb, Shell.room.cid2rake.get(cid), Shell.cfg.getBool(ECfgProperty.PppPlayOnlyHu))*0.5);
            continue;
          }
          if(this.network == Nw.Dollaro) {
            p.rake += this.getRakeForDollaro(pot.size, this.bb, Shell.cfg.getBool(ECfgProperty.DollaroPlayOnlyHu), winPlayers.size());
            continue;
          }
          if(this.network == Nw.CityOfPoker) {
            p.rake += this.getRakeForCop(pot.size, this.bb, this.getAllPlayers().length, winPlayers.size());
            continue;
          }
          if(Misc.matchAny(this.network, Nw.Upoker, Nw.PokerBros, Nw.Xpoker)) {
            if (winPlayers.size() > 1) // нет рейка в опенках
              continue;
            p.rake += Math.min(5*this.bb,(int)Math.round(pot.size*0.050));
            continue;
          }
          if(Misc.matchAny(this.network, Nw.Spartan, Nw.InssaPoker, Nw.Ipoker)) {
            if (winPlayers.size() > 1) // нет рейка в опенках
              continue;
            p.rake += (int)Math.round(pot.size*0.050);
            continue;
          }
          if(Misc.matchAny(this.network, Nw.PokerMaster, Nw.CityOfPoker, Nw.PokerKing, Nw.PokerWorld, Nw.PokerTime, Nw.Pocket52, Nw.Bovada, Nw.WePoker, Nw.WePokerClub,Nw.Peoples,Nw.PokerClans, Nw.PokerWorldEco)) {
            p.rake += 0;
            continue;
          }
          throw new GameException("Unknown rake network");

        }
      }


    } else {
      // With no hero on one network the call ends quietly; otherwise the table, if found, is told
      // before the exception is thrown.
      if (this.network == Nw.Upoker && this.heroName == null) {
        return;
      }
        Table table = Room.currentPlayTables.get(this.tableId);
        if (table != null) {
          table.getPossibleLossesError("calc win error");
        }
      throw new GameException(String.format("Incorrect stage for paying wins on stage id: %d (is finished %b)", this.stage, this.stageFinished));
    }
    if (this.network == Nw.PokerKing && this.type == Type.NLP) {
      // Net win is won minus lost; e.g. bb 100, won 1500 and lost 300 give 1200, above 500 but
      // within 1500, so rake is 20.
      for (PlayerNlh p : allp) {
        if (p.won == 0) 
          continue;
        
        /*
        Rake amount:
          - if won not more than 5bb, rake is 0.1bb
          - else, if won not more than 15bb, rake is 0.2bb
          - else - 2% of net win
        */
        if (p.won-p.lost <= 5*this.bb) 
          p.rake = this.bb/10;
        else if (p.won-p.lost <= 15*this.bb) 
          p.rake = this.bb/5;
        else
          p.rake = (p.won-p.lost)/50;
      }
    }
  }
  
  /**
   * No rake below 5 bb. Otherwise 5% capped at 3 bb, or in heads-up mode the configured percent
   * and cap when set for this bb, else 3% capped at 2 bb. Example: bb 10, pot 400, not heads-up:
   * 5% is 20, under the cap of 30, so 20.
   */
  private int getRakeForPPP(Integer pot, Integer bb, Room.rakeCfgProp properties, boolean isHU) {
    //первые 5bb всегда без рейка
    //после 5bb:
    //не в хэдс-апе 5%/с капом 3bb
    
    float rakeCoef = 0.05f;
    int capCoef = 3;

    if (pot < 5*bb)
      return 0;
    //берем значение из кфга
    if (isHU) {
      if (properties != null && 
          properties.hasLimit(bb)) {
        rakeCoef = properties.getRake()/100f;
        capCoef = properties.getCapBB();
      } else {
        rakeCoef = 0.03f;
        capCoef = 2;
      }
    }
    return Math.min(Math.round(pot*rakeCoef), bb*capCoef);
  }
  
  /**
   * 5% capped at 500, or 3% capped at 300 in heads-up mode, then split evenly; pot 20000,
   * heads-up, two winners: 600 capped to 300, so 150 each.
   */
  private int getRakeForDollaro(Integer pot, Integer bb, boolean isHU, int countWinners) {
    float rakeCoef = 0.05f;
    int capCoef = 500;  

    if (isHU) {
      rakeCoef = 0.03f;
      capCoef = 300;
    }
    
    return Math.min(Math.round(pot*rakeCoef),capCoef)/countWinners;
  }

  /**
   * The rate rises with player count: 1% up to 2 players, 2% up to 4, 3% above. The cap comes from
   * the bb, and any bb other than 100, 200, 500 or 1000 keeps a cap of 0, so no rake. With bb 200,
   * three players and a pot of 10000, 2% is 200, under the cap of 600. It is split evenly between
   * winners.
   */
  private int getRakeForCop(Integer pot, Integer bb, int players, int countWinners) {
    float rakeCoef = 0;
    int capCoef = 0;
    if(players <=2) {
      rakeCoef = 0.01f;
    } else if (players >2 && players <=4) {
      rakeCoef = 0.02f;
    } else if (players >4) {
      rakeCoef = 0.03f;
    }
    
    switch (bb) {
      case 100:
        if (players <=2) {
          capCoef = 200;
        } else if (players >2 && players <=4) {
          capCoef = 400;
        } else if (players >4)  {
          capCoef = 600;
        }
        break;
      case 200:
        if (players <=2) {
          capCoef = 500;
        } else if (players >2 && players <=4) {
          capCoef = 600;
        } else if (players >4)  {
          capCoef = 1200;
        }
        break;
      case 500:
        if (players <=2) {
          capCoef = 800;
        } else if (players >2 && players <=4) {
          capCoef = 900;
        } else if (players >4)  {
          capCoef = 1800;
        }
        break;
      case 1000:
        if (players <=2) {
          capCoef = 1000;
        } else if (players >2 && players <=4) {
          capCoef = 1000;
        } else if (players >4)  {
          capCoef = 2000;
        }
        break;
    }
    
    return Math.min(Math.round(pot*rakeCoef),capCoef)/countWinners;
  }  

  /**
   * Betting is over: blinds posted and either one player left or the river closed. Unlike
   * isFinished, a stage past the river is not counted.
   */
  public boolean isMovesFinished() {
    if (this.bbPosted == false) // this can be if for example we have hole cards but smb not posted blind
      return false;
    if (this.players.length == 1)
      return true;
    if (this.stage == STAGE_RIVER && this.stageFinished)
      return true;
    return false;
  }
  
  @Override
  public boolean isFinished() {
    if (this.bbPosted == false) // this can be if for example we have hole cards but smb not posted blind
      return false;
    if (this.players.length == 1)
      return true;
    if (this.stage == STAGE_RIVER && this.stageFinished)
      return true;
    if (this.stage > STAGE_RIVER)
      return true;
    return false;
  }
  
  /**
   * Holes per player for the game type: 2 for the hold'em types, else 4, 5 or 6 for the Omaha
   * types.
   */
  public int holesLen() {
    if (this.type == Type.NLH || this.type == Type.NLHB || this.type == Type.NLP || 
        this.type == Type.CSDNL || this.type == Type.CSDNLB)
      return HOLES_COUNT_NLH;
    else if (this.type == Type.PLO)
      return HOLES_COUNT_PLO;
    else if (this.type == Type.PLO5)
      return HOLES_COUNT_PLO5;
    else if (this.type == Type.PLO6)
      return HOLES_COUNT_PLO6;
    else {
      assert(false);
      return 0;
    }
  }
  
  /**
   * Next seat in allPlayers after the type 65/70 poster if there is one, else after the bb,
   * wrapping; e.g. 6 players with the bb at 5 give index 0. Returns null when that name is not
   * found.
   */
  public PlayerNlh getUtgPlayer() {
    int bbInd = this.getPlayerIndAll(this.stName == null ? this.bbName : this.stName);
    if (bbInd == -1)
      return null;
    
    bbInd++;
    int utgInd = bbInd % this.allPlayers.length; 
    return (PlayerNlh)this.allPlayers[utgInd];
  }

  /**
   * Ascending by hand total, so getPots meets all-in levels from lowest to highest.
   */
  private static Comparator<PlayerNlh> playerSort = new Comparator<PlayerNlh>() {
    @Override
    public int compare(PlayerNlh p1, PlayerNlh p2) {
      return Integer.compare(p1.putToPotInHand, p2.putToPotInHand);
    }
  };
  

  @Override
  public boolean equals(Object obj) {
    assert(false);
    return false;
  }

  private static final int NAME_WIDTH = 20;
  /**
   * Multi-line dump: header, pots with contender counts, board and bet levels, then one row per
   * player in players with * for the mover and - for last to act, position tags, holes, stack,
   * hand and stage bets. minRaise and getCall appear only while someone is to move.
   */
  @Override
  public String toString() {
    String ret = "";
    String title = "---------------- Game #" + id + " -----------------";
    ret += title + "\n";
    int bb = 1;
    if (bb == 0)
      bb = 1;
    
    String potStr = "";
    Pot[] pots = this.getPots();
    for (int i = 0; i < pots.length; i++) {
      if (!potStr.equals(""))
        potStr += " ";
      potStr += String.format("pot%d: %d (%d)", i+1, pots[i].size/bb, pots[i].players.length);
    }

    
    ret += potStr + ", board: " + Card.cards2Str(board) + ", raised: " + raisedVal/bb + ", rStep: " + raiseStep/bb + ", bb=" + this.bb + ", remainingCardsOnDeck: " + remainingCardsOnDeck + ", tid=" + this.tableId;
    if (raisedVal != raisedValWithStep)
      ret += " rvalstep=" + raisedValWithStep;
    if (this.getCurMovePlayer() != null) {
      ret += " minRaise=" + this.getMinRaise();
      ret += " getCall=" + this.getCall();
    }
    ret += "\n";
    for (int i = 0; i < title.length(); i++)
      ret += "-";
    ret += "\n";
    for (int i = 0; i < this.players.length; i++) {
      PlayerNlh p = (PlayerNlh)this.players[i];
      String pn = p.name;
      if (p.name.equals(this.buttonName))
        pn = "(bt)" + pn;
      if (p.name.equals(this.sbName))
        pn = "(sb)" + pn;
      if (p.name.equals(this.bbName))
        pn = "(bb)" + pn;
      // Names longer than 20 are cut to 19 characters plus a tilde.
      if (pn.length() > NAME_WIDTH)
        pn = pn.substring(0, NAME_WIDTH - 1) + "~";
      ret += String.format("%1s%1s%-27s",
                      this.curMovePlayerInd == i ? "*" : " ",
                      this.lastToMoveInStagePlayerInd == i ? "-" : " ", 
                      pn + (p.holes != null ? "[" + Card.cards2Str(p.holes) + "]" : "")
              );

      ret += String.format("%5d %3d %3d", p.stack/bb, p.putToPotInHand/bb, p.putToPotInStage/bb);
      ret += "\n";
    }
    return ret;
  }
}
