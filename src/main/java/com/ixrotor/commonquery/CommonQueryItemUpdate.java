/*
 * Rebuilds a district's common query selection from a newer province item list. Province filters
 * are read into a map keyed by critLabel. Any label that is not a filter title somewhere in the
 * district's groups is dropped. The remaining items are regrouped by the four group fields in
 * their critInfo. Those groups replace the district JSON's "groups" array, and all other top-level
 * keys of the district JSON are kept.
 */
package com.ixrotor.commonquery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonQueryItemUpdate
{
  public CommonQueryItemUpdate()
  {
  }

  /**
   * Example: province filters A and B in group g1 and C in g2, with a district that selects titles
   * A and C. B is removed, and the result has g1 holding A's critInfo and g2 holding C's critInfo.
   * Both inputs must be JSON objects; the district one needs "groups" and the province one needs
   * "filters".
   */
  public String getNewDistrictCommonQueryItems(String newProvinceCommonQueryItems, String originalDistrictCommonQueryDefineSelection)
    throws Exception
  {
    String newDistrictCommonQueryDefineSelection = null;

    Map<String, JSONObject> queryItemMap = this.queryItemsJson2Map(newProvinceCommonQueryItems);

    Set<String> queryDefineSelectionSet = this.getQDSelectionSetFromJson(originalDistrictCommonQueryDefineSelection);

    List<String> differentList = this.getDifferentIdentify(queryItemMap, queryDefineSelectionSet);

    queryItemMap = this.deleteInvalidIdentifyInMap(differentList, queryItemMap);

    newDistrictCommonQueryDefineSelection = this.replaceQD(queryItemMap, originalDistrictCommonQueryDefineSelection);

    return newDistrictCommonQueryDefineSelection;
  }

  /**
   * Linear scan using equals, so a match needs exact, case-sensitive text.
   */
  private boolean containsInSet(String str, Set<String> set)
    {
      boolean flag = false;
      Iterator<String> iterator = set.iterator();
      while (iterator.hasNext())
      {
        String nextStr = iterator.next();
        if (str.equals(nextStr))
        {
          flag = true;
          break;
        }
      }
      return flag;
    }

    /**
     * Walks the map in insertion order and collects the province labels the district does not
     * select.
     */
    private List<String> getDifferentIdentify(Map<String, JSONObject> map, Set<String> set)
    {
      List<String> differentList = new ArrayList<String>();
      Set<String> keySet = map.keySet();
      Iterator<String> iterator = keySet.iterator();
      while (iterator.hasNext())
      {
        String nextStr = iterator.next();
        if (!this.containsInSet(nextStr, set))
          differentList.add(nextStr);
      }
      return differentList;
    }

    /**
     * Changes the map it is given and returns that same map.
     */
    private Map<String, JSONObject> deleteInvalidIdentifyInMap(List<String> differentList, Map<String, JSONObject> map)
    {
      for (String s : differentList)
      {
        map.remove(s);
      }
      return map;
    }

    /**
     * Fills "filters" by index from 0. On the freshly built empty array this keeps the list order.
     */
    private JSONObject setGroupQD(List<JSONObject> newGroupQD, JSONObject replacedGroup)
      throws Exception
    {
      for (int critInfoListIndex = 0; critInfoListIndex < newGroupQD.size(); critInfoListIndex++)
        replacedGroup.getJSONArray("filters").put(critInfoListIndex, newGroupQD.get(critInfoListIndex));
      return replacedGroup;
    }

    /**
     * The groups become the keys of a LinkedHashMap, so the new "groups" array follows the order
     * in which each group first appears among the province items. Each group's filters are the
     * stripped critInfo copies, not the original {critLabel, critInfo} wrappers.
     */
    private String replaceQD(Map<String, JSONObject> queryItemMap, String originalDistrictCommonQueryDefineSelection)
      throws Exception
    {
      List<JSONObject> groupList = this.getGroupList(queryItemMap);

      Map<JSONObject, List<JSONObject>> groupMap = this.getReplaceJSONMap(queryItemMap, groupList);

      Set<Map.Entry<JSONObject, List<JSONObject>>> entrySet = groupMap.entrySet();

      Iterator<Map.Entry<JSONObject, List<JSONObject>>> entryIterator = entrySet.iterator();

      String newQDString = "";

      JSONObject districtJson = new JSONObject(originalDistrictCommonQueryDefineSelection);

      // Discards the district's old groups entirely; only their titles, already gathered,
      // influence the result.
      districtJson.put("groups", new JSONArray());

      JSONArray groupArray = districtJson.getJSONArray("groups");
      while (entryIterator.hasNext())
      {
        Map.Entry<JSONObject, List<JSONObject>> entry = entryIterator.next();
        JSONObject groupJson = entry.getKey();
        groupJson = this.setGroupQD(entry.getValue(), groupJson);
        groupArray.put(groupJson);
      }

      newQDString = districtJson.toString();

      return newQDString;
    }

    /**
     * Reads every filter of every group; a group without "filters" or a filter without "title"
     * makes the JSON getters throw. The result is a set, so a title repeated across groups counts
     * once.
     */
    private Set<String> getQDSelectionSetFromJson(String originalDistrictCommonQueryDefineSelection)
      throws Exception
    {
      Set<String> titleSet = new HashSet<String>();

      JSONObject json = new JSONObject(originalDistrictCommonQueryDefineSelection);

      JSONArray groupArray = json.getJSONArray("groups");
      for (int i = 0; i < groupArray.length(); i++)
      {
        JSONObject group = (JSONObject)groupArray.get(i);
        JSONArray filtersArray = group.getJSONArray("filters");
        for (int j = 0; j < filtersArray.length(); j++)
        {
          JSONObject filter = (JSONObject)filtersArray.get(j);
          String title = (String)filter.get("title");
          titleSet.add(title);
        }
      }

      return titleSet;
    }

    /**
     * LinkedHashMap keeps the province order. A repeated critLabel keeps its first position but
     * takes the later filter as its value.
     */
    private Map<String, JSONObject> queryItemsJson2Map(String newProvinceCommonQueryItems)
      throws Exception
    {
      Map<String, JSONObject> provinceMap = new LinkedHashMap<String, JSONObject>();

      JSONObject provinceJson = new JSONObject(newProvinceCommonQueryItems);

      JSONArray filtersArray = provinceJson.getJSONArray("filters");
      for (int i = 0; i < filtersArray.length(); i++)
      {
        JSONObject crit = (JSONObject)filtersArray.get(i);
        String critLabel = (String)crit.get("critLabel");
        provinceMap.put(critLabel, crit);
      }

      return provinceMap;
    }

    /**
     * Builds one group skeleton per remaining item and returns its serialized text, so items
     * sharing a group give equal strings that can be deduplicated.
     */
    private List<String> getGroupStringList(Map<String, JSONObject> map)
      throws Exception
    {
      Set<String> keySet = map.keySet();
      Iterator<String> keyIterator = keySet.iterator();
      List<String> groupList = new ArrayList<String>();
      while (keyIterator.hasNext())
      {
        String key = keyIterator.next();
        JSONObject filter = map.get(key);
        JSONObject critInfo = filter.getJSONObject("critInfo");
        JSONObject group = new JSONObject();
        group = this.setGroup(group, critInfo);
        groupList.add(group.toString());
      }
      return groupList;
    }

    /**
     * Every one of the four critInfo fields must be present, or getString throws.
     */
    private JSONObject setGroup(JSONObject group, JSONObject critInfo)
      throws Exception
    {
      JSONArray array = new JSONArray();
      group.put("name", critInfo.getString("group_name"));
      group.put("title", critInfo.getString("group_title"));
      group.put("dbType", critInfo.getString("dbType"));
      group.put("dataSource", critInfo.getString("dataSource"));
      group.put("filters", array);
      return group;
    }

    /**
     * Strings are deduplicated first and then parsed back into fresh JSONObjects, so each distinct
     * group exists once, in the order it first appears.
     */
    private List<JSONObject> getGroupList(Map<String, JSONObject> map)
      throws Exception
    {
      List<String> groupList = this.getGroupStringList(map);
      List<JSONObject> groupJsonList = new ArrayList<JSONObject>();
      groupList = this.deleteRepeatListItem(groupList);
      groupJsonList = this.StringList2JSONList(groupList, groupJsonList);
      return groupJsonList;
    }

    /**
     * A LinkedHashSet removes repeats while keeping first-seen order. The list passed in is
     * cleared and refilled rather than copied.
     */
    private List<String> deleteRepeatListItem(List<String> list)
    {
      Set<String> listSet = new LinkedHashSet<String>(list);
      list.clear();
      list.addAll(listSet);
      return list;
    }

    private List<JSONObject> StringList2JSONList(List<String> strList, List<JSONObject> jsonList)
      throws Exception
    {
      for (int index = 0; index < strList.size(); index++)
      {
        jsonList.add(new JSONObject(strList.get(index)));
      }
      return jsonList;
    }

    /**
     * All four fields must match: group name against "name", group title against "title", plus
     * dbType and dataSource.
     */
    private boolean isSameGroup(JSONObject critInfo, JSONObject group)
      throws Exception
    {
      if (critInfo.getString("group_name").equals(group.getString("name")))
        if (critInfo.getString("group_title").equals(group.getString("title")))
          if (critInfo.getString("dbType").equals(group.getString("dbType")))
            if (critInfo.getString("dataSource").equals(group.getString("dataSource")))
            {
              return true;
            }
      return false;
    }

    /**
     * For each group, scans all items and gathers matching ones, which costs groups × items
     * comparisons. A group with no match would still get an empty list, but every group here comes
     * from some item.
     */
    private Map<JSONObject, List<JSONObject>> getReplaceJSONMap(Map<String, JSONObject> map, List<JSONObject> groupList)
      throws Exception
    {
      Set<Map.Entry<String, JSONObject>> entrySet = map.entrySet();
      Map<JSONObject, List<JSONObject>> groupMap = new LinkedHashMap<JSONObject, List<JSONObject>>();
      for (int groupIndex = 0; groupIndex < groupList.size(); groupIndex++)
      {
        JSONObject group = groupList.get(groupIndex);
        List<JSONObject> critInfoList = new ArrayList<JSONObject>();
        Iterator<Map.Entry<String, JSONObject>> entryIterator = entrySet.iterator();
        while (entryIterator.hasNext())
        {
          Map.Entry<String, JSONObject> entry = entryIterator.next();
          JSONObject filter = entry.getValue();
          JSONObject critInfo = filter.getJSONObject("critInfo");
          if (this.isSameGroup(critInfo, group))
          {
            // Copies through toString so that removing group fields next leaves the province
            // item's critInfo unchanged.
            JSONObject replaceCritInfo = new JSONObject(critInfo.toString());
            replaceCritInfo = this.getReplacedCritInfo(replaceCritInfo);
            critInfoList.add(replaceCritInfo);
          }
        }
        groupMap.put(group, critInfoList);
      }
      return groupMap;
    }

    private JSONObject getReplacedCritInfo(JSONObject replaceCritInfo)
    {
      replaceCritInfo.remove("group_name");
      replaceCritInfo.remove("group_title");
      replaceCritInfo.remove("dbType");
      replaceCritInfo.remove("dataSource");
      return replaceCritInfo;
    }
}
