/*
 * Flattens a bean's own simple fields into a name-to-string map and writes such a map back into a
 * bean by reflection. Both directions pick the fields through the shared isStored check, so they
 * agree on which fields take part.
 */
package com.galsara.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Bean与Map互转（SharedPreferences按字符串保存Bean的字段）
 */
public class BeanConverter {
	private BeanConverter() {

	}

	/**
	 * 把对象自身的非静态字段转为 字段名->字符串值。null值保留为null；
	 * 字符串、基本类型及其包装类以外的字段（嵌套的Bean）不放入。
	 */
	public static Map<String, String> toMap(Object bean) {
		Map<String, String> map = new HashMap<String, String>();
		// getDeclaredFields covers only the bean's own class, so fields inherited from a
		// superclass are neither saved nor restored.
		for (Field field : bean.getClass().getDeclaredFields()) {
			if (!isStored(field)) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(bean);
				// String.valueOf turns each value into text that toJavaBean can parse back; for
				// example an int 5 becomes "5" and a boolean true becomes "true".
				map.put(field.getName(), value == null ? null : String.valueOf(value));
			} catch (IllegalAccessException e) {
			}
		}
		return map;
	}

	/**
	 * 用map中的字符串值设置bean中同名的字段（数字、布尔值按类型解析，格式不对的跳过），返回该bean
	 */
	public static Object toJavaBean(Object bean, Map<?, ?> map) {
		for (Field field : bean.getClass().getDeclaredFields()) {
			// A key missing from the map leaves the field untouched, while a key that is present
			// with a null value is handled below.
			if (!isStored(field) || !map.containsKey(field.getName())) {
				continue;
			}
			Object raw = map.get(field.getName());
			// Map values of any type are read in their string form, so an Integer 7 is treated the
			// same as "7".
			String value = raw == null ? null : String.valueOf(raw);
			Class<?> type = field.getType();
			try {
				field.setAccessible(true);
				if (type == String.class) {
					field.set(bean, value);
				} else if (value == null) {
					if (!type.isPrimitive()) {
						field.set(bean, null);
					}
				} else if (type == int.class || type == Integer.class) {
					// trim lets padded text such as " 42 " parse, while "4x" throws
					// NumberFormatException, which is caught below.
					field.set(bean, Integer.valueOf(value.trim()));
				} else if (type == long.class || type == Long.class) {
					field.set(bean, Long.valueOf(value.trim()));
				} else if (type == float.class || type == Float.class) {
					field.set(bean, Float.valueOf(value.trim()));
				} else if (type == double.class || type == Double.class) {
					field.set(bean, Double.valueOf(value.trim()));
				} else if (type == boolean.class || type == Boolean.class) {
					// Boolean.valueOf never throws: "true" in any letter case gives true, and any
					// other text gives false.
					field.set(bean, Boolean.valueOf(value.trim()));
				}
			} catch (NumberFormatException e) {
				// 数字格式不对，保留字段原值
			} catch (IllegalAccessException e) {
			}
		}
		return bean;
	}

	private static boolean isStored(Field field) {
		// Static fields, such as constants, and synthetic fields are never stored.
		if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
			return false;
		}
		Class<?> type = field.getType();
		return type == String.class || type.isPrimitive() || type == Integer.class
				|| type == Long.class || type == Boolean.class || type == Float.class
				|| type == Double.class || type == Short.class || type == Byte.class
				|| type == Character.class;
	}
}
