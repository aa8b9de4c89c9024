/*
 * Copies a role's four fields into an outgoing JSON message.
 */
package com.syverio.client.data;

import com.syverio.client.api.entity.RoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class XGDataAgent {

	public static void putRoleInfo(JSONObject msg, RoleInfo roleInfo) throws JSONException {
		// JSONObject.put removes the key when the value is null, so fields that were never set are
		// left out of the message.
		msg.put("roleId", roleInfo.getRoleId());
		msg.put("roleName", roleInfo.getRoleName());
		msg.put("roleLevel", roleInfo.getRoleLevel());
		msg.put("serverId", roleInfo.getServerId());
	}
}
