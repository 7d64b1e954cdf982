/*
 * Lazily built singleton that shares one cached thread pool; getInstance is synchronized so only
 * one manager is made, and shutdown stops new tasks for all callers.
 */
package com.fenmetro.net.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorServiceManager {
	private static ExecutorServiceManager instance=null;
	private ExecutorService executor=Executors.newCachedThreadPool();
	
	public static synchronized ExecutorServiceManager getInstance(){
		 if(instance==null) instance=new ExecutorServiceManager();
		 return instance;
	}
	
	public ExecutorService getExecutorService(){
		return executor;
	}
	
	public void shutdown(){
		executor.shutdown();
	}
}
