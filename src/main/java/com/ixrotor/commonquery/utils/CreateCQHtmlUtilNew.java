/*
 * Renders a query panel as one HTML string: a positioned div for each filter condition, a button
 * bar, a hidden copy of the query JSON, and an inline script that creates the client-side
 * QueryPanel and a required-field validate function. creatCQHtml is the entry point: it computes
 * the label width, then addQueryCondition passes each filter through setFilter, genFilterCondition
 * and genInput to the text, checkbox, radio, color-lump and "more" builders, and addQueryBtn adds
 * the buttons. Layout state lives in shared fields: as each div is styled, getFilterTop and
 * getFilterLeft raise maxRowNum, maxWidth and splitLineOrSelectConditionTop, and
 * getSuitablePanelHeight reads them afterwards, so height must be computed after the conditions
 * are built. The private fields are never reset, so counters such as inputMap and requiredTxtId
 * carry over if creatCQHtml runs twice on one object.
 */
package com.ixrotor.commonquery.utils;

import com.fendavik.exception.FendavikException;
import com.runqian.mis2.util.ReadConfInfo;
import com.ixrotor.commonquery.CommonQueryTools;
import com.ixrotor.commonquery.abstracts.CreateCQHtmlUtil;
import com.ixrotor.commonquery.vo.JSButton;
import com.ixrotor.commonquery.vo.JSComponent;
import com.ixrotor.commonquery.vo.JSFilter;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.NGRPathUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：重写CreateCQHtml类
 */
public class CreateCQHtmlUtilNew extends CreateCQHtmlUtil{

    /**
     * Widest label in pixels, computed in creatCQHtml before any condition is built. It is
     * subtracted from each filter width in genEditDiv, getShowNum and showItem, narrows the
     * selected-condition strip, and is emitted to the script as labelWidth.
     */
    private int labelWidth = 0;
    /**
     * Kept so that genDsItems, which runs deep inside addQueryCondition, can pass the request on
     * to CommonQueryTools.genSelection.
     */
    private HttpServletRequest request;
    /**
     * Pixel width of one option slot. genBooleanInput and genOtherInput reset it per filter, and
     * genOtherInput may override it with the editor's optionLength. It is the divisor in
     * getShowNum and showItem and sets the slot width in genEditSpan and the color-lump width.
     */
    private int optionLength = 0;
    /**
     * Default option slot width, restored before each boolean or option-list filter so that one
     * filter's optionLength does not leak into the next.
     */
    private int defOptLength = 95;
    /**
     * Number of characters of an option label passed to getSubstring. genOtherInput recomputes it
     * as (optionLength - 30) / fontSize; for example 95 and 12 give 65 / 12 = 5. genBooleanInput
     * reuses whatever value was left.
     */
    private int itemLabelNum = 5;
    /**
     * Occurrence counter per filter name, so repeated names get distinct element ids with suffixes
     * _0, _1, _2. Values are stored as Byte, so a count past 127 wraps to a negative suffix.
     */
    private Map<String, Byte> inputMap = new HashMap<String, Byte>();
    /**
     * Comma-joined ids of the text inputs of required filters. setFilter appends "id," and
     * addQueryCondition strips the trailing comma; the script's validate function splits it again.
     */
    private String requiredTxtId = new String();
    /**
     * Set by showItem to the opposite of "all items fit". genTextInput copies it into the
     * needDefaultWidth attribute as "true" or "false".
     */
    private boolean needRealWidth = false;
    /**
     * Read from the JSON "autoSubmit" key only when showBtn is true. When set, genFieldDivStyle
     * adds display:none and addQueryBtn hides the query and reset buttons and their bar. It is
     * assigned after addQueryCondition has run.
     */
    private boolean autoSubmit = false;
    /**
     * Read from the JSON "allowHistory" key; controls whether the historyQueryBtn is shown in both
     * button layouts.
     */
    private boolean hasHistory = false;
    /**
     * Becomes true once the custom filters replace the predefined ones. After that, getFilterTop
     * shifts every filter down by splitLineTop and getSuitablePanelHeight also counts the
     * predefined filters.
     */
    private boolean splitLineFlag = false;
    /**
     * Running maximum of the div tops produced by both getFilterTop overloads. The split line and
     * the selected-condition strip are placed one condition height below it.
     */
    private int splitLineOrSelectConditionTop = 0;
    /**
     * Vertical offset added to every custom filter's top once splitLineFlag is set: the lowest
     * predefined top plus one condition height.
     */
    private int splitLineTop = 0;
    /**
     * Height in pixels of one condition row div. It also spaces the split line, the
     * selected-condition strip and the extra panel height added when that strip is shown.
     */
    private static final int QRYCONDITIONDIVHEIGHT = 36;
    /**
     * Number of predefined filters, saved just before jsFilters is replaced by the custom set, so
     * that the panel height covers both sets.
     */
    private int predefineLength = 0;

