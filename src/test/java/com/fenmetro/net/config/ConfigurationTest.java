/*
 * Pins down how Configuration reads typed values, with keys made of a class's name, a dot and the
 * setting's name.
 */
package com.fenmetro.net.config;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmetro.net.json.message.MessageComm;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class ConfigurationTest {

	@Test
	void settingsFileGivesTheHeartbeatIds() {
		// The settings file must give C2S_HEART as 1, and MessageComm must hold S2C_HEART as 2.
		assertEquals(1, ApplicationConfiguration.Properties().GetIntFromHexStr(MessageComm.class, "C2S_HEART"));
		assertEquals(2, MessageComm.S2C_HEART);
	}

	@Test
	void typedReads() throws Exception {
		Configuration config = new PropertiesConfiguration(new StringReader(String.join("\n",
				"java.lang.String.lower=0x1f", "java.lang.String.upper=ID 0X10", "java.lang.String.plain=ff",
				"java.lang.String.days=1,2,3", "java.lang.String.many=1,2,3,4,5,6,7,8",
				"java.lang.String.spaced=5 ", "java.lang.String.flag=yes")));
		// Hex reads accept a 0x or 0X prefix, text before it, or bare digits: 0x1f is 31, ID 0X10
		// is 16 and ff is 255; an absent key throws.
		assertEquals(31, config.GetIntFromHexStr(String.class, "lower"));
		assertEquals(16, config.GetIntFromHexStr(String.class, "upper"));
		assertEquals(255, config.GetIntFromHexStr(String.class, "plain"));
		assertThrows(NullPointerException.class, () -> config.GetIntFromHexStr(String.class, "absent"));

		// The array always has 7 slots: three values fill the front with zeros after them, and
		// eight values overflow it.
		assertArrayEquals(new int[] { 1, 2, 3, 0, 0, 0, 0 }, config.getIntArrayFormString(String.class, "days", ","));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> config.getIntArrayFormString(String.class, "many", ","));

		// Values are not trimmed; "yes" reads as false, and absent keys fall back to the given
		// default, or to 0 when none is given.
		assertThrows(NumberFormatException.class, () -> config.GetInt(String.class, "spaced"));
		assertThrows(NumberFormatException.class, () -> config.GetLong(String.class, "flag"));
		assertEquals(7, config.GetInt(String.class, "absent", 7));
		assertEquals(0L, config.GetLong(String.class, "absent"));
		assertFalse(config.GetBoolean(String.class, "flag", true));
		assertTrue(config.GetBoolean(String.class, "absent", true));
	}
}
