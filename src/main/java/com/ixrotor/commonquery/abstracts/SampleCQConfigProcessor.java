/*
 * Returns the configuration text from process unchanged.
 */
package com.ixrotor.commonquery.abstracts;

/**
 * 示例实现CQ配置内容过滤接口，原样返回配置内容
 */
public class SampleCQConfigProcessor extends CQConfigProcessor{

	@Override
	public String process(String config) {
		return config;
	}

}
