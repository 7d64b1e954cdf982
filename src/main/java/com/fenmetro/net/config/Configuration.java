/*
 * Typed lookup of configuration values by string key, with the default supplied by the caller.
 * Subclasses implement the string-keyed getters and Names. The concrete overloads build a
 * class-qualified key and delegate to them; when no default is given they pass null, zero or
 * false. Two helpers parse hexadecimal and separator-delimited integers from class-qualified keys.
 */
package com.fenmetro.net.config;

public abstract class Configuration
{
	public abstract String GetString(String name, String defaultValue);

	public abstract int GetInt(String name, int defaultValue);

	public abstract long GetLong(String name, long defaultValue);

	public abstract float GetFloat(String name, float defaultValue);

	public abstract double GetDouble(String name, double defaultValue);

	public abstract byte GetByte(String name, byte defaultValue);

	public abstract boolean GetBoolean(String name, boolean defaultValue);

	public abstract Iterable<String> Names();

	/**
	 * Class-qualified keys are the canonical name plus "." plus name, e.g.
	 * com.fenmetro.net.db.DBManager.DB_TYPE.
	 */
	public String GetString(Class<?> clazz, String name)
	{
		return this.GetString(clazz, name, null);
	}

	public String GetString(Class<?> clazz, String name, String defaultValue)
	{
		return this.GetString(clazz.getCanonicalName() + "." + name, defaultValue);
	}

	public int GetInt(Class<?> clazz, String name)
	{
		return this.GetInt(clazz, name, 0);
	}

	public int GetInt(Class<?> clazz, String name, int defaultValue)
	{
		return this.GetInt(clazz.getCanonicalName() + "." + name, defaultValue);
	}

	public long GetLong(Class<?> clazz, String name)
	{
		return this.GetLong(clazz, name, 0L);
	}

	public long GetLong(Class<?> clazz, String name, long defaultValue)
	{
		return this.GetLong(clazz.getCanonicalName() + "." + name, defaultValue);
	}

	public float GetFloat(Class<?> clazz, String name)
	{
		return this.GetFloat(clazz, name, 0.0f);
	}

	public float GetFloat(Class<?> clazz, String name, float defaultValue)
	{
		return this.GetFloat(clazz.getCanonicalName() + "." + name, defaultValue);
	}

	public double GetDouble(Class<?> clazz, String name)
	{
		return this.GetDouble(clazz, name, 0.0);
	}

	public double GetDouble(Class<?> clazz, String name, double defaultValue)
	{
		return this.GetDouble(clazz.getCanonicalName() + "." + name, defaultValue);
	}

	public byte GetByte(Class<?> clazz, String name)
	{
		return this.GetByte(clazz, name, (byte) 0);
	}

	public byte GetByte(Class<?> clazz, String name, byte defaultValue)
	{
		return this.GetByte(clazz.getCanonicalName() + "." + name, defaultValue);
	}

	public boolean GetBoolean(Class<?> clazz, String name)
	{
		return this.GetBoolean(clazz, name, false);
	}

	public boolean GetBoolean(Class<?> clazz, String name, boolean defaultValue)
	{
		return this.GetBoolean(clazz.getCanonicalName() + "." + name, defaultValue);
	}

	/**
	 * Drops everything up to and including the first 'x', or the first 'X' if there is no
	 * lowercase x, and parses the rest in base 16: "0x1F" gives 31, and "1F" with no x keeps the
	 * whole text (index -1 + 1 = 0), also 31. A missing key leaves temp null and throws
	 * NullPointerException; text above 7FFFFFFF throws NumberFormatException.
	 */
	public int GetIntFromHexStr(Class<?> clazz, String name)
	{
		String temp = this.GetString(clazz, name);
		int index = temp.indexOf('x');
		if (index == -1)
		{
			index = temp.indexOf('X');
		}

		temp = temp.substring(index + 1, temp.length());
		int result = Integer.parseInt(temp, 16);

		return result;
	}

	/**
	 * Splits on separator as a regular expression, so "|" or "." must be escaped, and parses each
	 * part into a fixed seven-slot array: "1,2,3" with "," gives {1,2,3,0,0,0,0}. More than seven
	 * parts throws ArrayIndexOutOfBoundsException, and a missing key throws NullPointerException.
	 */
	public int[] getIntArrayFormString(Class<?> clazz, String name, String separator)
	{
		String value = this.GetString(clazz, name);
		String[] parts = value.split(separator);
		int[] result = new int[7];
		for (int i = 0; i < parts.length; i++)
		{
			result[i] = Integer.parseInt(parts[i]);
		}
		return result;
	}

}
