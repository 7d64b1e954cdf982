/*
 * Sends all server logging through one log4j logger and holds the console-switchable state:
 * whether message traffic is logged, and an optional repeating CPU and memory report. The static
 * log methods read the single instance's screenShow, which may change while network threads are
 * logging. setServerMonitor owns the one scheduled report.
 */
package com.fenmetro.net.global;

import com.fenmetro.net.config.ApplicationConfiguration;
import com.fenmetro.net.json.JsonServer;
import com.fenmetro.net.utils.CpuMemInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hyperic.sigar.SigarException;
import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * The server's log and the state behind the console's info, message and monitor commands.
 */
public class Global {

	private static final Logger logger = LogManager.getLogger(Global.class);

	private static final Global instance = new Global();

	public static final String LOGSPACE = "  ";

	/**
	 * Whether message logs show; starts from Global.SCREENSHOW.
	 */
	private volatile boolean screenShow = ApplicationConfiguration.Properties().GetBoolean(Global.class, "SCREENSHOW");

	/**
	 * A daemon thread, so a running monitor does not keep the JVM alive at exit.
	 */
	private final ScheduledExecutorService monitor = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "SERVERMONITOR");
		thread.setDaemon(true);
		return thread;
	});

	private ScheduledFuture<?> monitorTask;

	public static Global getInstance() {
		return instance;
	}

	public static void logSysMessage(String message) {
		logger.info(message);
	}

	public static void logErrorMessage(String message) {
		logger.error(message);
	}

	public static void logErrorMessage(Throwable throwable) {
		logger.error(String.valueOf(throwable), throwable);
	}

	public static void logErrorMessage(ChannelHandlerContext ctx, Throwable throwable) {
		// Prefixes the client's remote address, so the error can be tied to a connection.
		logger.error(ctx.getChannel().getRemoteAddress() + LOGSPACE + throwable, throwable);
	}

	public static void logCommMessage(String message) {
		// Read without locking; because screenShow is volatile, a console change reaches logging
		// threads at once.
		if (instance.screenShow) {
			logger.info(message);
		}
	}

	public void setScreenShow(boolean screenShow) {
		this.screenShow = screenShow;
	}

	public void show() {
		logSysMessage("server: " + JsonServer.getInstance().getServerIp() + LOGSPACE + "idle time: "
				+ JsonServer.getInstance().getIdleTime() + "s");
		logCpuMem();
	}

	/**
	 * On, CPU and memory are logged at once and then every minute until it is turned off.
	 */
	public synchronized void setServerMonitor(boolean on) {
		// Cancelling any earlier task first keeps at most one report scheduled, so turning the
		// monitor on twice does not double the output; cancel(false) lets a report already running
		// finish.
		if (monitorTask != null) {
			monitorTask.cancel(false);
			monitorTask = null;
		}
		if (on) {
			monitorTask = monitor.scheduleAtFixedRate(this::logCpuMem, 0, 1, TimeUnit.MINUTES);
		}
	}

	private void logCpuMem() {
		try {
			logSysMessage("CPU: " + CpuMemInfo.getInstance().cpuInfo() + LOGSPACE + "Memory:"
					+ CpuMemInfo.getInstance().memoryInfo());
		} catch (SigarException e) {
			// Sigar failures are caught here because an exception escaping a fixed-rate task would
			// stop all later runs.
			logErrorMessage(e);
		}
	}
}
