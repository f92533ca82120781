package com.fendavik.userpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferenceImplementTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		PathUtils.setAppPhyPath(tmp.getRoot().getAbsolutePath());
	}

	@Test
	public void queryHistoryPaths() throws Exception {
		PreferenceImplement pref = new PreferenceImplement();
		assertEquals("", pref.getPreference("ROOT", "QUERYHIS", "QUERYHIS[0]", true));

		pref.addPreference("ROOT", "QUERYHIS", "QUERYHIS", 0, "{\"PrefType\":\"QHIS1\"}", 1000, true);
		pref.addPreference("ROOT", "QUERYHIS", "QUERYHIS[0].panels", 0, "\"P1\"", 1000, true);
		pref.addPreference("ROOT", "QUERYHIS", "QUERYHIS[0].inputs", 0, "\"P1,orders,REGION_ID\"", 1000, true);
		assertTrue(new File(tmp.getRoot(), "WEB-INF/userpreference.json").isFile());

		JSONObject his = new JSONObject(new PreferenceImplement().getPreference("ROOT", "QUERYHIS", "QUERYHIS[0]", true));
		assertEquals("QHIS1", his.getString("PrefType"));
		assertEquals("P1", his.getJSONArray("panels").getJSONObject(0).getString("value"));

		// 新的一组插在最前，按PrefType仍能找到旧的一组
		pref.addPreference("ROOT", "QUERYHIS", "QUERYHIS", 0, "{\"PrefType\":\"QHIS2\"}", 1000, true);
		assertEquals("QHIS2", new JSONObject(pref.getPreference("ROOT", "QUERYHIS", "QUERYHIS[0]", true)).getString("PrefType"));
		String inputsPath = "QUERYHIS[\"PrefType\"=\"QHIS1\"].inputs";
		JSONArray inputs = new JSONArray(pref.getPreference("ROOT", "QUERYHIS", inputsPath, true));
		assertEquals("P1,orders,REGION_ID", inputs.getJSONObject(0).getString("value"));

		pref.setPreference("ROOT", "QUERYHIS", inputsPath, "\"P1,orders,REGION_ID;P2,orders,STATUS\"", true);
		inputs = new JSONArray(pref.getPreference("ROOT", "QUERYHIS", inputsPath, true));
		assertEquals(1, inputs.length());
		assertEquals("P1,orders,REGION_ID;P2,orders,STATUS", inputs.getJSONObject(0).getString("value"));
		assertEquals("P1", new JSONObject(pref.getPreference("ROOT", "QUERYHIS", "QUERYHIS[1]", true))
				.getJSONArray("panels").getJSONObject(0).getString("value"));
	}

	@Test
	public void addKeepsAtMostMaxCount() throws Exception {
		PreferenceImplement pref = new PreferenceImplement();
		pref.addPreference("ROOT", "QUERYHIS", "QUERYHIS", 0, "{\"PrefType\":\"QHIS1\"}", 2, true);
		pref.addPreference("ROOT", "QUERYHIS", "QUERYHIS", 0, "{\"PrefType\":\"QHIS2\"}", 2, true);
		pref.addPreference("ROOT", "QUERYHIS", "QUERYHIS", 0, "{\"PrefType\":\"QHIS3\"}", 2, true);
		JSONArray all = new JSONArray(pref.getPreference("ROOT", "QUERYHIS", "QUERYHIS", true));
		assertEquals(2, all.length());
		assertEquals("QHIS3", all.getJSONObject(0).getString("PrefType"));
		assertEquals("QHIS2", all.getJSONObject(1).getString("PrefType"));
	}
}
