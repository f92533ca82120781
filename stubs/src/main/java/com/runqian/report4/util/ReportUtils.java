// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.util;

import com.runqian.report4.model.ReportDefine;
import com.runqian.report4.usermodel.BuiltinDataSetConfig;
import com.runqian.report4.usermodel.CSQLDataSetConfig;
import com.runqian.report4.usermodel.CustomDataSetConfig;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.DataSetMetaData;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.usermodel.MacroMetaData;
import com.runqian.report4.usermodel.ParamMetaData;
import com.runqian.report4.usermodel.ProcDataSetConfig;
import com.runqian.report4.usermodel.SQLDataSetConfig;
import com.runqian.report4.usermodel.ViewDataSetConfig;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 读替代品自己的报表定义XML：
 * <pre>
 * &lt;report&gt;
 *   &lt;dataSet name="ds1" type="sql|csql|proc" dataSource="demo"&gt;
 *     &lt;sql&gt;select ... where ${m1} and F=?&lt;/sql&gt;
 *     &lt;param name="p1" dataType="11"/&gt;                 按顺序对应?
 *   &lt;/dataSet&gt;
 *   &lt;dataSet name="ds2" type="builtin" cols="CODE,NAME"&gt;&lt;row&gt;&lt;value&gt;..&lt;/value&gt;..&lt;/row&gt;&lt;/dataSet&gt;
 *   &lt;dataSet name="view1" type="view"/&gt;                 名称即语义层视图名
 *   &lt;dataSet name="ds3" type="custom" className="..."/&gt;
 *   &lt;param name="p1" value="..."/&gt;
 *   &lt;macro name="m1" value="1=1"/&gt;
 *   &lt;property name="commonQuery"&gt;...&lt;/property&gt;
 * &lt;/report&gt;
 * </pre>
 */
public class ReportUtils {

	public static IReport read(InputStream is) throws Exception {
		Element root = new SAXBuilder().build(is).getRootElement();
		DataSetMetaData dsmd = null;
		for (Element el : children(root, "dataSet")) {
			dsmd = dsmd == null ? new DataSetMetaData() : dsmd;
			dsmd.addDataSetConfig(readDataSet(el));
		}
		ParamMetaData pmd = null;
		for (Element el : children(root, "param")) {
			pmd = pmd == null ? new ParamMetaData() : pmd;
			pmd.addParam(el.getAttributeValue("name"), el.getAttributeValue("value"));
		}
		MacroMetaData mmd = null;
		for (Element el : children(root, "macro")) {
			mmd = mmd == null ? new MacroMetaData() : mmd;
			mmd.addMacro(el.getAttributeValue("name"), el.getAttributeValue("value"));
		}
		Map<String, String> props = null;
		for (Element el : children(root, "property")) {
			props = props == null ? new LinkedHashMap<String, String>() : props;
			props.put(el.getAttributeValue("name"), el.getTextTrim());
		}
		return new ReportDefine(dsmd, pmd, mmd, props);
	}

	private static DataSetConfig readDataSet(Element el) {
		String type = el.getAttributeValue("type");
		DataSetConfig config;
		if ("sql".equals(type)) {
			SQLDataSetConfig sql = new SQLDataSetConfig();
			sql.setSQL(el.getChildTextTrim("sql"));
			for (Element p : children(el, "param")) {
				sql.addParam(p.getAttributeValue("name"), Byte.valueOf(p.getAttributeValue("dataType")));
			}
			config = sql;
		} else if ("csql".equals(type)) {
			CSQLDataSetConfig csql = new CSQLDataSetConfig();
			csql.setSQL(el.getChildTextTrim("sql"));
			for (Element p : children(el, "param")) {
				csql.addParam(p.getAttributeValue("name"), Byte.valueOf(p.getAttributeValue("dataType")));
			}
			config = csql;
		} else if ("proc".equals(type)) {
			ProcDataSetConfig proc = new ProcDataSetConfig();
			proc.setSQL(el.getChildTextTrim("sql"));
			config = proc;
		} else if ("builtin".equals(type)) {
			BuiltinDataSetConfig builtin = new BuiltinDataSetConfig();
			builtin.setColNames(el.getAttributeValue("cols").split(","));
			for (Element row : children(el, "row")) {
				List<Element> values = children(row, "value");
				Object[] data = new Object[values.size()];
				for (int i = 0; i < data.length; i++) {
					data[i] = values.get(i).getText();
				}
				builtin.addRow(data);
			}
			config = builtin;
		} else if ("view".equals(type)) {
			config = new ViewDataSetConfig();
		} else if ("custom".equals(type)) {
			CustomDataSetConfig custom = new CustomDataSetConfig();
			custom.setClassName(el.getAttributeValue("className"));
			config = custom;
		} else {
			throw new IllegalArgumentException("unknown dataset type: " + type);
		}
		config.setName(el.getAttributeValue("name"));
		config.setDataSourceName(el.getAttributeValue("dataSource"));
		return config;
	}

	@SuppressWarnings("unchecked")
	private static List<Element> children(Element el, String name) {
		return el.getChildren(name);
	}
}
