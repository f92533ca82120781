/*
 * Resource service with no behaviour of its own; everything comes from DefaultResourceService.
 */
package com.fendavik.resource.service;

public class CommonQueryResourceService extends DefaultResourceService {

}
