// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

import com.runqian.report4.model.ReportDefine;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 报表计算的替代品：不展现报表，calc()返回带有报表定义和上下文中参数、宏取值的报表
 */
public class Engine {

	private ReportDefine reportDefine;
	private Context ctx;

	public Engine(ReportDefine reportDefine, Context ctx) {
		this.reportDefine = reportDefine;
		this.ctx = ctx;
	}

	public IReport calc() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		ParamMetaData pmd = reportDefine.getParamMetaData();
		for (int i = 0; pmd != null && i < pmd.getParamCount(); i++) {
			params.put(pmd.getParam(i).getParamName(), pmd.getParam(i).getValue());
		}
		putValues(params, ctx.getParamMap(false));
		Map<String, String> macros = new LinkedHashMap<String, String>();
		MacroMetaData mmd = reportDefine.getMacroMetaData();
		for (int i = 0; mmd != null && i < mmd.getMacroCount(); i++) {
			macros.put(mmd.getMacro(i).getMacroName(), mmd.getMacro(i).getMacroValue());
		}
		putValues(macros, ctx.getMacroMap(false));

		ParamMetaData calcParams = null;
		for (Map.Entry<String, String> param : params.entrySet()) {
			calcParams = calcParams == null ? new ParamMetaData() : calcParams;
			calcParams.addParam(param.getKey(), param.getValue());
		}
		MacroMetaData calcMacros = null;
		for (Map.Entry<String, String> macro : macros.entrySet()) {
			calcMacros = calcMacros == null ? new MacroMetaData() : calcMacros;
			calcMacros.addMacro(macro.getKey(), macro.getValue());
		}
		return new ReportDefine(reportDefine.getDataSetMetaData(), calcParams, calcMacros,
				reportDefine.getCustomProperties());
	}

	private static void putValues(Map<String, String> target, Map<?, ?> values) {
		if (values != null) {
			for (Map.Entry<?, ?> entry : values.entrySet()) {
				target.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
			}
		}
	}
}
