package com.fendavik.initializers;

import com.fendavik.exception.FendavikException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public interface IInitializer {

	void destory() throws FendavikException;

	void execute() throws FendavikException;

	void init(ServletContext a0) throws ServletException;
}
