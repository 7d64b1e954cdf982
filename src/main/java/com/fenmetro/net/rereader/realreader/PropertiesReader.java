/*
 * Singleton that reads the "properties" resource table row by row into a map from propname to
 * propvalue; chkRes only checks that the table can be read, and getRes reads it but does not keep
 * the result.
 */
package com.fenmetro.net.rereader.realreader;

import com.fenmetro.net.rereader.IResourceUser;
import com.fenmetro.net.rereader.ResContent;
import com.fenmetro.net.rereader.ResReadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title: 加载配置文件中的配置参数
 * 
 */
public class PropertiesReader implements IResourceUser {

	private static final PropertiesReader instance = new PropertiesReader();

	public static PropertiesReader getInstance() {
		return instance;
	}

	/**
	 * True when the "properties" table reads.
	 */
	@Override
	public boolean chkRes() {
		return ResReadUtil.readResources("properties") != null;
	}

	@Override
	public void getRes() {
		readResource();
	}

	public Map<String, String> readResource() {

		Map<String, String> allProperties = new HashMap<>(128);
		// 读取信息
		ResContent res = ResReadUtil.readResources("properties");
		while (res.hasNext()) {
			res.next();

			// A repeated propname overwrites the earlier entry, so the last row read wins.
			allProperties.put(res.getFieldStrValue("propname"), res.getFieldStrValue("propvalue"));
		}

		return allProperties;
	}
}
