package com.ixrotor.ngr.data.model;

import com.ixrotor.common.log.Logger;
import com.ixrotor.flexdesigner.vo.Macro;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.DataSetInfo;
import com.ixrotor.ngr.data.IDataSetManager;
import com.ixrotor.ngr.data.managers.DataSetConfigManager;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DataSetFacotry {

	/**
	 * 由数据集XML生成数据集：配置、参数(&lt;parameters&gt;/&lt;parameter&gt;)、宏(&lt;macros&gt;/&lt;macro&gt;)；XML不可读时返回null
	 */
	public static DataSetInfo importXML(InputStream is) {
		if (is == null) {
			return null;
		}
		Document doc;
		try {
			SAXBuilder builder = new SAXBuilder();
			// A document with a DOCTYPE declaration fails here, and null is returned after
			// logging.
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = builder.build(is);
		} catch (Exception e) {
			Logger.error("读取数据集XML出错：" + e.getMessage());
			return null;
		}
		Element root = doc.getRootElement();
		List<Param> params = new ArrayList<Param>();
		for (Object paramsElement : root.getChildren("parameters")) {
			for (Object o : ((Element) paramsElement).getChildren("parameter")) {
				Element param = (Element) o;
				String name = param.getTextTrim();
				// A leading @ is stripped from the name, as in DataSetConfigManager.getParamName,
				// so context names match the config's parameter names. paramType defaults to "0"
				// and defaultValue to "".
				params.add(new Param(name.startsWith("@") ? name.substring(1) : name,
						getAttribute(param, "paramType", "0"), param.getAttributeValue("type"),
						getAttribute(param, "defaultValue", "")));
			}
		}
		List<Macro> macros = new ArrayList<Macro>();
		for (Object macrosElement : root.getChildren("macros")) {
			for (Object o : ((Element) macrosElement).getChildren("macro")) {
				Element macro = (Element) o;
				// Macro names are kept as they are, with no @ stripping. macroType defaults to
				// "0", so a macro is a plain value unless it is marked 1.
				macros.add(new Macro(macro.getTextTrim(), getAttribute(macro, "macroType", "0"),
						getAttribute(macro, "defaultValue", "")));
			}
		}
		if ("refer".equals(root.getAttributeValue("type"))) {
			// 引用数据集用被引用数据集的参数和宏
			IDataSetManager dataSetManager = DataManagerUtils.newDSManager();
			DataSetInfo realDataSetInfo = dataSetManager.getDataSet(root.getAttributeValue("datasource"),
					root.getAttributeValue("refer"));
			dataSetManager.release();
			// If the referenced data set is missing, the refer file's own lists are kept.
			if (realDataSetInfo != null) {
				params = realDataSetInfo.getParams();
				macros = realDataSetInfo.getMacros();
			}
		}
		return new DataSetInfo(DataSetConfigManager.getDataSetConfig(doc), params, macros);
	}

	private static String getAttribute(Element element, String name, String defValue) {
		String value = element.getAttributeValue(name);
		return value == null ? defValue : value;
	}
}
