/*
 * Server address settings read from application configuration once, when this interface is first
 * used; IDLETIME falls back to 45 when it is not configured.
 */
package com.fenmetro.net.json;

import com.fenmetro.net.config.ApplicationConfiguration;

public interface NettyComm {
	
	/**IP地址*/
	String IP = ApplicationConfiguration.Properties().GetString(JsonServer.class, "SERVERIP");
	/**端口号*/
	int PORT = ApplicationConfiguration.Properties().GetInt(JsonServer.class, "PORT");
	/**空闲时间*/
	int IDLETIME = ApplicationConfiguration.Properties().GetInt(JsonServer.class, "IDLETIME", 45);
}
