/*
 * Holds a result as three strings and converts it to and from a JSON object keyed identifier,
 * resultCode and data. The string constructor parses that JSON, while jsonString and toString
 * serialize the current fields back.
 */
package com.dralanix.uniwebview

import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class UniWebViewResultPayload {
    var identifier: String = ""
    var resultCode: String = ""
    var data: String = ""
    constructor(identifier: String, resultCode: String, data: String) {
        this.identifier = identifier
        this.resultCode = resultCode
        this.data = data
    }

    /**
     * On malformed JSON or a missing key, the exception is only printed; fields read before the
     * failure keep their parsed values and the rest stay empty strings.
     */
    constructor(jsonString: String) {
        try {
            val result = JSONObject(jsonString)
            identifier = result.getString("identifier")
            resultCode = result.getString("resultCode")
            data = result.getString("data")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilt on every read, so it always reflects the current field values.
     */
    val jsonString: String
        get() {
            val result = HashMap<String, String>()
            result["identifier"] = identifier
            result["resultCode"] = resultCode
            result["data"] = data
            return JSONObject(result).toString()
        }

    override fun toString(): String {
        return jsonString
    }
}
