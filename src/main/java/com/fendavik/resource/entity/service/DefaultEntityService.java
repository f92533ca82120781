package com.fendavik.resource.entity.service;

import com.fendavik.exception.FendavikException;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultEntityService {

	public DefaultEntityService() {
	}

	public String add(Map<String,Object> a0) throws FendavikException {
		return null;
	}

	public String add(HttpServletRequest a0, HttpServletResponse a1, String a2) throws FendavikException {
		return null;
	}

	public String get(Map<String,Object> a0) throws FendavikException {
		return null;
	}

	public String get(HttpServletRequest a0, HttpServletResponse a1, String a2) throws FendavikException {
		return null;
	}

	public String list(Map<String,Object> a0) throws FendavikException {
		return null;
	}

	public String list(HttpServletRequest a0, HttpServletResponse a1, String a2) throws FendavikException {
		return null;
	}

	public String remove(Map<String,Object> a0) throws FendavikException {
		return null;
	}

	public String remove(HttpServletRequest a0, HttpServletResponse a1, String a2) throws FendavikException {
		return null;
	}

	public String update(Map<String,Object> a0) throws FendavikException {
		return null;
	}

	public String update(HttpServletRequest a0, HttpServletResponse a1, String a2) throws FendavikException {
		return null;
	}
}
