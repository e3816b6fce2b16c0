/*
 * Creates the bean through its no-argument constructor, whatever its access. It then walks the
 * class and its superclasses, skipping static, final and synthetic fields. Each field matched in
 * the map is converted by convert and written by setValue. Any exception, whether from the
 * constructor, a conversion or a setter, makes the whole result null, never a partly filled bean.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * Map（Gson解析结果）转实体类：按字段名取值，转换为字段类型后通过set方法（没有时直接）赋值。
 */
public class BeansUtil {
	//不赋值的标记：嵌套的Map、List等只赋给同类型的字段
	private static final Object SKIP = new Object();

	public static Object map2Bean(Map<?, ?> map, Class<?> clazz) {
		return fill(map, clazz, false);
	}

	/**
	 * 已是clazz的对象时原样返回，否则按Map转换（如从JSON读回的LinkedTreeMap）。
	 */
	public static Object asBean(Object value, Class<?> clazz) {
		// A null value gives null. A value that is neither clazz nor a Map throws
		// ClassCastException, because the cast sits outside fill's catch.
		return clazz.isInstance(value) ? value : map2Bean((Map<?, ?>) value, clazz);
	}

	/**
	 * 用于key首字母大写的Map，如"RowID"、"RequestDate"。
	 */
	public static Object map2Bean2(Map<?, ?> map, Class<?> clazz) {
		return fill(map, clazz, true);
	}

	private static Object fill(Map<?, ?> map, Class<?> clazz, boolean upperKey) {
		if (map == null || clazz == null) {
			return null;
		}
		try {
			// A class without a no-argument constructor makes fill return null.
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object bean = constructor.newInstance();
			// Subclass fields are filled first. A shadowed field with the same name in a
			// superclass is filled from the same key.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
						continue;
					}
					String key = field.getName();
					// The exact field name is tried first, then the capitalized one: field
					// requestDate reads key "RequestDate".
					if (upperKey && !map.containsKey(key)) {
						key = capitalize(key);
					}
					if (!map.containsKey(key)) {
						continue;
					}
					Object value = convert(map.get(key), field.getType());
					// A null for a primitive field is skipped, so the field keeps its default
					// value instead of failing.
					if (value == SKIP || (value == null && field.getType().isPrimitive())) {
						continue;
					}
					setValue(bean, field, value);
				}
			}
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	private static void setValue(Object bean, Field field, Object value) throws Exception {
		try {
			// getMethod finds only public setters whose parameter type equals the field type
			// exactly. Anything else falls back to a direct write to the field.
			Method setter = bean.getClass().getMethod("set" + capitalize(field.getName()), field.getType());
			setter.invoke(bean, value);
		} catch (NoSuchMethodException e) {
			field.setAccessible(true);
			field.set(bean, value);
		}
	}

	/**
	 * 转换为字段类型；无法转换时抛出异常。
	 */
	private static Object convert(Object value, Class<?> type) throws Exception {
		if (value == null) {
			return null;
		}
		// isInstance is always false for primitive classes, so an int field holding a Gson Double
		// always goes through the number path below.
		if (type.isInstance(value)) {
			return value;
		}
		// Nested maps, lists and arrays are assigned only when the field type already matches
		// them.
		if (value instanceof Map || value instanceof Iterable || value.getClass().isArray()) {
			return SKIP;
		}
		if (type == String.class) {
			if (value instanceof Double || value instanceof Float) {
				// Gson-style doubles become plain text without a trailing ".0": 12.0 gives "12"
				// and 1.5E10 gives "15000000000".
				return BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString();
			}
			return value.toString();
		}
		String text = value.toString().trim();
		if (type == Date.class) {
			if (value instanceof Number) {
				return new Date(((Number) value).longValue());
			}
			if (text.length() == 0) {
				return null;
			}
			// A string of digits alone is read as epoch milliseconds, like a numeric value.
			if (text.matches("\\d+")) {
				return new Date(Long.parseLong(text));
			}
			Date date = DateUtil.stringToDate(text, "yyyy-MM-dd HH:mm:ss");
			if (date == null) {
				date = DateUtil.stringToDate(text, "yyyy-MM-dd");
			}
			if (date == null) {
				throw new IllegalArgumentException("日期格式错误：" + text);
			}
			return date;
		}
		if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Number) {
				// Any nonzero number is true, so 2 and 0.5 both count as true.
				return ((Number) value).doubleValue() != 0;
			}
			if (text.length() == 0) {
				return null;
			}
			if (text.equalsIgnoreCase("true") || text.equals("1")) {
				return Boolean.TRUE;
			}
			if (text.equalsIgnoreCase("false") || text.equals("0")) {
				return Boolean.FALSE;
			}
			throw new IllegalArgumentException("布尔值错误：" + text);
		}
		// Enums, nested beans and other unsupported types are skipped rather than failing.
		if (!isNumberType(type)) {
			return SKIP;
		}
		if (text.length() == 0) {
			return null;
		}
		// Non-numeric text throws NumberFormatException and fails the whole bean. For int and
		// long, a fraction is truncated ("12.7" gives 12), and a value out of range keeps only its
		// low-order bits.
		BigDecimal number = new BigDecimal(text);
		if (type == int.class || type == Integer.class) {
			return number.intValue();
		}
		if (type == long.class || type == Long.class) {
			return number.longValue();
		}
		if (type == float.class || type == Float.class) {
			return number.floatValue();
		}
		return number.doubleValue();
	}

	private static boolean isNumberType(Class<?> type) {
		return type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == double.class || type == Double.class || type == float.class || type == Float.class;
	}

	private static String capitalize(String name) {
		if (name.length() == 0) {
			return name;
		}
		// Only the first character changes: "rowID" becomes "RowID".
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
