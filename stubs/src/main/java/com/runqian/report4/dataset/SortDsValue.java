// Stand-in for the outside report engine's row sorter.
package com.runqian.report4.dataset;

import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.model.expression.Variant2;
import com.runqian.report4.usermodel.Context;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SortDsValue {

	/**
	 * 按表达式排序行（稳定排序）
	 * @param rows 数据集的行（Row）
	 * @param exps 排序表达式
	 * @param descs 各表达式是否降序，缺少时为升序
	 * @param dataSet 行所在的数据集
	 * @param nullFirst null值排在前面
	 */
	public static void sort(List rows, List exps, List descs, Context ctx, DataSet dataSet, boolean nullFirst) {
		final int n = exps.size();
		final boolean[] desc = new boolean[n];
		for (int i = 0; i < n && i < descs.size(); i++) {
			desc[i] = Boolean.TRUE.equals(((Expression) descs.get(i)).calculate(null, ctx));
		}
		final Map<Object, Object[]> keys = new IdentityHashMap<Object, Object[]>();
		for (Object row : rows) {
			Object[] key = new Object[n];
			for (int i = 0; i < n; i++) {
				key[i] = ((Expression) exps.get(i)).calculate((Row) row, ctx);
			}
			keys.put(row, key);
		}
		Collections.sort(rows, (a, b) -> {
			Object[] ka = keys.get(a);
			Object[] kb = keys.get(b);
			for (int i = 0; i < n; i++) {
				int c = Variant2.compare(ka[i], kb[i]);
				if (!nullFirst && (ka[i] == null) != (kb[i] == null)) {
					c = -c;
				}
				if (c != 0) {
					return desc[i] ? -c : c;
				}
			}
			return 0;
		});
	}
}
