/*
 * Central entry for data set work. It reads data set XML files as UTF-8 text, turns them into
 * DataSetConfig objects through DataSetConfigManager and into parameter and macro lists through
 * DataSetFacotry, builds a report Context from those lists and the HTTP request, and computes the
 * result through SQLDataSetFactory. Each getDataSet overload takes the same order: get the config,
 * build the context, then call calcDataSet. Failures are logged and become null or empty values
 * rather than exceptions.
 */
package com.ixrotor.ngr.data.managers;

import com.ixrotor.common.log.Logger;
import com.ixrotor.flexdesigner.vo.Macro;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.DataSetInfo;
import com.ixrotor.ngr.data.IDataSetManager;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.ngr.data.ReferDataSetConfig;
import com.ixrotor.ngr.data.model.DataSetFacotry;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.NGRPathUtils;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.SQLDataSetConfig;
import com.runqian.report4.usermodel.Types;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * 数据集工具：数据集XML(NGRPathUtils.getDataSetXMLFilePath()下的&lt;数据源&gt;.&lt;数据集&gt;.xml)的读取、上下文和取数
 */
public class DataSetTools {

	/**
	 * 计算数据集：引用数据集计算其引用的数据集；出错时返回null
	 */
	public static DataSet calcDataSet(Context ctx, DataSetConfig dsc, SQLDataSetFactory factory, boolean useCache) {
		// Only the outer reference is unwrapped. The context stays the one built for the referring
		// data set, whose parameters and macros DataSetFacotry already took from the target.
		if (dsc instanceof ReferDataSetConfig) {
			dsc = ((ReferDataSetConfig) dsc).getRealDataset();
		}
		try {
			return factory.createDataSet(ctx, dsc, useCache);
		} catch (Exception e) {
			Logger.error("计算数据集出错：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 由数据集XML生成上下文：默认数据源、参数值、宏值
	 */
	public static Context getContext(Document doc, HttpServletRequest request) {
		// The document is written back out to UTF-8 bytes because importXML only accepts a stream.
		DataSetInfo dataSetInfo = DataSetFacotry.importXML(
				new ByteArrayInputStream(toBytes(new XMLOutputter().outputString(doc))));
		return newContext(doc.getRootElement().getAttributeValue("datasource"), dataSetInfo, request);
	}

	/**
	 * 由数据源下的数据集生成上下文：默认数据源、参数值、宏值
	 */
	public static Context getContext(String dataSourceName, String dataSetName, HttpServletRequest request) {
		IDataSetManager dataSetManager = DataManagerUtils.newDSManager();
		DataSetInfo dataSetInfo = dataSetManager.getDataSet(dataSourceName, dataSetName);
		// The manager is released right after the lookup. A null DataSetInfo gives a context that
		// holds only the default data source.
		dataSetManager.release();
		return newContext(dataSourceName, dataSetInfo, request);
	}

	public static DataSet getDataSet(DataSetConfig dsc, HttpServletRequest request, boolean useCache) {
		// The context is looked up by the config's data source and name, so a config with no
		// matching file gets a context without parameter or macro values.
		Context ctx = getContext(dsc.getDataSourceName(), dsc.getName(), request);
		return calcDataSet(ctx, dsc, new SQLDataSetFactory(), useCache);
	}

	/**
	 * 按数据集XML内容取数
	 */
	public static DataSet getDataSet(String xml, HttpServletRequest request, boolean useCache) {
		Document doc = parse(xml);
		if (doc == null) {
			return null;
		}
		// A document of an unsupported type gives a null config, which is handed to calcDataSet as
		// it is.
		return calcDataSet(getContext(doc, request), DataSetConfigManager.getDataSetConfig(doc),
				new SQLDataSetFactory(), useCache);
	}

	/**
	 * 按数据源下的数据集取数，beginRow、endRow为"-1"时取全部行
	 */
	public static DataSet getDataSet(String dataSourceName, String dataSetName, HttpServletRequest request,
			boolean useCache, String beginRow, String endRow) {
		DataSetConfig dsc = getDataSetConfig(dataSourceName, dataSetName);
		if (dsc == null) {
			return null;
		}
		// Paging is set only when at least one bound differs from "-1", and only on SQL configs.
		// Refer configs are not instances of SQLDataSetConfig, so they are computed without
		// paging.
		if (!"-1".equals(beginRow) || !"-1".equals(endRow)) {
			if (dsc instanceof SQLDataSetConfig) {
				((SQLDataSetConfig) dsc).setBeginRow(beginRow);
				((SQLDataSetConfig) dsc).setEndRow(endRow);
			}
		}
		return calcDataSet(getContext(dataSourceName, dataSetName, request), dsc, new SQLDataSetFactory(), useCache);
	}

	/**
	 * 数据源下的数据集配置，数据集不存在时返回null
	 */
	public static DataSetConfig getDataSetConfig(String dataSourceName, String dataSetName) {
		// A missing file and invalid XML both give null here, because parse returns null for empty
		// text and on parse errors.
		Document doc = parse(getDataSetConfigContent(dataSourceName, dataSetName));
		return doc == null ? null : DataSetConfigManager.getDataSetConfig(doc);
	}

	/**
	 * 数据集XML文件的内容，文件不存在时返回""
	 */
	public static String getDataSetConfigContent(String dataSourceName, String dataSetName) {
		IDataReader reader = IOManagerUtils.getReader();
		InputStream is = null;
		try {
			is = reader.getInputStream(NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".xml");
			if (is == null) {
				return "";
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop copies 4096-byte chunks until read returns -1, then decodes the whole
			// buffer as UTF-8, so multi-byte characters split across chunks stay intact.
			for (int n = is.read(buf); n != -1; n = is.read(buf)) {
				bo.write(buf, 0, n);
			}
			return bo.toString("UTF-8");
		} catch (Exception e) {
			Logger.error("读取数据集文件出错：" + e.getMessage());
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			reader.close();
		}
	}

	/**
	 * 数据集XML中定义的参数(Param)
	 */
	public static List getDataSetParams(String xml) {
		if (xml == null || "".equals(xml)) {
			return new ArrayList<Param>();
		}
		DataSetInfo dataSetInfo = DataSetFacotry.importXML(new ByteArrayInputStream(toBytes(xml)));
		// The raw List holds Param items. Unreadable XML gives a new empty list instead of null.
		return dataSetInfo == null ? new ArrayList<Param>() : dataSetInfo.getParams();
	}

	/**
	 * 数据集XML中的字段结构：&lt;fieldStructures&gt;元素(其下为&lt;fieldStructure field dataType alias/&gt;)的XML文本，没有时返回""
	 */
	public static String getDataSetStructure(String xml) {
		Document doc = parse(xml);
		// Only the first <fieldStructures> child of the root is returned.
		Element fieldStructures = doc == null ? null : doc.getRootElement().getChild("fieldStructures");
		return fieldStructures == null ? "" : new XMLOutputter().outputString(fieldStructures);
	}

	public static String getDataSetStructure(String dataSourceName, String dataSetName) {
		return getDataSetStructure(getDataSetConfigContent(dataSourceName, dataSetName));
	}

	/**
	 * 新建上下文：默认数据源；参数值按参数类型取(0常量取默认值，1先取请求参数再取默认值，2取session属性)；宏值(类型1为表达式，计算后的值)
	 */
	private static Context newContext(String dataSourceName, DataSetInfo dataSetInfo, HttpServletRequest request) {
		Context ctx = new Context();
		ctx.setDefDataSourceName(dataSourceName);
		if (dataSetInfo == null) {
			return ctx;
		}
		for (Param param : dataSetInfo.getParams()) {
			String name = param.getParamName();
			// Type 2 stores the session attribute without data type conversion, and with no
			// request the value is null. getSession() creates a session when none exists.
			if ("2".equals(param.getParamType())) {
				ctx.setParamValue(name, request == null ? null : request.getSession().getAttribute(name));
				continue;
			}
			String value = param.getValue();
			// Type 1 prefers a request parameter of the same name, even an empty one; otherwise
			// the default value from the XML is used.
			if ("1".equals(param.getParamType()) && request != null && request.getParameter(name) != null) {
				value = request.getParameter(name);
			}
			// The data type string is parsed as a byte code for Types.getProperData; a missing
			// code throws NumberFormatException.
			ctx.setParamValue(name, Types.getProperData(Byte.parseByte(param.getDataType()), value));
		}
		// Macros come after all parameters are set, so each macro expression is evaluated against
		// a context that already holds every parameter value; macros are handled in list order.
		for (Macro macro : dataSetInfo.getMacros()) {
			String value = macro.getValue();
			if ("1".equals(macro.getType())) {
				try {
					Object o = new Expression(ctx, value).calculate(ctx, false);
					// A null result becomes "". On error the raw expression text stays as the
					// macro value.
					value = o == null ? "" : o.toString();
				} catch (Exception e) {
					Logger.error("计算宏[" + macro.getMacroName() + "]出错：" + e.getMessage());
				}
			}
			ctx.setMacroValue(macro.getMacroName(), value);
		}
		return ctx;
	}

	private static Document parse(String xml) {
		if (xml == null || "".equals(xml)) {
			return null;
		}
		try {
			SAXBuilder builder = new SAXBuilder();
			// Any document that contains a DOCTYPE declaration fails to parse, and null is
			// returned.
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return builder.build(new StringReader(xml));
		} catch (Exception e) {
			Logger.error("解析数据集XML出错：" + e.getMessage());
			return null;
		}
	}

	private static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
