/*
 * Two groups of static helpers. One keeps an integer per package name in the "apk_cache_size"
 * preferences file, opened with MODE_MULTI_PROCESS so a value written in one process is reread in
 * another. The other copies the current row of a Cursor into an object. cursor2Entity walks three
 * parallel arrays and reads each column with the Cursor getter chosen by its type code. It hands
 * each value to setObjVal, which finds the declared field by name and sets it through reflection.
 */
package com.lorretec.appstore.download.aidl.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.lorretec.appstore.database.EntityConvertException;

import java.lang.reflect.Field;

public class CommonUtil {

    /**
     * Type codes for cursor2Entity's typeswitch array; a code outside 1 to 7 matches no case, so
     * that column is not read and its field is left unchanged.
     */
    public static final int BLOB_TYPE = 1;
    public static final int SHORT_TYPE = 2;
    public static final int INT_TYPE = 3;
    public static final int LONG_TYPE = 4;
    public static final int FLOAT_TYPE = 5;
    public static final int DOUBLE_TYPE = 6;
    public static final int STRING_TYPE = 7;

    public static void setAppPause(Context context, String packageName, int pausePostion) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "apk_cache_size", Context.MODE_MULTI_PROCESS);
        // commit writes synchronously before returning.
        sharedPreferences.edit().putInt(packageName, pausePostion).commit();
    }

    public static int getAppPause(Context context, String packageName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "apk_cache_size", Context.MODE_MULTI_PROCESS);
        // -1 means no value is stored for the package.
        return sharedPreferences.getInt(packageName, -1);
    }
    
    public static boolean removeAppPause(Context context, String packageName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "apk_cache_size", Context.MODE_MULTI_PROCESS);
        // Returns the commit result, true when the edit was written; no check is made that the key
        // existed.
        boolean result = sharedPreferences.edit().remove(packageName).commit();
        return  result;
    }

    /**
     * Index i of the three arrays pairs one column, one field and one type code. For example, with
     * {"_id"}, {"id"} and {INT_TYPE}, getInt on column _id is assigned to field id. The Cursor
     * must already be positioned on a row.
     */
    public static void cursor2Entity(Object obj, Cursor c, Class clazz, String[] entityPropertyNames,
                                     String[] databaseColumnNames, int[] typeswitch) throws EntityConvertException {

        if (databaseColumnNames == null || entityPropertyNames == null || typeswitch == null) {
            throw new EntityConvertException("must param is null!");
        }
        if ((databaseColumnNames.length != typeswitch.length) || (databaseColumnNames.length != entityPropertyNames.length)) {
            throw new EntityConvertException("table Column counts not equal property length!");
        }
        for (int i = 0; i < databaseColumnNames.length; i++) {
            String ct = databaseColumnNames[i];
            int cur = c.getColumnIndex(ct);
            // A column name the Cursor lacks gives index -1 and is skipped without error.
            if (cur != -1) {
                switch (typeswitch[i]) {
                    case BLOB_TYPE:
                        byte[] blolTypePropertyVal = c.getBlob(cur);
                        setObjVal(obj, clazz, entityPropertyNames[i], blolTypePropertyVal);
                        break;
                    case SHORT_TYPE:
                        // The value is boxed, and Field.set unboxes it and allows widening. So
                        // INT_TYPE into a long field works, while INT_TYPE into a short field
                        // throws IllegalArgumentException, which setObjVal catches and prints.
                        short shortTypePropertyVal = c.getShort(cur);
                        setObjVal(obj, clazz, entityPropertyNames[i], shortTypePropertyVal);
                        break;
                    case INT_TYPE:
                        int intTypePropertyVal = c.getInt(cur);
                        setObjVal(obj, clazz, entityPropertyNames[i], intTypePropertyVal);
                        break;
                    case LONG_TYPE:
                        long longTypePropertyVal = c.getLong(cur);
                        setObjVal(obj, clazz, entityPropertyNames[i], longTypePropertyVal);
                        break;
                    case FLOAT_TYPE:
                        float floatTypePropertyVal = c.getFloat(cur);
                        setObjVal(obj, clazz, entityPropertyNames[i], floatTypePropertyVal);
                        break;
                    case DOUBLE_TYPE:
                        double doubleTypePropertyVal = c.getDouble(cur);
                        setObjVal(obj, clazz, entityPropertyNames[i], doubleTypePropertyVal);
                        break;
                    case STRING_TYPE:
                        String stringTypePropertyVal = c.getString(cur);
                        setObjVal(obj, clazz, entityPropertyNames[i], stringTypePropertyVal);
                }
            }
        }
    }

    /**
     * Only fields declared on clazz itself are searched, not inherited ones. A null name, an
     * unknown name or a failed assignment leaves obj unchanged without throwing.
     */
    public static void setObjVal(Object obj, Class clazz, String entityPropertyName, Object propertyVal) {
        if (entityPropertyName != null) {
            Field[] field = clazz.getDeclaredFields();
            for (Field f : field) {
                if (f.getName().equals(entityPropertyName)) {
                    try {
                        // Needed so that private fields can be written.
                        f.setAccessible(true);
                        f.set(obj, propertyVal);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
