/*
 * Reads a public static field named at run time; get(null) works only because the field is static.
 */
package com.syverio.client.data.utils;

public class RefectUtil {

	public static Object getStaticProperty(String className, String field) throws Exception {
		return Class.forName(className).getField(field).get(null);
	}
}
