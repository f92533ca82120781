package com.ixrotor.ngr.data.model;

import com.ixrotor.ngr.data.DataSetInfo;
import java.io.InputStream;

public class DataSetFacotry {

	public static DataSetInfo importXML(InputStream a0) {
		return null;
	}
}
