/*
 * Runs one received JsonMessage on the thread that executes it: looks up the processor that Router
 * maps to the message id and hands it the message and channel context. Exceptions from processing
 * are printed and do not escape run. The message is then logged, with the formatting chosen by
 * MessageComm flags.
 */
package com.fenmetro.net.pool;

import com.fenmetro.net.global.Global;
import com.fenmetro.net.json.IMsgProcesser;
import com.fenmetro.net.json.Router;
import com.fenmetro.net.json.message.JsonMessage;
import com.fenmetro.net.json.message.MessageComm;
import com.fenmetro.net.utils.DEX2HEX;
import com.fenmetro.net.utils.json.JSONFormat;

import org.jboss.netty.channel.ChannelHandlerContext;

public class ServiceTask implements Runnable {

    private final ChannelHandlerContext ctx;
    private JsonMessage message;

    public ServiceTask(JsonMessage message, ChannelHandlerContext ctx) {
        this.message = message;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        int msgId = message.getMessageId();

        try {
            // Locking the channel context means two tasks for the same context never run
            // processors at once, even on a multi-threaded pool; different contexts still run in
            // parallel.
            synchronized (ctx) {
                IMsgProcesser process = Router.getInstance().getMsgProcesser(msgId);
                // An id with no registered processor is dropped, but the message is still logged
                // below.
                if (process != null) {
                    process.doProcess(msgId, message, ctx);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Heartbeats are never logged; every other message is logged here even when processing
            // threw.
            if (msgId != MessageComm.C2S_HEART) {
                if (MessageComm.IS_SHOW_HEX_MID) {
                    String hxMidStr = DEX2HEX.dexMID2HexMId(msgId);
                    Global.logCommMessage("-------------------GET---mid: " + hxMidStr + "-------------------------------");
                }
                if (MessageComm.IS_SHOW_FT_MSG) {
                    Global.logCommMessage("\t\t" + ctx.getChannel().getRemoteAddress().toString() + "\t\tget:\n" + JSONFormat.formatJson(message.toString()));
                } else {
                    Global.logCommMessage(ctx.getChannel().getRemoteAddress().toString() + "get:" + message.toString());
                }
            }
        }
    }

}
