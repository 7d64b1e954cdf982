/*
 * Wraps a Gson JsonObject whose "mid" property holds the message id, and turns it into the bytes
 * sent on the wire. A message is built from an id, from an existing object or from received UTF-8
 * bytes. It is filled with typed addProperty calls and read back with getAs methods that return a
 * default for missing keys. packToMem frames the UTF-8 JSON text behind a four-byte length and a
 * compression flag, zlib-compresses bodies over 300 bytes, and caches the frame until
 * clearSendData is called.
 */
package com.fenmetro.net.json.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenmetro.net.global.Global;
import com.fenmetro.net.json.MsgConstant;
import com.fenmetro.net.utils.BitConverter;
import com.fenmetro.net.utils.ZLibUtils;
import com.fenmetro.net.utils.json.GSONUtils;

import java.nio.charset.Charset;

public class JsonMessage implements IMessage {

	/**超过300字节,进行压缩发送*/
	private static final int COMM_COMPRESS_SIZE = 300;
	/**消息编码*/
	private static final Charset DefaultCharset = Charset.forName("utf-8");
	/**消息内容*/
	private JsonObject json;
	/**构造好的待发送的数据*/
	private byte[] sendData;

	public JsonMessage() {
		this.json = new JsonObject();
	}

	public JsonMessage(int messageId) {
		this.json = new JsonObject();
		this.setMessageId(messageId);
	}

	public JsonMessage(JsonObject json) {
		this.json = json;
	}

	public JsonMessage(byte[] data) {
		String value = new String(data, DefaultCharset);
		try {
			// On unparsable input the error is logged and json stays null, so getMessageId and the
			// getAs methods later throw a NullPointerException, while packToMem sends an empty
			// body.
			this.json = new JsonParser().parse(value).getAsJsonObject();
		} catch (Exception e) {
			Global.logErrorMessage("解析错误:" + value);
			Global.logErrorMessage(value);
		}
	}

	public static JsonMessage createMessage(int messageId) {
		return new JsonMessage(messageId);
	}

	@Override
	public int getMessageId() {
		// Throws when "mid" is absent, for example on a message made with the no-argument
		// constructor.
		return json.get("mid").getAsInt();
	}

	public void setMessageId(int messageId) {
		addProperty("mid", Integer.valueOf(messageId));
	}

	@Override
	public JsonObject getJson() {
		return this.json;
	}

	public void clearSendData() {
		this.sendData = null;
	}

	@Override
	public byte[] packToMem() {
		// 已经打包完成,直接返回
		if (sendData != null) {
			return sendData;
		}
		boolean isCompress = false;
		byte[] data = getData();
		byte[] compressBuff;// 压缩后的结果
		if (data.length > COMM_COMPRESS_SIZE) {
			isCompress = true;
			compressBuff = ZLibUtils.compress(data);
		} else {
			compressBuff = data;
		}
		int compressSize = compressBuff.length;
		// Frame layout is a 4-byte length, one flag byte, then the body, and the length counts the
		// flag plus the body. A 120-byte JSON text stays uncompressed: dataLength is 121, the
		// buffer is 125 bytes, flag 0 sits at index 4 and the body starts at index 5.
		int dataLength = compressSize + 1;
		final byte[] packBuff = new byte[dataLength + MsgConstant.INT_SIZE];
		packBuff[MsgConstant.INT_SIZE] = (isCompress) ? (byte) 1 : (byte) 0;
		System.arraycopy(BitConverter.getBytes(dataLength), 0, packBuff, 0, MsgConstant.INT_SIZE);
		System.arraycopy(compressBuff, 0, packBuff, MsgConstant.INT_SIZE + 1, compressSize);
		sendData = packBuff;
		return packBuff;
	}

	private byte[] getData() {
		if (json == null) {
			return new byte[0];
		}
		return json.toString().getBytes(DefaultCharset);
	}

	public void addProperty(String key, Object value) {
		// A null value is skipped, so the key keeps any value it already had.
		if (value == null) {
			return;
		}
		// Any other object is stored as its JSON text in a string value, so readers must parse it
		// back, as getAsObject does.
		json.addProperty(key, GSONUtils.ToJSONString(value));
	}
	
	public void addProperty(String key, String value) {
		if (value == null) {
			return;
		}
		json.addProperty(key, value);
	}

	public void addProperty(String key, Character value) {
		// Unlike the Object and String overloads, null is passed through here, and Gson stores it
		// as a JSON null.
		json.addProperty(key, value);
	}

	public void addProperty(String key, Number value) {
		json.addProperty(key, value);
	}

	public void addProperty(String key, Boolean value) {
		json.addProperty(key, value);
	}

	public int getAsInt(String key) {
		// A missing key gives 0; a present key holding a non-numeric string throws.
		if(!json.has(key)) return 0;
		return json.get(key).getAsInt();
	}
	
	public boolean getAsBoolean(String key){
		if(!json.has(key)) return false;
		return json.get(key).getAsBoolean();
	}
	
	public long getAsLong(String key){
		if(!json.has(key)) return 0;
		return json.get(key).getAsLong();
	}

	public float getAsFloat(String key){
		if(!json.has(key)) return 0f;
		return json.get(key).getAsFloat();
	}
	
	public double getAsDouble(String key){
		if(!json.has(key)) return 0;
		return json.get(key).getAsDouble();
	}
	
	public String getAsString(String key){
		// A missing key gives null, which getAsObject passes on to GSONUtils.
		if(!json.has(key)) return null;
		return json.get(key).getAsString();
	}
	
	public <T> T getAsObject(String key, Class<T> classOfT) {
		String json = getAsString(key);
		try {
			return GSONUtils.FromJSONString(json, classOfT);
		} catch (Exception es) {
			// On any parse failure, falls back to a new instance from the no-argument constructor,
			// or returns null if that also fails.
			try {
				return classOfT.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	@Override
	public String toString() {
		return (json != null) ? json.toString() : null;
	}
	
	public JsonElement getAsBytes(String key){
		// Returns the raw element, or null when the key is missing.
		return json.get(key);
	}
}
