// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.dataset;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.CustomDataSetConfig;
import com.runqian.report4.usermodel.DataSetConfig;

/**
 * 自定义数据集：生成数据的类由CustomDataSetConfig.getClassName()给出，
 * 它继承本类并覆盖createDataSet
 */
public class CustomDataSetFactory {

	public CustomDataSetFactory() {
	}

	public DataSet createDataSet(Context ctx, DataSetConfig config, boolean flag) {
		String className = ((CustomDataSetConfig) config).getClassName();
		try {
			CustomDataSetFactory factory = (CustomDataSetFactory) Class.forName(className).newInstance();
			return factory.createDataSet(ctx, config, flag);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("custom dataset " + config.getName() + ": " + e, e);
		}
	}
}
