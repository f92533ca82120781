<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib uri="/WEB-INF/tld/commonquery.tld" prefix="cq"%>
<html>
<head><title>报表查询面板</title></head>
<body>
<%-- 示例报表：相对报表主目录(Context.getMainDir()) --%>
<cq:qryConf raq="orders.raq" needQuery="yes" target="_self"/>
</body>
</html>
