/*
 * Base for classes that turn a common-query configuration into HTML. init parses the filter
 * definition into general filters, custom filters and buttons, and initCommonQueryConfig parses
 * display settings into cqcv; the width helpers need both, and proBrace needs init. proBrace moves
 * the braces of condition-2 filters onto neighbouring filters, while genPrefix, getSubstring and
 * extendFiles produce pieces of markup and text. The comparator properties are loaded once in the
 * static initializer from a file under the application's physical path and are shared by every
 * instance through props.
 */
package com.ixrotor.commonquery.abstracts;

import com.ixrotor.commonquery.vo.CommonQueryConfigVO;
import com.ixrotor.commonquery.vo.JSButton;
import com.ixrotor.commonquery.vo.JSComponent;
import com.ixrotor.commonquery.vo.JSFilter;
import com.ixrotor.commonquery.vo.JSFilterDefine;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.NGRPathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public abstract class CreateCQHtmlUtil {
	protected JSFilterDefine jsfd = null;
	protected CommonQueryConfigVO cqcv = null;
	protected JSFilter[] jsFilters = null;
	protected JSFilter[] jsFiltersCustom = null;
	protected JSButton[] jsButtons = null;
	protected int maxRowNum = 0;
	protected int maxWidth = 0;
	protected int bottomGap = 12;
	protected int RightGap = 12;
	protected int forBtnHeight = 36;
	protected final int BRACEWIDTH = 20;
	protected final int LOGICWIDTH = 50;
	
	protected JSFilter[] cacheJSFilter;
	protected JSFilter[] cacheJSFilterCustom;
	protected final int CONDITIONHEIGHT= 36;
	/**
	 * genNewIndex subtracts the number of entries in this list.
	 */
	protected List indexList = new ArrayList();
	protected static final String SYSTEM_CONFIG_COMPARATOR = "/mis2/custom/commonquery/comparator.properties";
	protected static Properties props = null;
	protected boolean isShowSelectedConditionSuper = true;
	
	/**
	 * 生成普通通用查询
	 * @param jsonString
	 * @param ReportType
	 * @param currentParamStr
	 * @param configs
	 * @param realValue
	 * @return
	 */
	public abstract String creatCQHtml(String jsonString, String ReportType, 
			String currentParamStr, String configs, String realValue, HttpServletRequest request, String isEditStyle, boolean srcId, boolean sycnParms);
	
	protected void initCommonQueryConfig(String jsonString){
		cqcv = new CommonQueryConfigVO();
		cqcv.initJson(jsonString);
	}
	
	protected void init(String jsonString){
		jsfd = new JSFilterDefine();
		jsfd.fromJson(jsonString);
		// Index 0 holds the general filters and index 1 the custom ones, so both entries are
		// expected to be present.
		List<JSFilter[]> listjsFilters = jsfd.getAvailableJsFilters();
		jsFilters = listjsFilters.get(0);
		jsFiltersCustom = listjsFilters.get(1);
		jsButtons = jsfd.getJsButtons();
	}
	
	
	/**
	 * {"filterFrames":[],"queryFilters":[{"id":"","header":"在职者种类(O):","displayText":"","editorConfig":"TextBoxConfig","editorConfigArg":"","comparator":"15",
	 * "realText":"","value":"","valueType":"String","frozen":false,"isUserDefineCond":"0","showHourGlass":true,"dependentParam":true,"compareSign":":","type":"userdefine","leftBrace":0,"rightBrace":0,
	 * "junction":0,"condition":"2","widthRadio":50},
	 */
	protected void proBrace(String jsonString) {
		JSFilterDefine temp = new JSFilterDefine();
		temp.fromJson(jsonString);
		// Filters are read from jsfd rather than from temp, so init must have run first.
		List<JSFilter[]> listjsFilters = jsfd.getAvailableJsFilters();
		JSFilter[] jsFilters = listjsFilters.get(0);
		// clone copies only the array, so the brace changes below modify the JSFilter objects
		// themselves.
		this.cacheJSFilter = jsFilters.clone();
		JSFilter[] jsFiltersCustom = listjsFilters.get(1);
		this.cacheJSFilterCustom = jsFiltersCustom.clone();
		try {
			for(int i = 0; cacheJSFilter != null && i < cacheJSFilter.length; i++) {
				JSFilter jFilter = cacheJSFilter[i];
				setCacheFilters(i, jFilter, cacheJSFilter);
			}
			for(int i = 0; cacheJSFilterCustom != null && i < cacheJSFilterCustom.length; i++) {
				JSFilter jFilter = cacheJSFilterCustom[i];
				setCacheFilters(i, jFilter, cacheJSFilterCustom);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Only condition 2 filters give up their braces. Left 3 and right 1 cancel to left 2 and right
	 * 0. Left 1 and right 3 send the surplus 2 to the previous condition 1 or 3 filter. Left
	 * braces alone move to the next filter of condition 1, 2 or 3, and right braces alone move to
	 * the previous one.
	 */
	private void setCacheFilters(int i, JSFilter jFilter, JSFilter[] cacheJSFilter) {
		if("2".equals(jFilter.getCondition())) {
			if(jFilter.leftBrace > 0) {
				if(jFilter.rightBrace > 0) {
					if(jFilter.leftBrace >= jFilter.rightBrace) {
						jFilter.leftBrace -= jFilter.rightBrace;
						jFilter.rightBrace = 0;
					} else {
						JSFilter preFilter = getPreFilter(i, cacheJSFilter);
						preFilter.rightBrace += (jFilter.rightBrace - jFilter.leftBrace);
						jFilter.leftBrace = 0;
						jFilter.rightBrace = 0;
					}
				} else {//default operator is and
					JSFilter nextFilter = getNextFilter(i, cacheJSFilter);
					nextFilter.leftBrace += jFilter.leftBrace;
					jFilter.leftBrace = 0;
				}
			} else if(jFilter.rightBrace > 0){//default operator is and
				JSFilter preFilter = getPreFilter(i, cacheJSFilter);
				preFilter.rightBrace += (jFilter.rightBrace - jFilter.leftBrace);
				jFilter.leftBrace = 0;
				jFilter.rightBrace = 0;
			}
		}
	}
	
	private JSFilter getPreFilter(int index, JSFilter[] cacheJSFilter) {
		JSFilter rlt = null;
		// The scan starts at index itself, which holds a condition 2 filter and so never matches;
		// null means no earlier filter qualifies.
		for(int i = index; i >= 0; i--) {
			JSFilter jsFilter = cacheJSFilter[i];
			if("1".equals(jsFilter.condition) || "3".equals(jsFilter.condition)){
				rlt = jsFilter;
				break;
			}
		}
		return rlt;
	}
	
	private JSFilter getNextFilter(int index, JSFilter[] cacheJSFilter) {
		JSFilter rlt = null;
		// Returns null when no later filter has condition 1, 2 or 3.
		for(int i = index + 1; i < cacheJSFilter.length; i++) {
			JSFilter filter = cacheJSFilter[i];
			if("1".equals(filter.condition) || "2".equals(filter.condition) || "3".equals(filter.condition)) {
				rlt = filter;
				break;
			}
		}
		return rlt;
	}
		
	protected String genPrefix(int operator) {
		
		String prefixInfo = "";
		try{
			// Properties.load reads ISO-8859-1, so the bytes are decoded again as UTF-8 to recover
			// non-Latin text. An absent key makes getProperty return null, and the ignored
			// NullPointerException leaves prefixInfo empty.
			prefixInfo = new String(props.getProperty(operator+"").getBytes("ISO-8859-1"),"utf-8");
		} catch(UnsupportedEncodingException e){
			e.printStackTrace();
		} catch (NullPointerException e) {
			
		}
		String rlt = "";
		// Without a usable entry a built-in sign is used: for example, operator 3 gives
		// "width:12px' type='runqian'>＞", and unlisted codes fall back to "：". The returned text
		// closes a quoted style value and then the tag.
		if("".equals(prefixInfo)||prefixInfo.indexOf(";")==-1){
			rlt = "width:12px' type='runqian'>";
			if(operator == 1) {
				rlt += "：";
			} else if(operator == 2) {
				rlt += "<>";
			} else if(operator == 3) {
				rlt += "＞";
			} else if(operator == 4) {
				rlt += "≥";
			} else if(operator == 5) {
				rlt += "＜";
			} else if(operator == 6) {
				rlt += "≤";
			} else if(operator == 7) {
				rlt += "Nu";
			} else if(operator == 8) {
				rlt += "!Nu";
			} else if(operator == 9) {
				rlt += "：";
			} else if(operator == 10) {
				rlt += "!";
			} else if(operator == 15) {//包含
				rlt += "：";
			} else if(operator == 16) {
				rlt += "!";
			} else {
				rlt += "：";
			}
		}else{
			// An entry "sign;title;width" such as "≠;Not equal;20" becomes "width:20px'
			// type='custom' title='Not equal'>≠". Fewer than three parts throws
			// ArrayIndexOutOfBoundsException.
			String[] prefixArray = prefixInfo.split(";");
			String sign = prefixArray[0];
			String title = prefixArray[1];
			String width = prefixArray[2];
			rlt = "width:" + width + "px' type='custom' title='" + title + "'>" + sign;
		}
		return rlt;
	}
	
	protected void extendFiles(String extendJS, String extendCss, StringBuffer buf, String contextName){
		String pathPrefix = NGRPathUtils.getSWFPath();
		// Each comma-separated entry is prefixed with the context name and the SWF path prefix,
		// and a null list adds nothing.
		if (extendJS != null){
			String[] jsArr = extendJS.split(",");
			for(int i=0;i<jsArr.length;i++){
				buf.append("<script language=\"javascript\" charset=\"UTF-8\" src=\"" + contextName + pathPrefix + jsArr[i] + "\"></script>").append("\n");
			}
		}
		if (extendCss != null){
			String[] cssArr = extendCss.split(",");
			for(int i=0;i<cssArr.length;i++){
				buf.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + contextName + pathPrefix + cssArr[i] + "\" />").append("\n");
			}
		}
	}
	
	/**
	 * Cuts s to about num*2 width units and appends "..", where lowercase a to z count 1 and other
	 * characters count 2; a num of 0 or less returns an empty string. Example: "abcdef" with num 2
	 * has a budget of 4, and getEndPosition gives 4. Both checked chars are lowercase, so endP
	 * becomes 2 and the result is "ab..".
	 */
	protected String getSubstring(String s, int num){
		String result = "";
		byte[] buff = s.getBytes();
		int realLen = buff.length;
		int maxLen = num * 2;
		if (maxLen > 0){
			if (realLen > maxLen){
				// getEndPosition returns 0 when the unit count never reaches the budget even
				// though the byte length did, which drives endP to -1 and keeps s whole.
				int endP = getEndPosition(s, maxLen);
				if(endP - 2 > 0 && (isNotZHCN(s, endP - 2) || isNotZHCN(s, endP - 1))) {
					endP -= 2;
				} else {
					endP -= 1;
				}
				result = endP < 0 ? s : s.substring(0, endP) + ".."; // endP<0: 按字符计的长度未超出
			} else {
				result = s;
			}
		}
		return result;
	}
	
	/**
	 * Returns the index just past the character at which the unit count first reaches
	 * maxByteLength, or 0 if it never does.
	 */
	private int getEndPosition(String s, int maxByteLength) {
		int byteLength = 0; int rsEndP = 0;
		for(int i = 0; i < s.length(); i++) {
			if(s.charAt(i) >= 'a' && s.charAt(i) <= 'z') {
				byteLength += 1;
			} else {
				byteLength += 2;
			}
			if(byteLength >= maxByteLength) {
				rsEndP = i + 1;
				break;
			}
		}
		return rsEndP;
	}
	
	/**
	 * Counts characters instead: a string exactly one longer than num whose last two characters
	 * are lowercase is kept whole. Other over-long strings are cut by innerSubString to num-1
	 * positions, and ".." is appended.
	 */
	protected String getSubstringBak(String s, int num){
		String result = "";
		int realLen = s.length();
		int maxLen = num;
		if (maxLen > 0){
			if (realLen > maxLen){
				if(realLen == maxLen + 1 && isNotZHCN(s, realLen - 2) && isNotZHCN(s, realLen - 1)) {
					result = s; //结尾有省略符
				} else {
					int endP = maxLen;
					if (endP > 0){
						result = innerSubString(s, 0, (endP - 1)) + "..";
					}
				}
			} else {
				result = s;
			}
		}
		return result;
	}
	
	private boolean isNotZHCN(String s, int index) {
		// Only ASCII lowercase letters count as narrow; uppercase letters, digits and punctuation
		// are treated like CJK characters.
		return (s.charAt(index) >= 'a')&&(s.charAt(index)<='z');
	}
	
	/**
	 * 中文字符占2个长度，英文字符占1个长度
	 * @param str 需要返回子串的字符串
	 * @param sp 0-based
	 * @param ep
	 * @return 子串，如果最后一个字符是半个中文字符，则舍弃该中文。
	 */
	private String innerSubString(String str, int sp, int ep) {
		StringBuffer result = new StringBuffer();
		int times = 0; int flag = 0; int len = str.length();
		// An end of 0 or less yields an empty string.
		if(ep <= 0) {
			return "";
		}
		for(int i = 0; i < len; i++) {
			if(str.charAt(i) >= 'z' && str.charAt(i) <= 'a') {
				if(flag == 0) {
					flag = 1;
				} else if(flag == 1) {
					flag = 0;
					times++;
				}
			} else { //中文字符
				if(flag == 0) {
					times++;
				} else if(flag == 1) { //当前为英文符号时的特殊考虑
					if(times + 1 == ep) {
						break;
					} else {
						times++;
					}
				}
			}
			result.append(str.charAt(i));
			if(times == ep) break;
		}
		return result.toString();
	}
	
	public int genNewIndex(int curIndex) {
		// Equivalent to curIndex - indexList.size(): 7 with three entries gives 4.
		for(int i = 0; i<indexList.size(); i++) {
			curIndex--;
		}
		return curIndex;
	}
	
	public int getRightWidth(JSComponent jsf) {
		int rightWidth = 0;
		// Example with fontNum 6, fontSize 12 and conditionWidth 100: 72+12+20+200+20 = 324. Query
		// mode 1 adds 45 for braces and 50 for the logic column, giving 419, and the 65 spacing
		// makes 484. The cqcv values must be numeric strings or parseInt throws.
		rightWidth += Integer.parseInt(cqcv.getFontNum()) * Integer.parseInt(cqcv.getFontSize())
			+ 12 + BRACEWIDTH + Integer.parseInt(cqcv.getConditionWidth()) * 2 + BRACEWIDTH;
		if(this.jsfd.getQueryMode() == 1) {
			int braceWidth = (this.jsfd.getQueryMode() == 1) ? BRACEWIDTH*2 + 5 : 0; //基准括号和比较括号间隔宽度:5
			int logicWidth = (this.jsfd.getQueryMode() == 1) ? LOGICWIDTH : 0;
			rightWidth += braceWidth;
			rightWidth += logicWidth;
		}
		int spanWidth = 65;//自定义操作符按钮之间的空格占的像素,及标签名称后面的空白
		rightWidth += spanWidth;
		return rightWidth;
	}
	
	
	/**
	 * 计算单个条件的宽度
	 * @return
	 */
	protected int genConditionWidth() {
		int spanWidth = 20;		//自定义操作符按钮之间的空格占的像素,及标签名称后面的空白
	
		int braceWidth = (this.jsfd.getQueryMode() == 1) ? BRACEWIDTH*2 + 5 : 0;
		int logicWidth = (this.jsfd.getQueryMode() == 1) ? LOGICWIDTH : 0;
		
		// The same inputs as in getRightWidth give 324, plus 95 in query mode 1, plus the 17
		// margin, which is 436; outside mode 1 the result is 341.
		int realWidth = Integer.parseInt(cqcv.getFontSize()) * Integer.parseInt(cqcv.getFontNum()) + 12 + Integer.parseInt(cqcv.getConditionWidth()) * 2 + BRACEWIDTH + spanWidth
			+ braceWidth + logicWidth;
		return realWidth + 17;	//17是右边距
	}
	
	private static Properties loadPropFile(String path) {
		Properties props = new Properties();
		// The path is appended to the application's physical root path by plain string
		// concatenation.
		File sysFile = new File(PathUtils.getAppPhyPath()+path);
		props = loadAbsProp(sysFile, props);
		return props;
	}
	
	private static Properties loadAbsProp(File file, Properties props) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			props.load(in);
		}  catch ( FileNotFoundException fnfe ) {
			fnfe.printStackTrace();
			throw new RuntimeException("找不到" + file.getAbsolutePath() + "配置文件");
		} catch ( IOException ioe ) {
			ioe.printStackTrace();
			throw new RuntimeException("读取" + file.getAbsolutePath() + "配置文件时发生IO错误");
		}  finally {
			if ( in != null ) {
				try {
					in.close();
				} catch ( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		return props;
	}
	
	static{
		// Runs once when the class loads. If the file cannot be read, the RuntimeException fails
		// class initialisation, so neither this class nor any subclass can be used.
		props = loadPropFile(SYSTEM_CONFIG_COMPARATOR);
	}
}
