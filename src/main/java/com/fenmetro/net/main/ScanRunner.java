/*
 * Runs the server from a console thread. It prints the command menu, calls initServer, logs the
 * startup time, and then reads commands line by line until "exit". Input comes from
 * System.console() when one is attached, and otherwise from a Scanner on standard input, as when
 * started from an IDE. Each line goes to dealMessage, which maps it to a Global, ResourceReader or
 * JsonServer action. However the loop ends, closeServer runs and the process exits with status 0.
 */
package com.fenmetro.net.main;

import com.fenmetro.net.common.GameConstants;
import com.fenmetro.net.config.ApplicationConfiguration;
import com.fenmetro.net.global.Global;
import com.fenmetro.net.json.JsonServer;
import com.fenmetro.net.rereader.ResourceReader;

import java.io.Console;
import java.util.Scanner;

public class ScanRunner implements Runnable {

	/**
	 * Read once at class load; it gates only the menu and the command replies, not the startup
	 * lines logged in run.
	 */
	private static final boolean isShowLogInConsole = ApplicationConfiguration.Properties().GetBoolean(Global.class, "SCREENSHOW");

	/**
	 * Static, so it is shared by every instance; only the exit command sets it to false, which
	 * lets the read loop finish.
	 */
	private static boolean running = true;

	private AbstractMainApp mainApp;

	public ScanRunner(AbstractMainApp mainApp) {
		this.mainApp = mainApp;
	}

	// 操作指南
	private static void showMenu() {
		// @formatter:off
		String[] commands = {
				"0:Show Menu", 
				"1:Show Info",
				"2:Reload Prop", 
				"6:Show Message",
				"7:Hide Message",
				"8:Start Stat Log",
				"9:Stop Stat Log",
				"close:close the socket",
				"exit:Exit" };
		// @formatter:on

		for (String command : commands) {
			if (isShowLogInConsole)
				Global.logSysMessage(command);
		}
		if (isShowLogInConsole)
			Global.logSysMessage("===================================================================");
	}

	/**
	 * Commands are matched ignoring case, and anything unmatched, including an empty line, logs
	 * "input error". Exceptions thrown by an action are logged here, so the read loop keeps going.
	 */
	public static void dealMessage(String input) {
		try {
			if ("exit".equalsIgnoreCase(input)) {
				running = false;
			} else if ("0".equalsIgnoreCase(input)) {
				showMenu();
			} else if ("1".equalsIgnoreCase(input)) {
				Global.getInstance().show();
			} else if ("2".equalsIgnoreCase(input)) {
				ResourceReader.getInstance().readeAllResource();
			} else if ("6".equalsIgnoreCase(input)) {
				Global.getInstance().setScreenShow(true);
				if (isShowLogInConsole)
					Global.logSysMessage("success set message show");
			} else if ("7".equalsIgnoreCase(input)) {
				Global.getInstance().setScreenShow(false);
				if (isShowLogInConsole)
					Global.logSysMessage("success hide message");
			} else if ("8".equalsIgnoreCase(input)) {
				Global.getInstance().setServerMonitor(true);
				if (isShowLogInConsole)
					Global.logSysMessage("success set server monitor");
			} else if ("9".equalsIgnoreCase(input)) {
				Global.getInstance().setServerMonitor(false);
				if (isShowLogInConsole)
					Global.logSysMessage("success close server monitor");
			} else if ("close".equalsIgnoreCase(input)) {
				// Closes only the listening socket and its thread pools; the read loop and the
				// process keep running.
				JsonServer.getInstance().serverExit();
				if (isShowLogInConsole)
					Global.logSysMessage("success close the socket");
			} else {
				if (isShowLogInConsole)
					Global.logSysMessage("input error");
			}
		} catch (Exception ex) {
			Global.logErrorMessage(ex);
		}
	}

	@Override
	public final void run() {

		try {
			long start = System.currentTimeMillis();
			showMenu();
			// If initServer throws, the catch below logs the error and finally still calls
			// closeServer and exits.
			mainApp.initServer();
			Global.logSysMessage("-------------------------------------------------------------------");
			Global.logSysMessage("服务器启动完成，用时" + (System.currentTimeMillis() - start) + "ms");
			Global.logSysMessage("-------------------------------------------------------------------");
			
			if (System.console() != null) {
				// 这是在命令行执行的
				Console console = System.console();
				while (running) {
					String input = console.readLine();
					if (input == null) {
						// End of input: no command came, so wait a second rather than spin.
						Thread.sleep(GameConstants.SECOND);
						continue;
					}
					dealMessage(input);
				}
			}else{
				//ide 执行 走这个
				Scanner console = new Scanner(System.in);
				while (running) {
					try {
						// Read errors do not end the loop; at the end of input every read fails, so
						// each failure waits a second rather than spin, and the server runs on.
						String input = console.nextLine();
						dealMessage(input);
					} catch (Exception ex) {
						Thread.sleep(GameConstants.SECOND);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Global.logErrorMessage(ex);
		} finally {
			mainApp.closeServer();
			// The exit status is 0 in every case, including after an exception.
			System.exit(0);
		}
	}

}
