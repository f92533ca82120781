/*
 * Accepts only names ending in "_config.xml" when listing a directory; the directory itself is
 * ignored.
 */
package com.ixrotor.commonquery;

import java.io.File;
import java.io.FilenameFilter;

/**
 *
 * 配置文件过滤器：<br/>
 *  实现文件过滤功能
 *
 */
public class ConfigFileFilter implements FilenameFilter{

	@Override
	public boolean accept(File dir, String name) {
		if(name.endsWith("_config.xml")){
			return true;
		}else{
			return false;
		}
	}

}
