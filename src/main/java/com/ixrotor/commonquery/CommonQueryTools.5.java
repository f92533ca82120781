package com.ixrotor.commonquery;

import com.runqian.base4.util.PwdUtils;
import com.runqian.report4.ide.base.DataSource;
import com.runqian.report4.ide.base.RQConnection;
import com.runqian.report4.usermodel.Types;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.utils.ReadFile;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.ngr.data.IDataSetManager;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;
import com.ixrotor.utils.SampleDataReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class CommonQueryTools {

  // 输入字符串转输入流，把InputString内容装入新建的ByteArrayInputStream中
	private static InputStream getStringStream(String sInputString) {
		// Null and blank input return null. An encoding failure also ends in null.
		if (sInputString != null && !sInputString.trim().equals("")) {

			try {
				ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
						sInputString.getBytes("UTF-8"));
				return tInputStringStream;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

  /**
   *
   * @param filePath
   *            文件绝对路径
   * @return
   */
  private static String getFileContent(String filePath,boolean isServer) {
    BufferedReader bufReader = null;
    String rlt = "";
    Object o     = null;
    try {
    	if(isServer){
    		o = IOManagerUtils.getReader();
    	}else{
    		o = new SampleDataReader();
    	}

      // The reader comes from IOManagerUtils on the server and from SampleDataReader otherwise. It
      // is closed in finally. Lines are joined without separators, so line breaks are lost.
      bufReader = new BufferedReader(new InputStreamReader(((IDataReader)o).getInputStream(filePath), "UTF-8"));

      String temp = "";

      while ((temp = bufReader.readLine()) != null) {
        rlt += temp;
      }

    } catch (Exception e) {
      // Any read failure yields "{}" so callers that parse JSON get an empty object. The finally
      // block still runs before this return.
      rlt = "{}";
      return rlt;
    } finally {
      if (bufReader != null) {
        try {
          bufReader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      ((IDataReader)o).close();
    }
    return rlt;
  }

  /**
   * 通过JDOM解析数据集、参数、宏
   * @param paramsList
   * @param macrosList
   * @param dataSourceName
   * @return
   */
  public static String buildDataSetParamAndMacroJson(List<Element> paramsList, List<Element> macrosList, String dataSourceName) {
    StringBuffer rlt = new StringBuffer();
    String paramsAndMacros = proParamsAndMacrosByList(paramsList, macrosList);

    // When there are no visible parameters or macros, the result is an empty string, not an empty
    // JSON object.
    if (!"".equals(paramsAndMacros)) {
      rlt.append("{");
      rlt.append("\"dataSource\"").append(":").append("\"").append(dataSourceName).append("\"");
      rlt.append(",");
      // getDBType yields 0 for a blank or "undefined" name, or when the lookup fails.
      rlt.append("\"dbType\"").append(":").append("\"").append(getDBType(dataSourceName)).append("\"");
      rlt.append(",");
      rlt.append("\"name\"").append(":").append("\"参数\"");
      rlt.append(",");
      rlt.append("\"title\"").append(":").append("\"参数\"");
      rlt.append(",");
      rlt.append("\"filters\"").append(":").append("[");

      rlt.append(paramsAndMacros);
      rlt.append("]");
      rlt.append("}");
    }

    return rlt.toString();
  }

  /**
   * 参数和宏json信息转换字符串
   *
   * @param paramsList
   * @param macrosList
   * @return
   */
  private static String proParamsAndMacrosByList(List<Element> paramsList, List<Element> macrosList) {
    StringBuffer rlt = new StringBuffer();

    //判断是否有参数，用来结构拼接
    boolean paramUseFlag = false;
    boolean macroUseFlag = false;

    //参数拼接
    if (paramsList != null && paramsList.size() > 0) {
      for (int j = 0; j < paramsList.size(); j++) {
        Element paramsElement = paramsList.get(j);
        List<Element> paramList = paramsElement.getChildren("parameter");
        for (int i = 0; i < paramList.size(); i++) {
          Element paramElement = paramList.get(i);
          if (paramElement.getAttribute("showInCommonQuery") != null && "false".equals(paramElement.getAttributeValue("showInCommonQuery"))) {
            continue;
          }

          String paramName = paramElement.getText();
          // The first character of the parameter text is dropped, so a 5-character text yields its
          // last 4 characters. The text must be at least one character long, or substring throws.
          paramName = paramName.substring(1, paramName.length());
          String defaultValue = paramElement.getAttributeValue("defaultValue");

          String paramAlias = paramElement.getAttributeValue("desc");
          if (paramAlias == null || "".equals(paramAlias)) {
            paramAlias = paramName;
          }

          String dataType = paramElement.getAttributeValue("type");
          String editStyle = paramElement.getAttributeValue("editStyle");

          String editor = "";
          String editArg = defaultValue;
          String editorConfig = "";
          String editorConfigArg = "";

          if (editStyle == null || "".equals(editStyle) || "null".equalsIgnoreCase(editStyle)) {
            //不处理
          } else {
            editStyle = Base64Util.Base64Decode(editStyle);
            // The decoded style is editor, arg, config and configArg joined by "-_-". Fewer than
            // four parts leave the editor empty and editArg at defaultValue. An empty second part
            // also falls back to defaultValue.
            String[] editStyles = editStyle.split("-_-");

            if (editStyles.length > 3) {
              editor = editStyles[0];
              editArg = "".equals(editStyles[1]) ? defaultValue : editStyles[1];
              editorConfig = editStyles[2];
              editorConfigArg = editStyles[3];
              // Quotes are escaped because this value is placed inside a JSON string built by hand
              // in proFilterJSONString.
              editorConfigArg = editorConfigArg.replace("\"", "\\\"");
            }
          }

          // The type attribute must be an integer string. A null or non-numeric value throws
          // NumberFormatException out of this method.
          rlt.append(proFilterJSONString("", paramName, paramAlias, Integer.valueOf(dataType).intValue()
              , editor, editArg, editorConfig, editorConfigArg, ""));
          rlt.append(",");

          paramUseFlag = true;
        }
      }

      // This removes the comma after the last parameter object. It is guarded because with no
      // visible parameters the buffer is still empty, and deleteCharAt would throw.
      if(paramUseFlag){
        rlt.deleteCharAt(rlt.length() - 1);
      }
    }

    //宏拼接
    if (macrosList != null && macrosList.size() > 0) {
      for (int j = 0; j < macrosList.size(); j++) {
        Element macrosElement = macrosList.get(j);

        List<Element> macroList = macrosElement.getChildren("macro");
        for (int i = 0; i < macroList.size(); i++) {
          Element macroElement = macroList.get(i);
          // Only macros whose macroType is exactly "0" are listed. A missing attribute is skipped
          // as well, because null never equals "0".
          if(!"0".equals(macroElement.getAttributeValue("macroType"))){
          	 continue;
          }

          if (macroElement.getAttribute("showInCommonQuery") != null && "false".equals(macroElement.getAttributeValue("showInCommonQuery"))) {
            continue;
          }

          String macroName = macroElement.getText();
          String defaultValue = macroElement.getAttributeValue("defaultValue");

          String editStyle = macroElement.getAttributeValue("editStyle");

          String editor = "";
          String editArg = defaultValue;
          String editorConfig = "";
          String editorConfigArg = "";

          if (editStyle == null || "".equals(editStyle) || "null".equalsIgnoreCase(editStyle)) {
            //不处理
          } else {
            editStyle = Base64Util.Base64Decode(editStyle);
            String[] editStyles = editStyle.split("-_-");

            if (editStyles.length > 3) {
              editor = editStyles[0];
              editArg = "".equals(editStyles[1]) ? defaultValue : editStyles[1];
              editorConfig = editStyles[2];
              editorConfigArg = editStyles[3];
              editorConfigArg = editorConfigArg.replace("\"", "\\\"");
            }
          }

          // The parameter loop has already removed its trailing comma, so one comma is written
          // here before the first macro to join the two lists. The flag is cleared so this happens
          // only once; for example "{p1},{p2}" plus one macro becomes "{p1},{p2},{m1}".
          if(paramUseFlag){
          	rlt.append(",");
          	paramUseFlag = false;
          }
          // Macros always get data type 11, and their title is their own name.
          rlt.append(proFilterJSONString("", macroName, macroName, 11
              , editor, editArg, editorConfig, editorConfigArg, ""));
          rlt.append(",");
          macroUseFlag = true;
        }
      }

      // This removes the comma after the last macro object, so the result never ends with a comma.
      if(macroUseFlag){
        rlt.deleteCharAt(rlt.length() - 1);
      }
    }

    return rlt.toString();
  }

  /**
   * 获取数据集字段编辑样式
   *
   * @param dataSourceName
   * @param dataSetName
   * @param fieldName
   * @return
   */
  private static String[] getEditStyleArray(String dataSourceName, String dataSetName, String fieldName) {
    //editor@editorArg@editorConfig@editorConfigArg
    String[] rlt = {"", "", "", ""};
    String editStyle = "";

    // For a qualified name only the part after the first dot is used, so "t.c.d" becomes "c".
    if (fieldName.indexOf(".") != -1) {
      fieldName = fieldName.split("\\.")[1];
    }

    IDataSetManager ids = null;
    try {
      ids = DataManagerUtils.newDSManager();
      editStyle = ids.getEditStyle(dataSourceName, dataSetName, fieldName);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ids.release();
    }

    // The stored style has the form editor@editorArg@editorConfig@editorConfigArg. A string made
    // only of "@" splits to length 0 and is skipped here.
    if (!"".equals(editStyle) && editStyle.split("@").length > 0) {
      String[] strings = editStyle.split("@");

      //处理null值，防止拼接json串后报错
      rlt[0] = "null".equals(strings[0]) ? "" : strings[0];
      rlt[1] = "null".equals(strings[1]) ? "" : strings[1];
      rlt[2] = "null".equals(strings[2]) ? "" : strings[2];
      rlt[3] = "null".equals(strings[3]) ? "" : strings[3];
      rlt[3] = rlt[3].replace("\"", "\\\"");
    }

    return rlt;
  }

  /**
   * 生成查询字段json串 用于跟报表交互
   *
   * @param tableColumnName
   * @param fieldName
   * @param fieldTitle
   * @param fieldType
   * @param editor
   * @param editorArg
   * @param editorConfig
   * @param editorConfigArg
   * @param similarFields
   * @return
   */
  private static String proFilterJSONString(String tableColumnName, String fieldName, String fieldTitle, int fieldType
      , String editor, String editorArg, String editorConfig, String editorConfigArg, String similarFields) {
    // Every value is inserted between quotes without escaping. Callers escape quotes only in
    // editorConfigArg, so other arguments must not contain double quotes or backslashes. The
    // remaining keys get fixed defaults.
    StringBuffer rlt = new StringBuffer();

    rlt.append("{");
    rlt.append("\"fieldName\"").append(":").append("\"").append(tableColumnName).append("\"");
    rlt.append(",");
    rlt.append("\"name\"").append(":").append("\"").append(fieldName).append("\"");
    rlt.append(",");
    rlt.append("\"title\"").append(":").append("\"").append(fieldTitle).append("\"");
    rlt.append(",");
    rlt.append("\"compare\"").append(":").append("\"1\"");
    rlt.append(",");
    rlt.append("\"dataType\"").append(":").append("\"").append(fieldType).append("\"");
    rlt.append(",");
    rlt.append("\"editor\"").append(":").append("\"").append(editor).append("\"");
    rlt.append(",");
    rlt.append("\"condition\"").append(":").append("\"0\"");
    rlt.append(",");
    rlt.append("\"editorArg\"").append(":").append("\"").append(editorArg).append("\"");
    rlt.append(",");
    rlt.append("\"editorConfig\"").append(":").append("\"").append(editorConfig).append("\"");
    rlt.append(",");
    rlt.append("\"editorConfigArg\"").append(":").append("\"").append(editorConfigArg).append("\"");
    rlt.append(",");
    rlt.append("\"similarFields\"").append(":").append("\"").append(similarFields).append("\"");
    rlt.append(",");
    rlt.append("\"leftBrace\"").append(":").append("\"0\"");
    rlt.append(",");
    rlt.append("\"rightBrace\"").append(":").append("\"0\"");
    rlt.append(",");
    rlt.append("\"logic\"").append(":").append("\"0\"");
    rlt.append(",");
    rlt.append("\"row\"").append(":").append("\"-1\"");
    rlt.append(",");
    rlt.append("\"col\"").append(":").append("\"-1\"");
    rlt.append(",");
    rlt.append("\"width\"").append(":").append("\"-1\"");
    rlt.append(",");
    rlt.append("\"height\"").append(":").append("\"-1\"");
    rlt.append(",");
    rlt.append("\"required\"").append(":").append("\"0\"");
    rlt.append("}");

    return rlt.toString();
  }

  /**
   * 获取数据源类型
   *
   * @return
   */
  public static int getDBType(String dataSourceName) {
    IDBManager idb = null;
    DataSource ds = null;
    int dbType = 0;

    // A blank name or the literal "undefined" means no data source, so 0 is returned without
    // creating a DB manager.
    if (dataSourceName == null || "".equals(dataSourceName) || "undefined".equals(dataSourceName)) {
      return dbType;
    }
    try {
      idb = DataManagerUtils.newDBManager();
      ds = idb.getDataSource(dataSourceName);
      dbType = ds.getDBType();
    } catch (Exception e) {
      Logger.error("通用查询：获取数据库类型失败!");
    } finally {
      if (idb != null) {
        idb.release();
      }
    }

    return dbType;
  }

  private static String buildMacroCommonJson(String dataSourceName, String dataSetName, String macroInfo, HttpServletRequest request) throws Exception {
    StringBuffer rlt = new StringBuffer();

    // Macros come from macroInfo when it is non-empty, otherwise from
    // "<dataSource>.<dataSet>.json" under the dataset XML path. When neither exists, the error is
    // only logged and an empty string is returned.
    if (!isMacroFileExist(dataSourceName, dataSetName) && "".equals(macroInfo)) {
      Logger.error("复杂数据集宏配置文件不存在!");
    } else {
      if ("".equals(macroInfo)) {
        //获取数据集宏信息
        macroInfo = ReadFile.getFileContent(PathUtils.getAppPhyPath() + NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".json");
      }

      JSONObject macroObj = new JSONObject(macroInfo);
      // An empty JSON object yields no macro entries. Otherwise the "macros" key is required.
      JSONArray macroArray = macroObj.length() == 0 ? new JSONArray() : macroObj.getJSONArray("macros");
      for (int i = 0; i < macroArray.length(); i++) {
        JSONObject subObject = (JSONObject) macroArray.get(i);
        //宏名称
        String macroName = subObject.getString("macro");
        //宏别名
        String macroAlias = subObject.getString("macroAlias");
        //宏表列表
        JSONArray tableArray = subObject.getJSONArray("tables");
        for (int j = 0; j < tableArray.length(); j++) {
          JSONObject tableObject = (JSONObject) tableArray.get(j);

          //宏数据源
          String dataSourceNameInMacro = tableObject.getString("source");
          // A blank source falls back to the data set's own data source.
          if (dataSourceNameInMacro == null || "".equals(dataSourceNameInMacro)) {
            dataSourceNameInMacro = dataSourceName;
          }

          //宏schema
          String schemaNameInMacro = tableObject.getString("schema");

          //宏表别名
          String tableAliasInMacro = tableObject.getString("tableAlias");
          //宏表名
          String tableNameInMacro = tableObject.getString("table");
          //宏表字段串
          String fieldNamesInMacro = "";
          if (tableObject.has("fields")) {
            fieldNamesInMacro = tableObject.getString("fields");
            fieldNamesInMacro = fieldNamesInMacro == null ? "" : fieldNamesInMacro;
          }

          rlt.append("{");
          rlt.append("\"dataSource\"").append(":").append("\"").append(dataSourceNameInMacro).append("\"");
          rlt.append(",");
          //数据库类型
          rlt.append("\"dbType\"").append(":").append("\"").append(getDBType(dataSourceNameInMacro)).append("\"");
          rlt.append(",");
          // The name is dataSet.macro.table, and the title joins the data set alias, macro alias
          // and table alias in the same order.
          rlt.append("\"name\"").append(":").append("\"").append(dataSetName).append(".").append(macroName).append(".").append(tableNameInMacro).append("\"");
          rlt.append(",");
          rlt.append("\"title\"").append(":").append("\"").append(getDataSetAlias(dataSourceName, dataSetName)).append(".").append(macroAlias).append(".").append(tableAliasInMacro).append("\"");
          rlt.append(",");
          rlt.append("\"filters\"").append(":").append("[");

          //宏表字段拼接
          rlt.append(buildFieldJsonForMacro(dataSourceNameInMacro, schemaNameInMacro, tableNameInMacro, tableAliasInMacro, fieldNamesInMacro));
          rlt.append("]");
          rlt.append("}");

          // Commas are placed only between entries, so the caller wraps the result in its own
          // brackets.
          if (j != tableArray.length() - 1) {
            rlt.append(",");
          }
        }

        if (i != macroArray.length() - 1) {
          rlt.append(",");
        }
      }
    }

    return rlt.toString();
  }

  /**
   * 为宏表拼接字段
   *
   * @param dataSourceName
   * @param schemaName
   * @param tableName
   * @param tableAliasName
   * @param fieldStrs
   * @return
   */
  private static String buildFieldJsonForMacro(String dataSourceName, String schemaName, String tableName, String tableAliasName, String fieldStrs) {
    StringBuffer rlt = new StringBuffer();

    IDBManager dbMgr = null;
    IAliasManager aliasManager = null;
    try {
      dbMgr = DataManagerUtils.newDBManager();
      DataSource dataSource = dbMgr.getDataSource(dataSourceName);

      // The default alias language is used for every field alias lookup below.
      String lang = AliasManager.getInstance().getDefAlias();

      if (dataSource != null && !dataSource.isOLAP()) {
        dataSource.setPassword(PwdUtils.encrypt(dataSource.getPassword()));
        RQConnection localRQConnection = dataSource.getARQConnect();

        // get field info
        Vector<String> columnVector = null;
        Vector<String> columnInfo = null;
        // "全部" or an empty schema means no schema restriction, so null is passed.
        if (!"全部".equals(schemaName) && !"".equals(schemaName)) {
          columnVector = localRQConnection.listColumnNames(tableName, schemaName);
          // columnInfo is read by the same index as columnVector. Each entry must be an integer
          // string holding a SQL type, which Types.getTypeBySQLType maps.
          columnInfo = localRQConnection.listColumnInfo(tableName, 5, schemaName);
        } else {
          columnVector = localRQConnection.listColumnNames(tableName, null);
          columnInfo = localRQConnection.listColumnInfo(tableName, 5, null);
        }

        aliasManager = AliasManagerUtils.newAliasManager();
        List<String> filterColumnsLowerCaseList = getFilterColumnLowerCaseList(fieldStrs);

        String fieldAlias = "";
        for (int i = 0; i < columnVector.size(); i++) {
          String fieldName = columnVector.get(i);
          String fieldType = columnInfo.get(i);
          String lowerFieldName = fieldName.toLowerCase();

          // Matching is case-insensitive against the configured field list. An empty list means no
          // columns are emitted.
          if (filterColumnsLowerCaseList.contains(lowerFieldName)) {
            fieldAlias = aliasManager.getDBFieldAlias(dataSourceName, schemaName, tableName, fieldName, lang);

            //获取字段编辑样式
            String columnEditStyle = getTableColumnEditStyle(dataSourceName, schemaName, tableName, fieldName);

            String editor = "";
            String editorArg = "";
            String editorConfig = "";
            String editorConfigArg = "";

            // The stored edit style is a JSON object whose four values are Base64-encoded. An
            // empty string leaves all four editor values empty.
            if (!"".equals(columnEditStyle)) {
              JSONObject jsonObject = new JSONObject(columnEditStyle);
              editor = jsonObject.getString("editor");
              editor = Base64Util.Base64Decode(editor);

              editorArg = jsonObject.getString("editorArg");
              editorArg = Base64Util.Base64Decode(editorArg);

              editorConfig = jsonObject.getString("editorConfig");
              editorConfig = Base64Util.Base64Decode(editorConfig);

              editorConfigArg = jsonObject.getString("editorConfigArg");
              editorConfigArg = Base64Util.Base64Decode(editorConfigArg);
              editorConfigArg = editorConfigArg.replace("\"", "\\\"");
            }

            rlt.append(proFilterJSONString("", tableName + "." + fieldName, tableAliasName + "." + fieldAlias
                , Types.getTypeBySQLType(Integer.valueOf(fieldType).intValue()), editor, editorArg, editorConfig, editorConfigArg, ""));
            rlt.append(",");
          }
        }

        // This strips the comma after the last field object.
        if (rlt.toString().endsWith(",")) {
          String tempString = rlt.substring(0, rlt.length() - 1);

          rlt.delete(0, rlt.length());
          rlt.append(tempString);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (aliasManager != null) {
        aliasManager.release();
      }
      if (dbMgr != null) {
        dbMgr.release();
      }
    }

    return rlt.toString();
  }

  /**
   * 获取表字段编辑样式
   *
   * @param dataSourceName
   * @param schemaName
   * @param tableName
   * @param columnName
   * @return
   */
  private static String getTableColumnEditStyle(String dataSourceName, String schemaName, String tableName, String columnName) {
    String rlt = "";

    IDBManager idm = null;
    try {
      idm = DataManagerUtils.newDBManager();

      if (idm != null) {
        rlt = idm.getTableColumnEditStyle(dataSourceName, schemaName, tableName, columnName);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (idm != null) {
        idm.release();
      }
    }

    return rlt;
  }

  /**
   * 获取需要过滤的字段列表(字段名全部转成小写，便于不分大小写比较)
   *
   * @param fieldNames
   * @return
   */
  private static List<String> getFilterColumnLowerCaseList(String fieldNames) {
    List<String> rlt = new ArrayList<String>();

    // An empty string gives an empty list. Names are trimmed and lower-cased, so "a, B" becomes
    // ["a", "b"].
    if (!"".equals(fieldNames)) {
      String[] fieldNameArray = fieldNames.split(",");

      for (String fieldName : fieldNameArray) {
        rlt.add(fieldName.trim().toLowerCase());
      }
    }

    return rlt;
  }

  /**
   * 判断宏配置文件是否存在
   * @param dataSourceName
   * @param dataSetName
   * @return
   */
  private static boolean isMacroFileExist(String dataSourceName, String dataSetName) {
    IDataWriter writer = IOManagerUtils.getWriter();
    // The existence check uses the path relative to the writer, without the application physical
    // path prefix.
    boolean macroFileExist = writer.fileExists(NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".json");
    writer.close();

    return macroFileExist;
  }

  /**
   * 获取数据集的别名 根据默认语言从aliasManager中获取
   *
   * @param dataSourceName
   * @param dataSetName
   * @return
   */
  private static String getDataSetAlias(String dataSourceName, String dataSetName) {
    String datasetTitle = "";

    IAliasManager iam = null;
    try {
      String lang = AliasManager.getInstance().getDefAlias();
      iam = AliasManagerUtils.newAliasManager();
      datasetTitle = iam.getDataSetAlias(dataSourceName, dataSetName, lang);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (iam != null) {
        iam.release();
      }
    }

    return datasetTitle;
  }

  /**
   * HTML String转JDOM Document
   *
   * @param docStr
   * @return
   */
  private static Document stringToDocmentForJDOM(String docStr) {
    Document rlt = null;

    StringReader sr = new StringReader(docStr);
    InputSource is = new InputSource(sr);

    try {
      SAXBuilder builder = new SAXBuilder();
      // 禁止加载外部实体和外部DTD
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // The result stays null when parsing fails.
      rlt = builder.build(is);
    } catch (JDOMException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return rlt;
  }
}
