/*
 * A JSP tag that renders a query panel from the JSON in the jsonContent attribute. doStartTag
 * checks that the JSON parses, then settles the show-selected-filters flag and normalizes params
 * with initParams. It then runs the configured processor and expression substitution over the
 * content, and overwrites filter editorArg values first from params and then from request
 * parameters. drawJavaScript builds the script and style lists, asks JSCommonQueryUtils for the
 * panel HTML, and appends params as the tldParams script variable. initParams must run before
 * addParamsToContent and isShowBtn, because it replaces params with normalized JSON text that both
 * of them read.
 */
package com.ixrotor.commonquery.tag;

import com.runqian.mis2.util.ReadConfInfo;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.abstracts.CQConfigProUtils;
import com.ixrotor.commonquery.utils.JSCommonQueryUtils;
import com.ixrotor.commonquery.utils.QryUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTags extends TagSupport {

	private static final long serialVersionUID = -1119743624189538299L;
	/**
	 * Default extension stylesheets, added only when the extendCss attribute is null; the paths
	 * travel as one comma-separated string.
	 */
	private static final String EXTEND_CSS="style/s1/style.css,"+
			"gezComponents/jquery/jqueryui/jqueryuicss/jqueryui.css,"+
			"gezComponents/jquery/jquerytreeview/css/resTree/jquery.treeview.css,"+
			"gezComponents/jquery-toolbar/css/jquery.toolbar.css,"+
			"gezComponents/jquery-toolbar/css/jquery.ui.theme.css,"+
			"gezComponents/formstyle/css/form.css,"+
			"gezComponents/datetime/css/jquery.datetime.css," +
			"gezComponents/gezSpellClass/css/gezSpellClass.css,"+
			"commonQuery/jsCommonQuery/configCss/queryPanel.css";
	
	/**
	 * Always placed ahead of either EXTEND_CSS or the caller's extendCss.
	 */
	private static final String CQ_CSS="style/s1/customStyle/customStyle.css,custom/commonquery/css/customEditStyle.css";
	
	/**
	 * Default extension scripts, used only when extendJS is null; a non-null extendJS replaces
	 * this whole list rather than adding to it.
	 */
	private static final String EXTEND_JS="gezComponents/jquery/jquerytreeview/js/resTree/jquery.treeview.js," +
			"gezComponents/jquery/jquerytreeview/js/resTree/jquery.treeview.async.js," +
			"gezComponents/jquery/jquerytreeview/js/resTree/jquery.treeview.edit.js," +
			"gezComponents/jquery/jqueryui/jqueryuijs/i18n/jquery.ui.datepicker-zh-CN.js," +
			"gezComponents/jquery/jqueryui/jqueryuijs/jqueryui.js," +
			"gezComponents/form/js/jquery.ui.core.js," +
			"gezComponents/jquery-toolbar/ui/jquery.ui.widget.js," +
			"gezComponents/gezTree/js/rqtree.js," +
			"gezComponents/datetime/js/rqdatetime.js," +
			"gezComponents/datetime/js/jquery.datetimepicker.js," +
			"gezComponents/formstyle/js/form.js," +
			"gezComponents/datetime/js/rqdatetimeadvance.js," +
			"gezComponents/rqEditStyle/rqEditStyle.js," +
			"gezComponents/rqEditStyle/rqEditStyleComponent.js," +
			"custom/editStyle/editStyle.js,"+
			"gezComponents/gezSpellClass/gezSpellClass.js,"+
			"gezComponents/gezSpellClass/ChineseSpellUtil.js";
	
	/**
	 * Always placed ahead of either EXTEND_JS or the caller's extendJS.
	 */
	private static final String CQ_JS="gezComponents/jquery/jquery.js," +
			"gezComponents/jsUtils/Base64.js," +
			"gezComponents/jsUtils/json2.js," +
			"gezComponents/jsUtils/jquery.stringutil.js," +
			"gezComponents/jsUtils/IconFactory.js," +
			"commonQuery/jsCommonQuery/configJs/func.js,"+
			"gezComponents/popupDiv/showDialog.js,"+
			"commonQuery/jsCommonQuery/configJs/QueryPanel.js," +
			"commonQuery/jsCommonQuery/configJs/configPanel.js," +
			"custom/commonquery/js/customEditStyle.js,"+
			"custom/commonquery/js/customCQ.js"; 
	/**
	 * Starts empty, so when the attribute is not set the JSON parse in doStartTag fails and only
	 * the error message is printed.
	 */
	private String jsonContent = "";
	private String jsObjectName = null;
	private String qrytype = null;
	private String extendJS = null;
	private String extendCss = null;
	private String configProcessor = null;
	/**
	 * JSON object text from the attribute; initParams replaces it with normalized JSON text that
	 * always holds COMMON_QUERY_BUTTON_USE_DEFAULT.
	 */
	private String params = null;
	private String realTimeFlag = null;
	/**
	 * Kept as text; drawJavaScript parses it only when it is exactly "true" or "false" and treats
	 * any other value as true.
	 */
	private String isShowSelectedCondition="true";
	
	public int doStartTag(){
		try{
			HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();   
			Map<String,String[]> reqParamsMap = request.getParameterMap(); 
			JspWriter out = this.pageContext.getOut();
			
			JSONObject json = null;
			// This parse is only a validity check; the exception is swallowed so that json stays
			// null and the message branch runs.
			try{json = new JSONObject(this.jsonContent);}catch(JSONException e){}
			if(json == null){
				out.print("jsonContent属性格式不正确，不是有效的JSON格式！");
			}else{
				JSONObject jsonObject=new JSONObject(jsonContent);
				// For example, showSelectedFilters "yes" gives "true" and any other value gives
				// "false"; if the key is absent, the attribute value is kept unless it is empty,
				// in which case "true" is used.
				isShowSelectedCondition=jsonObject.has("showSelectedFilters")?("yes".equals(jsonObject.getString("showSelectedFilters"))?"true":"false"):(!"".equals(this.isShowSelectedCondition)?this.isShowSelectedCondition:"true");
				// initParams applies the same rule to params afterwards, so a showSelectedFilters
				// in params wins over one in jsonContent.
				initParams();
				// The overrides are applied after expression substitution, so values taken from
				// params or the request are not run through parseExp2Value.
				this.jsonContent = CQConfigProUtils.processCQConfig(this.configProcessor, this.jsonContent, request);
				this.jsonContent = QryUtil.parseExp2Value(this.jsonContent);
				this.jsonContent = this.addParamsToContent(this.jsonContent);
				this.jsonContent = this.addReqParamsToContent(this.jsonContent, reqParamsMap);
				drawJavaScript(out);
			}
		} catch (Exception e) {
			// Any failure is only logged, and the tag body is still included.
			e.printStackTrace();
		}
		return TagSupport.EVAL_BODY_INCLUDE;
	}
	/**
	 * Unparseable or null params becomes an empty object. The button flag comes from the
	 * conf_showCommonQueryBtn property only when params lacks it, and parseBoolean yields false
	 * for anything but "true".
	 */
	private void initParams(){
		JSONObject paramsJSON = null;
		try{
			paramsJSON = new JSONObject(this.params);
		}catch(Exception e){
			paramsJSON = new JSONObject();
		}
		try {
			if(!paramsJSON.has("COMMON_QUERY_BUTTON_USE_DEFAULT"))
				paramsJSON.put("COMMON_QUERY_BUTTON_USE_DEFAULT", Boolean.parseBoolean(ReadConfInfo.getPropery("conf_showCommonQueryBtn")));
			isShowSelectedCondition=paramsJSON.has("showSelectedFilters")?("yes".equals(paramsJSON.getString("showSelectedFilters"))?"true":"false"):(!"".equals(this.isShowSelectedCondition)?this.isShowSelectedCondition:"true");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.params = paramsJSON.toString();
	}
	
	/**
	 * Defaults to true when the key cannot be read as a boolean; this depends on initParams having
	 * run first.
	 */
	private boolean isShowBtn(){
		boolean flag =true;
		try {
			JSONObject json = new JSONObject(this.params);
			flag = json.getBoolean("COMMON_QUERY_BUTTON_USE_DEFAULT");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Sets editorArg on each filter whose short name matches a params key, skipping resName, resID
	 * and resType. The content is reparsed and reserialized only when at least one key remains. A
	 * JSONException anywhere, for instance a group without filters, returns the input unchanged,
	 * because jsonContent is reassigned only at the end.
	 */
	private String addParamsToContent(String jsonContent){
		Map<String, String> paramsMap = new HashMap<String, String>();
		if(this.params!=null && !this.params.equals("null") && !"".equals(this.params)){
			try{
				JSONObject paramsObject = new JSONObject(this.params);
				String[] names = JSONObject.getNames(paramsObject);
				for(String key : names){
					if(!"resName".equals(key) && !"resID".equals(key) && !"resType".equals(key)){// 过滤掉不需要设置到params中的参数
						paramsMap.put(key, paramsObject.getString(key));
					}
				}
				if(paramsMap.size()!=0){
					JSONObject jsonObject = new JSONObject(jsonContent);
					JSONArray groups = jsonObject.getJSONArray("groups");
					for(int i=0;i<groups.length();i++){
						JSONArray filters = groups.getJSONObject(i).getJSONArray("filters");
						for(int j=0;j<filters.length();j++){
							JSONObject filter = filters.getJSONObject(j);
							String name = filter.getString("name");
							// Matching uses the part after the last dot, so a filter named
							// "t.AREA" takes the params value under "AREA".
							if(name.indexOf(".")>=0){
								name = name.substring(name.lastIndexOf(".")+1);
							}
							if(paramsMap.containsKey(name)){
								String value = paramsMap.get(name);
								String temp = value;
								String decodeValue = value;
								try{
									// The value is decoded and re-encoded; only when that round
									// trip reproduces the original is the decoded form used, and
									// otherwise, or on an exception, the raw value is kept.
									decodeValue = Base64Util.Base64Decode(value);
									temp = Base64Util.Base64Encode(decodeValue);
								}catch(Exception e){}
								value = value.equals(temp)?decodeValue:value;
								String editorArg = filter.getString("editorArg");
								if(!"".equals(editorArg) && !value.equals(editorArg)){// 当editorArg中有值时，且外部设置的值和内部设置的defaultValue不相等是，将默认值改为空
									filter.put("editorArgDisp", "");
								}
								filter.put("editorArg", value);
							}
						}
					}
					jsonContent = jsonObject.toString();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return jsonContent;
	}
	/**
	 * Like addParamsToContent, but it matches the full filter name without dot stripping and uses
	 * only the first value of a multi-valued request parameter. Because it runs later, a request
	 * value overwrites a params value on the same filter.
	 */
	private String addReqParamsToContent(String jsonContent,Map reqParamsMap){
		if(reqParamsMap!=null && reqParamsMap.size()!=0){
			try{
				if(reqParamsMap.size()!=0){
					JSONObject jsonObject = new JSONObject(jsonContent);
					JSONArray groups = jsonObject.getJSONArray("groups");
					for(int i=0;i<groups.length();i++){
						JSONArray filters = groups.getJSONObject(i).getJSONArray("filters");
						for(int j=0;j<filters.length();j++){
							JSONObject filter = filters.getJSONObject(j);
							String name = filter.getString("name");
							if(reqParamsMap.containsKey(name)){
								String value = ((String[])reqParamsMap.get(name))[0];
								String temp = value;
								String decodeValue = value;
								try{
									decodeValue = Base64Util.Base64Decode(value);
									temp = Base64Util.Base64Encode(decodeValue);
								}catch(Exception e){}
								value = value.equals(temp)?decodeValue:value;
								// Applies only when the value starts with "[" and its first "]" is
								// the last character. For example, ["x","y"] becomes "-_-x-_-y"
								// and, after dropping the leading three characters, "x-_-y"; "[]"
								// becomes "".
								if(value.indexOf("[")==0 && value.indexOf("]")==value.length()-1){// 主要是当在url的参数中将数组类型的值放到url中时，会是[a,b]这种形式。这里将jsonstr转成数组，再转回来 
									String valueTemp = "";
									JSONArray valueArray = new JSONArray(value);
									for(int k=0;k<valueArray.length();k++){
										valueTemp +="-_-"+valueArray.getString(k);
									}
									value = valueTemp.length() > 0 ? valueTemp.substring(3) : valueTemp;
								}
								String editorArg = filter.getString("editorArg");
								// A non-empty editorArg that differs from the incoming value has
								// its display text cleared, so the old label is not shown beside
								// the new value.
								if(!"".equals(editorArg) && !value.equals(editorArg)){// 当editorArg中有值时，且外部设置的值和内部设置的defaultValue不相等是，将默认值改为空
									filter.put("editorArgDisp", "");
								}
								filter.put("editorArg", value);
							}
						}
					}
					jsonContent = jsonObject.toString();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return jsonContent;
	}
	
	/**
	 * Writes the panel HTML followed by a tldParams script variable. It reads the final
	 * jsonContent, params and flag values, so it must run after the rewriting steps in doStartTag.
	 */
	private void drawJavaScript(JspWriter out) throws Exception{
		StringBuffer buf = new StringBuffer();
		
		JSCommonQueryUtils cqu = new JSCommonQueryUtils();	
		
		String jsFiles = CQ_JS;
		// An empty-string extendJS still replaces the defaults, leaving the list ending in a
		// comma.
		if(this.extendJS == null){
			jsFiles = jsFiles + "," + EXTEND_JS;
		}else{
			jsFiles += "," + this.extendJS;
		}
		String cssFiles = CQ_CSS;
		if(extendCss==null){
			cssFiles=cssFiles+","+EXTEND_CSS;
		}else{
			cssFiles=cssFiles+","+this.extendCss;
		}
		
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		boolean isShowSelectedConditionBoolean= (!"".equals(isShowSelectedCondition)&&("true".equals(isShowSelectedCondition)||"false".equals(isShowSelectedCondition))? Boolean.parseBoolean(isShowSelectedCondition):true);
		buf.append(cqu.getCommonQueryHTMLFromString(jsObjectName, jsonContent,jsFiles, cssFiles, request.getContextPath(), (HttpServletRequest)this.pageContext.getRequest(), realTimeFlag,this.isShowBtn(),isShowSelectedConditionBoolean));
		// Only single quotes are escaped: replaceAll inserts a backslash before each one, so it's
		// becomes it\'s inside the quoted script string.
		if(this.params.contains("'"))
			buf.append("<script>var tldParams ='"+ params.replaceAll("'", "\\\\'") +"';</script>");
		else 
			buf.append("<script>var tldParams ='"+ params +"';</script>");	
			
		out.print(buf);
	}
	
	public int doEndTag() {
        return EVAL_PAGE;
    }
	public String getExtendCss() {
		return extendCss;
	}
	public void setExtendCss(String extendCss) {
		this.extendCss = extendCss;
	}
	public String getExtendJS() {
		return extendJS;
	}
	public void setExtendJS(String extendJS) {
		this.extendJS = extendJS;
	}
	public String getQrytype() {
		return qrytype;
	}
	public void setQrytype(String qrytype) {
		this.qrytype = qrytype;
	}
	public String getJsObjectName() {
		return jsObjectName;
	}
	public void setJsObjectName(String jsObjectName) {
		this.jsObjectName = jsObjectName;
	}
	public String getJsonContent() {
		return jsonContent;
	}
	public void setJsonContent(String jsonContent) {
		this.jsonContent = jsonContent;
	}
	public String getConfigProcessor() {
		return configProcessor;
	}
	public void setConfigProcessor(String configProcessor) {
		this.configProcessor = configProcessor;
	}
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}
	public String getRealTimeFlag() {
		return realTimeFlag;
	}
	public void setRealTimeFlag(String realTimeFlag) {
		this.realTimeFlag = realTimeFlag;
	}
	public String getIsShowSelectedCondition() {
		return isShowSelectedCondition;
	}
	public void setIsShowSelectedCondition(String isShowSelectedCondition) {
		this.isShowSelectedCondition = isShowSelectedCondition;
	}
	

}
