/*
 * Contract for a message: its id, its JSON body and its wire bytes.
 */
package com.fenmetro.net.json.message;

import com.google.gson.JsonObject;

public interface IMessage {
	
	/**获取消息ID*/
	public int getMessageId();

	/**获取消息内容*/
	public JsonObject getJson();
	
	/**打包到内存*/
	public byte[] packToMem();
}
