/*
 * Checked exception thrown when the uninstall-reminder XML cannot be found on disk or opened from
 * the app assets.
 */
package com.lorretec.clean.xmlparser;

/**
 * 文件未找到异常类
 * @ClassName: NotFindFileException
 */
class NotFindFileException extends Exception{
    private static final long serialVersionUID = 201405130931L;

    public NotFindFileException(String detailMessage) {
        super(detailMessage);
    }

}