    /**
     * Returns the full markup in this order: extension includes, the panel div (conditions,
     * buttons, hidden JSON), then a deferred script. Steps depend on order: the label width must
     * exist before addQueryCondition builds edit divs that subtract it, and the panel height must
     * be read after addQueryCondition has raised maxRowNum. If parsing the JSON fails here, the
     * panel is still emitted without buttons.
     */
    @Override
    public String creatCQHtml(String jsObj, String jsonString, String extendJS, String extendCss, String contextName, HttpServletRequest req, String realTimeFlag, boolean showBtn, boolean isShowSelectedCondition) {
        // Stored first because genDsItems reads it while addQueryCondition is running.
        request = req;
        isShowSelectedConditionSuper = isShowSelectedCondition;

        // The comparison configuration file is read from the application's physical path and
        // handed to the superclass before init runs.
        String configJson = ReadFile.getFileContent(PathUtils.getAppPhyPath()+ NGRPathUtils.getSWFPath()+"custom/Compare_zh-cn.json");
        super.initCommonQueryConfig(configJson);
        // init receives the raw JSON. formatJson runs afterwards, so its query_status entries
        // reach only the panel attributes, the hidden content div and the input attributes built
        // from the formatted string.
        init(jsonString);
        jsonString = formatJson(jsonString);

        // Configured data format, emitted verbatim into a single-quoted script variable.
        String dataFormat = ReadConfInfo.getPropery("conf_dataFormat");
        StringBuffer buf = new StringBuffer();
        extendFiles(extendJS, extendCss, buf,contextName);
        Integer.parseInt(cqcv.getConditionWidth());
        //重写计算标签宽度的方法
        //1.确定最大的字符数量
        int maxChar = 0;
        // Label width per filter is fontSize * characters + 12 + 33 - 6 per ASCII letter, keeping
        // the maximum. For example, font 12 and the four-letter title "Name" give 48 + 45 - 24 =
        // 69.
        for(int i=0;i<jsFilters.length;i++){

            // formatLabel shortens titles longer than fieldnameWidth to fieldnameWidth - 1
            // characters plus "..".
            String str = formatLabel(jsFilters[i].getTitle());
            int k=0;
            for(int j=0;j<str.length();j++){
                // CheckLanguage returns 0 only for a single ASCII letter, so k counts Latin
                // letters; each one takes 6 px off the width.
                if(this.CheckLanguage(str.charAt(j))==0){
                    k++;
                }
            }
            // Longest shortened title, compared with fieldnameWidth below.
            maxChar = Math.max(maxChar,str.length());
            //判断是否有"..",再设置宽度
            if(str.indexOf("..")==-1){
                // For an untruncated title, the actual character count drives the width.
                labelWidth = Math.max(labelWidth,
                        Integer.parseInt(cqcv.getFontSize())*str.length()+ 12+33 - k*6);
            }else{
                // A truncated title is sized by fieldnameWidth rather than by its shortened
                // length.
                labelWidth = Math.max(labelWidth,
                        Integer.parseInt(cqcv.getFontSize())*this.jsfd.getFieldnameWidth()+ 12+33 - k*6);
            }
        }
        // When every title is shorter than fieldnameWidth, all labels are widened to
        // fieldnameWidth characters. For example, fieldnameWidth 6, font 12 and "Age" give 72 + 45
        // - 18 = 99.
        if(this.jsfd.getFieldnameWidth() > maxChar){
            for(int i=0;i<jsFilters.length;i++){

                // This pass uses the raw title, not the formatLabel result, when counting letters.
                String str = jsFilters[i].getTitle();
                int k=0;
                for(int j=0;j<str.length();j++){
                    if(this.CheckLanguage(str.charAt(j))==0){
                        k++;
                    }
                }
                labelWidth = Math.max(labelWidth,
                        Integer.parseInt(cqcv.getFontSize())*this.jsfd.getFieldnameWidth()+ 12+33 - k*6);
            }
        }


        // In query mode 1, proBrace runs before the conditions are built; setFilter and
        // genFilterCondition then read brace counts and logic from cacheJSFilter at the same
        // index.
        if(jsfd.getQueryMode() == 1){
            this.proBrace(jsonString);
        }
        StringBuffer outter = new StringBuffer();
        // Building the conditions here fills inputMap, requiredTxtId, maxRowNum and the split-line
        // state that the height and script code below rely on.
        StringBuffer input = addQueryCondition(jsObj, jsonString);
        StringBuffer btn = new StringBuffer();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
            // An absent key or the string "null" gives false. Any other non-boolean value throws
            // JSONException, which is caught below and skips the buttons.
            hasHistory = json.has("allowHistory") ? ("null".equals(json.getString("allowHistory")) ? false : json.getBoolean("allowHistory")) : false;
            if(showBtn){
                autoSubmit = json.has("autoSubmit") ? ("null".equals(json.getString("autoSubmit")) ? false : json.getBoolean("autoSubmit")) : false;
                // Without showBtn, btn stays empty and autoSubmit keeps its previous value.
                btn = addQueryBtn(jsObj);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Panel height is the computed height plus one condition height when the
        // selected-condition strip is shown; for example 120 becomes 156px.
        outter.append("<div id='")
                .append(jsObj).append("' class='qryPanelDiv")
                .append("' style='font-size: ")
                .append(cqcv.getFontSize())
                .append("px;height: ")
                .append(getSuitablePanelHeight()+(isShowSelectedConditionSuper ? QRYCONDITIONDIVHEIGHT : 0) + "px")
                .append(";display:block' ");
        // Every top-level JSON key except the two group arrays becomes an attribute of the panel
        // div.
        outter.append(json2PanelAttribute(jsonString));
        outter.append(">");
        // The formatted JSON is placed in a hidden div for the client script to read.
        outter.append("<div id='commonQueryContent' style='display:none;'>"+jsonString+"</div>\n");
        outter.append(input);
        outter.append(btn);
        outter.append("</div>");
        buf.append(outter);
        buf.append("<script language=\"javascript\" defer=\"defer\">").append("\n");
        // Script globals below are read by the client-side query code; oneConditionWidth and
        // twoConditionWidth start at 0 here.
        buf.append("var ").append(jsObj).append(";\n");
        buf.append("var dataFormat = '"+dataFormat+"';");
        buf.append("var realTimeFlag = '"+realTimeFlag+"';");
        buf.append("var oneConditionWidth = 0;");//最长条件的宽度
        buf.append("var qryValueCache = '';");

        buf.append("var symbolWidth =40;");
        // The server-computed label width is passed to the client so both sides lay out labels the
        // same way.
        buf.append("var labelWidth ="+labelWidth+";");
        buf.append("var queryMode ="+jsfd.getQueryMode()+";");
        buf.append("var twoConditionWidth = 0;");

        // The text inputs call setResetBtn(false) once their value differs from the cached one,
        // enabling the reset button.
        buf.append("function setResetBtn(flag){$('#resetBtn').attr('disabled',flag)}").append("\n");

        // On document ready, the script creates the QueryPanel under the jsObj name, styles the
        // three buttons, disables reset, passes contextName to setCondition, sizes #panel to the
        // panel height plus forBtnHeight, and calls draw.
        buf.append("$(document).ready(function(){").append("\n");
        buf.append(jsObj+" = new QueryPanel('"+jsObj+"');").append("\n");
        buf.append("$('#queryBtn').button();").append("\n");
        buf.append("$('#resetBtn').button();").append("\n");
        buf.append("$('#historyQueryBtn').button();").append("\n");
        buf.append("$('#resetBtn').attr('disabled',true);").append("\n");
        buf.append(jsObj).append(".setCondition('").append(contextName).append("');").append("\n");
        buf.append("if($('#panel')){$('#panel').css('height',").append(this.getSuitablePanelHeight()+forBtnHeight).append(")};").append("\n");
        buf.append(jsObj).append(".draw(").append(");});").append("\n");

        // validate walks the required ids in order and focuses the first empty one, returning the
        // string 'false'. The alert appears only when it is called with 'btnClick'; when all
        // fields are filled it returns undefined.
        buf.append("var requiredTxtId='" +requiredTxtId+ "';").append("\n");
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
     * Copies each top-level key except groups and btnGroups as key='value' using getString. If
     * parsing fails, it returns whatever was appended before the exception (empty when the
     * constructor fails).
     */
    private String json2PanelAttribute(String jsonString) {
        StringBuffer attributes = new StringBuffer();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator it = json.keys();
            while(it.hasNext()) {
                String key = (String)it.next();
                String value = json.getString(key);
                if("groups".equals(key) || "btnGroups".equals(key)) continue;
                attributes.append(key).append("='").append(value).append("' ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attributes.toString();
    }


    /**
     * Shortens a title only when it is longer than fieldnameWidth. The loop stops at index
     * fieldnameWidth and keeps fieldnameWidth - 1 characters plus ".."; for example, width 4 turns
     * "Category" into "Cat..". Shorter titles, including "", come back unchanged through the
     * result=="" check.
     */
    private String formatLabel(String title) {
        String result = "";
        String str=title;
        for(int i=0;i<str.length();i++){
            if(i>=this.jsfd.getFieldnameWidth()){
                if(1==str.length()){
                    result = str.substring(0, i-1) ;
                }else{
                    result = str.substring(0, i-1) + "..";
                }
                break;
            }
        }
        if(result==""){
            result = str;
        }
        return result;
    }


    /**
     * For each filter with a non-empty status string, removes all whitespace, parses the string as
     * a JSON object and stores it under query_status. Any failure returns the original string
     * unchanged, because jsonString is replaced only after the loop completes.
     */
    private String formatJson(String jsonString) {
        try{
            try {
                JSONObject json = new JSONObject(jsonString);
                JSONArray groups = json.getJSONArray("groups");
                for(int i = 0;i < groups.length(); i++) {
                    JSONArray filters = groups.getJSONObject(i).getJSONArray("filters");
                    for(int j = 0; j < filters.length(); j++) {
                        JSONObject filter = filters.getJSONObject(j);
                        if(filter.has("status")){
                            String status = filter.getString("status");
                            if(status.length() > 0){
                                // The pattern strips every whitespace character, including those
                                // inside quoted values of the status JSON.
                                status = status.trim().replaceAll("\\s*|\t|\r|\n", "");
                                JSONObject statusJson = new JSONObject(status.trim());
                                filter.put("query_status", statusJson);
                            }
                        }
                    }
                }
                jsonString = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch(Throwable e){}
        return jsonString;
    }

    /**
     * Emits the predefined filters, then, if custom filters exist, a split line followed by the
     * custom filters, then the optional selected-condition strip. jsFilters and cacheJSFilter are
     * replaced in place, so every later reader, including getSuitablePanelHeight and the "last
     * filter" test in genFilterCondition, sees the custom set.
     */
    protected StringBuffer addQueryCondition(String jsObj, String jsonString){
        StringBuffer input = new StringBuffer();
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray grpJsonArray = json.getJSONArray("groups");
            // Each setFilter call styles one div and raises splitLineOrSelectConditionTop and
            // maxRowNum as a side effect.
            for(int j=0;j<jsFilters.length;j++){
                setFilter(jsObj,input,j,grpJsonArray);
            }
            // Width of the split line and selected-condition strip; 300 when the JSON has no width
            // key.
            int splitLineOrSelectConditionWidth = json.has("width") ? json.getInt("width") : 300;
            //此处为JSFilters赋值
            if(jsFiltersCustom.length > 0){
                // Saved before the swap; getSuitablePanelHeight adds it back so the height covers
                // both sets.
                predefineLength = jsFilters.length;//预定义长度
                jsFilters = jsFiltersCustom;
                cacheJSFilter = cacheJSFilterCustom;
                splitLineFlag = true;
                // Custom filters start one condition height below the lowest predefined div. For
                // example, a lowest top of 72 gives a split line and offset of 108.
                splitLineTop = splitLineOrSelectConditionTop + QRYCONDITIONDIVHEIGHT;
                input.append("<div id='splitLine' class='qryConditionDiv' style='width:"+splitLineOrSelectConditionWidth+"px;border-top:solid 1px #CCCCCC;position: absolute; display: inline-block; left: 0px; top: "+(splitLineOrSelectConditionTop + QRYCONDITIONDIVHEIGHT)+"px;'></div>");
                // inputMap is not cleared, so a custom filter reusing a predefined name gets the
                // next id suffix.
                for(int j=0;j<jsFilters.length;j++){
                    setFilter(jsObj,input,j,grpJsonArray);
                }
            }
            //此处展示已选旋转条件
            if(isShowSelectedConditionSuper){
                // By this point splitLineOrSelectConditionTop includes the custom filters, so the
                // strip sits one condition height below the lowest div of either set.
                input.append("<div id='" + jsObj + "_selectCondition' class='qryConditionDiv' style='width:"+splitLineOrSelectConditionWidth+"px;position: absolute; display: inline-block; left: 10px; top: "+(splitLineOrSelectConditionTop + QRYCONDITIONDIVHEIGHT)+"px;'>");
                input.append("<div style='float:right;display:inline;margin-top:6px; '>");
                input.append("<font title='已选条件' class='qryLabel' style='font-size:12px;font-weight:bold;width:48;'>已选条件</font>");
                input.append("<span class='compareSpan' id='" + jsObj + "_已选条件_span_0' style='width:12px' type='runqian'>：</span>");
                // The conditions container takes the strip width minus the label column; for
                // example 300 - 99 leaves 201px.
                int conditionsSpanWidth = splitLineOrSelectConditionWidth-labelWidth;
                input.append("<div class='' id='" + jsObj + "_conditions_span' style='float:left;width:"+conditionsSpanWidth+"px;' type='runqian'>");
                input.append("</div></div>");
                input.append("</div>");
            }

            // Every required id was appended with a trailing comma, so when a comma is present the
            // last character is one.
            if(requiredTxtId.indexOf(",") != -1){
                requiredTxtId = requiredTxtId.substring(0, requiredTxtId.length()-1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * Returns 0 for one ASCII letter a–z or A–Z and 1 for anything else (digits, punctuation,
     * CJK). Callers count the zeros.
     */
    private int CheckLanguage(char charAt) {
        if(String.valueOf(charAt).matches("[a-zA-Z]")){
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * Builds one condition div: label, optional star and braces, compare span, then the inputs
     * from genFilterCondition. Index i refers to both jsFilters and cacheJSFilter, so the two
     * arrays must stay aligned.
     */
    private void setFilter(String jsObj, StringBuffer input,int i,JSONArray gpArray)
            throws JSONException {
        JSFilter f = jsFilters[i];
        int index = 0;
        // The first time a name is seen it is stored as 0; later occurrences increment the stored
        // count and use it as the suffix.
        if(inputMap.get(f.getName()) != null){
            index = inputMap.get(f.getName());
            index++;
            inputMap.put(f.getName(), (byte) index);
        }else{
            inputMap.put(f.getName(), (byte) 0);
        }
        // Ids follow jsObj_name_kind_index. For example, jsObj "qp" and name "t.age" give
        // "qp_t_age_div_0" after the dot replacement below.
        String divId = jsObj+"_"+f.getName()+"_div_"+index;
        String txtId = jsObj+"_"+f.getName()+"_txt_"+index;
        String spanId = jsObj+"_"+f.getName()+"_span_"+index;

        // Dots become underscores so the ids can be used in jQuery "#id" selectors such as the one
        // in validate.
        divId = divId.replace(".", "_");
        txtId = txtId.replace(".", "_");
        spanId = spanId.replace(".", "_");

        // genFieldDivStyle is called even when the style is replaced just below, because its
        // getFilterLeft and getFilterTop calls update maxWidth, maxRowNum, indexList and
        // splitLineOrSelectConditionTop.
        String style = genFieldDivStyle(f,i);
        // Condition "2" filters get a hidden div sized to the filter width and one condition
        // height, with no left or top.
        if(f.getCondition().equals("2")){
            style =" style='position:absolute;width:" + getFilterWidth(f)  + "px;height:"+QRYCONDITIONDIVHEIGHT+"px;line-height:"+QRYCONDITIONDIVHEIGHT+"px;display:none;";
        }
        input.append("<div id='")
                .append(divId)
                .append("' class='qryConditionDiv' ")
                .append(style)
                .append(" ");
        input.append(">").append("<div style='float:right;display:inline;margin-top:6px; '>");

        StringBuffer braceTxt = new StringBuffer();
        // In query mode 1, the left brace input shows as many "(" as cacheJSFilter's leftBrace;
        // for example 2 gives "((".
        if(jsfd.getQueryMode() == 1){
            JSFilter cj = cacheJSFilter[i];
            int braceNum = cj.getLeftBrace();
            StringBuffer braceValue = new StringBuffer();
            for(int j=0; j<braceNum; j++){
                braceValue.append("(");
            }
            braceTxt = genBraceTextInput(cj,braceValue.toString());
        }
        input.append(braceTxt);
        // The required flag is read from the field directly; "1" adds a red star and records the
        // text input id for validate.
        if(f.required.equals("1")){
            input.append("<span style='color:red;float:left;line-height:24px;font-size:14px;display:block;'>*</span>");
            this.requiredTxtId += txtId + ",";
        }
        // The label width is fontSize * fieldnameWidth. The output of genPrefix is inserted right
        // after the opening style quote and before </span>, so it has to close the attribute and
        // the opening tag itself.
        input.append("	<font conditionName='")
                .append(f.getName())
                .append("' conditionAliasName='")
                .append(f.getTitle())
                .append("' title='")
                .append(f.getTitle())
                .append("' class='qryLabel' style='font-size:")
                .append(cqcv.getFontSize())
                .append("px;width:")
                .append(Integer.parseInt(cqcv.getFontSize())*this.jsfd.getFieldnameWidth())
                .append(";'>")
                .append(getSubstring(f.getTitle(),this.jsfd.getFieldnameWidth()))

                .append("	</font>").append("	<span  class='compareSpan'")
                .append(" id='").append(spanId)
                .append("' style='").append(genPrefix(f.compare))
                .append("</span>");

        // Inputs go inside the inner right-floated div, and both divs are closed after them.
        input.append(this.genFilterCondition(f,txtId,i,gpArray));
        input.append("</div>")
                .append("</div>")
                .append("\n");
    }

    /**
     * Same key-to-attribute copy as json2PanelAttribute, applied to one group object and skipping
     * its filters array.
     */
    private String json2FiltersAttribute(JSONObject gpObj) {
        StringBuffer attributes = new StringBuffer();
        try {
            Iterator it = gpObj.keys();
            while(it.hasNext()) {
                String key = (String)it.next();
                String value = gpObj.getString(key);
                if("filters".equals(key)) continue;
                attributes.append(key).append("='").append(value).append("' ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attributes.toString();
    }

    /**
     * Exactly two configured buttons are laid out with setButton at their own positions. Any other
     * non-null count gets a fixed bar with query, reset and history buttons. A null array or a
     * thrown exception leaves whatever was built so far.
     */
    protected StringBuffer addQueryBtn(String jsObj){
        StringBuffer btn = new StringBuffer();
        try{
            if(jsButtons!=null){
                if(jsButtons.length==2){//默认查询、重置按钮
                    for(int i=0;i<jsButtons.length;i++){
                        setButton(jsObj,btn,i);
                    }
                }else{
                    // The bar's top equals the panel height, plus one condition height when the
                    // selected-condition strip is shown; for example 120 becomes 156.
                    btn.append("<div class='qryBtns' style='top:").append(
                            this.getSuitablePanelHeight()+(isShowSelectedConditionSuper ? QRYCONDITIONDIVHEIGHT : 0))
                            .append("px;"+(autoSubmit ? "display:none" : "")+"'>");
                    //查询button
                    String style = autoSubmit ? "style='display:none;'" : "style='display:inline-block;'";
                    btn.append("<input type='button' id='queryBtn' ").append(style)
                            .append(" value='查询'>").append("</input>");
                    //重置button
                    btn.append("<input type='button' id='resetBtn' ").append(style)
                            .append(" value='重置'>").append("</input>");

                    String styleHasHistory = hasHistory ? "style='display:inline-block;'" : "style='display:none;'";
                    //历史查询
                    btn.append("<input type='button' id='historyQueryBtn' ").append(styleHasHistory)
                            .append(" value='历史查询'>").append("</input>");

                    btn.append("</div>");
                }
            }
        }catch(Exception e){
        }
        return btn;
    }


    /**
     * Panel width from the superclass definition, truncated to int.
     */
    private int getSuitablePanelWidth() {
        return (int)this.jsfd.getWidth();
    }

    /**
     * Counts the filters, including the predefined ones after a split. A single filter, or no more
     * filters than getConditionNum, gives bottomGap + first filter height + 29. Otherwise the
     * height is (maxRowNum + 1) * unitHeight + bottomGap + 17; for example maxRowNum 6, unitHeight
     * 12 and bottomGap 10 give 111. The short branch with an empty jsFilters array throws
     * ArrayIndexOutOfBoundsException.
     */
    private int getSuitablePanelHeight(){
        int filterNum = this.jsFilters.length;
        if(splitLineFlag){
            filterNum += predefineLength;
        }

        int advanceConditionNum = this.jsfd.getConditionNum();
        int suitableHeight = 0;
        if(filterNum==1 || filterNum <= advanceConditionNum){
            suitableHeight = bottomGap+jsFilters[0].getHeight()+24+5;
        }else{
            suitableHeight = (this.maxRowNum+1)*cqcv.getUnitHeight()+bottomGap+12+5;
        }
        if(splitLineFlag){

        }
        return suitableHeight;
    }

    /**
     * Emits one positioned 60x24 button with its name as id. After the last button it adds the
     * history button 70px to the right of that button's left.
     */
    private void setButton(String jsObj, StringBuffer input, int i){
        JSButton jsb = jsButtons[i];
        String style = genFieldDivStyle(jsb,i);
        input.append("<input type='button' id='")
                .append(jsb.getName())
                .append("'")
                .append(style)
                .append(" value='")
                .append(jsb.getTitle())
                .append("'>")
                .append("</input>");

        if(i==jsButtons.length-1){

            // The history button's top is the last button's top, moved up one condition height
            // unless the selected-condition strip is shown. For example, row 4 with unitHeight 12
            // gives 48, or 12 without the strip. This call repeats the button's maxRowNum update.
            int top = this.getFilterTop(jsb, i) - (isShowSelectedConditionSuper ? 0:QRYCONDITIONDIVHEIGHT);
            int left = this.getFilterLeft(jsb, i) + 70;
            String styleHasHistory = hasHistory ? "style='position: absolute;display:inline-block;left:"+left+"px;top:"+top+"px; '" : "style='display:none;'";
            //历史查询
            input.append("<input type='button' id='historyQueryBtn' ").append(styleHasHistory)
                    .append(" value='历史查询'>").append("</input>");
        }
    }

    /**
     * Filters are sized by their own width; any other component gets a fixed 60x24 box. Left is
     * appended before top, and the closing quote comes last.
     */
    private String genFieldDivStyle(JSComponent jsc, int index) {
        String style = "";
        if(jsc instanceof JSFilter){
            style = " style='position: absolute;width: "
                    + getFilterWidth(jsc) + "px;";
        }else{
            style = " style='position: absolute;width:60px;height:24px;";
        }
        style += autoSubmit ? "display:none;" : "display:inline-block;";
        style = this.getFilterLeft(jsc, style,index);
        style = this.getFilterTop(jsc, style,index);
        style += "'";
        return style;
    }


    /**
     * Builds the first input. Compare codes 11 to 14 add a "-" separator and a second input with
     * id txtId_2. Code 12 raises the separator, and 13 and 14 append an "之外" span that differs
     * only in its title. In query mode 1, right braces and a logic field follow.
     */
    private String genFilterCondition(JSFilter jsf,String txtId, int i,JSONArray gpArray){
        // Stays empty for codes 11 and 12, so appending it there adds nothing.
        String descTxt = "";
        //判断比较符，设置范围条件描述
        //判断是否为范围条件
        StringBuffer htmlTxt = genInput(jsf,txtId,gpArray);
        StringBuffer seperator = new StringBuffer();
        int compare = jsf.getCompare();
        if(compare == 11){
            seperator.append("<span class=\"descWidth\">")
                    .append("-</span>");
            htmlTxt.append(seperator)
                    .append(genInput(jsf,txtId+"_2",gpArray))
                    .append(descTxt);
        }else if(compare == 12){
            seperator.append("<span style='vertical-align:30%;' class=\"descWidth\">")
                    .append("-</span>");
            htmlTxt.append(seperator)
                    .append(genInput(jsf,txtId+"_2",gpArray))
                    .append(descTxt);
        }else if(compare == 13){
            seperator.append("<span class=\"descWidth\">")
                    .append("-</span>");
            descTxt = "<span class=\"descOutWidth\" title=\"在...之外\" >"+"之外"+"</span>";
            htmlTxt.append(seperator)
                    .append(genInput(jsf,txtId+"_2",gpArray))
                    .append(descTxt);
        }else if(compare == 14){
            seperator.append("<span class=\"descWidth\">")
                    .append("-</span>");
            descTxt = "<span class=\"descOutWidth\" title=\"在...之外(包含)\" >"+"之外"+"</span>";
            htmlTxt.append(seperator)
                    .append(genInput(jsf,txtId+"_2",gpArray))
                    .append(descTxt);
        }

        StringBuffer braceTxt = new StringBuffer();
        StringBuffer logicTxt = new StringBuffer();

        // Right braces come from cacheJSFilter at the same index, e.g. rightBrace 1 gives ")".
        if(jsfd.getQueryMode() == 1){
            JSFilter cj = cacheJSFilter[i];
            int braceNum = cj.getRightBrace();
            StringBuffer braceValue = new StringBuffer();
            for(int j=0; j<braceNum; j++){
                braceValue.append(")");
            }
            braceTxt = genBraceTextInput(cj,braceValue.toString());
            // The last filter of the current jsFilters array, which is the custom set after a
            // split, gets a blank logic field; the others show their own logic value.
            if(i != jsFilters.length-1){
                logicTxt = genLogicTextInput(jsf);
            }else{
                logicTxt = genNoValueLogicTextInput();
            }
        }
        htmlTxt.append(braceTxt).append(logicTxt);
        String result = htmlTxt.toString();
        return result;
    }

    /**
     * 生成无值类型的文本框
     * @return
     */
    private StringBuffer genNoValueLogicTextInput() {
        // A disabled blank input placed in the logic slot after the last condition.
        StringBuffer input =new StringBuffer("<input class='qryLogic' disabled ");
        return input.append(" type='text'  value=''  />");
    }

    /**
     * 生成“并且、或者”
     * @param jsf
     * @return
     */
    private StringBuffer genLogicTextInput(JSFilter jsf) {
        StringBuffer input =new StringBuffer("<input class='qryLogic' disabled ");
        // Logic 0 shows "并且"; any other value shows "或者".
        return input.append(" type='text'  value='"+(jsf.getLogic()==0?"并且":"或者")+"'  />");
    }


    /**
     * 生成括号
     * @param jsf
     * @return
     */
    private StringBuffer genBraceTextInput(JSFilter jsf,String braceValue) {
        // A disabled text input whose value is the brace string built by the caller, possibly
        // empty.
        StringBuffer input =new StringBuffer("<input class='qryBrace' disabled ");
        return input.append(" type='text'  value='"+braceValue+"'  />");
    }

    /**
     * A CheckBoxShow editor takes priority over dispType. Otherwise dispType must be exactly one
     * character from 2 to 5 to choose an option widget, and anything else, including "", gets a
     * plain text input.
     */
    private StringBuffer genInput(JSFilter jsf,String txtId, JSONArray gpArray) {
        String dispType = this.getDispType(jsf);
        if(("com.ixrotor.commonquery.show.CheckBoxShow").equals(jsf.getEditor())){
            return this.genBooleanInput(jsf,txtId, gpArray);
        }else if(dispType.matches("[2-5]")){
            return this.genOtherInput(dispType,jsf,txtId, gpArray);
        }else{
            return this.genTextInput(jsf,txtId, gpArray);
        }
    }

    /**
     * Renders a single checkbox from the editor config's on, off and title. It is pre-checked when
     * an active group filter (condition not "0") with the same name has an editorArg equal to
     * "on". If the config is not JSON, only the opening edit div is returned.
     */
    private StringBuffer genBooleanInput(JSFilter jsf,String txtId, JSONArray gpArray) {
        // The default slot width is restored, since the previous filter may have left a custom
        // optionLength.
        optionLength = defOptLength;
        StringBuffer inputHtml = new StringBuffer();
        String editorArg = jsf.getEditorConfigArg();
        inputHtml.append(this.genEditDiv(jsf));
        String checked = "";
        String dispTag = "";
        // Condition "3" renders the control disabled; the same rule applies to the radio, checkbox
        // and color-lump items.
        if(jsf.getCondition().equals("3")){
            dispTag = "disabled = 'disabled'";
        }
        try {
            JSONObject editorObj = new JSONObject(editorArg);
            //若选中则value,否则空
            //本次选中的，是否为后台已经选中
            for(int i = 0; i < gpArray.length(); i++){
                JSONArray jsfArray = gpArray.getJSONObject(i).getJSONArray("filters");
                for(int k=0;k<jsfArray.length();k++){
                    JSONObject jsfObj = jsfArray.getJSONObject(k);
                    if(("0").equals(jsfObj.getString("condition"))){continue;}

                    if(jsf.getName().equals(jsfObj.getString("name"))){
                        // org.json getString throws on a missing key instead of returning null, so
                        // a filter entry without editorArg ends the build through the catch below.
                        if(jsfObj.getString("editorArg") != null && editorObj.getString("on") != null){
                            if(jsfObj.getString("editorArg").equals(editorObj.getString("on"))){
                                checked = "checked";
                                // break leaves only the inner filter loop; the remaining groups
                                // are still scanned.
                                break;
                            }
                        }
                    }
                }
            }
            inputHtml.append(this.genEditSpan());
            inputHtml.append("<span style='height:20px' title='"+editorObj.getString("title")+"' >")
                    .append("<input "+dispTag+" type='checkbox' ")
                    .append("id='"+txtId+"' ")
                    .append("class='qryBoolenValueCheckBox' onclick='boolenValueCheckBoxEvent(this);' ")
                    .append("name='"+jsf.getName()+"_checkbox' ")
                    .append(checked)
                    .append(" title='"+editorObj.getString("title")+"' ")
                    .append("onVal='"+editorObj.getString("on")+"' ")
                    .append("offVal='"+editorObj.getString("off")+"' ")
                    .append(" value='' ");
            inputHtml.append(this.json2InputAttribute(jsf,gpArray));
            inputHtml.append("/>&nbsp;"+this.getSubstring(editorObj.getString("title"),itemLabelNum)+"</span>");
            inputHtml.append("</span>");
            inputHtml.append("</div>");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inputHtml;
    }

    /**
     * compare codes 7 and 8 render a disabled input with the qryTxtHidden class. The focus handler
     * caches the value, and mouseup or keyup enable the reset button once the value differs.
     */
    private StringBuffer genTextInput(JSFilter jsf,String txtId, JSONArray gpArray){
        boolean condition = jsf.getCompare() == 7 || jsf.getCompare() == 8;
        String className = condition ? "qryTxtHidden" : "qryTxt";
        String disabled = condition ? "disabled" : "";
        String onfocusStr = "qryValueCache = this.value;";
        String needDefaultWidth = "false";
        if(needRealWidth){
            needDefaultWidth = "true";
        }
        String readOnly = "";
        try{
            // An edit value of 0 makes the input read-only unless newValue is 1; for example
            // {"edit":0,"newValue":1} stays editable. A config that is not JSON is ignored.
            JSONObject editorConfigArg = new JSONObject(jsf.getEditorConfigArg());
            if(editorConfigArg.has("edit")){
                if(editorConfigArg.getInt("edit") == 0){
                    readOnly = "readOnly";
                }
            }

            if(editorConfigArg.has("newValue")){
                if(editorConfigArg.getInt("newValue") == 1){
                    readOnly = "";
                }
            }
        } catch (Exception ex){}
        String onblurStr = "if(qryValueCache != this.value){setResetBtn(false);}";
        StringBuffer buffer = new StringBuffer("<input style='float:left' class='"+className+"'")
                .append(readOnly)
                .append(" id='" +txtId
                        + "' onfocus='"+ onfocusStr
                        + "' onmouseup='"+ onblurStr
                        + "' onkeyup='"+ onblurStr
                        + "' type='text' "+ disabled+" value='' query_status='-1'"
                        + " style='' needDefaultWidth='"+ needDefaultWidth + "' ");
        buffer.append(json2InputAttribute(jsf,gpArray))
            .append("/>");
        return buffer;
    }

    /**
     * For each active group filter (condition not "0") whose name matches, dumps all of its keys,
     * then its group's keys except filters, as key='value' attributes. A name that matches in
     * several groups repeats the attributes. A missing condition or name key stops the scan with
     * partial output.
     */
    private String json2InputAttribute(JSFilter jsf,JSONArray gpArray) {
        StringBuffer buffer = new StringBuffer();
        try {
            for(int i = 0; i < gpArray.length(); i++){
                JSONObject grpObj = gpArray.getJSONObject(i);
                JSONArray jsfArray = grpObj.getJSONArray("filters");
                for(int k=0;k<jsfArray.length();k++){
                    JSONObject jsfObj = jsfArray.getJSONObject(k);
                    if(("0").equals(jsfObj.getString("condition"))){continue;}
                    if(jsf.getName().equals(jsfObj.getString("name"))){
                        Iterator itJsf = jsfObj.keys();
                        while(itJsf.hasNext()) {
                            String key = (String)itJsf.next();
                            String value = jsfObj.getString(key);
                            buffer.append(key).append("='").append(value).append("' ");
                        }

                        Iterator itGrp = grpObj.keys();
                        while(itGrp.hasNext()) {
                            String key = (String)itGrp.next();
                            String value = grpObj.getString(key);
                            if("filters".equals(key)) continue;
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
     * Resets optionLength, overrides it with the editor's optionLength when that is non-zero, and
     * derives itemLabelNum from it; for example 120 and font 12 give 90 / 12 = 7. An exception
     * from any builder leaves the filter with no input markup.
     */
    private StringBuffer genOtherInput(String dispType,JSFilter jsf,String txtId, JSONArray gpArray) {
        StringBuffer inputHtml = new StringBuffer();
        optionLength = defOptLength;
        int optleng = getOptionLength(jsf);
        if(optleng != 0){
            optionLength = optleng;
        }
        itemLabelNum = (optionLength - 30)/Integer.parseInt(cqcv.getFontSize());
        try {
            //根据editorArg获得select的值
            ArrayList<String> itemList = this.getEditorItem(jsf);
            if("2".equals(dispType)){
                inputHtml.append(this.genRadioInput(jsf,txtId,itemList,gpArray));
            }else if("3".equals(dispType)){
                inputHtml.append(this.genCheckboxInput(jsf,txtId,itemList,gpArray));
            }else if("4".equals(dispType)){
                inputHtml.append(this.genColorlump(jsf,txtId,itemList,gpArray));
            }else if("5".equals(dispType)){
                inputHtml.append(this.genCheckColorlump(jsf,txtId,itemList,gpArray));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputHtml;
    }

    /**
     * The edit area fills the filter width minus the label column plus 2px; for example 300 - 99 +
     * 2 = 203px, with the filter's own height.
     */
    private StringBuffer genEditDiv(JSFilter jsf) {
        return new StringBuffer("<div style='float:left;width:").append(
                jsf.getWidth()-labelWidth+2).append("px;height:").append(
                jsf.getHeight()).append("px'> ");
    }

    /**
     * One option slot of optionLength width and 24px height; genEditSpan leaves the span open for
     * the caller to close.
     */
    private StringBuffer genEditSpan() {
        return new StringBuffer("<span style='float:left;width:"+optionLength+"px;height:24px' >");
    }

    /**
     * When there are more items than slots, one slot is given to the "more" link. For example, 4
     * slots and 6 items show 3 items, hide 3 in spans named name_none, and add the link. With 4 or
     * fewer items, all are shown.
     */
    private StringBuffer genRadioInput(JSFilter jsf,String txtId, ArrayList<String> itemList, JSONArray gpArray) throws Exception {
        StringBuffer inputHtml = new StringBuffer();
        inputHtml.append(this.genEditDiv(jsf));
        int showNum = this.getShowNum(jsf);
        boolean more =false;//存在更多
        showNum = itemList.size() > showNum ? showNum-1 : showNum;
        more = itemList.size() > showNum ? true : false;
        for(int i=0;i<itemList.size();i++){
            boolean display = more ? (i<showNum) : (i<=showNum);
            boolean multi = false;
            appendToInputHtmlCheck(jsf,itemList, gpArray, inputHtml, i, display,
                    multi);
        }
        if(more)
            appendMoreOperate(jsf,gpArray,inputHtml);
        inputHtml.append("</div>");
        return inputHtml;
    }

    /**
     * Same slot and "more" logic as genRadioInput, but each item is a checkbox, so several can be
     * selected.
     */
    private StringBuffer genCheckboxInput(JSFilter jsf,String txtId, ArrayList<String> itemList, JSONArray gpArray) throws Exception {
        StringBuffer inputHtml = new StringBuffer();
        inputHtml.append(this.genEditDiv(jsf));
        int showNum = this.getShowNum(jsf);
        boolean more =false;//存在更多
        showNum = itemList.size() > showNum ? showNum-1 : showNum;
        more = itemList.size() > showNum ? true : false;
        for(int i=0;i<itemList.size();i++){
            boolean display = more ? (i<showNum) : (i<=showNum);
            boolean multi = true;
            appendToInputHtmlCheck(jsf,itemList, gpArray, inputHtml, i, display,
                    multi);
        }
        if(more)
            appendMoreOperate(jsf,gpArray,inputHtml);
        inputHtml.append("</div>");
        return inputHtml;
    }

    /**
     * Items whose value or disp is the string "null" are skipped. selected "true" pre-checks the
     * item. Hidden items are wrapped in a display:none span named name_none instead of a slot. A
     * missing key throws JSONException out to genOtherInput, which then drops this filter's whole
     * widget.
     */
    private void appendToInputHtmlCheck(JSFilter jsf,
                                        ArrayList<String> itemList, JSONArray gpArray,
                                        StringBuffer inputHtml, int i, boolean display, boolean multi) throws JSONException {
        JSONObject item = new JSONObject(itemList.get(i).toString());
        if("null".equals(item.getString("value")) || item.getString("value") == null || "null".equals(item.getString("disp")) || item.getString("disp") == null) return;
        String checked = "";
        if("true".equals(item.getString("selected"))){
            checked = "checked";
        }
        String dispTag = "";
        if(jsf.getCondition().equals("3")){
            dispTag = "disabled = 'disabled'";
        }
        // Each appended branch opens one span, which is closed at the end of this method.
        inputHtml.append(display ? this.genEditSpan() : "<span name='"+jsf.getName()+"_none' style='display:none;'>");
        inputHtml.append("<span style='height:20px'  title='"+item.getString("disp")+"' >")
                .append("<input "+dispTag+" ")
                .append((multi ? "type='checkbox'" : "type='radio'")+" ")
                .append("name='"+jsf.getName()+(multi?"_checkbox' ":"_radio'") + checked+" ")
                .append("title='"+item.getString("disp")+"' ")
                .append("dispvalue='"+item.getString("disp")+"' ")
                .append("value='"+item.getString("value")+"' ")
                .append("onclick='radioAndCheckBoxEvent(this, "+multi+")' ");
        inputHtml.append(this.json2InputAttribute(jsf,gpArray));
        inputHtml.append("/>&nbsp;"+this.getSubstring(item.getString("disp"),itemLabelNum)+"</span>");
        inputHtml.append("</span>");
    }


    /**
     * Single-choice color blocks with the same slot and "more" logic as genRadioInput.
     */
    private StringBuffer genColorlump(JSFilter jsf, String txtId, ArrayList<String> itemList, JSONArray gpArray) throws Exception {
        StringBuffer inputHtml = new StringBuffer();
        inputHtml.append(this.genEditDiv(jsf));
        int showNum = this.getShowNum(jsf);
        boolean more =false;//存在更多
        showNum = itemList.size() > showNum ? showNum-1 : showNum;
        more = itemList.size() > showNum ? true : false;
        for(int i=0;i<itemList.size();i++){
            boolean display = more ? (i<showNum) : (i<=showNum);
            boolean multi = false;
            appendToInputHtmlColorlump(jsf,itemList, gpArray, inputHtml, i, display,
                    multi);
        }
        if(more)
            appendMoreOperate(jsf,gpArray,inputHtml);
        inputHtml.append("</div>");
        return inputHtml;
    }

    /**
     * Renders an item as a clickable span, not an input. Its class reflects selected, its id is
     * the value plus "_color", and its width is optionLength - 10; for example 95 gives 85px. The
     * multi flag chooses checkColorlump or radioColorlump as the click handler.
     */
    private void appendToInputHtmlColorlump(JSFilter jsf,
                                            ArrayList<String> itemList, JSONArray gpArray,
                                            StringBuffer inputHtml, int i, boolean display, boolean multi) throws JSONException {
        JSONObject item = new JSONObject(itemList.get(i).toString());
        if("null".equals(item.getString("value")) || item.getString("value") == null || "null".equals(item.getString("disp")) || item.getString("disp") == null) return;
        String className = "";
        if("true".equals(item.getString("selected"))){
            className = "colorlumpChecked";
        }else{
            className = "colorlumpUNChecked";
        }
        String dispTag = "";
        if(jsf.getCondition().equals("3")){
            dispTag = "disabled = 'disabled'";
        }
        inputHtml.append(display ? this.genEditSpan() : "<span name='"+jsf.getName()+"_none' style='display:none;'>");
        inputHtml.append(
                        "<span "+dispTag+" " +
                        "name='"+jsf.getName()+"_color' "+
                        "id='"+item.getString("value")+"_color' "+
                        "title='"+item.getString("disp")+"' " +
                        "class='"+className+"' "+
                        "value='"+item.getString("value") + "' "+
                        (multi ? "onclick='checkColorlump(this)' " : "onclick='radioColorlump(this)' ") +
                        "style='TEXT-ALIGN: center; margin-right:5px; cursor:pointer;float:left;height:22px;line-height:22px;width:"+(optionLength-10)+"px' ");
        inputHtml.append(this.json2InputAttribute(jsf,gpArray));
        inputHtml.append(">"+this.getSubstring(item.getString("disp"),itemLabelNum)+"</span>");
        inputHtml.append("</span>");
    }

    /**
     * Adds a fixed 51px slot holding the "更多>>" link, with id and filtername derived from the
     * filter name. Its click calls moreOperate.
     */
    private void appendMoreOperate(JSFilter jsf, JSONArray gpArray,
                                   StringBuffer inputHtml) {
        inputHtml.append("<span style='float:left;width:51px;height:24px' >");
        inputHtml.append("<span name='"+jsf.getName()+"_more' " +
                        "id='"+jsf.getName()+"_more' "+
                        "filtername='"+jsf.getName()+"' "+
                        "class='moreOperate' "+
                        "onclick='moreOperate(this)' "+
                        "style='TEXT-ALIGN: center; margin-left:5px; cursor:pointer;float:left;height:22px;line-height:22px;width:45px' ");
        inputHtml.append(this.json2InputAttribute(jsf,gpArray));
        inputHtml.append(">更多>></span>");
        inputHtml.append("</span>");
    }

    /**
     * Multi-choice variant of genColorlump: same layout, with checkColorlump as the click handler.
     */
    private StringBuffer genCheckColorlump(JSFilter jsf,String txtId, ArrayList<String> itemList, JSONArray gpArray) throws Exception {
        StringBuffer inputHtml = new StringBuffer();
        inputHtml.append(this.genEditDiv(jsf));
        int showNum = this.getShowNum(jsf);
        boolean more =false;//存在更多
        showNum = itemList.size() > showNum ? showNum-1 : showNum;
        more = itemList.size() > showNum ? true : false;
        for(int i=0;i<itemList.size();i++){
            boolean display = more ? (i<showNum) : (i<=showNum);
            boolean multi = true;
            appendToInputHtmlColorlump(jsf,itemList, gpArray, inputHtml, i, display,
                    multi);
        }
        if(more)
            appendMoreOperate(jsf,gpArray,inputHtml);
        inputHtml.append("</div>");
        return inputHtml;
    }

    /**
     * Only the list-box and dropdown-dataset editors have a dispType; it is read from the editor
     * config. Every other editor, or a config without the key, gives "".
     */
    private String getDispType(JSFilter jsf){
        String dispType = "";
        if(("com.ixrotor.commonquery.show.MyListBoxShow").equals(jsf.getEditor()) || ("com.ixrotor.commonquery.show.DropDownDatasetShow").equals(jsf.getEditor())){
            String editorArg = jsf.getEditorConfigArg();
            JSONObject editObj = null;
            try {
                if(!"".equals(editorArg) && editorArg != null){
                    editObj = new JSONObject(editorArg);
                    if(editObj.has("dispType")){
                        dispType = editObj.getString("dispType");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dispType;
    }

    /**
     * Reads optionLength from list-box or dataset editor configs. A missing key makes getInt
     * throw, which is printed and leaves 0, so genOtherInput keeps the default width.
     */
    private int getOptionLength(JSFilter jsf){
        int optLength = 0;
        if(("com.ixrotor.commonquery.show.MyListBoxShow").equals(jsf.getEditor()) ||
                ("com.ixrotor.commonquery.show.DropDownDatasetShow").equals(jsf.getEditor())){
            String editorArg = jsf.getEditorConfigArg();
            JSONObject editObj = null;
            try {
                if(!"".equals(editorArg) && editorArg != null){
                    editObj = new JSONObject(editorArg);
                    optLength = editObj.getInt("optionLength");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return optLength;
    }

    /**
     * A list-box editor's items string is parsed as a JSON array. A dataset editor's rows come
     * from genDsItems, with the comma-split editorArg as defaults; for example "a,b" gives
     * {"a","b"} and null gives {""}. Any failure leaves the list empty or partly filled, with no
     * error for the caller.
     */
    private ArrayList<String> getEditorItem(JSFilter jsf){
        ArrayList<String> itmeList = new ArrayList<String>();
        String allItems = "";
        String editorArg = "";
        JSONObject editObj = null;
        if(("com.ixrotor.commonquery.show.MyListBoxShow").equals(jsf.getEditor())){
            editorArg = jsf.getEditorConfigArg();
            try {
                if(!"".equals(editorArg) && editorArg != null){
                    editObj = new JSONObject(editorArg);
                    allItems = editObj.getString("items");
                    JSONArray itemObj = new JSONArray(allItems);
                    for(int i=0;i<itemObj.length();i++){
                        itmeList.add(itemObj.get(i).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //如果为下拉数据集
        if(("com.ixrotor.commonquery.show.DropDownDatasetShow").equals(jsf.getEditor())){
            editorArg = jsf.getEditorConfigArg();
            try {
                if(!"".equals(editorArg) && editorArg != null){
                    editObj = new JSONObject(editorArg);
                    String dataSource = editObj.getString("dataSource");
                    String dataset = editObj.getString("dataset");
                    String dispCol = editObj.getString("dispCol");
                    String valueCol = editObj.getString("valueCol");
                    String editorArgValue = jsf.getEditorArg();
                    editorArgValue = editorArgValue == null ? "" : editorArgValue;
                    String[] defValue = editorArgValue.split(",");
                    String items = genDsItems(dataSource,dataset,dispCol,valueCol,defValue);
                    JSONArray itemObj = new JSONArray(items);
                    for(int i=0;i<itemObj.length();i++){
                        itmeList.add(itemObj.get(i).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return itmeList;
    }

    /**
     * genSelection returns XML whose row elements carry disp and value attributes. These are
     * joined into JSON array text, with selected "true" when the value equals any default. For
     * example rows (A,1),(B,2) and default "2" give [{"selected" : "false","disp" : "A","value" :
     * "1"},{"selected" : "true","disp" : "B","value" : "2"}]. On failure the text is "" or an
     * unclosed array, which the caller's JSONArray rejects.
     */
    private String genDsItems(String dataSourceName,String dataset,String dispCol,
                              String valueCol,String[] defValue) throws FendavikException{
        String cps = "";
        String sqlCondition = "";
        String rlt = "";
        StringReader reader = null;
        String rltJson = "";
        AliasManager.getInstance().getDefAlias();
        try {
            rlt = CommonQueryTools.genSelection(dataSourceName, dataset, dispCol, valueCol, cps, request, sqlCondition);
            SAXBuilder bd = new SAXBuilder();
            // reject DOCTYPE declarations so no external entities are resolved
            bd.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            reader = new StringReader(rlt);
            // Parsing is done after the DOCTYPE feature is set, so input with a DOCTYPE fails and
            // yields no items.
            Document doc = bd.build(reader);
            Element root = doc.getRootElement();
            List<Element> rowList = root.getChildren("row");
            rltJson = "[";
            for(int i=0;i<rowList.size();i++){
                Element elt = rowList.get(i);
                String disp = elt.getAttributeValue("disp");
                String value = elt.getAttributeValue("value");
                String selected = "false";
                for(int j=0;j<defValue.length;j++){
                    if(value.equals(defValue[j])){
                        selected = "true";
                    }
                }
                rltJson = rltJson +"{";
                rltJson = rltJson +"\"selected\" : \""+selected+"\",";
                rltJson = rltJson +"\"disp\" : \""+disp+"\",";
                rltJson = rltJson +"\"value\" : \""+value+"\"";
                rltJson = rltJson +"}";
                if(i != rowList.size()-1){
                    rltJson = rltJson +",";
                }
            }
            rltJson = rltJson +"]";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rltJson;
    }

    /**
     * Casts to JSFilter, so it accepts filters only; genFieldDivStyle and setFilter call it only
     * for filters.
     */
    private int getFilterWidth(JSComponent jsc){
        //输入框（描述 + 输入框）   条件1
        //描述（一般无输入框）		条件2
        //按钮（无描述 + 按钮宽度） 条件3
        int fWidth = 0;
        JSFilter jsf = (JSFilter)jsc;
        fWidth = jsf.getWidth();
        return fWidth;
    }

    /**
     * Same filter-only cast as getFilterWidth, returning the configured height.
     */
    private int getFilterHeight(JSComponent jsc){
        int fHeight = 0;
        JSFilter jsf = (JSFilter)jsc;
        fHeight = jsf.getHeight();
        return fHeight;
    }
    /**
     * Rows are height / 30 with a minimum of 1, and slots are (width - labelWidth) / optionLength
     * per row. For example, width 400, labelWidth 100, optionLength 95 and height 60 give 3 * 2 =
     * 6 slots. It also sets needRealWidth when the items do not fit.
     */
    private boolean showItem(JSFilter jsf,ArrayList<String> itemList) throws Exception {
        boolean result = false;
        int rowWidth = 0;
        int rowNum = jsf.getHeight()/30;
        if(rowNum == 0){
            rowNum = 1;
        }
        rowWidth = jsf.getWidth() - labelWidth;
        int showNum = (rowWidth / optionLength) * rowNum;
        if(showNum >= itemList.size() ){
            result = true;
        }

        this.needRealWidth = !result;
        return result;
    }

    /**
     * Same slot count as showItem without the side effect. optionLength must be non-zero;
     * genOtherInput sets it first. A height under 30 still counts as one row.
     */
    private int getShowNum(JSFilter jsf) {
        int rowWidth = 0;
        int rowNum = jsf.getHeight()/30;
        if(rowNum == 0){
            rowNum = 1;
        }
        rowWidth = jsf.getWidth() - labelWidth;
        int showNum = (rowWidth / optionLength) * rowNum;
        return showNum;
    }

    /**
     * For a filter, condition "2" records its index in indexList and keeps its row; otherwise a
     * row of -1 becomes genNewIndex(index) * 3. Top is row * unitHeight, plus splitLineTop after a
     * split; for example genNewIndex 2 with unitHeight 12 gives row 6 and 72px, or 180px with a
     * 108 offset.
     */
    protected String getFilterTop(JSComponent jsc,String style,int index){
        if(splitLineFlag){

        }
        int divTop = 0;
        if(jsc instanceof JSFilter){
            JSFilter jsf = (JSFilter)jsc;
            int rowNum = jsf.getRow();
            if("2".equals(jsf.getCondition())){
                indexList.add(""+index);
            }else{
                if(rowNum == -1){
                    int newIndex = this.genNewIndex(index);
                    rowNum = newIndex*3;
                }
            }
            maxRowNum = maxRowNum > rowNum ? maxRowNum : rowNum;
            divTop = rowNum*cqcv.getUnitHeight();
            if(splitLineFlag){
                divTop += splitLineTop;
            }
        }else{//buttonvo
            int rowNum = jsc.getRow() <=0 ? 0:jsc.getRow();
            divTop = rowNum*cqcv.getUnitHeight();
            rowNum = rowNum-indexList.size()*3;
            maxRowNum = maxRowNum > rowNum ? maxRowNum : rowNum;
        }

        // A negative top (for example a condition "2" row of -1) is written as 0.
        if(divTop >= 0){
            style += " top:"+ divTop +"px;";
        }else{
            divTop = 0;
            style += " top:"+ 0 +"px;";
        }
        // Every styled component raises this running maximum, which later positions the split line
        // and the selected-condition strip.
        splitLineOrSelectConditionTop = divTop > splitLineOrSelectConditionTop?divTop:splitLineOrSelectConditionTop;
        return style;
    }


    /**
     * Same computation and side effects as the style overload, but it returns the clamped top as a
     * number. Calling both for one component adds the index to indexList twice for condition "2"
     * filters.
     */
    protected int getFilterTop(JSComponent jsc,int index){
        if(splitLineFlag){

        }
        int divTop = 0;
        if(jsc instanceof JSFilter){
            JSFilter jsf = (JSFilter)jsc;
            int rowNum = jsf.getRow();
            if("2".equals(jsf.getCondition())){
                indexList.add(""+index);
            }else{
                if(rowNum == -1){
                    int newIndex = this.genNewIndex(index);
                    rowNum = newIndex*3;
                }
            }
            maxRowNum = maxRowNum > rowNum ? maxRowNum : rowNum;
            divTop = rowNum*cqcv.getUnitHeight();
            if(splitLineFlag){
                divTop += splitLineTop;
            }
        }else{
            int rowNum = jsc.getRow() <=0 ? 0:jsc.getRow();
            divTop = rowNum*cqcv.getUnitHeight();
            rowNum = rowNum-indexList.size()*3;
            maxRowNum = maxRowNum > rowNum ? maxRowNum : rowNum;
        }

        if(divTop >= 0){
            return divTop;
        }else{
            return 0;
        }
    }

    /**
     * A column of 0 or less counts as 1, so left is column * unitWidth; for example column 3 and
     * unitWidth 10 give 30px. maxWidth keeps the largest left plus getRightWidth.
     */
    protected String getFilterLeft(JSComponent jsc,String style,int index){
        //left与条件所占的列数有关
        int colNum = jsc.getCol() <= 0 ? 1 : jsc.getCol() ;
        int divLeft = colNum*cqcv.getUnitWidth();
        maxWidth = maxWidth > (divLeft + getRightWidth(jsc))?maxWidth:(divLeft + getRightWidth(jsc));

        //left默认0
        if(divLeft >= 0){
            style += " left:"+ divLeft +"px;";
        }else{
            divLeft = 0;
            style += " left:"+ 0 +"px;";
        }
        return style;
    }

    /**
     * Numeric twin of the style overload, with the same maxWidth update; a negative left is
     * returned as 0.
     */
    protected int getFilterLeft(JSComponent jsc,int index){
        //left与条件所占的列数有关
        int colNum = jsc.getCol() <= 0 ? 1 : jsc.getCol() ;
        int divLeft = colNum*cqcv.getUnitWidth();
        maxWidth = maxWidth > (divLeft + getRightWidth(jsc))?maxWidth:(divLeft + getRightWidth(jsc));
        return (divLeft < 0)?0:divLeft;
    }

}
