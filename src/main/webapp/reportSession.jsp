<%@ page contentType="text/html;charset=UTF-8" import="com.runqian.report4.usermodel.Context,com.runqian.report4.util.ReportUtils" %><%
	// 报表页面的这一部分：读入示例报表定义，把报表和它的Context放进session，QryServlet（editStyle 3、8）按beanName、contextName取用
	session.setAttribute("cqReport", ReportUtils.read(application.getResourceAsStream(Context.getMainDir() + "/orders.raq")));
	session.setAttribute("cqContext", new Context());
%>
