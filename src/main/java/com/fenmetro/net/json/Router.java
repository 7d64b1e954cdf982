/*
 * Single registry that maps message ids to their processors and hands incoming messages to a
 * worker pool. process wraps the message and its channel context in a ServiceTask and submits it
 * to ExecutorThreadPool. If the submission fails, the error is logged against the channel and
 * nothing is thrown.
 */
package com.fenmetro.net.json;

import com.fenmetro.net.global.Global;
import com.fenmetro.net.json.message.JsonMessage;
import com.fenmetro.net.pool.ExecutorThreadPool;
import com.fenmetro.net.pool.ServiceTask;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import org.jboss.netty.channel.ChannelHandlerContext;

public enum Router {
	
	instance;

	private final TIntObjectMap<IMsgProcesser> msgProcesser;
	
	private Router(){
		msgProcesser = new TIntObjectHashMap<IMsgProcesser>(96);
	}

	public static Router getInstance() {
		return instance;
	}

	
	public void registMsg(int msgId, IMsgProcesser process) {
		// Registering the same id a second time replaces the earlier processor.
		msgProcesser.put(msgId, process);
	}
	
	public IMsgProcesser getMsgProcesser(int msgId){
		return msgProcesser.get(msgId);
	}
	

	public void process(JsonMessage message, ChannelHandlerContext ctx) {
		try {
			ExecutorThreadPool.getInstance().execute(new ServiceTask(message, ctx));
		} catch (Exception ex) {
			Global.logErrorMessage(ctx, ex);
		}
	}
}
