/*
 * Holds one player's name with his stack and chip totals.
 */
package game;

public class Player {
	public String name;
	public int stack;
	public int won;
	public int lost;
	public int rake;
	
	public Player(String name, int stack){
		this.name = name;
		this.stack = stack;
	}
}
