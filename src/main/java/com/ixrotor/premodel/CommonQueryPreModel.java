/*
 * Holds a fixed set of named schema definitions, each built once from a query string of flags, and
 * hands them out by name.
 */
package com.ixrotor.premodel;

import com.ixrotor.common.schema.SchemaDefine;

import java.util.HashMap;
import java.util.Map;

public class CommonQueryPreModel {
	
	/**
	 * Filled once in the static block and only read afterwards, so getSchema returns the same
	 * shared instances.
	 */
	private static Map<String,SchemaDefine> preModel = new HashMap<String,SchemaDefine>();
	
	static{
		preModel.put("schema1", new SchemaDefine("saveQueryPanel=yes&changeAdvancedLayout=no&layoutConditions=no&add=yes&batchAdd=yes&hideAndLock=no&quickQuery=no&field=yes&alias=no&compare=yes&condition=yes&editStyle=yes&addSameTypeField=no&del=yes&status=yes"));
		preModel.put("schema2", new SchemaDefine("saveQueryPanel=yes&changeAdvancedLayout=yes&layoutConditions=yes&add=yes&batchAdd=yes&hideAndLock=yes&quickQuery=yes&field=yes&alias=yes&compare=yes&condition=yes&editStyle=yes&addSameTypeField=yes&del=yes&status=yes"));
		preModel.put("schema3", new SchemaDefine("saveQueryPanel=no&changeAdvancedLayout=no&layoutConditions=no&add=yes&batchAdd=yes&hideAndLock=no&quickQuery=no&field=yes&alias=no&compare=yes&condition=yes&editStyle=no&status=yes&addSameTypeField=no&del=yes&conditionTitle=条件值或参数名"));
				
	}
	
	/**
	 * An unknown or null name yields a new SchemaDefine built from an empty string on every call,
	 * and it is not stored in the map.
	 */
	public static SchemaDefine getSchema(String schemaName){
		SchemaDefine schema = preModel.get(schemaName);
		if(schema == null){
			schema = new SchemaDefine("");
		}
		return schema;
	} 
}
