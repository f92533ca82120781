// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.base4.util;

import com.runqian.base4.util.upload.SmartUploadException;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 解析multipart请求中上传的文件
 */
public class Upload {

	private List<FileItem> files = new ArrayList<FileItem>();

	public Upload(ServletConfig config, HttpServletRequest req, HttpServletResponse resp) throws SmartUploadException {
		try {
			for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(req)) {
				if (!item.isFormField()) {
					files.add(item);
				}
			}
		} catch (FileUploadException e) {
			throw new SmartUploadException(e.getMessage(), e);
		}
	}

	/**
	 * @param index 上传文件的序号，从0起
	 * @return 该文件的内容，没有该文件时为null
	 */
	public ByteArrayInputStream getByteArrayInputStream(int index) {
		if (index >= files.size()) {
			return null;
		}
		return new ByteArrayInputStream(files.get(index).get());
	}
}
