/*
 * Rewrites request JSON for posting. The input is a JSON object whose change fields hold JSON text
 * as strings, and each parseJson method parses those strings into lists and serializes a new map.
 * Most methods use the keys add, update and delId. The task, deal, case and tags variants prefix
 * those keys, and the case and tags variants also carry syncTime. The group-user method uses
 * groupUser, and parseJsonPhotoParam takes a bare array. Only the named keys are copied, so any
 * other input key is dropped.
 */
package com.ixtavio.android.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobiUtil {

	/**
	 * Returns the value only when it is a non-empty string. A missing key or an empty string gives
	 * null, and a non-string value, such as an already parsed list, makes the CharSequence cast
	 * throw ClassCastException.
	 */
	public static String getParamStr(Map map, String key) {
		if (!TextUtils.isEmpty((CharSequence) map.get(key))) {
			return map.get(key).toString();
		}
		return null;
	}

	/**
	 * Example: the input {"add":"[{\"id\":1}]","delId":"3,4"} gives add as the parsed list
	 * [{"id":1}] and delId as the string "3,4". Update is left out because the input had none.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonPartyParam(String json)
	{
		Map<String, Object> params = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParams = new HashMap<String, Object>();
		// Add and update enter the output only when they are non-empty, but delId below is put
		// even when it is null.
		String addJson = getParamStr(params, "add");
		if (!TextUtils.isEmpty(addJson))
		{
			postParams.put("add", JsonUtil.fromJson(addJson, List.class));
		}
		String updateJson = getParamStr(params, "update");
		if (!TextUtils.isEmpty(updateJson))
		{
			postParams.put("update", JsonUtil.fromJson(updateJson, List.class));
		}
		postParams.put("delId", getParamStr(params, "delId"));
		// The rebuilt map is serialized again, so the result holds the lists as JSON arrays
		// instead of as quoted strings.
		return JsonUtil.toJson(postParams);
	}

	/**
	 * The same reshaping as parseJsonPartyParam, key for key.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonCategoryParam(String json)
	{
		Map<String, Object> params = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParams = new HashMap<String, Object>();
		String addJson = getParamStr(params, "add");
		if (!TextUtils.isEmpty(addJson))
		{
			postParams.put("add", JsonUtil.fromJson(addJson, List.class));
		}
		String updateJson = getParamStr(params, "update");
		if (!TextUtils.isEmpty(updateJson))
		{
			postParams.put("update", JsonUtil.fromJson(updateJson, List.class));
		}
		postParams.put("delId", getParamStr(params, "delId"));
		return JsonUtil.toJson(postParams);
	}

	/**
	 * Product data follows the identical add, update and delId pattern.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonProductParam(String json)
	{
		Map<String, Object> params = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParams = new HashMap<String, Object>();
		String addJson = getParamStr(params, "add");
		if (!TextUtils.isEmpty(addJson))
		{
			postParams.put("add", JsonUtil.fromJson(addJson, List.class));
		}
		String updateJson = getParamStr(params, "update");
		if (!TextUtils.isEmpty(updateJson))
		{
			postParams.put("update", JsonUtil.fromJson(updateJson, List.class));
		}
		postParams.put("delId", getParamStr(params, "delId"));
		return JsonUtil.toJson(postParams);
	}

	/**
	 * User data uses the same three keys with the same empty-value rules.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonUserParam(String json)
	{
		Map<String, Object> params = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParams = new HashMap<String, Object>();
		String addJson = getParamStr(params, "add");
		if (!TextUtils.isEmpty(addJson))
		{
			postParams.put("add", JsonUtil.fromJson(addJson, List.class));
		}
		String updateJson = getParamStr(params, "update");
		if (!TextUtils.isEmpty(updateJson))
		{
			postParams.put("update", JsonUtil.fromJson(updateJson, List.class));
		}
		postParams.put("delId", getParamStr(params, "delId"));
		return JsonUtil.toJson(postParams);
	}

	/**
	 * The whole input must be a JSON array, not an object. It is parsed once and wrapped as the
	 * value of add, so "[1,2]" gives {"add":[1,2]}.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonPhotoParam(String json)
	{
		
		// No getParamStr call happens here, so none of its emptiness or cast checks apply.
		Map<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("add", JsonUtil.fromJson(json, List.class));
		return JsonUtil.toJson(postParams);
	}

	/**
	 * The same pattern with the prefixed keys taskAdd, taskUpdate and taskDelId, which keep their
	 * prefixes in the output.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonTaskParam(String json)
	{
		Map<String, Object> param = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParam = new HashMap<String, Object>();
		String taskAdd = getParamStr(param, "taskAdd");
		if (!TextUtils.isEmpty(taskAdd))
		{
			List listTaskDeploy = JsonUtil.fromJson(taskAdd, List.class);
			postParam.put("taskAdd", listTaskDeploy);
		}
		String taskUpdate = getParamStr(param, "taskUpdate");
	    if (!TextUtils.isEmpty(taskUpdate))
	    {
	    	List listTaskDeploy = JsonUtil.fromJson(taskUpdate, List.class);
	    	postParam.put("taskUpdate", listTaskDeploy);
	    }
	    // taskDelId is always put, either as a string or as null.
	    postParam.put("taskDelId", getParamStr(param, "taskDelId"));
	    return JsonUtil.toJson(postParam);
	}

	/**
	 * The deal variant parses dealAdd and dealUpdate into lists and copies dealDelId as a string.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonDealParam(String json)
	{
		Map<String, Object> param = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParam = new HashMap<String, Object>();
		String dealAdd = getParamStr(param, "dealAdd");
		if (!TextUtils.isEmpty(dealAdd))
		{
			List listDealDeploy = JsonUtil.fromJson(dealAdd, List.class);
			postParam.put("dealAdd", listDealDeploy);
		}
		String dealUpdate = getParamStr(param, "dealUpdate");
	    if (!TextUtils.isEmpty(dealUpdate))
	    {
	    	List listDealDeploy = JsonUtil.fromJson(dealUpdate, List.class);
	    	postParam.put("dealUpdate", listDealDeploy);
	    }
	    postParam.put("dealDelId", getParamStr(param, "dealDelId"));
	    return JsonUtil.toJson(postParam);
	}

	/**
	 * Like the task variant, but with casesAdd, casesUpdate and casesDelId, plus syncTime, which
	 * is copied first.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonCaseParam(String json)
	{
		Map<String, Object> param = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParam = new HashMap<String, Object>();
		// syncTime must be a string in the input, because a numeric value fails the CharSequence
		// cast in getParamStr.
		postParam.put("syncTime", getParamStr(param, "syncTime"));
		String casesAdd = getParamStr(param, "casesAdd");
		if (!TextUtils.isEmpty(casesAdd))
		{
			List listCases = JsonUtil.fromJson(casesAdd, List.class);
			postParam.put("casesAdd", listCases);
		}
		String casesUpdate = getParamStr(param, "casesUpdate");
	    if (!TextUtils.isEmpty(casesUpdate))
	    {
	    	List listCases = JsonUtil.fromJson(casesUpdate, List.class);
	    	postParam.put("casesUpdate", listCases);
	    }
	    postParam.put("casesDelId", getParamStr(param, "casesDelId"));
	    return JsonUtil.toJson(postParam);
	}

	/**
	 * Notes use the plain add, update and delId keys, as parseJsonPartyParam does.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonNoteParam(String json)
	{
		Map<String, Object> params = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParams = new HashMap<String, Object>();
		String addJson = getParamStr(params, "add");
		if (!TextUtils.isEmpty(addJson))
		{
			postParams.put("add", JsonUtil.fromJson(addJson, List.class));
		}
		String updateJson = getParamStr(params, "update");
		if (!TextUtils.isEmpty(updateJson))
		{
			postParams.put("update", JsonUtil.fromJson(updateJson, List.class));
		}
		postParams.put("delId", getParamStr(params, "delId"));
		return JsonUtil.toJson(postParams);
	}

	/**
	 * Task comments are reshaped exactly like notes.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonTaskCommentParam(String json)
	{
		Map<String, Object> params = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParams = new HashMap<String, Object>();
		String addJson = getParamStr(params, "add");
		if (!TextUtils.isEmpty(addJson))
		{
			postParams.put("add", JsonUtil.fromJson(addJson, List.class));
		}
		String updateJson = getParamStr(params, "update");
		if (!TextUtils.isEmpty(updateJson))
		{
			postParams.put("update", JsonUtil.fromJson(updateJson, List.class));
		}
		postParams.put("delId", getParamStr(params, "delId"));
		return JsonUtil.toJson(postParams);
	}

	/**
	 * Comments are reshaped exactly like notes.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonCommentParam(String json)
	{
		Map<String, Object> params = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParams = new HashMap<String, Object>();
		String addJson = getParamStr(params, "add");
		if (!TextUtils.isEmpty(addJson))
		{
			postParams.put("add", JsonUtil.fromJson(addJson, List.class));
		}
		String updateJson = getParamStr(params, "update");
		if (!TextUtils.isEmpty(updateJson))
		{
			postParams.put("update", JsonUtil.fromJson(updateJson, List.class));
		}
		postParams.put("delId", getParamStr(params, "delId"));
		return JsonUtil.toJson(postParams);
	}

	/**
	 * Actions also use the plain add, update and delId keys.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonActionParam(String json)
	{
		Map<String, Object> params = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParams = new HashMap<String, Object>();
		String addJson = getParamStr(params, "add");
		if (!TextUtils.isEmpty(addJson))
		{
			postParams.put("add", JsonUtil.fromJson(addJson, List.class));
		}
		String updateJson = getParamStr(params, "update");
		if (!TextUtils.isEmpty(updateJson))
		{
			postParams.put("update", JsonUtil.fromJson(updateJson, List.class));
		}
		postParams.put("delId", getParamStr(params, "delId"));
		return JsonUtil.toJson(postParams);
	}

	/**
	 * Groups also use the plain add, update and delId keys.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonGroupParam(String json)
	{
		
		Map<String, Object> params = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParams = new HashMap<String, Object>();
		String addJson = getParamStr(params, "add");
		if (!TextUtils.isEmpty(addJson))
		{
			postParams.put("add", JsonUtil.fromJson(addJson, List.class));
		}
		String updateJson = getParamStr(params, "update");
		if (!TextUtils.isEmpty(updateJson))
		{
			postParams.put("update", JsonUtil.fromJson(updateJson, List.class));
		}
		postParams.put("delId", getParamStr(params, "delId"));
		return JsonUtil.toJson(postParams);
	}

	/**
	 * Only groupUser and delId are handled here, with no update list; groupUser is parsed into a
	 * list as add is elsewhere.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonGroupsUsersParam(String json)
	{
		Map<String, Object> params = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParams = new HashMap<String, Object>();
		String addJson = getParamStr(params, "groupUser");
		if (!TextUtils.isEmpty(addJson))
		{
			postParams.put("groupUser", JsonUtil.fromJson(addJson, List.class));
		}
		postParams.put("delId", getParamStr(params, "delId"));
		return JsonUtil.toJson(postParams);
	}

	/**
	 * Mirrors parseJsonCaseParam with the keys tagsAdd, tagsUpdate and tagsDelId.
	 */
	@SuppressWarnings("unchecked")
	public static String parseJsonTagsParam(String json)
	{
		Map<String, Object> param = JsonUtil.fromJson(json, Map.class);
		Map<String, Object> postParam = new HashMap<String, Object>();
		// syncTime is put before the tag fields, and a missing syncTime is still put with a null
		// value.
		postParam.put("syncTime", getParamStr(param, "syncTime"));
		String tagsAdd = getParamStr(param, "tagsAdd");
		if (!TextUtils.isEmpty(tagsAdd))
		{
			List listTagsLocal = JsonUtil.fromJson(tagsAdd, List.class);
			postParam.put("tagsAdd", listTagsLocal);
		}
		String tagsUpdate = getParamStr(param, "tagsUpdate");
	    if (!TextUtils.isEmpty(tagsUpdate))
	    {
	    	List listTagsLocal = JsonUtil.fromJson(tagsUpdate, List.class);
	    	postParam.put("tagsUpdate", listTagsLocal);
	    }
	    postParam.put("tagsDelId", getParamStr(param, "tagsDelId"));
	    return JsonUtil.toJson(postParam);
	}

}
