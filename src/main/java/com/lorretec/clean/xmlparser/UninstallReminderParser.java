/*
 * Contract for turning an uninstall-reminder XML stream into a list of reminders.
 */
package com.lorretec.clean.xmlparser;

import java.io.InputStream;
import java.util.List;

/**
 * 文件卸载提醒XML解析接口类
 * @ClassName: UninstallReminderParser
 */
public interface UninstallReminderParser {

    List<UninstallReminder> parseUninstallReminder(InputStream inStream) throws Exception;
}
