package com.fenmetro.net.utils;

import java.util.Random;

/**
 * 随机范围
 */
public class RandomRange 
{
	private int min, max;
	
	private RandomRange() {}
	
	private RandomRange(int min, int max) {
		this.min = min;
		this.max = max;
	}
	
	/**
	 * 创建随机范围
	 * 
	 * @param min 最小值
	 * @param max 最大值
	 * @return 随机范围
	 */
	public static RandomRange create(int min, int max) 
	{
		return new RandomRange(min, max);
	}
	
	/**
	 * 创建随机范围
	 * 
	 * @param text 文本子串
	 * @param split 分隔定界符
	 * @return 随机范围
	 */
	public static RandomRange create(String text, String split) 
	{
		int[] parts = StringUtil.str2IntArrays(text, split);
		int min = 0;
		int max = 0;
		// Two numbers give a range; any other count uses the first number for both ends.
		if(parts.length == 2) {
			min = parts[0];
			max = parts[1];
		}else {
			min = parts[0];
			max = parts[0];
		}
		return create(min, max);
	}
	
	/**
	 * 随机值
	 * 
	 * @return 随机值
	 */
	public int random() 
	{
		// Inclusive of both ends and order-free: create(5,2) draws nextInt(4), giving 2 to 5.
		if(min == max) return min;
		int m = Math.max(min,max);
		int n = Math.min(min, max);
		int span = m - n;
		return n + new Random().nextInt(span+1);
	}
	
}
