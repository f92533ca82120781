/*
 * Builds the HTML and inline JavaScript for a query panel from a JSON panel configuration.
 * creatCQHtml reads the compare-operator settings and loads the inherited state. It then emits
 * positioned condition divs through addQueryCondition and setFilter, an optional button strip
 * through addQueryBtn, and a script block that creates the client-side QueryPanel. Layout is
 * computed as a side effect: getFilterTop and getFilterLeft update maxRowNum, maxWidth, indexList
 * and splitLineOrSelectConditionTop, which getSuitablePanelHeight and the split-line and
 * selected-condition blocks read later. Conditions must therefore be generated before the panel
 * height and the buttons are written.
 */
package com.ixrotor.commonquery.utils;

import com.runqian.mis2.util.ReadConfInfo;
import com.ixrotor.commonquery.abstracts.CreateCQHtmlUtil;
import com.ixrotor.commonquery.vo.JSButton;
import com.ixrotor.commonquery.vo.JSComponent;
import com.ixrotor.commonquery.vo.JSFilter;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.NGRPathUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCQHtmlUtilOld extends CreateCQHtmlUtil {
	/**
	 * 记录每个条件名已出现的次数，用于生成不重复的id
	 */
	private Map<String, Byte> inputMap = new HashMap<String, Byte>();
	private boolean autoSubmit = false; // 自动提交 还是按钮提交
	private boolean hasHistory = false; // 是否显示历史查询按钮
	/**
	 * Set by addQueryCondition once custom filters replace the predefined ones. From then on,
	 * layout indexes are shifted by predefineLength and every top gets an extra 6 px.
	 */
	private boolean splitLineFlag = false;
	/**
	 * Holds the largest top returned by the String overload of getFilterTop, so the split line and
	 * the selected-condition row sit one condition height below the lowest condition.
	 */
	private int splitLineOrSelectConditionTop = 0; // 分割线 或者 选择条件的位置
	/**
	 * Pixel height of one condition row. It is also added to the panel height and button offsets
	 * when the selected-condition row is shown.
	 */
	private static final int QRYCONDITIONDIVHEIGHT = 36;
	/**
	 * 预定义条件的个数
	 */
	private int predefineLength = 0;

	@Override
	public String creatCQHtml(String jsObj, String jsonString, String extendJS, String extendCss, String contextName,
			HttpServletRequest request, String realTimeFlag, boolean showBtn, boolean isShowSelectedCondition) {

		// 1.读取比较符配置文件
		String configJson = ReadFile
				.getFileContent(PathUtils.getAppPhyPath() + NGRPathUtils.getSWFPath() + "custom/Compare_zh-cn.json");
		// Must be assigned before addQueryCondition and the height calculations, because both read
		// this flag.
		isShowSelectedConditionSuper = isShowSelectedCondition;
		initCommonQueryConfig(configJson);
		init(jsonString);

		// 日期格式
		String dataFormat = ReadConfInfo.getPropery("conf_dataFormat");
		StringBuffer buf = new StringBuffer();
		extendFiles(extendJS, extendCss, buf, contextName);
		// Throws NumberFormatException if the configured condition width is not an integer.
		int conditionWidth = Integer.parseInt(cqcv.getConditionWidth());
		if (jsfd.getQueryMode() == 1) {
			proBrace(jsonString);
		}
		/* 以下是参数面板 */
		StringBuffer outter = new StringBuffer();
		// Conditions are built before the panel div is written, so the layout fields they update
		// are set by the time getSuitablePanelHeight runs below.
		StringBuffer input = addQueryCondition(jsObj, jsonString);

		StringBuffer btn = new StringBuffer();
		// 读取历史查询和自动查询标识
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
			// A missing key or the literal string "null" both give false. A value that getBoolean
			// rejects throws, which skips autoSubmit and the buttons.
			this.hasHistory = json.has("hasHistory")
					? ("null".equals(json.getString("hasHistory")) ? false : json.getBoolean("hasHistory"))
					: false;
			// autoSubmit is read only when buttons are requested; otherwise it keeps its current
			// value and btn stays empty.
			if (showBtn) {
				this.autoSubmit = json.has("autoSubmit")
						? ("null".equals(json.getString("autoSubmit")) ? false : json.getBoolean("autoSubmit"))
						: false;
				btn = addQueryBtn(jsObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The panel height adds QRYCONDITIONDIVHEIGHT when the selected-condition row is shown, so
		// a computed height of 120 becomes 156 px.
		outter.append("<div id='").append(jsObj).append("'")
				.append(" class='qryPanelDiv").append("'")
				.append(" style='font-size: ").append(cqcv.getFontSize()).append("px;height: ")
				.append((getSuitablePanelHeight() + (isShowSelectedConditionSuper ? QRYCONDITIONDIVHEIGHT : 0)) + "px")
				.append("' ");
		// Every top-level config key except groups and btnGroups becomes an attribute of the panel
		// div.
		outter.append(json2PanelAttribute(jsonString));
		outter.append(">");
		// 隐藏保存配置信息
		outter.append("<div id='commonQueryContent' style='display:none;'>" + jsonString + "</div>\n");
		outter.append(input);
		outter.append(btn);
		outter.append("</div>");

		buf.append(outter);
		buf.append("<script language=\"javascript\" defer=\"defer\">").append("\n");

		buf.append("var ").append(jsObj).append(";\n");
		buf.append("var dataFormat = '" + dataFormat + "';");
		buf.append("var realTimeFlag = '" + realTimeFlag + "';");
		buf.append("var oneConditionWidth = " + conditionWidth + ";");
		buf.append("var qryValueCache = '';");
		if (this.jsfd.getQueryMode() == 0) { // normal
			// Both modes use the same formula; a condition width of 200 gives 2*200+20+20+2 = 442.
			buf.append("var twoConditionWidth = " + ((2 * conditionWidth) + 20 + 20 + 2) + ";");
		} else if (this.jsfd.getQueryMode() == 1) { // matrix
			buf.append("var twoConditionWidth = " + ((2 * conditionWidth) + 20 + 20 + 2) + ";");
		}
		// setResetBtn is called by the onmouseup and onkeyup handlers that genTextInput puts on
		// each text input.
		buf.append("function setResetBtn(flag){$('#resetBtn').attr('disabled',flag)}").append("\n");
		buf.append("$(document).ready(function(){").append("\n");
		buf.append(jsObj + " = new QueryPanel('" + jsObj + "');").append("\n");
		buf.append("$('#queryBtn').button();").append("\n");
		buf.append("$('#resetBtn').button();").append("\n");
		buf.append("$('#historyQueryBtn').button();").append("\n");
		// Reset starts disabled and is enabled once an input differs from the value cached in
		// qryValueCache on focus.
		buf.append("$('#resetBtn').attr('disabled',true);").append("\n");
		/* 初始化各条件 */
		buf.append(jsObj).append(".setCondition('").append(contextName).append("');").append("\n");

		buf.append("if($('#panel')){$('#panel').css('height',").append(getSuitablePanelHeight()).append(")};")
				.append("\n");

		buf.append(jsObj).append(".draw(").append(");});").append("\n");
		buf.append("var requiredTxtId='';").append("\n");
		// 验证必填文本框是否为空的方法
		buf.append("function validate(flag){").append("\n");
		buf.append("var requiredArray = requiredTxtId != '' ? requiredTxtId.split(',') : new Array();").append("\n");
		buf.append("for(var i = 0; i < requiredArray.length; i++){").append("\n");
		buf.append("var requireVal = $('#'+requiredArray[i]).val();").append("\n");
		buf.append("if(requireVal == null || requireVal == ''){").append("\n");
		buf.append("	if(typeof(flag) != 'undefined' && flag == 'btnClick'){").append("\n");
		buf.append("	confirm('带星号的不能为空');").append("\n");
		buf.append("	}\n");
		buf.append("$('#'+requiredArray[i]).focus();").append("\n");
		buf.append("return 'false';").append("\n");
		buf.append("}}}").append("\n");
		buf.append("</script>").append("\n");
		return buf.toString();
	}

	/**
	 * json 2 panel attribute
	 * 
	 * @param jsonString
	 *            面板配置json（忽略 groups、btnGroups）
	 * @return
	 */
	private String json2PanelAttribute(String jsonString) {
		// A JSONException stops the loop and returns the attributes collected so far.
		StringBuffer attributes = new StringBuffer();
		try {
			JSONObject json = new JSONObject(jsonString);
			Iterator it = json.keys();
			String key = "", value = "";
			while (it.hasNext()) {
				key = (String) it.next();
				value = json.getString(key);
				if ("groups".equals(key) || "btnGroups".equals(key)) {
					continue;
				}
				attributes.append(key).append("='").append(value).append("' ");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return attributes.toString();
	}

	/**
	 * json 2 w2 attribute
	 * 
	 * @param gpObj
	 *            过滤器组 groups
	 * @return
	 */
	private String json2FiltersAttribute(JSONObject gpObj) {
		// Same as json2PanelAttribute but for one group object, skipping only its filters key.
		StringBuffer attributes = new StringBuffer();
		try {
			Iterator it = gpObj.keys();
			String key = "", value = "";
			while (it.hasNext()) {
				key = (String) it.next();
				value = gpObj.getString(key);
				if ("filters".equals(key)) {
					continue;
				}
				attributes.append(key).append("='").append(value).append("' ");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return attributes.toString();
	}

	/**
	 * json 2 w2 lookup attribute
	 * 
	 * @param jsf
	 *            过滤器
	 * @param gpArray
	 *            分组数组
	 * @return
	 */
	private String json2InputAttribute(JSFilter jsf, JSONArray gpArray) {
		// Scans every group's filters for entries whose name equals jsf's name, skipping those
		// with condition "0". For each match it emits all of the filter's own keys, then the
		// group's keys except filters, so group attributes follow filter attributes. Several
		// matches produce repeated attributes.
		StringBuffer buffer = new StringBuffer();
		try {
			JSONObject grpObj = null;
			JSONObject jsfObj = null;
			JSONArray jsfArray = null;
			String key = "", value = "";
			for (int i = 0; i < gpArray.length(); i++) {
				grpObj = gpArray.getJSONObject(i);
				jsfArray = grpObj.getJSONArray("filters");
				for (int k = 0; k < jsfArray.length(); k++) {
					jsfObj = jsfArray.getJSONObject(k);
					if ("0".equals(jsfObj.getString("condition")))
						continue;
					if (jsf.getName().equals(jsfObj.getString("name"))) { // 命中其中一个
						// 过滤器的属性
						Iterator itJsf = jsfObj.keys();
						while (itJsf.hasNext()) {
							key = (String) itJsf.next();
							value = jsfObj.getString(key);
							buffer.append(key).append("='").append(value).append("' ");
						}
						// 分组的属性
						Iterator itGrp = grpObj.keys();
						while (itGrp.hasNext()) {
							key = (String) itGrp.next();
							value = grpObj.getString(key);
							if ("filters".equals(key)) {
								continue;
							}
							buffer.append(key).append("='").append(value).append("' ");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * 生成查询条件、分隔线及已选条件区域
	 * 
	 * @param jsObj
	 * @param jsonString
	 * @return
	 */
	protected StringBuffer addQueryCondition(String jsObj, String jsonString) {
		StringBuffer input = new StringBuffer();
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONArray grpJsonArray = json.getJSONArray("groups");
			// The first pass lays out the predefined filters.
			for (int j = 0; j < this.jsFilters.length; j++) {
				setFilter(jsObj, input, j, grpJsonArray);
			}
			/******************** 添加分隔符线*********************/
			int splitLineOrSelectConditionWidth = json.has("width") ? json.getInt("width") : 300;
			if (jsFiltersCustom.length > 0) {
				// Swapping in the custom arrays makes setFilter and the layout methods work on the
				// custom set. predefineLength is recorded first so their indexes continue after
				// the predefined ones; with 4 predefined filters, custom index 0 is laid out as
				// index 4.
				predefineLength = this.jsFilters.length;
				this.jsFilters = jsFiltersCustom;
				this.cacheJSFilter = cacheJSFilterCustom;
				splitLineFlag = true;
				// The top is one condition height below the lowest predefined condition seen so
				// far.
				input.append("<div id='splitLine' class='qryConditionDiv' style='width:"
						+ splitLineOrSelectConditionWidth
						+ "px;border-top:solid 1px #CCCCCC;position: absolute; display: inline-block; left: 0px; top: "
						+ (splitLineOrSelectConditionTop + QRYCONDITIONDIVHEIGHT) + "px;'></div>");
				for (int j = 0; j < this.jsFilters.length; j++) {
					setFilter(jsObj, input, j, grpJsonArray);
				}
			}

			// The selected-condition row is placed from splitLineOrSelectConditionTop, which by
			// now also covers the custom filters.
			if (isShowSelectedConditionSuper) {
				// 添加已选条件label 和 div
				input.append("<div id='" + jsObj + "_selectCondition' class='qryConditionDiv' style='width:"
						+ splitLineOrSelectConditionWidth
						+ "px;position: absolute; display: inline-block; left: 10px; top: "
						+ (splitLineOrSelectConditionTop + QRYCONDITIONDIVHEIGHT) + "px;'>");
				input.append("<div style='float:right;display:inline;margin-top:6px; '>");
				input.append(
						"<font title='已选条件' class='qryLabel' style='font-size:12px;font-weight:bold;width:48;'>已选条件</font>");
				input.append("<span class='compareSpan' id='" + jsObj
						+ "_已选条件_span_0' style='width:12px' type='runqian'>：</span>");
				// This is the width left after 20 px padding, the 48 px label and the 12 px colon
				// span; with the default 300 it is 220.
				int conditionsSpanWidth = splitLineOrSelectConditionWidth - 20 - 48 - 12;
				input.append("<div class='' id='" + jsObj + "_conditions_span' style='float:left;width:"
						+ conditionsSpanWidth + "px;' type='runqian'></div>");
				input.append("</div></div>");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return input;
	}

	/**
	 * Emits one absolutely positioned condition div containing a label, a compare span and the
	 * inputs. Ids follow jsObj_name_kind_n with dots replaced by underscores, so panel with a.b on
	 * its first occurrence gives panel_a_b_txt_0.
	 */
	private void setFilter(String jsObj, StringBuffer input, int i, JSONArray gpArray) throws JSONException {
		JSFilter f = this.jsFilters[i];
		int index = 0;
		if (this.inputMap.get(f.getName()) != null) {
			index = this.inputMap.get(f.getName());
			index++;
			this.inputMap.put(f.getName(), (byte) index);
		} else {
			this.inputMap.put(f.getName(), (byte) 0);
		}
		String divId = jsObj + "_" + f.getName() + "_div_" + index;
		String txtId = jsObj + "_" + f.getName() + "_txt_" + index;
		String spanId = jsObj + "_" + f.getName() + "_span_" + index;
		divId = divId.replace(".", "_");
		txtId = txtId.replace(".", "_");
		spanId = spanId.replace(".", "_");
		// Through getFilterLeft and getFilterTop, this also updates maxWidth, maxRowNum and
		// splitLineOrSelectConditionTop.
		String style = genFieldDivStyle(f, i);

		input.append("<div id='").append(divId).append("' class='qryConditionDiv'").append(style).append(" ");
		input.append(">").append("<div style='float:right;display:inline;margin-top:6px;'>");
		StringBuffer braceTxt = new StringBuffer();
		// In matrix mode, a disabled input showing the left braces comes before the label;
		// leftBrace 2 gives "((". cacheJSFilter must be at least as long as jsFilters.
		if (this.jsfd.getQueryMode() == 1) {
			JSFilter cj = this.cacheJSFilter[i];
			int braceNum = cj.getLeftBrace();
			StringBuffer braceValue = new StringBuffer();
			for (int j = 0; j < braceNum; j++) {
				braceValue.append("(");
			}
			braceTxt = genBraceTextInput(cj, braceValue.toString());
		}
		input.append(braceTxt);
		// The label width is fontSize times fontNum, and the title is cut to fontNum characters by
		// getSubstring; both config values must parse as integers.
		input.append("\t<font conditionName='").append(f.getName()).append("' conditionAliasName='")
				.append(f.getTitle()).append("' title='").append(f.getTitle())
				.append("' class='qryLabel' style='font-size:").append(cqcv.getFontSize()).append("px;width:")
				.append(Integer.parseInt(cqcv.getFontSize()) * Integer.parseInt(cqcv.getFontNum())).append(";'>")
				.append(getSubstring(f.getTitle(), Integer.parseInt(cqcv.getFontNum()))).append("\t</font>")
				.append("\t<span class='compareSpan'").append(" id='").append(spanId).append("' style='")
				.append(genPrefix(f.compare)).append("</span>");
		input.append(genFilterCondition(f, txtId, i, gpArray));
		input.append("</div>").append("</div>").append("\n");
	}

	/**
	 * add query button
	 * 
	 * @return
	 */
	protected StringBuffer addQueryBtn(String jsObj) {
		// Any exception, such as a failure reading conf_showCommonQueryBtn, is swallowed and the
		// buffer is returned as built so far.
		StringBuffer btn = new StringBuffer();
		try {
			if ("true".equals(ReadConfInfo.getPropery("conf_showCommonQueryBtn").toLowerCase()) && jsButtons != null) {
				// Exactly two configured buttons are placed individually by setButton. Any other
				// count gets a fixed strip of query, reset and history buttons at the panel's
				// bottom edge.
				if (jsButtons.length == 2) {
					for (int i = 0; i < this.jsButtons.length; i++) {
						setButton(jsObj, btn, i);
					}
				} else {
					btn.append("<div class='qryBtns' style='top:")
							.append(getSuitablePanelHeight()
									+ (isShowSelectedConditionSuper ? QRYCONDITIONDIVHEIGHT : 0))
							.append("px;'>");
					// With autoSubmit the query and reset buttons are hidden; the history button
					// depends only on hasHistory.
					String style = autoSubmit ? "style='display:none;'" : "style='display:inline-block;'";
					btn.append("<input type='button' id='queryBtn' ").append(style)
							.append(" value='查询'>").append("</input>");
					btn.append("<input type='button' id='resetBtn' ").append(style)
							.append(" value='重置'>").append("</input>");
					String styleHasHistory = hasHistory ? "style='display:inline-block;'" : "style='display:none;'";
					btn.append("<input type='button' id='historyQueryBtn' ").append(styleHasHistory)
							.append(" value='历史查询'>").append("</input>");
					btn.append("</div>");
				}
			}
		} catch (Exception e) {
		}
		return btn;
	}

	private int getSuitablePanelWidth() {
		// The width is the furthest right edge recorded by getFilterLeft plus RightGap.
		return maxWidth + RightGap;
	}

	private int getSuitablePanelHeight() {
		// Reads maxRowNum and splitLineFlag, so it must run after all filters are laid out.
		if (jsfd.getQueryMode() == 1) { // matrix
			int line = 0;
			int filterNum = splitLineFlag ? jsFilters.length + predefineLength : jsFilters.length; // 含预定义条件
			// Rows are the ceiling of filterNum over conditions per row; 7 filters at 3 per row
			// give 3 lines.
			if ((filterNum % jsfd.getConditionNum()) == 0) {
				line = filterNum / jsfd.getConditionNum();
			} else {
				line = filterNum / jsfd.getConditionNum() + 1;
			}
			// With bottomGap 10, a lines spacing of 5 and 3 rows, this gives 10 + 2*5 + 3*36 + 24
			// + 5 = 157.
			return bottomGap + (line - 1) * jsfd.getLines() + line * QRYCONDITIONDIVHEIGHT + 24 + 5;
		}
		// Auto-placed rows start at 0, hence maxRowNum + 1. Two positioned buttons add 24 px for
		// their own row.
		if ((this.jsButtons != null) && (this.jsButtons.length == 2))
			return (maxRowNum + 1) * cqcv.getUnitHeight() + bottomGap + 24 + 12 + 5;
		return (maxRowNum + 1) * cqcv.getUnitHeight() + bottomGap + 12 + 5;
	}

	/**
	 * 设置按钮样式
	 * 
	 * @param jsObj
	 * @param input
	 * @param i
	 */
	private void setButton(String jsObj, StringBuffer input, int i) {
		JSButton jsb = this.jsButtons[i];
		String style = genFieldDivStyle(jsb, i);
		input.append("<input type='button' id='").append(jsb.getName()).append("'").append(style).append(" value='")
				.append(jsb.getTitle()).append("'>").append("</input>");
		if (i == (this.jsButtons.length - 1)) { // 在最后一个按钮后增加一个历史查询按钮
			// After the last button a history button is added 70 px to its right. Its top is
			// raised by one condition height unless the selected-condition row is shown.
			int top = getFilterTop(jsb, i) - (isShowSelectedConditionSuper ? 0 : QRYCONDITIONDIVHEIGHT);
			int left = getFilterLeft(jsb, i) + 70;
			String styleHasHistory = hasHistory
					? "style='position: absolute;display:inline-block;left:" + left + "px;top:" + top + "px; '"
					: "style='display:none;'";
			input.append("<input type='button' id='historyQueryBtn' ").append(styleHasHistory)
					.append(" value='历史查询'>").append("</input>");
		}
	}

	private String genFieldDivStyle(JSComponent jsc, int index) {
		// Filters get the condition width and any other component gets a 60x24 box. autoSubmit
		// hides both kinds. Left is computed before top, and both calls update shared layout
		// fields.
		String style = "";
		if (jsc instanceof JSFilter) {
			style = " style='position: absolute;width: " + genConditionWidth() + "px;";
		} else {
			style = " style='position: absolute;width:60px;height:24px;";
		}
		style += autoSubmit ? "display:none;" : "display:inline-block;";
		style = getFilterLeft(jsc, style, index);
		style = getFilterTop(jsc, style, index);
		style += "'";
		return style;
	}

	private String genFilterCondition(JSFilter jsf, String txtId, int i, JSONArray gpArray) {
		String descTxt = "";
		StringBuffer htmlTxt = genTextInput(jsf, txtId, gpArray);
		StringBuffer seperator = new StringBuffer();
		int compare = jsf.getCompare();
		// Compare codes 11 to 14 add a second input with suffix _2 after a dash; 13 and 14 also
		// append an outside label.
		if (compare == 11) { // 在区间
			seperator.append("<span class=\"descWidth\">-</span>");
			htmlTxt.append(seperator).append(genTextInput(jsf, txtId + "_2", gpArray)).append(descTxt);
		} else if (compare == 12) {// 在区间(不包含两端)
			seperator.append("<span class=\"descWidth\">-</span>");
			htmlTxt.append(seperator).append(genTextInput(jsf, txtId + "_2", gpArray)).append(descTxt);
		} else if (compare == 13) {// 在区间以外
			seperator.append("<span class=\"descWidth\">-</span>");
			descTxt = "<span class=\"descOutWidth\" title=\"在...之外\" >之外</span>";
			htmlTxt.append(seperator).append(genTextInput(jsf, txtId + "_2", gpArray)).append(descTxt);
		} else if (compare == 14) {
			seperator.append("<span class=\"descWidth\">-</span>");
			descTxt = "<span class=\"descOutWidth\" title=\"在...之外(包含)\" >之外</span>";
			htmlTxt.append(seperator).append(genTextInput(jsf, txtId + "_2", gpArray)).append(descTxt);
		}

		StringBuffer braceTxt = new StringBuffer();
		StringBuffer logicTxt = new StringBuffer();
		if (this.jsfd.getQueryMode() == 1) {
			JSFilter cj = this.cacheJSFilter[i];
			int braceNum = cj.getRightBrace();
			StringBuffer braceValue = new StringBuffer();
			for (int j = 0; j < braceNum; j++) {
				braceValue.append(")");
			}
			braceTxt = genBraceTextInput(cj, braceValue.toString());
			// The last filter is judged against whichever array jsFilters holds at the time. The
			// last predefined filter and the last custom filter each get the empty logic box.
			if (i != (this.jsFilters.length - 1)) { // 只要不是最后一个都要增加逻辑操作符
				logicTxt = genLogicTextInput(jsf);
			} else {// 添加一个不能编辑的input让表格对齐
				logicTxt = genNoValueLogicTextInput();
			}
		}
		htmlTxt.append(braceTxt).append(logicTxt);
		return htmlTxt.toString();
	}

	private StringBuffer genNoValueLogicTextInput() {
		StringBuffer buffer = new StringBuffer("<input class='qryLogic' disabled ").append(" type='text'  value=''  />");
		return buffer;
	}

	private StringBuffer genLogicTextInput(JSFilter jsf) {
		// Logic 0 shows 并且; any other value shows 或者.
		StringBuffer buffer = new StringBuffer("<input class='qryLogic' disabled ")
				.append(" type='text'  value='" + (jsf.getLogic() == 0 ? "并且" : "或者") + "'  />");
		return buffer;
	}

	private StringBuffer genBraceTextInput(JSFilter jsf, String braceValue) {
		StringBuffer buffer = new StringBuffer("<input class='qryBrace' disabled ").append(" type='text'  value='"
				+ braceValue + "'  />");
		return buffer;
	}

	private StringBuffer genTextInput(JSFilter jsf, String txtId, JSONArray gpArray) {
		// Compare codes 7 and 8 give the input the hidden style class and disable it.
		boolean condition = jsf.getCompare() == 7 || jsf.getCompare() == 8;
		String className = condition ? "qryTxtHidden" : "qryTxt";
		String disabled = condition ? "disabled" : "";
		String onfocusStr = "qryValueCache = this.value;";
		String onblurStr = "if(qryValueCache != this.value){setResetBtn(false);}";
		String readOnly = "";
		try {
			// If editorConfigArg is absent or not valid JSON, the exception is ignored and the
			// input stays editable. newValue 1 overrides edit 0.
			JSONObject editorConfigArg = new JSONObject(jsf.getEditorConfigArg());
			// edit: 0:不可编辑
			if (editorConfigArg.has("edit") && editorConfigArg.getInt("edit") == 0) {
				readOnly = "readOnly";
			}
			// newValue: 1：允许输入不存在的新值
			if (editorConfigArg.has("newValue") && editorConfigArg.getInt("newValue") == 1) {
				readOnly = "";
			}
		} catch (Exception e) {

		}
		// The focus handler caches the value, and the mouseup and keyup handlers enable reset when
		// it has changed.
		StringBuffer buffer = new StringBuffer("<input " + "class='" + className + "'"
				+ readOnly
				+ " id='" + txtId + "'" + " onfocus='" + onfocusStr + "'" + " onmouseup='" + onblurStr + "'"
				+ " onkeyup='" + onblurStr + "'"
				+ " type='text' " + disabled + " value='' style='' ");
		// Attributes from the matching config filter and group are appended after the fixed ones.
		buffer.append(json2InputAttribute(jsf, gpArray)).append("/>");
		return buffer;
	}

	/**
	 * Returns the style with a top added, and updates maxRowNum, indexList and
	 * splitLineOrSelectConditionTop. The int overload below repeats the calculation without the
	 * last update.
	 */
	protected String getFilterTop(JSComponent jsc, String style, int index) {
		if (this.splitLineFlag) {
			index += predefineLength;
		}
		int divTop = 0;
		if (jsc instanceof JSFilter) {
			JSFilter jsf = (JSFilter) jsc;
			if (this.jsfd.getQueryMode() == 1) {// matrix
				int rowPos = 0;
				// Condition "2" filters are placed by raw index, three unit heights per row; the
				// others go through genNewIndex.
				if ("2".equals((jsf.getCondition()))) {
					divTop = ((index / jsfd.getConditionNum()) * 3 * cqcv.getUnitHeight());
				} else {
					int newIndex = genNewIndex(index);
					rowPos = newIndex / jsfd.getConditionNum();
					if (jsfd.getLines() == 0) {
						divTop = rowPos * 3 * cqcv.getUnitHeight();
					} else {
						divTop = (jsfd.getLines() + 20) * (rowPos - 1);
					}
					divTop += (rowPos != 0) & (jsfd.getLines() != 0) ? (jsfd.getLines() + 20) : 0;
					// maxRowNum is overwritten rather than maxed, so the last filter laid out sets
					// it.
					this.maxRowNum = newIndex / jsfd.getConditionNum() * 3;
				}
			} else {
				// A row of -1 means auto placement, three rows per index from genNewIndex. A
				// condition "2" filter keeps its row and is recorded in indexList, which button
				// rows subtract.
				int rowNum = jsf.getRow();
				if ("2".equals((jsf.getCondition()))) {
					indexList.add("" + index);
				} else if (rowNum == -1) {
					int newIndex = genNewIndex(index);
					rowNum = newIndex * 3;
				}
				this.maxRowNum = this.maxRowNum > rowNum ? this.maxRowNum : rowNum;
				divTop = rowNum * cqcv.getUnitHeight();
			}
		} else {
			// Buttons default to row 1; maxRowNum gets that row minus three per indexList entry.
			int rowNum = jsc.getRow() <= 0 ? 1 : jsc.getRow();
			divTop = rowNum * cqcv.getUnitHeight();
			rowNum = rowNum - (indexList.size() * 3);
			this.maxRowNum = this.maxRowNum > rowNum ? this.maxRowNum : rowNum;
		}

		if (splitLineFlag) {
			divTop += 6;
		}
		if (divTop >= 0) {
			style += " top:" + divTop + "px;";
		} else {
			divTop = 0;
			style += " top:" + "0px;";
		}
		// Keeps the maximum top, after clamping, for the split line and the selected-condition
		// row.
		splitLineOrSelectConditionTop = divTop > splitLineOrSelectConditionTop ? divTop : splitLineOrSelectConditionTop;
		return style;
	}

	/**
	 * 获取视图顶部属性值
	 * 
	 * @param jsc
	 * @param index
	 * @return
	 */
	protected int getFilterTop(JSComponent jsc, int index) {
		// Same calculation as the String overload, returning pixels. setButton uses it to place
		// the history button.
		if (this.splitLineFlag) {
			index += predefineLength;
		}
		int divTop = 0;
		if (jsc instanceof JSFilter) {
			JSFilter jsf = (JSFilter) jsc;
			if (this.jsfd.getQueryMode() == 1) {// matrix
				int rowPos = 0;
				if ("2".equals((jsf.getCondition()))) {
					divTop = ((index / jsfd.getConditionNum()) * 3 * cqcv.getUnitHeight());
				} else {
					int newIndex = genNewIndex(index);
					rowPos = newIndex / jsfd.getConditionNum();
					if (jsfd.getLines() == 0) {
						divTop = rowPos * 3 * cqcv.getUnitHeight();
					} else {
						divTop = (jsfd.getLines() + 20) * (rowPos - 1);
					}
					divTop += (rowPos != 0) & (jsfd.getLines() != 0) ? (jsfd.getLines() + 20) : 0;
					this.maxRowNum = newIndex / jsfd.getConditionNum() * 3;
				}
			} else {
				int rowNum = jsf.getRow();
				if ("2".equals((jsf.getCondition()))) {
					indexList.add("" + index);
				} else if (rowNum == -1) {
					int newIndex = genNewIndex(index);
					rowNum = newIndex * 3;
				}
				this.maxRowNum = this.maxRowNum > rowNum ? this.maxRowNum : rowNum;
				divTop = rowNum * cqcv.getUnitHeight();
			}
		} else { // 按钮
			int rowNum = jsc.getRow() <= 0 ? 1 : jsc.getRow();
			divTop = rowNum * cqcv.getUnitHeight();
			rowNum = rowNum - (indexList.size() * 3);
			this.maxRowNum = this.maxRowNum > rowNum ? this.maxRowNum : rowNum;
		}

		if (splitLineFlag) {
			divTop += 6;
		}
		if (divTop < 0) {
			divTop = 0;
		}
		return divTop;
	}

	protected String getFilterLeft(JSComponent jsc, String style, int index) {
		// Left is the column (at least 1) times the unit width, and maxWidth tracks the largest
		// right edge. Matrix mode replaces left with the slot times the condition width; a
		// condition "2" filter at index 4, with 3 per row and width 200, gets 200.
		int colNum = jsc.getCol() <= 0 ? 1 : jsc.getCol();
		int divLeft = colNum * cqcv.getUnitWidth();
		maxWidth = this.maxWidth > (divLeft + getRightWidth(jsc)) ? this.maxWidth : (divLeft + getRightWidth(jsc));
		if (jsc instanceof JSFilter) {
			JSFilter jsf = (JSFilter) jsc;
			if (this.jsfd.getQueryMode() == 1) { // matrix
				if ("2".equals((jsf.getCondition()))) {
					// Matrix condition "2" filters are recorded here; in normal mode getFilterTop
					// records them instead.
					indexList.add("" + index);
					divLeft = (index % jsfd.getConditionNum()) * genConditionWidth();
				} else {
					int newIndex = genNewIndex(index);
					divLeft = newIndex % jsfd.getConditionNum() * genConditionWidth();
				}
				// In matrix mode maxWidth becomes exactly one full row of conditions.
				maxWidth = genConditionWidth() * jsfd.getConditionNum();
			}
		}
		if (divLeft >= 0) {
			style += " left:" + divLeft + "px;";
		} else {
			divLeft = 0;
			style += " left:" + "0px;";
		}
		return style;
	}

	protected int getFilterLeft(JSComponent jsc, int index) {
		// Same as the String overload but returns the pixel value; setButton uses it for the
		// history button.
		int colNum = jsc.getCol() <= 0 ? 1 : jsc.getCol();
		int divLeft = colNum * cqcv.getUnitWidth();
		maxWidth = this.maxWidth > (divLeft + getRightWidth(jsc)) ? this.maxWidth : (divLeft + getRightWidth(jsc));
		if (jsc instanceof JSFilter) {
			JSFilter jsf = (JSFilter) jsc;
			if (this.jsfd.getQueryMode() == 1) { // matrix
				if ("2".equals((jsf.getCondition()))) {
					indexList.add("" + index);
					divLeft = (index % jsfd.getConditionNum()) * genConditionWidth();
				} else {
					int newIndex = genNewIndex(index);
					divLeft = newIndex % jsfd.getConditionNum() * genConditionWidth();
				}
				maxWidth = genConditionWidth() * jsfd.getConditionNum();
			}
		}
		if (divLeft < 0) {
			divLeft = 0;
		}
		return divLeft;
	}

}
