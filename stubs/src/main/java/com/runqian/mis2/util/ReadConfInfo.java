// Stands in for the settings reader of the outside web framework: reads classpath readconf.properties (UTF-8).
package com.runqian.mis2.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ReadConfInfo {

	private static final Properties PROPS = load();

	private static Properties load() {
		Properties props = new Properties();
		try (InputStream is = ReadConfInfo.class.getResourceAsStream("/readconf.properties")) {
			if (is != null) {
				props.load(new InputStreamReader(is, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return props;
	}

	/**
	 * 配置项的值，没有该项时返回null
	 */
	public static String getPropery(String key) {
		return PROPS.getProperty(key);
	}
}
