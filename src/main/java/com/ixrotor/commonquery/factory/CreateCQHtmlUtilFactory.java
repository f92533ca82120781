/*
 * Chooses the HTML utility by version: only the exact empty string gives CreateCQHtmlUtilOld; null
 * or any other string gives CreateCQHtmlUtilNew.
 */
package com.ixrotor.commonquery.factory;

import com.ixrotor.commonquery.abstracts.CreateCQHtmlUtil;
import com.ixrotor.commonquery.utils.CreateCQHtmlUtilNew;
import com.ixrotor.commonquery.utils.CreateCQHtmlUtilOld;

/**
 * 按版本产生CreateCQHtmlUtil实例的工厂类。
 */
public class CreateCQHtmlUtilFactory {

	/**
	 * 版本为空串时返回旧版实现，否则返回新版实现。
	 * @param version
	 * @return
	 */
	public static CreateCQHtmlUtil create(String version) {
		if("".equals(version)) {
			return new CreateCQHtmlUtilOld();
		}
		return new CreateCQHtmlUtilNew();
	}
}
