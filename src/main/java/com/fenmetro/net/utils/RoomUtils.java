/*
 * Builds and splits match ids joined by "#": pattern#room, pattern#bigRoom#round, or room#ai; the
 * getters rely on that layout.
 */
package com.fenmetro.net.utils;

/**
 * 房间工具类
 */
public interface RoomUtils {

	static String createMatchId(String patternId, int roomId)
	{
		return patternId + "#" + roomId;
	}
	
	static String getPatternId(String matchId)
	{
		return matchId.split("#")[0];
	}
	
	static int getRoomId(String matchId)
	{
		// For "p1#7" this returns 7; the second part must be a plain integer or parseInt throws.
		return Integer.parseInt(matchId.split("#")[1]);
	}
	
	/**
	 * 创建比赛ID
	 */
	static String createChallengeMatchId(String patternId,String bigRoomId, int round)
	{
		return patternId + "#" + bigRoomId+"#"+round;
	}
	/**
	 * 获取比赛轮次
	 */
	static int getRound(String matchId)
	{
		String[] args=matchId.split("#");
		if(args.length>2)
		{
			return PubFunc.parseInt(args[2]);
		}
		// Plain room ids such as "p1#7" have only two parts and end up here with round 0.
		return 0;
	}
	/**
	 * 获取大房间ID
	 */
	static String getBigRoomId(String matchId)
	{
		return matchId.split("#")[1];
	}
	
	/**
	 * 创建AI比赛ID
	 */
	static String createAiMatchId(String roomId)
	{
		return roomId + "#ai";
	}
	/**
	 * 是否为AI房间
	 */
	static boolean isAiRoom(String matchId)
	{
		return matchId.endsWith("#ai");
	}
}
