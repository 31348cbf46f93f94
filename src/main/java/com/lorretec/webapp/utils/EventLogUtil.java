/*
 * Builds comma-separated event records and hands each one to LogReporter.report together with the
 * caller's Context. Every public method follows the same path. It returns silently when the
 * context is null, patches null optional arguments, and appends a fixed header of send time, event
 * code, package value, app version and user code taken from the AppInfo singleton. It then appends
 * the event's own fields, writes the record to the debug log and reports it. Records differ only
 * in the event code and the trailing fields, so field position is their only structure, and
 * getCurrentTime supplies every timestamp in one 14-digit form.
 */
package com.lorretec.webapp.utils;

import android.content.Context;

import com.lorretec.webapp.AppInfo;
import com.galtedex.sendlog.LogReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventLogUtil {
    

    /**
     * Written as the third field of every record, whatever package the app actually runs under; it
     * is not read from the Context.
     */
    private static final String VALUE_PACKAGENAME = "com.fiship.media";
    
    /**
     * 发送播放事件日志
     * @param context                   上下文对象
     * @param columnCode                栏目编码
     * @param contentCode               内容编码
     * @param contentType               内容类型
     * @param programSetCode            节目集编码
     */
    public static void sendPlayerEventLog(Context context, String columnCode,
            String contentCode, int contentType, String programSetCode) {
        // A null context skips the whole method, so no record is built, logged or reported and no
        // error reaches the caller.
        if(context != null) {
            // The event code is the second field and the only thing telling this record apart from
            // the detail record, which has the same field layout.
            String eventType = "005";
            
            // A null program set code becomes an empty string, so the ninth field stays empty
            // rather than holding the text "null" that StringBuilder appends for a null String.
            if(programSetCode == null) {
                programSetCode = "";
            }
            
            // A missing content code falls back to the column code, so the column code fills both
            // the sixth and seventh fields; if columnCode is null too, both are written as "null".
            if(contentCode == null) {
                contentCode = columnCode;
            }
            
            // 构造日志字符串
            StringBuilder sb = new StringBuilder();
            
            // The leading timestamp is the moment of sending. Example: columnCode "C1",
            // contentCode null, contentType 2 and programSetCode null give
            // time,005,pkg,ver,user,C1,C1,2, with a trailing comma before the empty ninth field.
            sb.append(getCurrentTime(new Date()))
              .append(",")
              .append(eventType)
              .append(",")
              .append(VALUE_PACKAGENAME)
              .append(",")
              .append(AppInfo.getInstance().versionName)
              .append(",")
              .append(AppInfo.getInstance().getUserCode())
              .append(",")
              .append(columnCode)
              .append(",")
              .append(contentCode)
              .append(",")
              .append(contentType)
              .append(",")
              .append(programSetCode);

            // Goes through LogUtil.d, so this debug line disappears when LogUtil.LogON is false,
            // while the report below is still sent.
            LogUtil.d(LogUtil.TAG, "--------->>>in sendPlayerEventLog,sb:" + sb.toString());
                
            // The string reported is the same one just logged; toString rebuilds it from the
            // builder for each use.
            LogReporter.report(context, sb.toString());
        }
    }
    
    /**
     * 发送退出播放页事件日志
     * @param context                   上下文对象
     * @param columnCode                栏目编码
     * @param contentCode               内容编码
     * @param contentType               内容类型
     * @param programSetCode            节目集编码
     * @param startPlayTime             开始播放时间
     * @param endPlayTime               结束播放时间
     * @param playTime                  停留时长
     */
    public static void sendExitPlayerEventLog(Context context, String columnCode, 
            String contentCode, int contentType, String programSetCode,
            Date startPlayTime, Date endPlayTime, long playTime) {
        // Uses the same null-context guard and argument fallbacks as the play event, under its own
        // event code.
        if(context != null) {
            String eventType = "006";
            
            if(programSetCode == null) {
                programSetCode = "";
            }
            
            if(contentCode == null) {
                contentCode = columnCode;
            }
            
            // 构造日志字符串
            StringBuilder sb = new StringBuilder();
            
            // The first nine fields match the play record, and three more follow. The start and
            // end times use the same 14-digit form, and playTime is appended as a plain decimal
            // long in whatever unit the caller passes. The leading timestamp is still the send
            // time, independent of endPlayTime.
            sb.append(getCurrentTime(new Date()))
              .append(",")
              .append(eventType)
              .append(",")
              .append(VALUE_PACKAGENAME)
              .append(",")
              .append(AppInfo.getInstance().versionName)
              .append(",")
              .append(AppInfo.getInstance().getUserCode())
              .append(",")
              .append(columnCode)
              .append(",")
              .append(contentCode)
              .append(",")
              .append(contentType)
              .append(",")
              .append(programSetCode)
              .append(",")
              .append(getCurrentTime(startPlayTime))
              .append(",")
              .append(getCurrentTime(endPlayTime))
              .append(",")
              .append(playTime);

            LogUtil.d(LogUtil.TAG, "--------->>>in sendExitPlayerEventLog,sb:" + sb.toString());
            
            LogReporter.report(context, sb.toString());
        }
    }
    
    /**
     * 发送收藏事件日志
     * @param context           上下文对象
     * @param columnCode        所属栏目编码
     * @param contentCode       内容编码
     */
    public static void sendCollectionEventLog(Context context, String columnCode, String contentCode) {
        // Collection records carry only the header plus the column and content codes, seven fields
        // in all, with no content type or program set.
        if(context != null) {
            String eventType = "009";

            // With contentCode null, the column code fills both of the last two fields.
            if(contentCode == null) {
                contentCode = columnCode;
            }
            
            // 构造日志字符串
            StringBuilder sb = new StringBuilder();
            sb.append(getCurrentTime(new Date()))
              .append(",")
              .append(eventType)
              .append(",")
              .append(VALUE_PACKAGENAME)
              .append(",")
              .append(AppInfo.getInstance().versionName)
              .append(",")
              .append(AppInfo.getInstance().getUserCode())
              .append(",")
              .append(columnCode)
              .append(",")
              .append(contentCode);
            
            LogUtil.d(LogUtil.TAG, "--------->>>in sendCollectionEventLog,sb:" + sb.toString());
            
            LogReporter.report(context, sb.toString());
        }
    }
    
    /**
     * 发送添加书签事件日志
     * @param context           上下文对象
     * @param columnCode        所属栏目编码
     * @param contentCode       内容编码
     */
    public static void sendBookmarkEventLog(Context context, String columnCode, String contentCode) {
        // Same seven-field layout and fallback as the collection record; only the event code
        // separates the two.
        if(context != null) {
            String eventType = "010";

            if(contentCode == null) {
                contentCode = columnCode;
            }
            
            // 构造日志字符串
            StringBuilder sb = new StringBuilder();
            sb.append(getCurrentTime(new Date()))
              .append(",")
              .append(eventType)
              .append(",")
              .append(VALUE_PACKAGENAME)
              .append(",")
              .append(AppInfo.getInstance().versionName)
              .append(",")
              .append(AppInfo.getInstance().getUserCode())
              .append(",")
              .append(columnCode)
              .append(",")
              .append(contentCode);
            
            LogUtil.d(LogUtil.TAG, "--------->>>in sendBookmarkEventLog,sb:" + sb.toString());
            
            LogReporter.report(context, sb.toString());
        }
    }
    
    /**
     * 发送搜索事件日志
     * @param context           上下文对象
     * @param keyword           关键词
     */
    public static void sendSearchEventLog(Context context, String keyword) {
        // The keyword is appended unchanged as the sixth and last field with no null check, so a
        // null keyword is written as "null".
        if(context != null) {
            String eventType = "015";
            
            // 构造日志字符串
            StringBuilder sb = new StringBuilder();
            sb.append(getCurrentTime(new Date()))
              .append(",")
              .append(eventType)
              .append(",")
              .append(VALUE_PACKAGENAME)
              .append(",")
              .append(AppInfo.getInstance().versionName)
              .append(",")
              .append(AppInfo.getInstance().getUserCode())
              .append(",")
              .append(keyword);

            LogUtil.d(LogUtil.TAG, "--------->>>in sendSearchEventLog,sb:" + sb.toString());
            
            LogReporter.report(context, sb.toString());
        }
    }
    
    /**
     * 发送点击进入详情页事件日志
     * @param context               上下文对象
     * @param columnCode            栏目编码
     * @param contentCode           内容编码
     * @param contentType           内容类型
     * @param programSetCode        节目集编码
     */
    public static void sendDetailEventLog(Context context, String columnCode, String contentCode,
            int contentType, String programSetCode) {
        // Same nine-field layout and fallbacks as the play record; only the event code differs.
        if(context != null) {
            String eventType = "017";
            
            if(programSetCode == null) {
                programSetCode = "";
            }
            
            if(contentCode == null) {
                contentCode = columnCode;
            }
            
            // 构造日志字符串
            StringBuilder sb = new StringBuilder();
            
            sb.append(getCurrentTime(new Date()))
              .append(",")
              .append(eventType)
              .append(",")
              .append(VALUE_PACKAGENAME)
              .append(",")
              .append(AppInfo.getInstance().versionName)
              .append(",")
              .append(AppInfo.getInstance().getUserCode())
              .append(",")
              .append(columnCode)
              .append(",")
              .append(contentCode)
              .append(",")
              .append(contentType)
              .append(",")
              .append(programSetCode);

            LogUtil.d(LogUtil.TAG, "--------->>>in sendDetailEventLog,sb:" + sb.toString());
            
            LogReporter.report(context, sb.toString());
        }
    }
    
    /**
     * 发送点击栏目事件日志
     * @param context               上下文对象
     * @param columnCode            栏目编码
     */
    public static void sendColumnEventLog(Context context, String columnCode) {
        // Six fields: the header and then the column code, which has no fallback here.
        if(context != null) {
            String eventType = "018";
            
            // 构造日志字符串
            StringBuilder sb = new StringBuilder();
            
            sb.append(getCurrentTime(new Date()))
              .append(",")
              .append(eventType)
              .append(",")
              .append(VALUE_PACKAGENAME)
              .append(",")
              .append(AppInfo.getInstance().versionName)
              .append(",")
              .append(AppInfo.getInstance().getUserCode())
              .append(",")
              .append(columnCode);

            LogUtil.d(LogUtil.TAG, "--------->>>in sendColumnEventLog,sb:" + sb.toString());
            
            LogReporter.report(context, sb.toString());
        }
    }
    
    /**
     * 发送页面事件日志
     * @param context               上下文对象
     * @param pageCode              页面编码
     */
    public static void sendPageEventLog(Context context, String pageCode) {
        // Six fields ending with the page code, built the same way as the column record.
        if(context != null) {
            String eventType = "019";
            
            // 构造日志字符串
            StringBuilder sb = new StringBuilder();
            
            sb.append(getCurrentTime(new Date()))
              .append(",")
              .append(eventType)
              .append(",")
              .append(VALUE_PACKAGENAME)
              .append(",")
              .append(AppInfo.getInstance().versionName)
              .append(",")
              .append(AppInfo.getInstance().getUserCode())
              .append(",")
              .append(pageCode);

            LogUtil.d(LogUtil.TAG, "--------->>>in sendPageEventLog,sb:" + sb.toString());
            
            LogReporter.report(context, sb.toString());
        }
    }
    
    /**
     * Formats a date as year, month, day, hour, minute and second with no separators, giving 14
     * digits in the device's default time zone. Creating a new SimpleDateFormat per call keeps
     * concurrent callers from sharing one formatter, which that class does not support.
     */
    private static String getCurrentTime(Date curTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String dateString = formatter.format(curTime);
        return dateString;
    }
}
