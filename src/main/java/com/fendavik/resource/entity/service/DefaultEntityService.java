/*
 * Stores each entity as a JSON text file whose path is filePath plus fileName plus .json. Writes
 * and reads go through the IOManagerUtils writer and reader, and listing goes through the reader,
 * while remove deletes through java.io.File under the application's physical path. Each operation
 * has a Map form that holds the logic and a request form that builds the map from request
 * parameters and delegates; implType and the response are not used by these request forms. Paths
 * pass checkPath before any access, and I/O failures become FendavikException.
 */
package com.fendavik.resource.entity.service;

import com.fendavik.exception.FendavikException;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

/**
 * 实体服务基类：实体是JSON文件 filePath + fileName + ".json"（经IOManagerUtils读写）。<br/>
 * Map参数：filePath（目录）、fileName（不带扩展名）、jsonStr（add/update写入的JSON文本）；
 * 请求形式取同名请求参数，jsonStr经Base64解码。
 */
public class DefaultEntityService {

	public DefaultEntityService() {
	}

	/**
	 * 保存实体，返回"success"
	 */
	public String add(Map<String, Object> param) throws FendavikException {
		// Path rejection raises IllegalArgumentException, which is unchecked and is not wrapped as
		// FendavikException.
		String path = getEntityPath(param);
		IDataWriter dw = IOManagerUtils.getWriter();
		OutputStream os = null;
		try {
			os = dw.getOutputStream(path);
			// A missing jsonStr writes an empty file, because getString yields "" for absent keys.
			os.write(getString(param, "jsonStr").getBytes("UTF-8"));
		} catch (IOException e) {
			throw error("实体保存失败：" + path, e);
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The writer is closed even after a failed write, and only after the stream has been
			// closed.
			dw.close();
		}
		return "success";
	}

	public String add(HttpServletRequest request, HttpServletResponse response, String implType) throws FendavikException {
		return add(getParamMap(request));
	}

	/**
	 * 实体文件的内容
	 */
	public String get(Map<String, Object> param) throws FendavikException {
		String path = getEntityPath(param);
		IDataReader dr = IOManagerUtils.getReader();
		InputStream is = null;
		try {
			is = dr.getInputStream(path);
			// A null stream from the reader means the entity file does not exist; the finally
			// block still closes the reader after this throw.
			if (is == null) {
				throw error("实体不存在：" + path, null);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads in 4 KB chunks and decodes only once at the end, so a multibyte UTF-8
			// character split across two chunks is not corrupted.
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw error("实体读取失败：" + path, e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dr.close();
		}
	}

	public String get(HttpServletRequest request, HttpServletResponse response, String implType) throws FendavikException {
		return get(getParamMap(request));
	}

	/**
	 * filePath下的实体名（fileName）的JSON数组
	 */
	public String list(Map<String, Object> param) throws FendavikException {
		String filePath = getString(param, "filePath");
		// An empty fileName means only the directory is checked for ".." segments.
		checkPath(filePath, "");
		IDataReader dr = IOManagerUtils.getReader();
		JSONArray names = new JSONArray();
		try {
			List<String> files = dr.getFileList(filePath);
			if (files != null) {
				for (String file : files) {
					if (file.endsWith(".json")) {
						// Only names ending in .json are returned, without the extension; for
						// example, a.json gives a and b.txt is skipped.
						names.put(file.substring(0, file.length() - ".json".length()));
					}
				}
			}
		} finally {
			dr.close();
		}
		return names.toString();
	}

	public String list(HttpServletRequest request, HttpServletResponse response, String implType) throws FendavikException {
		return list(getParamMap(request));
	}

	/**
	 * 删除实体文件，返回"success"
	 */
	public String remove(Map<String, Object> param) throws FendavikException {
		String path = getEntityPath(param);
		String appPath = PathUtils.getAppPhyPath();
		// A path already under the application root plus "/" is used as is, and any other path is
		// resolved against that root; for example, root /app with data/x.json gives
		// /app/data/x.json.
		File file = path.startsWith(appPath + "/") ? new File(path) : new File(appPath, path);
		// Fails when the target is missing, is a directory, or cannot be deleted; isFile is tested
		// first, so delete is never tried on a directory.
		if (!file.isFile() || !file.delete()) {
			throw error("实体删除失败：" + path, null);
		}
		return "success";
	}

	public String remove(HttpServletRequest request, HttpServletResponse response, String implType) throws FendavikException {
		return remove(getParamMap(request));
	}

	public String update(Map<String, Object> param) throws FendavikException {
		// Update overwrites the whole file exactly as add does.
		return add(param);
	}

	public String update(HttpServletRequest request, HttpServletResponse response, String implType) throws FendavikException {
		return update(getParamMap(request));
	}

	/**
	 * 请求参数（各取第一个值），jsonStr经Base64解码
	 */
	private static Map<String, Object> getParamMap(HttpServletRequest request) {
		Map<String, Object> param = new HashMap<String, Object>();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			// getParameter keeps only the first value of a repeated parameter.
			param.put(name, request.getParameter(name));
		}
		if (request.getParameter("jsonStr") != null) {
			// Replaces the raw jsonStr with its Base64-decoded text; invalid Base64 throws
			// IllegalArgumentException out of the request form.
			param.put("jsonStr", Base64Util.Base64Decode("jsonStr", request));
		}
		return param;
	}

	private static String getEntityPath(Map<String, Object> param) {
		String filePath = getString(param, "filePath");
		String fileName = getString(param, "fileName");
		checkPath(filePath, fileName);
		// No separator is inserted, so filePath must end with one; for example, data/ and a give
		// data/a.json.
		return filePath + fileName + ".json";
	}

	private static String getString(Map<String, Object> param, String key) {
		Object value = param.get(key);
		return value == null ? "" : value.toString();
	}

	/**
	 * 与CommonQueryEntityService.add相同的限制：不允许".."，fileName不允许路径分隔符
	 */
	private static void checkPath(String filePath, String fileName) {
		// Splits the joined path on both / and \ so a ".." segment is caught in either separator
		// style and in fileName too; for example, x/../y and " .. " (after trim) are rejected.
		for (String segment : (filePath + "/" + fileName).split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				throw new IllegalArgumentException("Invalid file path: " + filePath + fileName);
			}
		}
		if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0) {
			throw new IllegalArgumentException("Invalid file path: " + filePath + fileName);
		}
	}

	private static FendavikException error(String msg, Exception e) {
		return new FendavikException("DefaultEntityService", GEZLoggerManager.LOGLEVEL_ERROR, msg, e, "{}");
	}
}
