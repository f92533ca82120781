/*
 * Handles report JSON files over HTTP. Saving goes from add, which decodes the request's Base64
 * "jsonStr" parameter and joins the "filePath" and "fileName" parameters into a target name. The
 * name is rejected if either part has a ".." segment, or if the file name has a slash or
 * backslash. saveJSONString then writes the text as UTF-8 through the shared IOManagerUtils
 * writer. Update over HTTP reuses that same save path, so it overwrites the file. Every other
 * operation passes straight through to DefaultEntityService.
 */
package com.fendavik.resource.entity.service;

import com.fendavik.exception.FendavikException;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonQueryEntityService extends DefaultEntityService {

	public String add(HttpServletRequest request, HttpServletResponse response, String implType) throws FendavikException {
		String jsonStr = Base64Util.Base64Decode("jsonStr", request);
    	String savePath = request.getParameter("filePath");
    	String raqName = request.getParameter("fileName");
        // A ".." segment in either part, or any separator in the file name, aborts with
        // IllegalArgumentException before anything is written. The file name therefore cannot step
        // into a subfolder; only filePath may hold directories.
        if (hasParentSegment(savePath) || hasParentSegment(raqName)
                || (raqName != null && (raqName.indexOf('/') >= 0 || raqName.indexOf('\\') >= 0))) {
            throw new IllegalArgumentException("Invalid file path: " + savePath + raqName);
        }
        // Plain concatenation, so filePath must end with its own separator: "reports/" plus
        // "sales" gives "reports/sales.json", while "reports" gives "reportssales.json".
        saveJSONString(savePath+raqName+".json", jsonStr);
		return "success";
	}

    /**
     * Splits on both "/" and "\" and trims each piece, so "a/../b" and "a\ .. \b" count as parent
     * segments but "a/..b" does not. A null path reports false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the whole string in one call. An IOException while opening or writing becomes a
     * FendavikException that carries the target name. Errors while closing are only printed, so
     * the caller still sees success once the bytes were written.
     */
    private void saveJSONString(String raqName, String jsonStr) throws FendavikException {
        IDataWriter dw = null;
        Writer out = null;
        OutputStream os = null;
        try {
            dw = IOManagerUtils.getWriter();
            os = dw.getOutputStream(raqName);
            os.write(jsonStr.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new FendavikException("CommonQueryEntityService", GEZLoggerManager.LOGLEVEL_ERROR, "保存失败：" + raqName, e, "{}");
        } finally {
            // Closes the stream before its writer, and each close runs only if that object was
            // obtained before a failure.
            try {
                if (out != null)
                    out.close();
                if (os != null)
                    os.close();
                if (dw != null)
                    dw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public String add(Map<String, Object> param) throws FendavikException {
		return super.add(param);
	}

	@Override
	public String get(HttpServletRequest request, HttpServletResponse response, String implType) throws FendavikException {
		return super.get(request, response, implType);
	}

	@Override
	public String get(Map<String, Object> param) throws FendavikException {
		return super.get(param);
	}

	@Override
	public String list(HttpServletRequest request, HttpServletResponse response, String implType) throws FendavikException {
		return super.list(request, response, implType);
	}

	@Override
	public String list(Map<String, Object> param) throws FendavikException {
		return super.list(param);
	}

	@Override
	public String remove(HttpServletRequest request, HttpServletResponse response, String implType)   throws FendavikException {
		return super.remove(request, response, implType);
	}

	@Override
	public String remove(Map<String, Object> param) throws FendavikException {
		return super.remove(param);
	}

	/**
	 * Saving and updating share one path: update rewrites the file with the request's new content,
	 * just as add does.
	 */
	public String update(HttpServletRequest request, HttpServletResponse response, String implType) throws FendavikException {
		return this.add(request, response, implType);
	}

	@Override
	public String update(Map<String, Object> param) throws FendavikException {
		return super.update(param);
	}

}
