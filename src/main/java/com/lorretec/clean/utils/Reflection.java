/*
 * Static helpers that load classes by name, create instances, look up public methods and invoke
 * them through Java reflection. The getClass overloads resolve a class with Class.forName and hand
 * it to newInstance. The applyMethod overloads find a method with getMethod, using parameter types
 * that are either given or derived from the arguments by getClassType, and then invoke it. Checked
 * reflection exceptions are caught, printed or logged, and turned into a null or placeholder
 * result, so callers must check what comes back.
 */
package com.lorretec.clean.utils;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflection { 
	private static final String TAG = "Reflection";
	/**
	 * Creates an instance through the public constructor whose parameter types equal classType,
	 * passing args. Returns null when Name or args is null, when the class is not found, or when
	 * construction fails.
	 */
	public static Object getClass(String Name, Object[] args,Class<?>[] classType) { 
		Object instance = null; 
		Class<?> clazz = null;
		if (Name == null || args == null) {
			return null;
		}
		try {
			clazz = Class.forName(Name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (clazz != null) {
			instance = newInstance(clazz, args, classType);
		} else {
			Log.e(TAG, Name+ "is null");
		}
		return instance; 
	}

	/**
	 * Same as the overload above, but uses the public no-argument constructor.
	 */
	public static Object getClass(String Name) { 
		Object instance = null;
		Class<?> clazz = null;
		if (Name == null) {
			return null;
		}
		try {
			clazz = Class.forName(Name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (clazz != null) {
			instance = newInstance(clazz);
		} else {
			Log.e(TAG, Name+ "is null");
		}
		return instance; 
	}
	/**
	 * Class.getMethod only finds public methods, including inherited ones, and it needs exact
	 * parameter types. Looking up int.class will not match a method declared with Integer, and the
	 * reverse also fails.
	 */
	public static Method getMethod(Object classObject,String methodName, Class<?>[] classType) {
		 
		if ((classObject == null) || (methodName == null) ||(classType == null)) {
			return null;
		}
		Class<?> clazz = classObject.getClass();
		try {
			return clazz.getMethod(methodName, classType);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} 
		return null; 
	}
	public static Method getMethod(Object classObject,String methodName) {
		 
		if ((classObject == null) || (methodName == null)) {
			return null;
		}
		Class<?> clazz = classObject.getClass();
		try {
			return clazz.getMethod(methodName);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} 
		return null; 
	}
	
	/**
	 * Derives parameter types from the runtime class of each argument, so boxed values give
	 * wrapper types. An argument 5 gives Integer.class, and a method taking int is then not found.
	 * A null array returns null; an empty array gives an empty type array.
	 */
	public static Class<?>[] getClassType(Object[] object) { 
		Class<?>[] classType = null;
		if (object != null ) {
			classType = new Class<?>[object.length];
			for (int i=0; i < object.length; i++){
				Log.i(TAG, "classTypeName["+i +"] :" + object[i].getClass().getName());
				 try {
					classType[i]= Class.forName(object[i].getClass().getName());
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				}
				
				Log.i(TAG, "classType["+i +"] :" + classType[i]);
			}
		}
		return classType; 
	}
	
	public static Object applyMethod(Object classObject, String methodName, Object[] object) {
		 
		if ((classObject == null) || (methodName == null)||(object == null)) {
			return null;
		}
		Object methodResult = null;
		Class<?> clazz = classObject.getClass();
		if (clazz.isInstance(classObject)){
			Class<?>[] classType = getClassType(object);
			Method method = getMethod(classObject, methodName, classType);
			if (method == null) {
				Log.e(TAG,  "applyMethod,Can't Find method: " + methodName);
			} else {
				// If invocation throws, this placeholder Object is returned, so a non-null result
				// does not prove the call succeeded. Null means bad input, no such method, or a
				// method that returned null or is void.
				methodResult = new Object(); 
				try {
					methodResult = method.invoke(classObject, object);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG, classObject + "is't "+ methodName+"'s instance");
		}
		return methodResult; 
	}
	
	/**
	 * Variant for a single String argument. The lookup type is String.class, so the target method
	 * must declare exactly one String parameter.
	 */
	public static Object applyMethod(Object classObject, String methodName, String arg) {
		if ((classObject == null) || (methodName == null)|| (arg == null)) {
			return null;
		}
		Object methodResult = null;
		Class<?> clazz = classObject.getClass();
		Object[] methodObject = { arg };
		if (clazz.isInstance(classObject)) {
			Class<?>[] classType = getClassType(methodObject);
			Method method = getMethod(classObject, methodName, classType);
			if (method == null) {
				Log.e(TAG,  "applyMethod,Can't Find method: " + methodName);
			} else {
				methodResult = new Object(); 
				try {
					methodResult = method.invoke(classObject, arg);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} 
		} else {
			Log.e(TAG, classObject + "is't " + methodName + "'s instance");
		}
		return methodResult;
	}
	
	/**
	 * Variant with no arguments; it looks up a public method that has an empty parameter list.
	 */
	public static Object applyMethod(Object classObject, String methodName) {
		 
		if ((classObject == null) || (methodName == null)) {
			return null;
		}
		Object methodResult = null;
		Class<?> clazz = classObject.getClass();
		 
		if (clazz.isInstance(classObject)) {
			Method method = getMethod(classObject, methodName);
			if (method == null) {
				Log.e(TAG,  "applyMethod,Can't Find method: " + methodName);
			} else {
				methodResult = new Object(); 
				try {
					methodResult = method.invoke(classObject);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} 
		} else {
			Log.e(TAG, classObject + "is't "+ methodName+"'s instance");
		}
		return methodResult; 
	}


	/**
	 * Needs a public no-argument constructor. Returns null when clazz is null, when no such
	 * constructor exists, or when the constructor throws.
	 */
	public static Object newInstance(Class<?> clazz) { 
		Object objectResult = null;
		Constructor<?> cons = null;
		if (clazz != null) { 
			try {
				cons = clazz.getConstructor(); 
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} 
			if (cons != null) { 
				try {
					objectResult = cons.newInstance();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			 
			} 
		}
		return objectResult;
	}

	/**
	 * The constructor is chosen by classType and called with args. Both arrays must match in
	 * length and order, otherwise getConstructor or newInstance fails and null is returned.
	 */
	public static Object newInstance(Class<?> clazz, Object[] args,Class<?>[] classType) { 
		Object objectResult = null;
		Constructor<?> cons = null;
		if (clazz != null) { 
			try {
				cons = clazz.getConstructor(classType); 
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} 
			if (cons != null) { 
				try {
					objectResult = cons.newInstance(args);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			 
			} 
		}
		return objectResult; 
		
	}

	
	/**
	 * Takes explicit parameter types, which allows primitive types such as int.class that
	 * getClassType cannot produce. A null classType is not rejected here, but getMethod then
	 * returns null, so the "Can't Find method" error is logged.
	 */
	public static Object applyMethod(Object classObject, String methodName,
			Class<?>[] classType, Object[] object) {
	 
		if ((classObject == null) || (methodName == null)||(object == null)) {
			return null;
		}
		Object methodResult = null;
		Class<?> clazz = classObject.getClass();
		if (clazz.isInstance(classObject)) { 
			Method method = getMethod(classObject, methodName, classType);
			if (method == null) {
				Log.e(TAG,  "applyMethod,Can't Find method: " + methodName);
			} else {
				methodResult = new Object(); 
				try {
					methodResult = method.invoke(classObject, object);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} 
		} else {
			Log.e(TAG, classObject + "is't "+ methodName+"'s instance");
		}
		return methodResult;
	}
}
