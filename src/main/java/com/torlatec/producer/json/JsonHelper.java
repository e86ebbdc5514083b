/*
 * Two entry points for parsing responses: one calls a getData(String) method by reflection, the
 * other dispatches through the serializer registry.
 */
package com.torlatec.producer.json;

import java.lang.reflect.Method;

public class JsonHelper {

	/**
	 * The class needs a public no-arg constructor and a public getData(String). Any failure is
	 * printed, and the method returns null.
	 */
	public static Object AnalysisData(String json, Class classinfo) {
        Object dataObject = null;
        try {
            Object instance = classinfo.newInstance();
            Method method = classinfo.getMethod("getData", String.class);
            dataObject = method.invoke(instance, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    /**
     * A null class or an unregistered class returns a fixed message string instead of a parsed
     * object.
     */
    public static Object DeserializeData(String json, Class classinfo) {
        if (classinfo == null) {
            return "未找到解析实体";
        }
        ISerialize<?> generator = JSONLocator.getInstance().getSerializer(
                classinfo);

        if (generator != null) {
            return generator.deserialize(json);
        } else {
            return "未找到解析类";
        }
    }
}
