/*
 * Keeps one JSON document of all users' preferences in a static field, loaded lazily from a file
 * under the application path and written back whole on synced changes. Each public method takes
 * the class lock, parses the dotted path into segments, and walks them from the user's preference
 * object. Writers stop one segment early at the parent object through getParent and replace the
 * last list there. With sync false, changes stay in memory only and reads use the cached document.
 */
package com.fendavik.userpreference;

import com.fendavik.exception.FendavikException;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 偏好存储：保存在应用目录下的JSON文件 {@link #PREFERENCE_FILE}，
 * 结构为 {用户: {偏好名: {节点名: [项, ...]}}}。<br/>
 * 每个节点是项的列表，项是JSON对象；写入的简单值存为 {"value": 值}。<br/>
 * 路径形如 QUERYHIS、QUERYHIS[0]、QUERYHIS[0].panels、QUERYHIS["PrefType"="QHIS1"].inputs：
 * 名称取列表，[n]取第n项，["键"="值"]取该键等于该值的第一项。
 */
public class PreferenceImplement {

	/** 偏好文件，相对应用根目录 */
	public static final String PREFERENCE_FILE = "/WEB-INF/userpreference.json";

	/**
	 * Matches one segment: a name without dots or brackets, an optional [digits] or
	 * ["key"="value"] selector, then a dot or end of input; for example, QUERYHIS[0].panels gives
	 * QUERYHIS with index 0, then panels.
	 */
	private static final Pattern SEGMENT = Pattern
			.compile("([^.\\[\\]]+)(?:\\[(?:(\\d+)|\"([^\"]*)\"=\"([^\"]*)\")\\])?(?:\\.|$)");

	/** 内存中的偏好文档及其文件 */
	private static JSONObject store = null;
	/**
	 * Holds the file the cached store was read from; getDocument reloads when the computed file
	 * differs, and save writes back to it.
	 */
	private static String storeFile = null;

	public PreferenceImplement() {
	}

	/**
	 * 在路径指向的列表中插入一项
	 * @param userId 用户
	 * @param prefName 偏好名
	 * @param path 列表路径（最后一段不带下标）
	 * @param index 插入位置
	 * @param value 项的JSON文本（对象，或字符串等简单值）
	 * @param maxCount 列表最多保留的项数，多出的从末尾删除
	 * @param sync 是否与文件同步：先从文件重新读取，改后写回
	 */
	public void addPreference(String userId, String prefName, String path, int index, String value, int maxCount,
			boolean sync) throws FendavikException {
		// The class lock guards the shared static store across all instances and methods.
		synchronized (PreferenceImplement.class) {
			try {
				List<Segment> segments = parsePath(path);
				Segment last = segments.get(segments.size() - 1);
				JSONObject parent = getParent(userId, prefName, path, segments, sync);
				// Checked after getParent, so a missing parent is reported before a selector on
				// the last segment.
				if (last.hasSelector()) {
					throw error("只能向列表添加偏好：" + path, null);
				}
				JSONArray oldList = parent.has(last.name) ? parent.getJSONArray(last.name) : new JSONArray();
				List<Object> items = new ArrayList<Object>();
				for (int i = 0; i < oldList.length(); i++) {
					items.add(oldList.get(i));
				}
				// The index is clamped into 0..size, so a negative index inserts at the front and
				// a too-large one appends; for example, with three items and index 5, the new item
				// goes to position 3.
				items.add(Math.max(0, Math.min(index, items.size())), toItem(value));
				// Keeps the first maxCount items, so 0 empties the list, including the new item;
				// maxCount must not be negative, because subList rejects a negative end.
				parent.put(last.name, new JSONArray(items.subList(0, Math.min(maxCount, items.size()))));
				// Without sync, the change lives only in the cached store, and a later synced call
				// rereads the file first, so the change is lost then.
				if (sync) {
					save();
				}
			} catch (JSONException e) {
				throw error("偏好写入失败：" + path, e);
			}
		}
	}

	/**
	 * 取路径指向的列表或项的JSON文本，不存在时为""
	 * @param sync 是否先从文件重新读取
	 */
	public String getPreference(String userId, String prefName, String path, boolean sync) throws FendavikException {
		synchronized (PreferenceImplement.class) {
			try {
				if (sync) {
					// Dropping the cache forces getDocument to reread the file.
					store = null;
				}
				List<Segment> segments = parsePath(path);
				// getDocument also creates empty user and preference objects in memory, so even a
				// read can add entries that a later save writes out.
				Object node = getDocument(userId, prefName);
				for (Segment segment : segments) {
					// Once a segment reaches a missing list or a non-object item, node stays null
					// for the rest, so the result is "".
					node = (node instanceof JSONObject) ? segment.select((JSONObject) node) : null;
				}
				return node == null ? "" : node.toString();
			} catch (JSONException e) {
				throw error("偏好读取失败：" + path, e);
			}
		}
	}

	/**
	 * 把路径指向的列表换成只含该值的列表
	 * @param path 列表路径（最后一段不带下标）
	 * @param sync 是否与文件同步：先从文件重新读取，改后写回
	 */
	public void setPreference(String userId, String prefName, String path, String value, boolean sync)
			throws FendavikException {
		synchronized (PreferenceImplement.class) {
			try {
				List<Segment> segments = parsePath(path);
				Segment last = segments.get(segments.size() - 1);
				JSONObject parent = getParent(userId, prefName, path, segments, sync);
				if (last.hasSelector()) {
					throw error("只能替换偏好列表：" + path, null);
				}
				// Replaces the whole list with a one-item list, whatever it held before.
				parent.put(last.name, new JSONArray().put(toItem(value)));
				if (sync) {
					save();
				}
			} catch (JSONException e) {
				throw error("偏好写入失败：" + path, e);
			}
		}
	}

	/**
	 * 路径最后一段所在的对象
	 */
	private JSONObject getParent(String userId, String prefName, String path, List<Segment> segments, boolean reload)
			throws JSONException, FendavikException {
		if (reload) {
			store = null;
		}
		Object node = getDocument(userId, prefName);
		// Walks every segment but the last; for QUERYHIS[0].panels it returns item 0 of QUERYHIS,
		// where panels is then read or written.
		for (int i = 0; i < segments.size() - 1; i++) {
			node = (node instanceof JSONObject) ? segments.get(i).select((JSONObject) node) : null;
		}
		if (!(node instanceof JSONObject)) {
			throw error("偏好路径不存在：" + path, null);
		}
		return (JSONObject) node;
	}

	/**
	 * 用户某个偏好的文档，文件未读入时先读入
	 */
	private JSONObject getDocument(String userId, String prefName) throws JSONException, FendavikException {
		String fileName = PathUtils.getAppPhyPath() + PREFERENCE_FILE;
		// Reloads when nothing is cached or the computed file differs from the cached one; a
		// missing file starts an empty document.
		if (store == null || !fileName.equals(storeFile)) {
			File file = new File(fileName);
			try {
				store = file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()),
						StandardCharsets.UTF_8)) : new JSONObject();
			} catch (IOException e) {
				throw error("偏好文件读取失败：" + fileName, e);
			}
			storeFile = fileName;
		}
		if (!store.has(userId)) {
			store.put(userId, new JSONObject());
		}
		JSONObject user = store.getJSONObject(userId);
		if (!user.has(prefName)) {
			user.put(prefName, new JSONObject());
		}
		return user.getJSONObject(prefName);
	}

	private void save() throws FendavikException {
		File file = new File(storeFile);
		try {
			// Creates the parent directory chain on first save if it does not exist.
			file.getParentFile().mkdirs();
			// Writes the whole document for all users, not only the changed preference.
			Files.write(file.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw error("偏好文件保存失败：" + storeFile, e);
		}
	}

	private static Object toItem(String value) throws JSONException {
		// Reads one JSON value from the text, keeps an object as is, and wraps anything else; for
		// example, 5 gives {"value":5}.
		Object item = new JSONTokener(value).nextValue();
		return (item instanceof JSONObject) ? item : new JSONObject().put("value", item);
	}

	private static List<Segment> parsePath(String path) throws FendavikException {
		List<Segment> segments = new ArrayList<Segment>();
		Matcher m = SEGMENT.matcher(path == null ? "" : path);
		int end = 0;
		// Each match must start where the previous one ended, so a stray character between
		// segments stops the loop; for example, in "a..b" the second match starts at b, one past
		// the end of "a.".
		while (end < m.regionEnd() && m.find() && m.start() == end) {
			segments.add(new Segment(m.group(1), m.group(2), m.group(3), m.group(4)));
			end = m.end();
		}
		// A null path yields no segments, so the length test is never reached for it; a partial
		// match, as in "a..b", fails because end stops short of the length.
		if (segments.isEmpty() || end != path.length()) {
			throw error("偏好路径格式错误：" + path, null);
		}
		return segments;
	}

	private static FendavikException error(String msg, Exception e) {
		return new FendavikException("PreferenceImplement", GEZLoggerManager.LOGLEVEL_ERROR, msg, e, "{}");
	}

	/**
	 * 路径中的一段：名称，及可选的下标或键值条件
	 */
	private static class Segment {
		private final String name;
		private final Integer index;
		private final String key;
		private final String value;

		Segment(String name, String index, String key, String value) {
			this.name = name;
			// The regex allows only digits here, but a value beyond int range makes valueOf throw
			// NumberFormatException.
			this.index = index == null ? null : Integer.valueOf(index);
			this.key = key;
			this.value = value;
		}

		boolean hasSelector() {
			return index != null || key != null;
		}

		/** 在对象中取本段指向的列表或项，不存在时为null */
		Object select(JSONObject obj) {
			JSONArray list = obj.optJSONArray(name);
			// Without a selector, returns the whole list, or null when the name is missing or not
			// an array.
			if (!hasSelector() || list == null) {
				return list;
			}
			int pos = indexIn(list);
			// A selected element that is not a JSON object gives null.
			return pos < 0 ? null : list.optJSONObject(pos);
		}

		/** 本段条件在列表中选中的位置，没有时为-1 */
		int indexIn(JSONArray list) {
			if (list == null) {
				return -1;
			}
			if (index != null) {
				// Negative indexes cannot arise, because the regex accepts only digits.
				return index < list.length() ? index : -1;
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				// Items lacking the key are skipped because of the null default; optString
				// compares values as text, so a numeric 1 matches "1".
				if (item != null && value.equals(item.optString(key, null))) {
					return i;
				}
			}
			return -1;
		}
	}
}
