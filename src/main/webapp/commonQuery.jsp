<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.ixrotor.commonquery.utils.ReadFile,org.json.JSONObject"%>
<%@ taglib uri="/WEB-INF/tld/commonquery.tld" prefix="cq"%>
<%
	// 示例查询面板：订单(ORDERS)，新版与旧版(version为空)各一个；请求参数按条件名填入条件值
	String panel = ReadFile.getFileContent(application.getRealPath("/reportFiles/panel/orders.json"));
	String oldPanel = new JSONObject(panel).put("version", "").toString();
%>
<html>
<head><title>通用查询</title></head>
<body>
<h3>新版</h3>
<cq:commonQuery jsObjectName="ordersPanel" jsonContent="<%=panel%>"
	configProcessor="com.ixrotor.commonquery.abstracts.DemoCQConfigProcessor"
	params='{"CUSTOMER":"QWNtZQ==","resName":"订单"}'/>
<h3>旧版</h3>
<cq:commonQuery jsObjectName="ordersPanelOld" jsonContent="<%=oldPanel%>"
	configProcessor="com.ixrotor.commonquery.abstracts.SampleCQConfigProcessor"/>
</body>
</html>
