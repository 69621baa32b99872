/*
 * Decides whether an argument value fits a reflected parameter type, and converts numeric
 * arguments to that type before a reflective call. Matching compares type names: an exact name, a
 * wrapper against its primitive, and fixed widening sets for Integer, Double and BigDecimal. Other
 * values are matched by plain assignability. convert mirrors those widening sets, so a value that
 * isMatched accepts reaches the method with a type the method can take.
 */
package com.huawei.dsoe.groovy;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JavaTypeAdapter {
    /**
     * Parameter type names an Integer argument may also match, beyond its exact type and its
     * primitive.
     */
    private static final Set<String> INTEGER_CAP_TYPES = new HashSet<>();
    /**
     * Extra matches for a Double argument: float and Float, converted by parse(Double, Type).
     */
    private static final Set<String> DOUBLE_CAP_TYPES = new HashSet<>();
    /**
     * A BigDecimal argument may fill any int, long, float or double parameter, primitive or boxed,
     * and parse narrows it to that type.
     */
    private static final Set<String> BIGDECIMAL_CAP_TYPES = new HashSet<>();
    /**
     * Maps wrapper class names to primitive names. Its values also serve as the set of primitive
     * types a null can never fill.
     */
    private static final Map<String, String> CAP_TYPES = new HashMap<>();
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_DOUBLE = "double";
    private static final String TYPE_BOOL = "boolean";
    private static final String TYPE_SHORT = "short";
    private static final String TYPE_BYTE = "byte";
    private static final String OBJ_INT = Integer.class.getTypeName();
    private static final String OBJ_LONG = Long.class.getTypeName();
    private static final String OBJ_FLOAT = Float.class.getTypeName();
    private static final String OBJ_DOUBLE = Double.class.getTypeName();
    private static final String OBJ_BOOL = Boolean.class.getTypeName();
    private static final String OBJ_SHORT = Short.class.getTypeName();
    private static final String OBJ_BYTE = Byte.class.getTypeName();

    private JavaTypeAdapter() {
    }

    static {
        INTEGER_CAP_TYPES.add(TYPE_LONG);
        INTEGER_CAP_TYPES.add(OBJ_INT);

        DOUBLE_CAP_TYPES.add(TYPE_FLOAT);
        DOUBLE_CAP_TYPES.add(OBJ_FLOAT);

        BIGDECIMAL_CAP_TYPES.add(TYPE_FLOAT);
        BIGDECIMAL_CAP_TYPES.add(OBJ_FLOAT);
        BIGDECIMAL_CAP_TYPES.add(TYPE_DOUBLE);
        BIGDECIMAL_CAP_TYPES.add(OBJ_DOUBLE);
        BIGDECIMAL_CAP_TYPES.add(TYPE_INT);
        BIGDECIMAL_CAP_TYPES.add(OBJ_INT);
        BIGDECIMAL_CAP_TYPES.add(TYPE_LONG);
        BIGDECIMAL_CAP_TYPES.add(OBJ_LONG);

        CAP_TYPES.put(OBJ_INT, TYPE_INT);
        CAP_TYPES.put(OBJ_LONG, TYPE_LONG);
        CAP_TYPES.put(OBJ_DOUBLE, TYPE_DOUBLE);
        CAP_TYPES.put(OBJ_FLOAT, TYPE_FLOAT);
        CAP_TYPES.put(OBJ_BOOL, TYPE_BOOL);
        CAP_TYPES.put(OBJ_SHORT, TYPE_SHORT);
        CAP_TYPES.put(OBJ_BYTE, TYPE_BYTE);
    }

    public static boolean isMatched(Object param, Type type) {
        if (param == null) {
            // Null fits any type except the seven primitives listed in CAP_TYPES, e.g. a String or
            // Integer parameter but not int.
            return !CAP_TYPES.containsValue(type.getTypeName());
        }

        String paramType = param.getClass().getTypeName();
        String argType = type.getTypeName();
        // Exact name or wrapper-to-primitive, e.g. a Boolean argument against a boolean parameter.
        if (argType.equals(paramType) || argType.equals(CAP_TYPES.get(paramType))) {
            return true;
        }

        // The three numeric cases decide on their set alone and never reach the assignability test
        // below. E.g. Integer 5 against long: the names differ and Integer's primitive is int, but
        // long is in INTEGER_CAP_TYPES, so it matches.
        if (param instanceof Integer) {
            return INTEGER_CAP_TYPES.contains(type.getTypeName());
        }

        if (param instanceof Double) {
            return DOUBLE_CAP_TYPES.contains(type.getTypeName());
        }

        if (param instanceof BigDecimal) {
            return BIGDECIMAL_CAP_TYPES.contains(type.getTypeName());
        }

        // Other values match by assignability to the raw class, so an ArrayList fits List<String>
        // without its element types being checked.
        Class<?> dType = type2Class(type);
        return dType != null && dType.isAssignableFrom(param.getClass());
    }

    private static Class<?> type2Class(Type type) {
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        // A Class, or the raw part of a generic type, is used directly. Other types, such as a
        // type variable, fall back to loading by name. A name that is not a loadable class gives
        // null, which isMatched treats as no match.
        if (raw instanceof Class) {
            return (Class<?>) raw;
        }
        try {
            return Class.forName(getRawType(type));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String getRawType(Type type) {
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            if (parameterizedType.getRawType() != null) {
                return parameterizedType.getRawType().getTypeName();
            }
        }
        return type.getTypeName();
    }

    public static Object convert(Object param, Type type) {
        // Only Integer, Double and BigDecimal are converted; every other value, null included, is
        // returned as is.
        if (param instanceof Integer) {
            return parse((Integer) param, type);
        }

        if (param instanceof Double) {
            return parse((Double) param, type);
        }

        if (param instanceof BigDecimal) {
            return parse((BigDecimal) param, type);
        }

        return param;
    }

    /**
     * Assumes args and the method's parameters have the same count, as infer's check ensures; a
     * longer list would index past the parameter types.
     */
    public static List<Object> convert(Method method, List<?> args) {
        Type[] parameterTypes = method.getGenericParameterTypes();
        List<Object> result = new ArrayList<>(args.size());
        for (int i = 0; i < args.size(); ++i) {
            result.add(convert(args.get(i), parameterTypes[i]));
        }
        return result;
    }

    private static Object parse(Integer param, Type type) {
        String typeName = type.getTypeName();
        // Integer becomes long or Long, e.g. 5 becomes 5L; for other targets the Integer is kept.
        if (TYPE_LONG.equals(typeName) || OBJ_LONG.equals(typeName)) {
            return param.longValue();
        }

        return param;
    }

    private static Object parse(Double param, Type type) {
        String typeName = type.getTypeName();
        // Converting Double to float or Float may lose precision; 0.1 becomes the nearest float.
        if (TYPE_FLOAT.equals(typeName) || OBJ_FLOAT.equals(typeName)) {
            return param.floatValue();
        }

        return param;
    }

    private static Object parse(BigDecimal param, Type type) {
        String typeName = type.getTypeName();
        // Narrowing drops what the target cannot hold. To int or long the fraction is discarded,
        // e.g. 2.75 becomes 2; to float or double precision may be lost.
        if (TYPE_FLOAT.equals(typeName) || OBJ_FLOAT.equals(typeName)) {
            return param.floatValue();
        }

        if (TYPE_DOUBLE.equals(typeName) || OBJ_DOUBLE.equals(typeName)) {
            return param.doubleValue();
        }

        if (TYPE_INT.equals(typeName) || OBJ_INT.equals(typeName)) {
            return param.intValue();
        }

        if (TYPE_LONG.equals(typeName) || OBJ_LONG.equals(typeName)) {
            return param.longValue();
        }

        return param;
    }
}
