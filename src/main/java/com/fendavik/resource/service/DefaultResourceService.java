/*
 * Holds no state or behaviour beyond a public no-argument constructor.
 */
package com.fendavik.resource.service;

public class DefaultResourceService {

	public DefaultResourceService() {
	}
}
