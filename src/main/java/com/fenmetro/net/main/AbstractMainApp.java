/*
 * Server lifecycle hooks that ScanRunner calls at startup and on exit.
 */
package com.fenmetro.net.main;

public abstract class AbstractMainApp {

	public abstract void initServer();

	public abstract void closeServer();

}
