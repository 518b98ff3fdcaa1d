/*
 * Holds one player's betting state on top of Player: chip amounts put in, three previous actions,
 * flags, and seven-slot counter arrays. clone passes the scalar fields through the private full
 * constructor and then copies each counter array, so the copy can change without touching the
 * source.
 */
package game;

import java.io.Serializable;

@SuppressWarnings("CloneableImplementsClone")
public class PlayerNlh extends Player implements Cloneable, Serializable {
	public int putToPotInStage;
	public int putToPotInHand;
	public int putToGuestPot;
	public Card[] holes = null;
	/**
	 * The three previous-action fields all start at -1.
	 */
	public int prevAction = -1;
	public int prevPrevAction = -1;
	public int prevPrevPrevAction = -1;
	public int turnCountInStage = 0;
	public int putCount = 0;
	public boolean mucked = false;
	public boolean ctCbet = false;
	public boolean made3bet = false;
	
	public int[] betOrRaiseCount = new int[7];
	public int[] raiseCount = new int[7];

	public int[] checkCount = new int[7];
	public int[] callCount = new int[7];
	
	public int[] called = new int[7];
	public double[] calledEq = new double[7];
	public int[] raised = new int[7];
	public double[] raisedPot = new double[7];

	public PlayerNlh(String name, int stack){
		super(name, stack);
	}
	
	/**
	 * Runs the public constructor first and then overwrites each field, including won, lost and
	 * rake from Player; holes is cloned so the copy has its own array, while the Card objects in
	 * it are shared.
	 */
	private PlayerNlh(String name, int stack, int won, int lost, int rake, int putToPotInStage, int putToPotInHand, int putToGuestPot, Card[] holes, int prevAction, int prevPrevAction, int prevPrevPrevAction, int turnCountInStage, int putCount, boolean mucked, boolean ctCbet, boolean made3bet){
		this(name, stack);
		this.putToPotInStage = putToPotInStage;
		this.putToPotInHand = putToPotInHand;
		this.putToGuestPot = putToGuestPot;
		this.holes = holes == null ? null : holes.clone();
		this.prevAction = prevAction;
		this.prevPrevAction = prevPrevAction;
		this.prevPrevPrevAction = prevPrevPrevAction;
		this.turnCountInStage = turnCountInStage;
		this.putCount = putCount;
		this.mucked = mucked;
		this.won = won;
		this.lost = lost;
		this.rake = rake;
		this.ctCbet = ctCbet;
		this.made3bet = made3bet;
	}
	
	@Override
	public PlayerNlh clone(){
		PlayerNlh nlh = new PlayerNlh(
				name,
				stack,
				won,
				lost,
				rake,
				putToPotInStage,
				putToPotInHand,
				putToGuestPot,
				holes,
				prevAction,
				prevPrevAction,
				prevPrevPrevAction,
				turnCountInStage,
				putCount,
				mucked,
				ctCbet,
				made3bet
				);
		// checkCount and callCount get fresh clones, and the other six arrays are copied into the
		// new arrays the field initializers already made; neither way leaves an array shared with
		// this player.
		nlh.checkCount = checkCount.clone();
		nlh.callCount = callCount.clone();
		System.arraycopy(betOrRaiseCount, 0, nlh.betOrRaiseCount, 0, betOrRaiseCount.length);
		System.arraycopy(raiseCount, 0, nlh.raiseCount, 0, raiseCount.length);
		System.arraycopy(called, 0, nlh.called, 0, called.length);
		System.arraycopy(calledEq, 0, nlh.calledEq, 0, calledEq.length);
		System.arraycopy(raised, 0, nlh.raised, 0, raised.length);
		System.arraycopy(raisedPot, 0, nlh.raisedPot, 0, raisedPot.length);
		return nlh;
	}
	
	@Override
	public String toString(){
		// Prints only name and stack.
		return "" + name + " " + stack;
	}
}
