/*
 * Picks and calls a public method on a class by name, given a list of argument values, for callers
 * that know the method name only at run time. infer chooses the method, and invoke calls it after
 * converting numeric arguments with JavaTypeAdapter. invoke relies on the method coming from
 * infer, so that the argument count matches its parameters.
 */
package com.huawei.dsoe.groovy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class JavaMethodHelper {
    /** 2 */
    private static final int NUM_2 = 2;
    /** 3 */
    private static final int NUM_3 = 3;
    /** 4 */
    private static final int NUM_4 = 4;
    /** 5 */
    private static final int NUM_5 = 5;
    /** 6 */
    private static final int NUM_6 = 6;

    private JavaMethodHelper() {
    }

    public static Method infer(Class<?> classz, String funcName, List<?> args)
            throws NoSuchMethodException, ClassNotFoundException {
        // With no arguments, only a public zero-parameter method can match. It is found through
        // getMethod on the class, then on its superclasses.
        if (args == null || args.isEmpty()) {
            Method method = findMethod(classz, funcName);
            if (method == null || !Modifier.isPublic(method.getModifiers())) {
                throw new NoSuchMethodException();
            }
            return method;
        }

        // Candidates are collected from the class first, then from each superclass in turn, and
        // the first whose parameters accept every argument wins. Within one class the order is
        // whatever getDeclaredMethods returns, which is unspecified.
        List<Method> allMethods = new ArrayList<>();
        listAllMethod(classz, funcName, allMethods);

        for (Method method : allMethods) {
            // Example: args [5] matches foo(long), because an Integer may widen to long, while
            // foo(String) is skipped.
            if (method.getName().equals(funcName) && checkMethodArgs(method, args)) {
                return method;
            }
        }

        throw new NoSuchMethodException();
    }

    public static Object invoke(Class<?> classz, Method method, List<?> args) throws IllegalAccessException,
            InstantiationException, InvocationTargetException {
        // Static methods get a null receiver. Otherwise a new instance is built with the
        // no-argument constructor on every call.
        Object ins = Modifier.isStatic(method.getModifiers()) ? null : classz.newInstance();
        if (args == null || args.isEmpty()) {
            return method.invoke(ins);
        }

        // Converts each argument to its parameter's numeric type, e.g. Integer 5 becomes Long 5
        // for a long parameter.
        List<Object> params = JavaTypeAdapter.convert(method, args);
        // Arguments are spread by count; seven or more fall through to the exception below.
        switch (params.size()) {
            case 0:
                return method.invoke(ins);
            case 1:
                return method.invoke(ins, params.get(0));
            case NUM_2:
                return method.invoke(ins, params.get(0), params.get(1));
            case NUM_3:
                return method.invoke(ins, params.get(0), params.get(1), params.get(NUM_2));
            case NUM_4:
                return method.invoke(ins, params.get(0), params.get(1), params.get(NUM_2), params.get(NUM_3));
            case NUM_5:
                return method.invoke(
                        ins, params.get(0), params.get(1), params.get(NUM_2), params.get(NUM_3), params.get(NUM_4));
            case  NUM_6:
                return method.invoke(
                        ins,
                        params.get(0),
                        params.get(1),
                        params.get(NUM_2),
                        params.get(NUM_3),
                        params.get(NUM_4),
                        params.get(NUM_5));
            default:break;
        }
        throw new UnsupportedOperationException("Too many method parameters");
    }

    private static boolean checkMethodArgs(Method method, List<?> params) throws ClassNotFoundException {
        Type[] parameterTypes = method.getGenericParameterTypes();
        // Counts must match exactly, so a method with a different number of parameters is never
        // chosen.
        if (params.size() != parameterTypes.length) {
            return false;
        }

        for (int i = 0; i < params.size(); ++i) {
            if (!JavaTypeAdapter.isMatched(params.get(i), parameterTypes[i])) {
                return false;
            }
        }
        return true;
    }

    private static Method findMethod(Class<?> classz, String funcName) {
        try {
            // getMethod already covers public inherited methods. The superclass walk runs only
            // after it fails, and it ends with null at the top of the hierarchy.
            return classz.getMethod(funcName);
        } catch (NoSuchMethodException e) {
            Class<?> superclass = classz.getSuperclass();
            return (superclass != null) ? findMethod(superclass, funcName) : null;
        }
    }

    private static void listAllMethod(Class<?> classz, String funcName, List<Method> methods) {
        // Declared methods include non-public ones, hence the public filter. An overridden method
        // appears once per class that declares it, subclass first.
        for (Method method : classz.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && funcName.equals(method.getName())) {
                methods.add(method);
            }
        }

        Class<?> superclass = classz.getSuperclass();
        if (superclass != null) {
            listAllMethod(superclass, funcName, methods);
        }
    }
}
