/*
 * Builds a report engine DataSetConfig from a parsed data set XML document, choosing the class by
 * the root type attribute. The SQL types get the SQL text and typed parameters in document order.
 * The refer type loads the referenced data set through DataSetTools, which comes back into this
 * method.
 */
package com.ixrotor.ngr.data.managers;

import com.ixrotor.ngr.data.ReferDataSetConfig;
import com.runqian.report4.usermodel.CSQLDataSetConfig;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.SQLDataSetConfig;
import java.util.ArrayList;
import java.util.List;
import org.jdom.Document;
import org.jdom.Element;

public class DataSetConfigManager {

	/**
	 * 由数据集XML生成数据集配置：type为sql、complex_sql时取&lt;sql&gt;的语句，语句中的?按&lt;parameter&gt;的顺序绑定参数；
	 * type为refer时引用同一数据源下属性refer所指的数据集；其他类型返回null
	 */
	public static DataSetConfig getDataSetConfig(Document doc) {
		Element root = doc.getRootElement();
		String type = root.getAttributeValue("type");
		String name = root.getAttributeValue("name");
		String dataSourceName = root.getAttributeValue("datasource");
		String sql = root.getChildText("sql");
		if ("sql".equals(type) || "complex_sql".equals(type)) {
			// CSQLDataSetConfig is assigned to an SQLDataSetConfig variable so that both types
			// share the setup below.
			SQLDataSetConfig dsc = "sql".equals(type) ? new SQLDataSetConfig() : new CSQLDataSetConfig();
			dsc.setName(name);
			dsc.setDataSourceName(dataSourceName);
			dsc.setSQL(sql);
			for (Element param : getParamElements(root)) {
				// The type attribute is parsed as a byte data type code; a missing or non-numeric
				// type throws NumberFormatException.
				dsc.addParam(getParamName(param), Byte.valueOf(param.getAttributeValue("type")));
			}
			return dsc;
		} else if ("refer".equals(type)) {
			return new ReferDataSetConfig(name, dataSourceName,
					DataSetTools.getDataSetConfig(dataSourceName, root.getAttributeValue("refer")));
		}
		return null;
	}

	private static List<Element> getParamElements(Element root) {
		List<Element> rlt = new ArrayList<Element>();
		// Parameters from several <parameters> blocks are joined in document order, which is the
		// order the ? placeholders are bound in.
		for (Object params : root.getChildren("parameters")) {
			rlt.addAll(((Element) params).getChildren("parameter"));
		}
		return rlt;
	}

	/** 参数名：&lt;parameter&gt;的文本去掉开头的@ */
	private static String getParamName(Element param) {
		String name = param.getTextTrim();
		return name.startsWith("@") ? name.substring(1) : name;
	}
}
