/*
 * Holds a leaderboard name and game pair; the constructor properties annotation lets bean-aware
 * tools match both constructor arguments by name.
 */
package com.fenmetro.leaderboards;

import java.beans.ConstructorProperties;

public class LeaderboardGetRank
{
	protected String Name;
	protected String Game;
	
	@ConstructorProperties(
    {
            "Name",
            "Game"
    })
	public LeaderboardGetRank(String Name, String Game)
	{
		this.Name = Name;
		this.Game = Game;
	}
}
