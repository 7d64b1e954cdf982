/*
 * Enum singleton that loads a classpath properties file once, when Instance is first used, and
 * exposes it as a Configuration through Properties().
 */
package com.fenmetro.net.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public enum ApplicationConfiguration
{

	Instance;
	
	private Configuration Config;

	private ApplicationConfiguration()
	{
		String configPath = "/config/application-config.properties";
		// A missing resource or a read error becomes a RuntimeException during enum
		// initialization, so the first access throws ExceptionInInitializerError and later ones
		// NoClassDefFoundError.
		try (InputStream is = getClass().getResourceAsStream(configPath))
		{
			if (is == null)
				throw new IOException("Application configuration not found in /WEB-INF/classes" + configPath);

			// Reading through a UTF-8 reader makes non-ASCII values load as UTF-8 rather than the
			// ISO-8859-1 that Properties uses for byte streams.
			this.Config = new PropertiesConfiguration(new InputStreamReader(is, StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Failed to create ApplicationConfiguration!");
		}
	}
	
	public static Configuration Properties()
	{
		return Instance.Config;
	}
}
