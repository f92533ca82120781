/*
 * A JSP tag that writes a query page in one pass: script includes, generated JavaScript functions,
 * a Flash loader, a fold toggle and an optional query button, in that order. getJson embeds the
 * panel JSON that QryUtil derives from raq. queryRaq posts the Base64-encoded query info from the
 * TestJS element, together with resultPage and raq, to raqCommonQuery?action=14 through AjaxUtil.
 * The success callback shows data.result in an iframe or a new window depending on target. Every
 * URL is built from the request context path plus the NGRPathUtils.getSWFPath() prefix.
 */
package com.ixrotor.commonquery.tag;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.utils.QryUtil;
import com.ixrotor.utils.NGRPathUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class QryConf extends TagSupport{

	/**
	 * 模板文件
	 */
	private String raq;
	/**
	 * 参数来源
	 */
	private String srcType="file";
	/**
	 * 是否需要保存按钮
	 */
	private String needSave="yes";
	/**
	 * 是否显示重置按钮
	 */
	private String needReload="yes";
	/**
	 * 是否显示查询按钮
	 */
	private String needQuery="yes";
	/**
	 * QryConf对应文件路径
	 */
	private String conditions;
	/**
	 * 宽度
	 */
	private String fieldColWidth="100";//宽度
	private String setupIcon;
	private String multiIcon;
	private String saveIcon;
	private String reloadIcon;
	private String calIcon;
	private String queryIcon;
	private String expandIcon;
	private String collapseIcon;
	
	private String styleDefine;
	/**
	 * 生成的查询条件
	 */
	private String dataSets="all";
	/**
	 * 生成的宏
	 */
	private String macroNames="auto";
	private String hiddenConditions;
	/**
	 * 查询结果跳转时的目标位置
	 */
	private String target="_self";
	/**
	 * Appended to the context path after a slash in the query request, so "res.jsp" under context
	 * "/app" is sent as "/app/res.jsp".
	 */
	private String resultPage="";
	private String displayMode="normal";
	/**
	 * 每条件栏的条件个数
	 */
	private String multiCols="3";
	
	public String getNeedSave() {
		return needSave;
	}
	public void setNeedSave(String needSave) {
		this.needSave = needSave;
	}
	public String getNeedReload() {
		return needReload;
	}
	public void setNeedReload(String needReload) {
		this.needReload = needReload;
	}
	public String getNeedQuery() {
		return needQuery;
	}
	public void setNeedQuery(String needQuery) {
		this.needQuery = needQuery;
	}

	public String getSetupIcon() {
		return setupIcon;
	}
	public void setSetupIcon(String setupIcon) {
		this.setupIcon = setupIcon;
	}
	public String getMultiIcon() {
		return multiIcon;
	}
	public void setMultiIcon(String multiIcon) {
		this.multiIcon = multiIcon;
	}
	public String getSaveIcon() {
		return saveIcon;
	}
	public void setSaveIcon(String saveIcon) {
		this.saveIcon = saveIcon;
	}
	public String getReloadIcon() {
		return reloadIcon;
	}
	public void setReloadIcon(String reloadIcon) {
		this.reloadIcon = reloadIcon;
	}
	public String getCalIcon() {
		return calIcon;
	}
	public void setCalIcon(String calIcon) {
		this.calIcon = calIcon;
	}
	public String getQueryIcon() {
		return queryIcon;
	}
	public void setQueryIcon(String queryIcon) {
		this.queryIcon = queryIcon;
	}
	public String getExpandIcon() {
		return expandIcon;
	}
	public void setExpandIcon(String expandIcon) {
		this.expandIcon = expandIcon;
	}
	public String getCollapseIcon() {
		return collapseIcon;
	}
	public void setCollapseIcon(String collapseIcon) {
		this.collapseIcon = collapseIcon;
	}
	public String getMultiCols() {
		return multiCols;
	}
	public void setMultiCols(String multiCols) {
		this.multiCols = multiCols;
	}
	/**
	 * The order matters: the includes define jQuery, Base64 and AjaxUtil before the generated
	 * functions use them, and setPanelHeight exists before the fold script binds its handlers. An
	 * IOException is only logged, and the body is still included.
	 */
	public int doStartTag() throws JspException {
		try{
			JspWriter out = this.pageContext.getOut();
			StringBuffer buf = new StringBuffer();
			
			buf.append(getJsStr());
			buf.append(getFuncStr());
			buf.append(getLoadSwfStr());
			buf.append(getFoldStr());
			buf.append(getButtonStr());
			
			out.print(buf);
		}catch(IOException e){
			e.printStackTrace();
		}
		return TagSupport.EVAL_BODY_INCLUDE;
	}

	public String getRaq() {
		return raq;
	}

	public void setRaq(String raq) {
		this.raq = raq;
	}
	
	/**
	 * Each include path is the context path, then the SWF path prefix, then the relative script
	 * path, written as four script tags.
	 */
	private String getJsStr(){
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();  
		String basePath = request.getContextPath();
		String secPath = NGRPathUtils.getSWFPath();
		
		StringBuffer buf = new StringBuffer();
		buf.append("<script type=\"text/javascript\" src=\""+basePath+secPath+"gezComponents/jquery/jquery.js\"></script>");
		buf.append("<script type=\"text/javascript\" src=\""+basePath+secPath+"gezComponents/jsUtils/Base64.js\"></script>");
		buf.append("<script type=\"text/javascript\" src=\""+basePath+secPath+"gezComponents/jsUtils/AjaxUtil.js\"></script>");
		buf.append("<script type=\"text/javascript\" src=\""+basePath+secPath+"commonQuery/qryConf.js\"></script>");
		return buf.toString();
	}
	private String getFuncStr(){
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		String secPath = NGRPathUtils.getSWFPath();
		String basePath = request.getContextPath();
		StringBuffer buf = new StringBuffer();
		
		buf.append("<script type=\"text/javascript\">");
		// 获取panel—json
		buf.append("function getJson(){");
			// The panel JSON is placed between single quotes in the script, so it must not contain
			// an unescaped single quote or line break.
			buf.append("return '"+QryUtil.getPanelJsonByRaq(this.getRaq())+"';");
		buf.append("}");
		// 提交查询
		buf.append("function queryRaq(){");
			buf.append("var ajax = new AjaxUtil();");
			buf.append("var _base64 = new Base64();");
			buf.append("var url = \""+basePath+secPath+"raqCommonQuery?action=14\";");
			// The query info and raq are Base64-encoded, on the client and on the server
			// respectively, and resultPage is prefixed with the context path and a slash.
			buf.append("var params = \"jsonStr=\" + _base64.encode(TestJS.getQueryInfo()) + \"&resultPage="+basePath+"/"+this.getResultPage()+"&raq="+Base64Util.Base64Encode(this.getRaq())+"\";");
			buf.append("ajax.sendAjax(url,params,_success,_cancle);");

		buf.append("}");
		// 查询成功后回调函数
		buf.append("function _success(data){");
			// Only a target of exactly "_self" uses the iframe, which is created once and then
			// reused. Any other value opens data.result through window.open, and the target name
			// itself is not passed on.
			if("_self".equals(this.getTarget())){
				buf.append("if($('#_tempDispFrame').length == 0)");
				buf.append("$('body').append(\"<iframe id='_tempDispFrame' frameborder='0' style='width: 100%;height: 80%'></iframe>\");");
				buf.append("$('#_tempDispFrame').attr('src',data.result);");
			}else{
				buf.append("window.open(data.result);");
			}
		buf.append("}");
		// 查询失败后回调函数
		buf.append("function _cancle(){alert('error');}");
		// 设置面板高度
		buf.append("function setPanelHeight(height){");
		// The panel size is driven through the height attribute of the TestJS element, which
		// getCurHeight also reads back.
		buf.append("$(\"#TestJS\").attr(\"height\",height);");
		buf.append("}");
		buf.append("</script>");
		return buf.toString();
	}
	private String getLoadSwfStr(){
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		String secPath = NGRPathUtils.getSWFPath();

		// The Flash movie is given the context path and SWF prefix as flashVars, so it can build
		// the same URLs as the page.
		String swfPath = request.getContextPath()+secPath+"commonQuery/CommonQuery4TagShell.swf";
		String flashVars = "ctxName="+request.getContextPath()+"&swfPath="+NGRPathUtils.getSWFPath();
		return QryUtil.getLoadSwfJS(swfPath, flashVars);
	}
	/**
	 * Writes a right-aligned fold image inside a fixed 790px-wide box, followed by a script that
	 * binds toggle handlers to it.
	 */
	private String getFoldStr(){
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		String secPath = NGRPathUtils.getSWFPath();
		String imgPath = request.getContextPath()+secPath+"commonQuery/resources/images/";
		
		StringBuffer buf = new StringBuffer("<br>");
		
		buf.append("<div style=\"width: 790px;text-align: right\"><img id=\"foldBtn\" src=\""+imgPath+"unFold.png\"/></div>");
		buf.append("<script type=\"text/javascript\">");
		buf.append("function getCurHeight(){return parseInt($(\"#TestJS\").attr(\"height\"));}");
		// Clicks alternate between adding and subtracting 300 and swapping the image; for example,
		// a height of 200 goes to 500 on the first click and back to 200 on the second. The image
		// tag is written before this script so that #foldBtn exists when it runs.
		buf.append("$(\"#foldBtn\").toggle(function(){setPanelHeight(getCurHeight()+300);$(\"#foldBtn\").attr(\"src\",\""+imgPath+"fold.png\");},function(){setPanelHeight(getCurHeight()-300);$(\"#foldBtn\").attr(\"src\",\""+imgPath+"unFold.png\");});");
		buf.append("</script>");
		return buf.toString();
	}
	/**
	 * Always starts with a line break, and adds the query button only when needQuery equals "yes",
	 * ignoring case.
	 */
	private String getButtonStr(){
		StringBuffer buf = new StringBuffer("<br>");
		if("yes".equals(this.needQuery.toLowerCase()))
			buf.append("<button onclick='queryRaq()'>查询</button><br>");
		return buf.toString();
	}
	public String getResultPage() {
		return resultPage;
	}
	public void setResultPage(String resultPage) {
		this.resultPage = resultPage;
	}
	public String getSrcType() {
		return srcType;
	}
	public void setSrcType(String srcType) {
		this.srcType = srcType;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	public String getFieldColWidth() {
		return fieldColWidth;
	}
	public void setFieldColWidth(String fieldColWidth) {
		this.fieldColWidth = fieldColWidth;
	}
	public String getStyleDefine() {
		return styleDefine;
	}
	public void setStyleDefine(String styleDefine) {
		this.styleDefine = styleDefine;
	}
	public String getDataSets() {
		return dataSets;
	}
	public void setDataSets(String dataSets) {
		this.dataSets = dataSets;
	}
	public String getMacroNames() {
		return macroNames;
	}
	public void setMacroNames(String macroNames) {
		this.macroNames = macroNames;
	}
	public String getHiddenConditions() {
		return hiddenConditions;
	}
	public void setHiddenConditions(String hiddenConditions) {
		this.hiddenConditions = hiddenConditions;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getDisplayMode() {
		return displayMode;
	}
	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

}
