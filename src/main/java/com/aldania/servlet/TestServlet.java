/*
 * Reports init parameter names as colon-separated lists: the context-wide names, collected once in
 * init, and the servlet's own names, collected on every request. For example, context parameters a
 * and b print as "Params: :a:b".
 */
package com.aldania.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is intended for experiments
 */
public class TestServlet extends HttpServlet implements SingleThreadModel {
	
	String params="";

	/**
	 * The context names are gathered once here and reused by every later request.
	 */
	public void init(ServletConfig sc) throws ServletException {
		super.init(sc);
		Enumeration initParameterNames = sc.getServletContext().getInitParameterNames();
		while(initParameterNames.hasMoreElements()) {
			params += ":"+initParameterNames.nextElement();
		}
		
	}
	
	public void service(HttpServletRequest req,
			HttpServletResponse res)
			throws ServletException, IOException
	{
		PrintWriter pw = res.getWriter();
		pw.println("Params: "+params);
		
		// Unlike init, this reads the servlet's own init-params, so the two lines can differ.
		Enumeration initParameterNames = getInitParameterNames();
		
		String params2="";
		
		while(initParameterNames.hasMoreElements()) {
			params2 += ":"+initParameterNames.nextElement();
		}
		
		pw.println("Params2: "+params2);
		
		
		pw.flush();
	}

	
}
