// Stand-in for the outside report engine's row group.
package com.runqian.report4.dataset;

import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.model.expression.Variant2;
import com.runqian.report4.usermodel.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据集中若干行的分组，每行只含一次；分组值为分组表达式在组内的值
 */
public class Group {

	private DataSet dataSet;
	private Object value;
	List<Row> rows = new ArrayList<Row>();

	Group(DataSet dataSet, Object value) {
		this.dataSet = dataSet;
		this.value = value;
	}

	public void addRow(Row row) {
		for (Row r : rows) {
			if (r.data == row.data) {
				return;
			}
		}
		rows.add(row);
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public Row getRow(int index) {
		return rows.get(index);
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object getValue(boolean flag1, boolean flag2) {
		return value;
	}

	/**
	 * 按exp的值分组
	 * @param exp 分组表达式
	 * @param descExp 是否降序
	 * @param filterExp 过滤条件，为真的行参与分组，可为null
	 * @param sortExp 排序表达式，按组内第一行计算；为null时按分组值排序
	 * @return 子分组
	 */
	public List<Group> group(Expression exp, Expression descExp, Expression filterExp, Expression sortExp, Context ctx) {
		List<Group> groups = new ArrayList<Group>();
		for (Row row : rows) {
			if (filterExp != null && !Boolean.TRUE.equals(filterExp.calculate(row, ctx))) {
				continue;
			}
			Object v = exp.calculate(row, ctx);
			Group g = null;
			for (Group x : groups) {
				if (Variant2.compare(x.value, v) == 0) {
					g = x;
					break;
				}
			}
			if (g == null) {
				g = new Group(dataSet, v);
				groups.add(g);
			}
			g.rows.add(row);
		}
		final Map<Group, Object> keys = new HashMap<Group, Object>();
		for (Group g : groups) {
			keys.put(g, sortExp == null ? g.value : sortExp.calculate(g.rows.get(0), ctx));
		}
		final boolean desc = descExp != null && Boolean.TRUE.equals(descExp.calculate(null, ctx));
		Collections.sort(groups, (a, b) -> {
			int c = Variant2.compare(keys.get(a), keys.get(b));
			return desc ? -c : c;
		});
		return groups;
	}

	/**
	 * 按表达式排序后的新分组
	 * @param exps 排序表达式
	 * @param descs 各表达式是否降序
	 */
	public Group sort(List exps, List descs, Context ctx) {
		Group g = new Group(dataSet, value);
		g.rows.addAll(rows);
		SortDsValue.sort(g.rows, exps, descs, ctx, dataSet, true);
		return g;
	}
}
