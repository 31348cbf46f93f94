/*
 * Checked exception for failures turning a cursor row into an entity;
 * AttachmentInfoDao.cursor2Entity catches it and returns null.
 */
package com.lorretec.appstore.database;

public class EntityConvertException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EntityConvertException()
    {
        super();
    }

    public EntityConvertException(String msg)
    {
        super(msg);
    }
}
