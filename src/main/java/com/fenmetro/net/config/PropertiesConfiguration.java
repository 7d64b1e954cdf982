/*
 * Configuration backed by java.util.Properties, loaded once from a Reader. Each typed getter
 * returns the caller's default only when the key is absent. A present value goes to the matching
 * wrapper parser, so malformed text throws NumberFormatException instead of falling back to the
 * default. GetString returns the raw text, or the default when the key is absent.
 */
package com.fenmetro.net.config;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class PropertiesConfiguration extends Configuration
{
	private Properties Props;

	/**
	 * Properties.load leaves the reader open, so the caller still owns it and must close it.
	 */
	PropertiesConfiguration (Reader reader) throws IOException
	{
		this.Props = new Properties();
		
		this.Props.load(reader);
	}
	
	@Override
	public String GetString(String name, String defaultValue)
	{
		return this.Props.getProperty(name, defaultValue);
	}

	@Override
	public int GetInt(String name, int defaultValue)
	{
		int value;
		String p = this.Props.getProperty(name);
		if (p != null)
		{
			// Properties.load strips leading whitespace from a value but keeps trailing
			// whitespace, and parseInt does not trim, so "5 " throws.
			value = Integer.parseInt(p);
		}
		else
		{
			value = defaultValue;
		}
		return value;
	}

	@Override
	public long GetLong(String name, long defaultValue)
	{
		long value;
		String p = this.Props.getProperty(name);
		if (p != null)
		{
			value = Long.parseLong(p);
		}
		else
		{
			value = defaultValue;
		}
		return value;
	}

	@Override
	public float GetFloat(String name, float defaultValue)
	{
		float value;
		String p = this.Props.getProperty(name);
		if (p != null)
		{
			value = Float.parseFloat(p);
		}
		else
		{
			value = defaultValue;
		}
		return value;
	}

	@Override
	public double GetDouble(String name, double defaultValue)
	{
		double value;
		String p = this.Props.getProperty(name);
		if (p != null)
		{
			value = Double.parseDouble(p);
		}
		else
		{
			value = defaultValue;
		}
		return value;
	}

	@Override
	public byte GetByte(String name, byte defaultValue)
	{
		byte value;
		String p = this.Props.getProperty(name);
		if (p != null)
		{
			value = Byte.parseByte(p);
		}
		else
		{
			value = defaultValue;
		}
		return value;
	}

	@Override
	public boolean GetBoolean(String name, boolean defaultValue)
	{
		boolean value;
		String p = this.Props.getProperty(name);
		if (p != null)
		{
			// parseBoolean never throws: "true" in any case gives true, and anything else, "yes"
			// and "1" included, gives false.
			value = Boolean.parseBoolean(p);
		}
		else
		{
			value = defaultValue;
		}
		return value;
	}

	@Override
	public Iterable<String> Names()
	{
		return this.Props.stringPropertyNames();
	}
}
