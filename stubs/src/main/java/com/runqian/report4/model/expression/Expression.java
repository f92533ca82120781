// Stand-in for the outside report engine's expression class.
package com.runqian.report4.model.expression;

import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.NullRow;
import com.runqian.report4.dataset.Row;
import com.runqian.report4.dataset.SortDsValue;
import com.runqian.report4.usermodel.Context;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 表达式，逐行计算（当前行可为null）。支持：列名（可带前缀，如t.col）、参数名（不是列名时取Context的参数值）、
 * '…'或"…"字符串、数、true/false/null、==、!=、>、<、>=、<=、and/AND/&&、or/OR/||、括号、
 * str(x)、like(x,'*a?')、now()、year(d)、名=表达式（值为右边的值），
 * 以及数据集函数 ds.dselect(值表达式,过滤条件) 和 ds.selectEx(值表达式,过滤条件,"排序表达式,是否降序";...,是否全部)。
 * 空的表达式值为null。
 */
public class Expression {

	private interface Node {
		Object eval(Row row, Context ctx);
	}

	private DataSet dataSet;
	private Context context;
	private Node root;

	public Expression(DataSet dataSet, Context ctx, String text) {
		this.dataSet = dataSet;
		this.context = ctx;
		this.root = text == null || text.trim().length() == 0 ? (row, c) -> null : new Parser(text).parse();
	}

	public Expression(Context ctx, String text) {
		this(null, ctx, text);
	}

	public Object calculate(Context ctx, boolean flag) {
		return calculate(null, ctx);
	}

	/**
	 * 以row为当前行计算
	 */
	public Object calculate(Row row, Context ctx) {
		return root.eval(row, ctx != null ? ctx : context);
	}

	private static boolean isTrue(Object value) {
		return Boolean.TRUE.equals(value);
	}

	private static Node arg(List<Node> args, int index) {
		return index < args.size() ? args.get(index) : null;
	}

	private static Object eval(Node node, Row row, Context ctx) {
		return node == null ? null : node.eval(row, ctx);
	}

