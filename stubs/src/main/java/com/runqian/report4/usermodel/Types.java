// Stand-in for the outside report engine's data type codes.
package com.runqian.report4.usermodel;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class Types {

	// the engine's own type codes (the panel JSON's dataType: 11 string, 8/9/10 date/time/datetime)
	private static final byte DEFAULT = 0;
	private static final byte INT = 1;
	private static final byte LONG = 2;
	private static final byte SHORT = 3;
	private static final byte FLOAT = 5;
	private static final byte DOUBLE = 6;
	private static final byte DECIMAL = 7;
	private static final byte DATE = 8;
	private static final byte TIME = 9;
	private static final byte DATETIME = 10;
	private static final byte STRING = 11;
	private static final byte BOOLEAN = 12;

	/**
	 * 把文本转为类型码对应的值，空文本（非字符串类型）为null
	 */
	public static Object getProperData(byte type, String value) {
		if (value == null || (value.trim().length() == 0 && type != STRING && type != DEFAULT)) {
			return null;
		}
		String v = value.trim();
		switch (type) {
		case INT:
			return Integer.valueOf(v);
		case LONG:
			return Long.valueOf(v);
		case SHORT:
			return Short.valueOf(v);
		case FLOAT:
			return Float.valueOf(v);
		case DOUBLE:
			return Double.valueOf(v);
		case DECIMAL:
			return new BigDecimal(v);
		case DATE:
			return Date.valueOf(v);
		case TIME:
			return Time.valueOf(v);
		case DATETIME:
			return Timestamp.valueOf(v.length() == 10 ? v + " 00:00:00" : v);
		case BOOLEAN:
			return Boolean.valueOf(v);
		default:
			return value;
		}
	}

	/**
	 * java.sql.Types的类型转为引擎的类型码，无对应时为0
	 */
	public static int getTypeBySQLType(int sqlType) {
		switch (sqlType) {
		case java.sql.Types.INTEGER:
			return INT;
		case java.sql.Types.BIGINT:
			return LONG;
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TINYINT:
			return SHORT;
		case java.sql.Types.REAL:
			return FLOAT;
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			return DOUBLE;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			return DECIMAL;
		case java.sql.Types.DATE:
			return DATE;
		case java.sql.Types.TIME:
			return TIME;
		case java.sql.Types.TIMESTAMP:
			return DATETIME;
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.NCHAR:
		case java.sql.Types.NVARCHAR:
		case java.sql.Types.LONGNVARCHAR:
		case java.sql.Types.CLOB:
		case java.sql.Types.NCLOB:
			return STRING;
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			return BOOLEAN;
		default:
			return DEFAULT;
		}
	}
}
