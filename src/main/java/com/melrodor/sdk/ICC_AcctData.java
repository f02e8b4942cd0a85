/*
 * Holds one game role's account and server data as public string fields defaulting to "0" or "",
 * which callers fill through chained setters. getJSONObject and toJSONString serialize the fields
 * under snake_case keys, merge copies only meaningful values from another instance into this one,
 * and clear puts every field back to its initial default. Because the fields are public, callers
 * can also set them directly without the setters.
 */
package com.melrodor.sdk;

import android.text.TextUtils;

import org.json.JSONObject;

public class ICC_AcctData {
	/**
	 * Integer codes 1 to 6 exposed for callers; no method in this class reads them.
	 */
	public static final int TRIGGER_CREATE = 1;
	public static final int TRIGGER_UPDATE = 2;
	public static final int TRIGGER_LOGIN = 3;
	public static final int TRIGGER_PAY = 4;

	public static final int TRIGGER_LOGOUT = 5;
	public static final int TRIGGER_EXIT = 6;

	/**
	 * 用户账号ID
	 */
	public String id = "0";

	/**
	 * 游戏服ID
	 */
	public String serverId = "0";
	/**
	 * 游戏服名字
	 */
	public String serverName = "";

	/**
	 * 游戏角色ID
	 */
	public String roleId = "0";

	/**
	 * 游戏角色名字
	 */
	public String roleName = "";

	/**
	 * 游戏角色等级
	 */
	public String lv = "0";

	/**
	 * 游戏角色Vip
	 */
	public String vip = "";

	/**
	 * 角色工会ID
	 */
	public String partyId = "0";

	/**
	 * 工会名字
	 */
	public String partyName = "";

	/**
	 * 角色钻石
	 */
	public String balance = "0";
	/**
	 * 预留字段
	 */
	public JSONObject extra = null;

	/**
	 * 角色创建时间
	 */
	public String created = "";

	public String getId() {
		return id;
	}

	/**
	 * Each setter stores the value and returns this so calls chain, e.g. new
	 * ICC_AcctData().setId("7").setLv("30").
	 */
	public ICC_AcctData setId(String id) {
		this.id = id;
		return this;
	}

	public String getServerId() {
		return serverId;
	}

	public ICC_AcctData setServerId(String serverId) {
		this.serverId = serverId;
		return this;
	}

	public String getServerName() {
		return serverName;
	}

	public ICC_AcctData setServerName(String serverName) {
		this.serverName = serverName;
		return this;
	}

	public String getRoleId() {
		return roleId;
	}

	public ICC_AcctData setRoleId(String roleId) {
		this.roleId = roleId;
		return this;
	}

	public String getRoleName() {
		return roleName;
	}

	public ICC_AcctData setRoleName(String roleName) {
		this.roleName = roleName;
		return this;
	}

	public String getLv() {
		return lv;
	}

	public ICC_AcctData setLv(String lv) {
		this.lv = lv;
		return this;
	}

	public String getVip() {
		return vip;
	}

	public ICC_AcctData setVip(String vip) {
		this.vip = vip;
		return this;
	}

	public String getPartyId() {
		return partyId;
	}

	public ICC_AcctData setPartyId(String partyId) {
		this.partyId = partyId;
		return this;
	}

	public String getPartyName() {
		return partyName;
	}

	public ICC_AcctData setPartyName(String partyName) {
		this.partyName = partyName;
		return this;
	}

	public String getBalance() {
		return balance;
	}

	public ICC_AcctData setBalance(String balance) {
		this.balance = balance;
		return this;
	}

	public JSONObject getExtra() {
		return extra;
	}

	public ICC_AcctData setExtra(JSONObject extra) {
		this.extra = extra;
		return this;
	}

	public String getCreated() {
		return created;
	}

	public ICC_AcctData setCreated(String created) {
		this.created = created;
		return this;
	}

	public String toJSONString() {

		return getJSONObject().toString();
	}

	/**
	 * Builds a fresh object on every call. Because org.json's put removes a key when its value is
	 * null, "extra" is absent from the output while extra is null. Any exception is printed, and
	 * the object filled so far is returned.
	 */
	public JSONObject getJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("balance", balance);
			jsonObject.put("created", created);
			jsonObject.put("extra", extra);
			jsonObject.put("id", id);
			jsonObject.put("lv", lv);
			jsonObject.put("party_id", partyId);
			jsonObject.put("party_name", partyName);
			jsonObject.put("role_id", roleId);
			jsonObject.put("role_name", roleName);
			jsonObject.put("server_id", serverId);
			jsonObject.put("server_name", serverName);
			jsonObject.put("vip", vip);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Fields holding counts or ids (balance, id, lv, partyId, roleId, serverId) are copied only
	 * when non-empty and not "0". Text fields are copied only when non-empty, and extra only when
	 * non-null. For example, lv "12" merged with lv "0" stays "12", but merged with "13" becomes
	 * "13". A null argument throws NullPointerException.
	 */
	public void merge(ICC_AcctData data) {
		if (!TextUtils.isEmpty(data.balance) && !data.balance.equals("0")) {
			balance = data.balance;
		}
		if (!TextUtils.isEmpty(data.created)) {
			created = data.created;
		}
		if (data.extra != null) {
			extra = data.extra;
		}
		if (!TextUtils.isEmpty(data.id) && !data.id.equals("0")) {
			id = data.id;
		}
		if (!TextUtils.isEmpty(data.lv) && !data.lv.equals("0")) {
			lv = data.lv;
		}
		if (!TextUtils.isEmpty(data.partyId) && !data.partyId.equals("0")) {
			partyId = data.partyId;

		}

		if (!TextUtils.isEmpty(data.partyName)) {
			partyName = data.partyName;
		}
		if (!TextUtils.isEmpty(data.roleId) && !data.roleId.equals("0")) {
			roleId = data.roleId;
		}
		if (!TextUtils.isEmpty(data.roleName)) {
			roleName = data.roleName;
		}
		if (!TextUtils.isEmpty(data.serverId) && !data.serverId.equals("0")) {
			serverId = data.serverId;
		}
		if (!TextUtils.isEmpty(data.serverName)) {
			serverName = data.serverName;
		}
		if (!TextUtils.isEmpty(data.vip)) {
			vip = data.vip;
		}
	}
	
	/**
	 * Restores the field initializer values. Merging a cleared instance into another changes
	 * nothing, since every default is a value that merge skips.
	 */
	public void clear() {
		id = "0";
		serverId = "0";
		serverName = "";
		roleId = "0";
		roleName = "";
		lv = "0";
		vip = "";
		partyId = "0";
		partyName = "";
		balance = "0";
		extra = null;
		created = "";
	}

}