	private static boolean like(Object value, Object pattern) {
		if (value == null || pattern == null) {
			return false;
		}
		StringBuilder re = new StringBuilder();
		for (char c : Variant2.toString(pattern).toCharArray()) {
			if (c == '*') {
				re.append(".*");
			} else if (c == '?') {
				re.append('.');
			} else {
				re.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(Variant2.toString(value)).matches();
	}

	private static Integer datePart(Object value, int field, int offset) {
		if (value == null) {
			return null;
		}
		Date date;
		if (value instanceof Date) {
			date = (Date) value;
		} else {
			String s = Variant2.toString(value).trim();
			date = s.length() == 10 ? java.sql.Date.valueOf(s) : Timestamp.valueOf(s);
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(field) + offset;
	}

	private DataSet findDataSet(String name, Context ctx) {
		DataSet ds = ctx == null ? null : ctx.getDataSet(name);
		if (ds == null && dataSet != null && name.equals(dataSet.getDataSetName())) {
			ds = dataSet;
		}
		if (ds == null) {
			throw new IllegalArgumentException("dataset not found: " + name);
		}
		return ds;
	}

	/**
	 * 数据集中过滤条件为真的行（过滤条件为null时全部行）
	 */
	private static ArrayList<Row> select(DataSet ds, Node filter, Context ctx) {
		ArrayList<Row> rows = new ArrayList<Row>();
		for (int i = 1; i <= ds.getRowCount(); i++) {
			Row row = new Row(ds, i);
			if (filter == null || isTrue(filter.eval(row, ctx))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private class Parser {
		private String text;
		private List<String[]> tokens = new ArrayList<String[]>(); // {类别(n数 s字符串 i名字 o符号), 文本}
		private int pos;

		Parser(String text) {
			this.text = text;
			int i = 0;
			int n = text.length();
			while (i < n) {
				char c = text.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '\'' || c == '"') {
					int j = text.indexOf(c, i + 1);
					if (j < 0) {
						throw error();
					}
					tokens.add(new String[] { "s", text.substring(i + 1, j) });
					i = j + 1;
				} else if (Character.isDigit(c)) {
					int j = i;
					while (j < n && Character.isDigit(text.charAt(j))) {
						j++;
					}
					if (j + 1 < n && text.charAt(j) == '.' && Character.isDigit(text.charAt(j + 1))) {
						j++;
						while (j < n && Character.isDigit(text.charAt(j))) {
							j++;
						}
					}
					tokens.add(new String[] { "n", text.substring(i, j) });
					i = j;
				} else if (Character.isJavaIdentifierStart(c)) {
					int j = i + 1;
					while (j < n && Character.isJavaIdentifierPart(text.charAt(j))) {
						j++;
					}
					String word = text.substring(i, j);
					if ("and".equalsIgnoreCase(word)) {
						tokens.add(new String[] { "o", "&&" });
					} else if ("or".equalsIgnoreCase(word)) {
						tokens.add(new String[] { "o", "||" });
					} else {
						tokens.add(new String[] { "i", word });
					}
					i = j;
				} else {
					String two = i + 1 < n ? text.substring(i, i + 2) : "";
					if ("==".equals(two) || "!=".equals(two) || ">=".equals(two) || "<=".equals(two) || "&&".equals(two)
							|| "||".equals(two)) {
						tokens.add(new String[] { "o", two });
						i += 2;
					} else if ("(),;.=<>".indexOf(c) >= 0) {
						tokens.add(new String[] { "o", String.valueOf(c) });
						i++;
					} else {
						throw error();
					}
				}
			}
		}

		private IllegalArgumentException error() {
			return new IllegalArgumentException("cannot parse expression: " + text);
		}

		private boolean is(int ahead, String kind, String token) {
			int i = pos + ahead;
			return i < tokens.size() && tokens.get(i)[0].equals(kind) && (token == null || tokens.get(i)[1].equals(token));
		}

		private boolean accept(String op) {
			if (is(0, "o", op)) {
				pos++;
				return true;
			}
			return false;
		}

		private void expect(String op) {
			if (!accept(op)) {
				throw error();
			}
		}

		private String[] next() {
			if (pos >= tokens.size()) {
				throw error();
			}
			return tokens.get(pos++);
		}

		Node parse() {
			if (is(0, "i", null) && is(1, "o", "=")) { // 名=表达式
				pos = 2;
			}
			Node node = parseOr();
			if (pos < tokens.size()) {
				throw error();
			}
			return node;
		}

		private Node parseOr() {
			Node left = parseAnd();
			while (accept("||")) {
				final Node l = left;
				final Node r = parseAnd();
				left = (row, ctx) -> isTrue(l.eval(row, ctx)) || isTrue(r.eval(row, ctx));
			}
			return left;
		}

		private Node parseAnd() {
			Node left = parseCompare();
			while (accept("&&")) {
				final Node l = left;
				final Node r = parseCompare();
				left = (row, ctx) -> isTrue(l.eval(row, ctx)) && isTrue(r.eval(row, ctx));
			}
			return left;
		}

		private Node parseCompare() {
			final Node l = parsePrimary();
			for (final String op : new String[] { "==", "!=", ">=", "<=", ">", "<" }) {
				if (accept(op)) {
					final Node r = parsePrimary();
					return (row, ctx) -> {
						int c = Variant2.compare(l.eval(row, ctx), r.eval(row, ctx));
						switch (op) {
						case "==":
							return c == 0;
						case "!=":
							return c != 0;
						case ">=":
							return c >= 0;
						case "<=":
							return c <= 0;
						case ">":
							return c > 0;
						default:
							return c < 0;
						}
					};
				}
			}
			return l;
		}

		private Node parsePrimary() {
			String[] t = next();
			if ("n".equals(t[0])) {
				final Object v = t[1].indexOf('.') < 0 && t[1].length() < 10 ? Integer.valueOf(t[1]) : new BigDecimal(t[1]);
				return (row, ctx) -> v;
			}
			if ("s".equals(t[0])) {
				final String v = t[1];
				return (row, ctx) -> v;
			}
			if ("o".equals(t[0]) && "(".equals(t[1])) {
				Node node = parseOr();
				expect(")");
				return node;
			}
			if (!"i".equals(t[0])) {
				throw error();
			}
			String name = t[1];
			if (accept("(")) {
				return function(name, parseArgs());
			}
			if (is(0, "o", ".") && is(1, "i", null)) {
				pos++;
				String member = next()[1];
				if (accept("(")) {
					return dataSetFunction(name, member, parseArgs());
				}
				return column(member);
			}
			if ("null".equalsIgnoreCase(name)) {
				return (row, ctx) -> null;
			}
			if ("true".equalsIgnoreCase(name) || "false".equalsIgnoreCase(name)) {
				final Boolean v = Boolean.valueOf(name.toLowerCase());
				return (row, ctx) -> v;
			}
			return column(name);
		}

		/**
		 * 左括号之后的参数表；参数可为空，用;隔开的几项组成一个列表
		 */
		private List<Node> parseArgs() {
			List<Node> args = new ArrayList<Node>();
			if (accept(")")) {
				return args;
			}
			do {
				if (is(0, "o", ",") || is(0, "o", ")")) {
					args.add(null);
					continue;
				}
				Node first = parseOr();
				if (!is(0, "o", ";")) {
					args.add(first);
					continue;
				}
				final List<Node> items = new ArrayList<Node>();
				items.add(first);
				while (accept(";")) {
					items.add(parseOr());
				}
				args.add((row, ctx) -> {
					List<Object> values = new ArrayList<Object>();
					for (Node item : items) {
						values.add(item.eval(row, ctx));
					}
					return values;
				});
			} while (accept(","));
			expect(")");
			return args;
		}

		private Node column(final String name) {
			return (row, ctx) -> {
				if (row != null) {
					int col = row.getDataSet().getColNo(name);
					if (col > 0) {
						return row.getData(col);
					}
				}
				return ctx == null ? null : ctx.getParamValue(name);
			};
		}

		private Node function(String name, final List<Node> args) {
			final Node a0 = arg(args, 0);
			final Node a1 = arg(args, 1);
			switch (name) {
			case "str":
				return (row, ctx) -> {
					Object v = eval(a0, row, ctx);
					return v == null ? null : Variant2.toString(v);
				};
			case "like":
				return (row, ctx) -> like(eval(a0, row, ctx), eval(a1, row, ctx));
			case "now":
				return (row, ctx) -> new Timestamp(System.currentTimeMillis());
			case "year":
				return (row, ctx) -> datePart(eval(a0, row, ctx), Calendar.YEAR, 0);
			default:
				throw error();
			}
		}

		/**
		 * dselect：过滤后按值表达式去重的行（列表）；selectEx：过滤、排序后的行，是否全部为真时是列表，否则为第一行（没有时为NullRow）
		 */
		private Node dataSetFunction(final String dsName, String name, final List<Node> args) {
			final Node value = arg(args, 0);
			final Node filter = arg(args, 1);
			if ("dselect".equals(name)) {
				return (row, ctx) -> {
					ArrayList<Row> rows = new ArrayList<Row>();
					List<Object> values = new ArrayList<Object>();
					for (Row r : select(findDataSet(dsName, ctx), filter, ctx)) {
						Object v = eval(value, r, ctx);
						boolean found = false;
						for (Object x : values) {
							found = found || Variant2.compare(x, v) == 0;
						}
						if (!found) {
							values.add(v);
							rows.add(r);
						}
					}
					return rows;
				};
			}
			if ("selectEx".equals(name)) {
				final Node sorts = arg(args, 2);
				final Node all = arg(args, 3);
				return (row, ctx) -> {
					DataSet ds = findDataSet(dsName, ctx);
					ArrayList<Row> rows = select(ds, filter, ctx);
					Object sortValue = eval(sorts, row, ctx);
					if (sortValue != null) {
						List<?> specs = sortValue instanceof List ? (List<?>) sortValue : Collections.singletonList(sortValue);
						List<Expression> exps = new ArrayList<Expression>();
						List<Expression> descs = new ArrayList<Expression>();
						for (Object spec : specs) {
							String s = Variant2.toString(spec);
							int k = s.lastIndexOf(',');
							exps.add(new Expression(ds, ctx, k < 0 ? s : s.substring(0, k)));
							descs.add(new Expression(ctx, k < 0 ? "false" : s.substring(k + 1)));
						}
						SortDsValue.sort(rows, exps, descs, ctx, ds, true);
					}
					if (isTrue(eval(all, row, ctx))) {
						return rows;
					}
					return rows.isEmpty() ? new NullRow(ds, 0) : rows.get(0);
				};
			}
			throw error();
		}
	}
}
