/*
 * Reads data source definitions from the data source settings file and turns them into report
 * DataSource objects, name lists and column edit styles. Nothing is cached: every lookup goes
 * through getDataSourceElements, which opens, parses and closes the file again, so edits take
 * effect on the next call. Name lookup takes the first <datasource> whose name matches exactly,
 * and column lookup searches that element's <column> children without regard to case.
 */
package com.ixrotor.ngr.data;

import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.utils.IDataReader;
import com.runqian.mis2.util.ReadConfInfo;
import com.runqian.report4.ide.base.DataSource;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据源管理，数据源设置文件形如：
 * &lt;datasources&gt;
 *   &lt;datasource name driver url user password dbType script="建库脚本(可无)"&gt;
 *     &lt;column table name alias editStyle="Base64(editor-_-editorArg-_-editorConfig-_-editorConfigArg)"/&gt;
 *   &lt;/datasource&gt;
 * &lt;/datasources&gt;
 */
public class DBManagerImpl implements IDBManager {

	public DataSource getDataSource(String dataSourceName) {
		Element element = getDataSourceElement(dataSourceName);
		return element == null ? null : newDataSource(element);
	}

	public List<String> getDataSources(HttpServletRequest request) {
		List<String> rlt = new ArrayList<String>();
		// When the file cannot be read, the list is empty rather than null.
		for (Element element : getDataSourceElements()) {
			rlt.add(element.getAttributeValue("name"));
		}
		return rlt;
	}

	public String getTableColumnEditStyle(String dataSourceName, String schemaName, String tableName, String columnName) {
		Element column = getColumnElement(dataSourceName, tableName, columnName);
		String editStyle = column == null ? null : column.getAttributeValue("editStyle");
		if (editStyle == null || "".equals(editStyle)) {
			return "";
		}
		// The decoded text is split on -_- with limit -1 so that trailing empty parts are kept;
		// for example, "a-_-b-_--_-" gives the four parts a, b, empty and empty.
		String[] styles = Base64Util.Base64Decode(editStyle).split("-_-", -1);
		String[] keys = { "editor", "editorArg", "editorConfig", "editorConfigArg" };
		JSONObject rlt = new JSONObject();
		try {
			for (int i = 0; i < keys.length; i++) {
				// Each part is Base64-encoded again on its own. Parts past the decoded count
				// become an encoded empty string, so the JSON always carries all four keys.
				rlt.put(keys[i], Base64Util.Base64Encode(i < styles.length ? styles[i] : ""));
			}
		} catch (JSONException e) {
			Logger.error(e.getMessage());
		}
		return rlt.toString();
	}

	public void release() {
	}

	/**
	 * 数据源设置文件中表字段的设置&lt;column&gt;(表名、字段名不分大小写)，没有时返回null
	 */
	public static Element getColumnElement(String dataSourceName, String tableName, String columnName) {
		Element dataSource = getDataSourceElement(dataSourceName);
		if (dataSource != null) {
			for (Object o : dataSource.getChildren("column")) {
				Element column = (Element) o;
				if (tableName.equalsIgnoreCase(column.getAttributeValue("table"))
						&& columnName.equalsIgnoreCase(column.getAttributeValue("name"))) {
					return column;
				}
			}
		}
		return null;
	}

	static DataSource newDataSource(Element element) {
		String dbType = element.getAttributeValue("dbType");
		return new DataSource(element.getAttributeValue("driver"), element.getAttributeValue("url"),
				element.getAttributeValue("user"), element.getAttributeValue("password"),
				dbType == null ? 0 : Integer.parseInt(dbType));
	}

	/**
	 * 读数据源设置文件中的&lt;datasource&gt;，文件不可读时为空
	 */
	static List<Element> getDataSourceElements() {
		List<Element> rlt = new ArrayList<Element>();
		IDataReader reader = IOManagerUtils.getReader();
		InputStream is = null;
		try {
			is = reader.getInputStream(ReadConfInfo.getPropery("datasource_file"));
			// Any failure, including a missing file, is logged here and yields an empty list.
			for (Object o : new SAXBuilder().build(is).getRootElement().getChildren("datasource")) {
				rlt.add((Element) o);
			}
		} catch (Exception e) {
			Logger.error("读取数据源设置出错：" + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			reader.close();
		}
		return rlt;
	}

	private static Element getDataSourceElement(String dataSourceName) {
		for (Element element : getDataSourceElements()) {
			// The name match is case-sensitive, unlike the table and column match in
			// getColumnElement.
			if (element.getAttributeValue("name").equals(dataSourceName)) {
				return element;
			}
		}
		return null;
	}
}
