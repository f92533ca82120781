/*
 * Answers data set queries by reading the per-data-source XML files through
 * DataSetTools.getDataSetConfigContent and parsing them with JDOM on every call; nothing is
 * cached. getDataSets and NGRDataSetManager share listDataSets, which scans the data set directory
 * for files named after the data source and filters them by the root subject attribute. Field
 * lookups go through getSelectElement, which AliasManagerImpl also uses for field aliases.
 */
package com.ixrotor.ngr.data;

import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.managers.DataSetTools;
import com.ixrotor.ngr.data.model.DataSetFacotry;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.NGRPathUtils;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 数据集管理：数据集XML目录下的&lt;数据源&gt;.&lt;数据集&gt;.xml；根元素subject="true"的是主题数据集
 */
public class DataSetManagerImpl implements IDataSetManager {

	public DataSetInfo getDataSet(String dataSourceName, String dataSetName) {
		String xml = DataSetTools.getDataSetConfigContent(dataSourceName, dataSetName);
		// A missing or unreadable file yields null, not an empty DataSetInfo.
		if ("".equals(xml)) {
			return null;
		}
		return DataSetFacotry.importXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	public List<String> getDataSets(HttpServletRequest request, String dataSourceName) {
		return listDataSets(dataSourceName, false);
	}

	public String getEditStyle(String dataSourceName, String dataSetName, String fieldName) {
		Element select = getSelectElement(dataSourceName, dataSetName, fieldName);
		String editStyle = select == null ? null : select.getAttributeValue("editStyle");
		if (editStyle == null || "".equals(editStyle)) {
			return "";
		}
		// The split keeps trailing empty parts, and with fewer than four parts the rest count as
		// empty; for example, decoded "txt-_-arg" gives "txt@arg@null@null".
		String[] styles = Base64Util.Base64Decode(editStyle).split("-_-", -1);
		StringBuffer rlt = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			String style = i < styles.length ? styles[i] : "";
			rlt.append(i == 0 ? "" : "@").append("".equals(style) ? "null" : style);
		}
		return rlt.toString();
	}

	public void release() {
	}

	/**
	 * 数据集XML中字段的设置&lt;table&gt;/&lt;select field="t.COL as COL"&gt;：按as后的名称(没有as时按最后一个.后的名称)找，不分大小写；没有时返回null
	 */
	public static Element getSelectElement(String dataSourceName, String dataSetName, String fieldName) {
		Element root = getRootElement(dataSourceName, dataSetName);
		if (root != null) {
			for (Object table : root.getChildren("table")) {
				for (Object o : ((Element) table).getChildren("select")) {
					Element select = (Element) o;
					String field = select.getAttributeValue("field").trim();
					// The search runs on a lowercased copy, so " AS " matches as well, and the
					// position found is then applied to the original text.
					int pos = field.toLowerCase().lastIndexOf(" as ");
					// "t.COL as Name" yields "Name", and "t.COL" yields "COL". A field with
					// neither a dot nor " as " is taken whole, because lastIndexOf returns -1 and
					// the substring starts at 0.
					field = pos != -1 ? field.substring(pos + 4) : field.substring(field.lastIndexOf('.') + 1);
					if (field.trim().equalsIgnoreCase(fieldName)) {
						return select;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 数据源下的数据集名(按名称排序)：subject为true时只列主题数据集，否则只列非主题数据集
	 */
	static List<String> listDataSets(String dataSourceName, boolean subject) {
		List<String> rlt = new ArrayList<String>();
		List<String> files;
		IDataReader reader = IOManagerUtils.getReader();
		try {
			// The reader is closed right after the listing. Each matching file is then read again
			// through getRootElement.
			files = reader.getFileList(NGRPathUtils.getDataSetXMLFilePath());
		} finally {
			reader.close();
		}
		String prefix = dataSourceName + ".";
		for (int i = 0; files != null && i < files.size(); i++) {
			String file = files.get(i);
			// The prefix includes the dot, so data source "a" does not pick up files of data
			// source "ab"; "a.b.c.xml" gives the data set name "b.c".
			if (file.startsWith(prefix) && file.endsWith(".xml")) {
				String dataSetName = file.substring(prefix.length(), file.length() - ".xml".length());
				Element root = getRootElement(dataSourceName, dataSetName);
				// Comparing the two booleans picks subject data sets when subject is true, and all
				// others (attribute missing or not "true") when it is false. Files that cannot be
				// parsed are skipped.
				if (root != null && subject == "true".equals(root.getAttributeValue("subject"))) {
					rlt.add(dataSetName);
				}
			}
		}
		// Sorting uses natural String order, so uppercase names come before lowercase ones.
		Collections.sort(rlt);
		return rlt;
	}

	private static Element getRootElement(String dataSourceName, String dataSetName) {
		String xml = DataSetTools.getDataSetConfigContent(dataSourceName, dataSetName);
		if ("".equals(xml)) {
			return null;
		}
		try {
			return new SAXBuilder().build(new StringReader(xml)).getRootElement();
		} catch (Exception e) {
			Logger.error("解析数据集文件出错：" + e.getMessage());
			return null;
		}
	}
}
