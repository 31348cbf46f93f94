/*
 * Stores and reads rows of the T_ATTACHMENT_INFO table, each row holding an app id, an attachment
 * type, a local path and a remote path, converted to and from AttachementInfoEntity. Each data
 * method gets a database handle from the helper set in the constructor. It catches exceptions and
 * returns a fallback value (null, false, 0 or -1) instead of throwing. Any cursor it opens is
 * closed in a finally block. Writes build their ContentValues through entity2ContentValues, which
 * copies only the fields that are set, and reads map a cursor row back through cursor2Entity.
 */
package com.lorretec.appstore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.util.Log;

import com.lorretec.appstore.utils.ILog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the helper reference, so a new instance can be made per use; every call
 * fetches the database handle again.
 */
public class AttachmentInfoDao
{
    private static final String TAG = "AttachmentInfoDao";
    
    /**
     * Source of both readable and writable handles for every method; assigned once in the
     * constructor.
     */
    private AppStoreDataBaseHelper dbOpenHelper;
    
    public AttachmentInfoDao(Context context)
    {
        dbOpenHelper = AppStoreDataBaseHelper.getInstance(context);
    }
    
    /**
     * Finds a row by matching url against c_attachment_remote_path and returns only the first
     * match, even when several rows share the path; returns null for a null url, no match, a null
     * database or any exception.
     */
    public AttachementInfoEntity getEntityByUrl(String url)
    {
        AttachementInfoEntity ret = null;
        Cursor cursor = null;
        if(null == url)
        {
            ILog.d(TAG, "The param id is null");
            return ret;
        }

        try
        {
            SQLiteDatabase mDatabase = dbOpenHelper.getReadableDatabase();

            if(null != mDatabase)
            {
                String sql = "select * from T_ATTACHMENT_INFO where c_attachment_remote_path=?";
                cursor = mDatabase.rawQuery(sql, new String[]
                {
                    url
                });
                // moveToFirst returns false on an empty result, which is how "not found" is
                // detected here.
                if(cursor.moveToFirst())
                {
                    ret = cursor2Entity(cursor);
                }
                else
                {
                    ILog.d(TAG, "Can not find record in database by application url ");
                }
            }
            else
            {
                ILog.d(TAG, "You need open this database before get a record");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path, including the early exceptions, so the cursor is never left
            // open.
            if(null != cursor)
            {
                cursor.close();
            }
        }
        
        return ret;
        
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the entity is null, the
     * database is null, the insert fails or an exception is thrown.
     */
    public long insert(AttachementInfoEntity attachementInfoEntity)
    {
        long ret = -1;
        if(attachementInfoEntity == null)
        {
            ILog.d(TAG, "insert func enter ERROR.");
            return ret;
        }
        
        try
        {
            ContentValues values = new ContentValues();
            entity2ContentValues(attachementInfoEntity, values);
            
            SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
            if(mDataBase != null)
            {
                // SQLiteDatabase.insert reports errors by returning -1 rather than throwing, so
                // the check below is the failure signal.
                ret = mDataBase.insert("T_ATTACHMENT_INFO", null, values);
                if(-1 == ret)
                {
                    ILog.d(TAG, "Database insert failed. attachementInfoEntity=" + attachementInfoEntity);
                }
            }
            else
            {
                ILog.d(TAG, "You need open this database before insert");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Inserts the entities in list order and returns true only if every insert succeeds; an empty
     * list inserts nothing and returns true, a null list returns false.
     */
    public boolean insertMore(ArrayList<AttachementInfoEntity> attachements)
    {
        boolean result = false;
        if(attachements == null)
        {
            ILog.d(TAG, "insert func enter ERROR.");
            return result;
        }
        
        try
        {
            SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
            if(mDataBase != null)
            {
                long ret;
                // No transaction wraps this loop, so rows inserted before a failing one stay in
                // the table; the first -1 returns false at once and the remaining entities are
                // skipped.
                for(AttachementInfoEntity attachement : attachements)
                {
                    ContentValues values = new ContentValues();
                    entity2ContentValues(attachement, values);
                    ret = mDataBase.insert("T_ATTACHMENT_INFO", null, values);
                    if(-1 == ret)
                    {
                        return false;
                    }
                }
                result = true;
            }
            else
            {
                ILog.d(TAG, "You need open this database before insert ");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Updates the rows of each entity found by app id and attachment type, not by c_id; returns
     * false for a null or empty list, a null database or an exception, and true once the loop
     * finishes.
     */
    public boolean updateMoreById(ArrayList<AttachementInfoEntity> attachements)
    {
        boolean result = false;
        if(attachements == null || attachements.size() == 0)
        {
            ILog.d(TAG, "updateMoreById func enter ERROR. " + attachements);
        }
        else
        {
            try
            {
                SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
                if(mDataBase != null)
                {
                    for(AttachementInfoEntity attachement : attachements)
                    {
                        String whereClause = "c_app_id=?" + " and "
                                   + "c_attachment_type" + " =?";
                                   
                        // Order must match the placeholders: app id binds to c_app_id, then type
                        // binds to c_attachment_type.
                        String[] whereArgs = 
                        {
                        	attachement.getAppId(),
                        	attachement.getAttachmentType()
                        };
                                
                        ContentValues values = new ContentValues();
                        // When the entity's id is non-zero, c_id is in the values too, so the
                        // matched row's c_id is overwritten with it.
                        entity2ContentValues(attachement, values);
                                
                        // Returns the count of rows changed; 0 means nothing matched this app id
                        // and type pair.
                        int num = mDataBase.update("T_ATTACHMENT_INFO", values, whereClause, whereArgs);
                        if(num == 0)
                        {
                             Log.e(TAG, "update more attachment,fail");
                        }
                    }
                    // Set after the loop even if some updates matched no row; those cases are only
                    // logged, so true does not mean every entity was written.
                    result = true;
                }
                else
                {
                    ILog.d(TAG, "You need open this database before update a record");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Returns true if at least one row has columnValue in columnName; null arguments, no match, an
     * unknown column or any exception give false.
     */
    public boolean isExistingRecord(String columnName, String columnValue)
    {
        boolean result = false;
        if(columnName == null || columnValue == null)
        {
            ILog.d(TAG, "isExistingRecord func enter ERROR. " + " keyWords="
                + columnName + " value=" + columnValue);
            return result;
        }
        
        Cursor cursor = null;
        try
        {
            SQLiteDatabase mDataBase = dbOpenHelper.getReadableDatabase();
            if(mDataBase != null)
            {
                String table = "T_ATTACHMENT_INFO";
                String[] columns = new String[]
                {
                    columnName
                };
                // columnName goes into the SQL text itself and only the value is bound, so callers
                // must pass a real column name of this table.
                String selection = columnName + "=?";
                String[] selectionArgs = new String[]
                {
                    columnValue
                };
                // Only the tested column is selected because the method only needs to know whether
                // a first row exists.
                cursor = mDataBase.query(table, columns, selection, selectionArgs, null, null, null);
                if(null == cursor)
                {
                    ILog.d(TAG, "isExistingRecord() cursor is null");
                }
                else if(cursor.moveToFirst())
                {
                    result = true;
                }
            }
            else
            {
                ILog.d(TAG, "You need open this database before check the info is a existing record");
            }
        }
        catch (SQLiteMisuseException se)
        {
            ILog.e(TAG, "SQLiteMisuseException ");
            se.printStackTrace();
            result = false;
        }
        catch (IllegalStateException ee)
        {
            ILog.e(TAG, "IllegalStateException ");
            ee.printStackTrace();
            result = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
            }
            
        }
        
        return result;
    }

    /**
     * Deletes every row whose columnName equals columnValue and returns how many were removed;
     * null arguments give -1, while no match, a null database or an exception give 0, so 0 alone
     * does not separate failure from an empty match.
     */
    public int delete(String columnName, String columnValue)
    {
        int ret = 0;
        if(columnName == null || columnValue == null)
        {
            ILog.e(TAG, "delete func enter ERROR. " + " keyWords="
                + columnName + " value=" + columnValue);
            return -1;
        }
        try
        {
            // As in isExistingRecord, the column name is placed in the SQL text and only the value
            // is bound.
            String whereClause = columnName + "=?";
            String[] whereArgs = new String[]
            {
                columnValue
            };
            SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
            if(mDataBase != null)
            {
                ret = mDataBase.delete("T_ATTACHMENT_INFO", whereClause, whereArgs);
            }
            else
            {
                ILog.d(TAG, "You need open this database before delete a record");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Updates the single row whose c_id equals the entity's id, writing only the fields
     * entity2ContentValues copies; returns the rows changed, -1 for a null entity or id 0, and 0
     * for no match, a null database or an exception.
     */
    public int updateById(AttachementInfoEntity attachementInfoEntity)
    {
        int ret = 0;
        // Id 0 is treated as unset, the same rule entity2ContentValues uses to leave c_id out.
        if(attachementInfoEntity == null || attachementInfoEntity.getId() == 0)
        {
            ILog.d(TAG, "updateById func enter ERROR. " + attachementInfoEntity);
            return -1;
        }
        
        try
        {
            String whereClause = "c_id=?";
            // The long id is bound as text, e.g. id 42 runs "c_id=?" with "42".
            String[] whereArgs = new String[]
            {
                String.valueOf(attachementInfoEntity.getId())
            };
            ContentValues values = new ContentValues();
            entity2ContentValues(attachementInfoEntity, values);
            
            SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
            if(mDataBase != null)
            {
                ret = mDataBase.update("T_ATTACHMENT_INFO", values, whereClause, whereArgs);
            }
            else
            {
                ILog.d(TAG, "You need open this database before update a record");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return ret;
    }

    /**
     * Looks up one row by c_id, given as a string; returns null for a null id, no match or any
     * exception.
     */
    public AttachementInfoEntity getById(String id)
    {
        AttachementInfoEntity ret = null;
        Cursor cursor = null;
        try
        {
            // The readable handle is fetched before the null check, so a null id still opens the
            // database.
            SQLiteDatabase mDataBase = dbOpenHelper.getReadableDatabase();
            
            if(id == null)
            {
                ILog.d(TAG, "The param id is null");
                return ret;
            }
            
            if(mDataBase != null)
            {
                String sql = "select * from T_ATTACHMENT_INFO where c_id=?";
                cursor = mDataBase.rawQuery(sql, new String[]
                {
                    id
                });
                
                if(null == cursor)
                {
                    ILog.d(TAG, "getById() cursor is null");
                }
                else if(cursor.moveToFirst())
                {
                    ret = cursor2Entity(cursor);
                }
                else
                {
                    ILog.d(TAG, "Can not find record in database by application id ");
                }
            }
            else
            {
                ILog.d(TAG, "You need open this database before get a record");
            }
        }
        catch (SQLiteMisuseException se)
        {
            ILog.e(TAG, "SQLiteMisuseException ");
            se.printStackTrace();
        }
        catch (IllegalStateException ee)
        {
            ILog.e(TAG, "IllegalStateException ");
            ee.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
            }
        }
        
        return ret;
    }
    
    /**
     * Returns the first row whose c_app_id equals packageName and whose remote path equals url, or
     * null when none matches, the database is null or any exception is caught.
     */
    public AttachementInfoEntity getByAppPackageNameAndUrl(String packageName, String url)
    {
        AttachementInfoEntity ret = null;
        Cursor cursor = null;
        try
        {
            SQLiteDatabase mDataBase = dbOpenHelper.getReadableDatabase();
            if(mDataBase != null)
            {
                String sql = "select * from T_ATTACHMENT_INFO where c_app_id=? and c_attachment_remote_path=?";
                cursor = mDataBase.rawQuery(sql, new String[]
                {
                   packageName, url
                });
                if(null == cursor)
                {
                    ILog.d(TAG, "getByAppPackageNameAndUrl() cursor is null");
                }
                else if(cursor.moveToFirst())
                {
                    ret = cursor2Entity(cursor);
                }
                else
                {
                    ILog.d(TAG, "Can not find record in database by application id ");
                }
            }
            else
            {
                ILog.d(TAG, "You need open this database before get a record");
            }
        }
        catch (SQLiteMisuseException se)
        {
            ILog.e(TAG, "SQLiteMisuseException ");
            se.printStackTrace();
        }
        catch (IllegalStateException ee)
        {
            ILog.e(TAG, "IllegalStateException ");
            ee.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
            }
        }
        
        return ret;
    }

    /**
     * Returns every row for the app id and attachment type pair; the result is null, never an
     * empty list, when an argument is null, nothing matches or an exception occurs, so callers
     * must check for null.
     */
    public List<AttachementInfoEntity> getByAppPackageNameAndType(String appPackageName,
        String attachmentType)
    {
        List<AttachementInfoEntity> ret = null;
        if(appPackageName == null || attachmentType == null)
        {
            ILog.d(TAG, "The param appId and attachMentType nust not null");
            return ret;
        }
        
        Cursor cursor = null;
        try
        {
            SQLiteDatabase mDataBase = dbOpenHelper.getReadableDatabase();
            if(mDataBase != null)
            {
                String sql = "select * from T_ATTACHMENT_INFO where c_app_id=? and c_attachment_type =?";
                cursor = mDataBase.rawQuery(sql, new String[]
                {
                    appPackageName, attachmentType
                });
                
                if(null == cursor)
                {
                    ILog.d(TAG, "getByAppPackageNameAndType() cursor is null");
                }
                else
                {
                    // getCount runs the query and fixes how many rows the loop below reads.
                    int cursorNum = cursor.getCount();
                    if(cursorNum <= 0)
                    {
                        ILog.d(TAG, "Can not find record in database by application appId and attachmentType");
                        // Returning inside the try still runs the finally block, which closes the
                        // cursor.
                        return ret;
                    }
                    else
                    {
                        ret = new ArrayList<AttachementInfoEntity>();
                    }
                    // A fresh cursor sits before the first row, so the first moveToNext lands on
                    // row 0 and cursorNum steps read each row once; a null from cursor2Entity is
                    // added to the list as is.
                    for(int i = 0; i < cursorNum; i++)
                    {
                        cursor.moveToNext();
                        AttachementInfoEntity attachementInfoEntity = cursor2Entity(cursor);
                        ret.add(attachementInfoEntity);
                    }
                }
            }
            else
            {
                ILog.d(TAG, "You need open this database before get a record");
            }
        }
        catch (IllegalStateException ee)
        {
            ILog.e(TAG, "IllegalStateException ");
            ee.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
            }
        }
        
        return ret;
    }
    
    /**
     * Returns every attachment row for the app id, using the same conventions: null for a null id,
     * no match or an exception, otherwise a list in cursor order.
     */
    public List<AttachementInfoEntity> getAttachementByAppPackage(String appPackageName)
    {
        List<AttachementInfoEntity> ret = null;
        Cursor cursor = null;
        try
        {
            SQLiteDatabase mDataBase = dbOpenHelper.getReadableDatabase();
            
            if(appPackageName == null)
            {
                ILog.d(TAG, "The param appId and attachMentType nust not null");
                return ret;
            }
            
            if(mDataBase != null)
            {
                String sql = "select * from T_ATTACHMENT_INFO where c_app_id=?";
                cursor = mDataBase.rawQuery(sql, new String[]
                {
                    appPackageName
                });
                if(null == cursor)
                {
                    ILog.d(TAG, "getAttachementByAppPackage() cursor is null");
                }
                else
                {
                    int cursorNum = cursor.getCount();
                    if(cursorNum <= 0)
                    {
                        ILog.d(TAG, "Can not find record in database by appPackageName" + appPackageName);
                        return ret;
                    }
                    else
                    {
                        ret = new ArrayList<AttachementInfoEntity>();
                    }

                    // Same walk as in getByAppPackageNameAndType: cursorNum calls to moveToNext
                    // from the before-first position.
                    for(int i = 0; i < cursorNum; i++)
                    {
                        cursor.moveToNext();
                        AttachementInfoEntity attachementInfoEntity = cursor2Entity(cursor);
                        ret.add(attachementInfoEntity);
                    }
                }
            }
            else
            {
                ILog.d(TAG, "You need open this database before get a record");
            }
        }
        catch (IllegalStateException ee)
        {
            ILog.e(TAG, "IllegalStateException ");
            ee.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
            }
        }
        
        return ret;
    }
    
    /**
     * Builds an entity from the cursor's current row by handing the field and column names to the
     * helper; an EntityConvertException gives null, but any other exception returns the new entity
     * with whatever fields were set before the failure.
     */
    private AttachementInfoEntity cursor2Entity(Cursor cursor)
    {
        AttachementInfoEntity ret = null;
        try
        {
            ret = new AttachementInfoEntity();
            // fieldNames and tableCols are matched by position (id to c_id, appId to c_app_id, and
            // so on); the int array passed below has the same five entries, so a new column needs
            // an entry added in each of the three arrays.
            String[] fieldNames = 
            {
               "id", "appId",
               "attachmentType", "attachmentLocalPath",
               "attachmentRemotePath"
            };
            
            String[] tableCols = 
            {
               "c_id", "c_app_id",
               "c_attachment_type", "c_attachment_local_path",
               "c_attachment_remote_path"
            };
            
            AppStoreDataBaseHelper.cursor2Entity(ret, cursor, AttachementInfoEntity.class,
                fieldNames, tableCols, new int[]
                {
                    4,
                    7,
                    7,
                    7,
                    7
                });
        }
        catch (EntityConvertException e)
        {
            e.printStackTrace();
            ret = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return ret;
    }

    /**
     * Copies only the set fields of the entity into values: id when non-zero and each string when
     * non-null, so unset fields are never written and an update leaves those columns as they were.
     */
    public static void entity2ContentValues(AttachementInfoEntity attachementInfoEntity, ContentValues values)
    {
        try
        {
            long id = attachementInfoEntity.getId();
            // An id of 0 means the entity has no row id yet, so c_id is left out and insert does
            // not supply one.
            if(id != 0)
            {
                values.put("c_id", id);
            }
            
            String appId = attachementInfoEntity.getAppId();
            if(appId != null)
            {
                values.put("c_app_id", appId);
            }
            
            String attachmentType = attachementInfoEntity.getAttachmentType();
            if(attachmentType != null)
            {
                values.put("c_attachment_type", attachmentType);
            }
            
            String attachmentLocalPath = attachementInfoEntity.getAttachmentLocalPath();
            if(attachmentLocalPath != null)
            {
                values.put("c_attachment_local_path", attachmentLocalPath);
            }
            
            String attachmentRemotePath = attachementInfoEntity.getAttachmentRemotePath();
            if(attachmentRemotePath != null)
            {
                values.put("c_attachment_remote_path", attachmentRemotePath);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
