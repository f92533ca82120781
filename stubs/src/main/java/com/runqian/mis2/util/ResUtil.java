// Stand-in for a class of the outside report engine's web framework (small working replacement).
package com.runqian.mis2.util;

import com.ixrotor.schedule.utils.PathUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资源登记文件（配置项resource_file，相对应用根目录）中的资源，文件格式：
 * &lt;resources&gt;&lt;resource id="" name="" type="18" path="/reportFiles/freedom/x.raq"/&gt;...&lt;/resources&gt;
 */
public class ResUtil {

	/**
	 * @return 该类型资源的JSON数组 [{"id","name","type","path"}]，没有登记文件时为[]
	 */
	public static String getResByType(String type) {
		List<JSONObject> rlt = new ArrayList<JSONObject>();
		String path = ReadConfInfo.getPropery("resource_file");
		File file = new File(PathUtils.getAppPhyPath() + path);
		if (path != null && file.exists()) {
			try {
				for (Object o : new SAXBuilder().build(file).getRootElement().getChildren("resource")) {
					Element el = (Element) o;
					if (el.getAttributeValue("type", "").equals(type)) {
						Map<String, String> res = new HashMap<String, String>();
						res.put("id", el.getAttributeValue("id"));
						res.put("name", el.getAttributeValue("name"));
						res.put("type", el.getAttributeValue("type"));
						res.put("path", el.getAttributeValue("path"));
						rlt.add(new JSONObject(res));
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("resource file " + file + ": " + e.getMessage(), e);
			}
		}
		return new JSONArray(rlt).toString();
	}
}
