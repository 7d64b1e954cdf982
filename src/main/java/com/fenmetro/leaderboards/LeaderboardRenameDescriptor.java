/*
 * Carries a game, a leaderboard name and a suffix string; the constructor takes the game before
 * the name.
 */
package com.fenmetro.leaderboards;

public class LeaderboardRenameDescriptor
{
	protected String Name;
	protected String Game;
	protected String addSuffix;
	
	public LeaderboardRenameDescriptor(String game, String name, String addSuffix)
	{
		Game = game; 
		Name = name;
		this.addSuffix = addSuffix;
	}
}
