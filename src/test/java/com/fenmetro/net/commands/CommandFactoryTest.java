/*
 * Checks that CommandFactory registers annotated commands from a package and dispatches on the
 * "cmd" field.
 */
package com.fenmetro.net.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmetro.net.commands.sample.SampleCommands;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CommandFactoryTest {

	@Test
	void namedCommandsRunThroughOneInstance() {
		CommandFactory.init("com.fenmetro.net.commands.sample");
		CommandFactory.handleCommand(new JSONObject("{\"cmd\":\"hello\",\"who\":\"ann\"}"), null);
		CommandFactory.handleCommand(new JSONObject("{\"cmd\":\"hello\",\"who\":\"bob\"}"), null);
		assertEquals(2, SampleCommands.calls.size());
		// Hello records who@identity; the part after @ from the first call must match the second,
		// so both calls ran on one Hello instance.
		String instance = SampleCommands.calls.get(0).split("@")[1];
		assertEquals("ann@" + instance, SampleCommands.calls.get(0));
		assertEquals("bob@" + instance, SampleCommands.calls.get(1));

		// Unknown and failing commands return without throwing; the final count shows they added
		// no calls.
		CommandFactory.handleCommand(new JSONObject("{\"cmd\":\"unknown\"}"), null);
		CommandFactory.handleCommand(new JSONObject("{\"cmd\":\"fail\"}"), null);
		assertNull(CommandFactory.getCommand("base"), "abstract classes are not registered");
		// A message with no "cmd" field throws JSONException.
		assertThrows(JSONException.class, () -> CommandFactory.handleCommand(new JSONObject("{}"), null));
		assertEquals(2, SampleCommands.calls.size());
	}
}
