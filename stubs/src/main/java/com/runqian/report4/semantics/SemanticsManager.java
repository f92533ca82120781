// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.semantics;

import com.ixrotor.schedule.utils.PathUtils;
import java.io.File;
import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 语义层：视图文件中定义的视图。文件格式：
 * <pre>
 * &lt;views&gt;
 *   &lt;view name="V" dataSource="DS" table="T"&gt;            表视图，或以&lt;sql&gt;子元素给出SQL的SQL视图
 *     &lt;col name="F" title="标题" type="VARCHAR"/&gt;          type为java.sql.JDBCType的名称
 *   &lt;/view&gt;
 * &lt;/views&gt;
 * </pre>
 */
public class SemanticsManager {

	private ViewList viewList;

	public SemanticsManager(ViewList viewList) {
		this.viewList = viewList;
	}

	/**
	 * 读入视图文件
	 * 
	 * @param path 视图文件相对应用根目录的路径
	 * @return 未配置或文件不存在时为null
	 */
	public static SemanticsManager load(String path) {
		if (path == null || PathUtils.getAppPhyPath() == null) {
			return null;
		}
		File file = new File(PathUtils.getAppPhyPath() + path);
		if (!file.exists()) {
			return null;
		}
		ViewList list = new ViewList();
		try {
			Document doc = new SAXBuilder().build(file);
			for (Object o : doc.getRootElement().getChildren("view")) {
				Element el = (Element) o;
				List<ColInfo> cols = new ArrayList<ColInfo>();
				for (Object c : el.getChildren("col")) {
					Element col = (Element) c;
					cols.add(new ColInfo(col.getAttributeValue("name"), col.getAttributeValue("title"),
							JDBCType.valueOf(col.getAttributeValue("type")).getVendorTypeNumber()));
				}
				String name = el.getAttributeValue("name");
				String dataSource = el.getAttributeValue("dataSource");
				if (el.getChild("sql") != null) {
					list.addView(new SQLView(name, dataSource, el.getChildTextTrim("sql"), cols));
				} else {
					list.addView(new TableView(name, dataSource, el.getAttributeValue("table"), cols));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("semantics file " + file + ": " + e.getMessage(), e);
		}
		return new SemanticsManager(list);
	}

	/**
	 * @return 无此视图时为null
	 */
	public View getView(String name) {
		return viewList.getView(name);
	}

	public ViewList getViewList() {
		return viewList;
	}
}
