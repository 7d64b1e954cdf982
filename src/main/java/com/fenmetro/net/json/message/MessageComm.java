/*
 * Protocol settings read once from configuration: the heartbeat message ids, given there as
 * hexadecimal strings, and two switches that control how JsonMessageCenter logs sent messages.
 */
package com.fenmetro.net.json.message;

import com.fenmetro.net.config.ApplicationConfiguration;

public interface MessageComm {
	
	int C2S_HEART = ApplicationConfiguration.Properties().GetIntFromHexStr(MessageComm.class, "C2S_HEART");
	int S2C_HEART = ApplicationConfiguration.Properties().GetIntFromHexStr(MessageComm.class, "S2C_HEART");
	
	/**显示十六进制消息ID*/
	boolean IS_SHOW_HEX_MID = ApplicationConfiguration.Properties().GetBoolean(MessageComm.class, "IS_SHOW_HEX_MID");
	/**显示传输的消息格式化*/
	boolean IS_SHOW_FT_MSG = ApplicationConfiguration.Properties().GetBoolean(MessageComm.class, "IS_SHOW_FT_MSG");
}
