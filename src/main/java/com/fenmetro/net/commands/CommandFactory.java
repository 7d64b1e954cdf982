/*
 * Maps command names to handler classes and dispatches JSON commands to them. init takes the
 * classes ClassExtractor returns for the base package and CmdBase, and records each concrete one
 * that carries RegisterCommand under the annotation's value. getCommand then creates one handler
 * per name on first use and reuses it. handleCommand reads the "cmd" field and calls that
 * handler's process. init must run before commands arrive, or every lookup misses; both maps are
 * static and shared by all callers.
 */
package com.fenmetro.net.commands;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.logging.Logger;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.json.JSONObject;

public class CommandFactory
{

	private static Logger logger = Logger.getLogger(CommandFactory.class.getName());
	/**
	 * Handler instances by command name; a name whose instantiation failed is stored with a null
	 * value, so later lookups return null without trying again.
	 */
	private static HashMap<String, CmdBase> cmdHandlersMap = new HashMap<String, CmdBase>();
	/**
	 * Concrete command classes by annotation value; a later class registered under the same value
	 * replaces the earlier one.
	 */
	private static HashMap<String, Class<?>> cmdClassesMap = new HashMap<String, Class<?>>();

	public static void init(String basePackage)
	{
		Class<?>[] classes = ClassExtractor.GetClasses(basePackage, CmdBase.class);
		// A null class list is only logged, and no commands are registered.
		if (null != classes)
			for (int i = 0; i < classes.length; i++)
			{
				Class<?> cmdClass = classes[i];

				if (cmdClass.getAnnotations().length > 0)
				{
					// RegisterCommand is @Inherited, so a subclass of an annotated class also gets
					// it here and registers under the same name, replacing whichever came first.
					RegisterCommand cmd = cmdClass.getAnnotation(RegisterCommand.class);
					if (null != cmd)
						registerCommand(cmd.value(), cmdClass);
				}
			}
		else
			logger.info("cannot obtain class list");

	}

	public static CmdBase getCommand(String cmdName)
	{
		CmdBase cmd = null;

		// A cached entry wins, a cached null included.
		if (cmdHandlersMap.containsKey(cmdName))
			cmd = cmdHandlersMap.get(cmdName);
		else
		{
			Class<?> cmdClass = cmdClassesMap.get(cmdName);
			if (null != cmdClass)
			{
				try
				{
					// Needs an accessible no-argument constructor; any failure leaves cmd null,
					// and that null is still cached below.
					cmd = (CmdBase) (cmdClass.newInstance());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				cmdHandlersMap.put(cmdName, cmd);
			}
			else
			{
				logger.info("CmdFactory.GetCommand() : expected command " + cmdName + " not found.");
			}
		}

		return cmd;
	}

	private static void registerCommand(String cmdName, Class<?> clazz)
	{
		try
		{
			boolean skip = false;
			// Interfaces and abstract classes are skipped because getCommand must instantiate the
			// registered class.
			if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers()))
			{
				skip = true;
			}
			if (!skip)
			{

				cmdClassesMap.put(cmdName, clazz);
			}
		}
		catch (Exception e)
		{
			logger.info("CmdFactory.RegisterCommand() exception : " + e);
		}
	}
	
	public static void handleCommand (JSONObject cmd, ChannelHandlerContext ctx)
	{
		// getString throws if the "cmd" key is missing, and since this runs before the try block,
		// that exception reaches the caller.
		String cmdName = cmd.getString("cmd");
		CmdBase cmdBase = getCommand(cmdName);

		try
		{
			// Unknown names were already logged by getCommand and are dropped here.
			if (cmdBase != null)
			{
				cmdBase.process(cmd, ctx);
			}
		}
		catch (Exception e)
		{
			// Exceptions from a handler are printed and not rethrown, so the caller cannot see
			// them.
			e.printStackTrace();
		}
	}
}
