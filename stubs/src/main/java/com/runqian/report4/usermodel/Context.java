// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

import com.runqian.mis2.util.ReadConfInfo;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.ide.base.DataSource;
import com.runqian.report4.semantics.SemanticsManager;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 计算上下文：数据源、参数、宏和已算出的数据集。
 * 初始上下文(getInitCtx)在应用启动时登记数据源，并持有语义层。
 */
public class Context {

	private static Context initCtx;

	private Map<String, DataSource> dataSources = new LinkedHashMap<String, DataSource>();
	private String defDataSourceName;
	private Map<String, Object> params;
	private Map<String, String> macros;
	private Map<String, DataSet> dataSets = new HashMap<String, DataSet>();
	private SemanticsManager semanticsManager;

	public Context() {
	}

	public static synchronized Context getInitCtx() {
		if (initCtx == null) {
			initCtx = new Context();
		}
		return initCtx;
	}

	/**
	 * 报表主目录（相对应用根目录），取自配置项report_mainDir
	 */
	public static String getMainDir() {
		return ReadConfInfo.getPropery("report_mainDir");
	}

	public void setConnectionFactory(String name, DataSource dataSource) {
		dataSources.put(name, dataSource);
	}

	public DataSource getDataSource(String name) {
		DataSource ds = dataSources.get(name);
		if (ds == null && this != getInitCtx()) {
			ds = getInitCtx().getDataSource(name);
		}
		return ds;
	}

	/**
	 * 未设置时取初始上下文的缺省数据源；初始上下文缺省为第一个登记的数据源
	 */
	public String getDefDataSourceName() {
		if (defDataSourceName != null) {
			return defDataSourceName;
		}
		if (this != getInitCtx()) {
			return getInitCtx().getDefDataSourceName();
		}
		return dataSources.isEmpty() ? null : dataSources.keySet().iterator().next();
	}

	public void setDefDataSourceName(String name) {
		this.defDataSourceName = name;
	}

	/**
	 * @param create 为false且尚未设置过参数时返回null
	 */
	public Map getParamMap(boolean create) {
		if (params == null && create) {
			params = new LinkedHashMap<String, Object>();
		}
		return params;
	}

	public Object getParamValue(String name) {
		return params == null ? null : params.get(name);
	}

	public void setParamValue(String name, Object value) {
		getParamMap(true);
		params.put(name, value);
	}

	/**
	 * @param create 为false且尚未设置过宏时返回null
	 */
	public Map<String, String> getMacroMap(boolean create) {
		if (macros == null && create) {
			macros = new LinkedHashMap<String, String>();
		}
		return macros;
	}

	public void setMacroValue(String name, String value) {
		getMacroMap(true);
		macros.put(name, value);
	}

	public void setDataSet(String name, DataSet dataSet) {
		dataSets.put(name, dataSet);
	}

	public DataSet getDataSet(String name) {
		return dataSets.get(name);
	}

	/**
	 * 语义层由初始上下文在首次使用时从配置项semantics_file所指的视图文件读入
	 */
	public SemanticsManager getSemanticsManager() {
		Context init = getInitCtx();
		if (this != init) {
			return init.getSemanticsManager();
		}
		synchronized (this) {
			if (semanticsManager == null) {
				semanticsManager = SemanticsManager.load(ReadConfInfo.getPropery("semantics_file"));
			}
			return semanticsManager;
		}
	}
}
