/*
 * Loads the resource registration file once, in the constructor, into a map from resource id to
 * type and server path. getResource then answers from that map without reading the file again.
 */
package com.ixrotor.mis2.resourcetree;

import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataReader;
import com.runqian.mis2.util.ReadConfInfo;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 资源登记文件(readconf键resource_file)中的资源，形如：
 * &lt;resources&gt;&lt;resource id name type path/&gt;&lt;/resources&gt;
 */
public class ResourceCacheOperator {

	private Map<String, ResourceInfo> resources = new HashMap<String, ResourceInfo>();

	public ResourceCacheOperator() throws IOException {
		IDataReader reader = IOManagerUtils.getReader();
		InputStream is = null;
		try {
			is = reader.getInputStream(ReadConfInfo.getPropery("resource_file"));
			if (is == null) {
				throw new IOException("资源登记文件不存在");
			}
			// Each <resource> element becomes one entry keyed by its id attribute, and a duplicate
			// id keeps the last entry. A non-numeric type throws NumberFormatException out of the
			// constructor.
			for (Object o : new SAXBuilder().build(is).getRootElement().getChildren("resource")) {
				Element resource = (Element) o;
				resources.put(resource.getAttributeValue("id"), new ResourceInfo(
						Integer.parseInt(resource.getAttributeValue("type")), resource.getAttributeValue("path")));
			}
		} catch (JDOMException e) {
			throw new IOException("资源登记文件格式错误：" + e.getMessage(), e);
		} finally {
			if (is != null) {
				is.close();
			}
			// The stream is closed first and the reader after it, even when parsing fails with a
			// JDOMException.
			reader.close();
		}
	}

	/**
	 * 资源，没有登记时返回null
	 */
	public ResourceInfo getResource(String resID) {
		return resources.get(resID);
	}
}
