/*
 * Reports device storage, memory and running-process figures, and can stop background apps and
 * disable boot receivers of user apps. Storage totals are built from StatFs readings of the data
 * directory and external storage; the two are added together unless isSameStorageSpace judges them
 * to be one volume. Memory totals come from /proc/meminfo, and available memory comes from
 * ActivityManager. Process queries snapshot ActivityManager's running processes, turn each one
 * into a ProcessInfo through getAllRunningAppProcesses, and then count or sum them. Most size
 * getters return bytes as a digit string, or a formatted text when isFormat is true, and return
 * null when an input cannot be read.
 */
package com.lorretec.clean.engine;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.lorretec.appstore.R;
import com.lorretec.clean.model.ProcessInfo;
import com.lorretec.clean.utils.ILog;
import com.lorretec.clean.utils.TextFormater;
import com.lorretec.clean.utils.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessInfoProvider implements IProcessInfoProvider {
    private static final String TAG = "ProcessInfoProvider";

    /**
     * Both managers are taken from the constructor's Context and used by every query below.
     */
    private PackageManager mPackageManager;
    private ActivityManager mActivityManager;

    /**
     * Loaded once and given to any process whose application info cannot be resolved.
     */
    private Drawable defaultIcon;

    public ProcessInfoProvider(Context context) {
        defaultIcon = context.getResources().getDrawable(R.drawable.ic_launcher);
        mPackageManager = context.getPackageManager();
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public double getUsedStoragePercentage() {
        double usedPercentage = 0;

        String availableStorageSize = getCurrentSystemAvailableStorageSize(false);
        String totalStorageSize = getCurrentSystemTotalStorageSize(false);

        // Both sizes are requested unformatted, so the digit check guards the parsing; otherwise
        // the result stays 0. It is a fraction, not a percent: total 8000 and available 2000 give
        // 6000 / 8000 = 0.75.
        if (Tools.regexMatcher("^[0-9]*$", availableStorageSize) && Tools.regexMatcher("^[0-9]*$", totalStorageSize)) {
            long usedSize = Long.parseLong(totalStorageSize) - Long.parseLong(availableStorageSize);
            usedPercentage = (double) usedSize / Long.parseLong(totalStorageSize);
        }
        return usedPercentage;
    }

    @Override
    public String getCurrentSystemUsedStorageSize(boolean isFormat) {
        String usedStorageSize = null;
        String availableStorageSize = getCurrentSystemAvailableStorageSize(false);
        String totalStorageSize = getCurrentSystemTotalStorageSize(false);
        if (Tools.regexMatcher("^[0-9]*$", availableStorageSize) && Tools.regexMatcher("^[0-9]*$", totalStorageSize)) {
            long usedSize = Long.parseLong(totalStorageSize) - Long.parseLong(availableStorageSize);
            // A used size of zero or less yields the string "error", so callers must handle null,
            // "error" and a number.
            if (usedSize > 0) {
                if (isFormat) {
                    usedStorageSize = TextFormater.dataSizeFormat(usedSize);
                } else {
                    usedStorageSize = String.valueOf(usedSize);
                }
            } else {
                usedStorageSize = "error";
            }
        }
        Log.i(TAG, "getCurrentSystemUsedStorageSize -----> usedStorageSize :" + usedStorageSize);
        return usedStorageSize;
    }

    @Override
    public String getCurrentSystemAvailableStorageSize(boolean isFormat) {
        String availableSize = null;
        File dataDirectory = Environment.getDataDirectory();
        File externalStorageDirectory = Environment.getExternalStorageDirectory();

        // Checked before adding the two volumes, so that a shared volume is not counted twice.
        boolean isSameSpace = isSameStorageSpace(dataDirectory, externalStorageDirectory);
        String availableDataSize = getAvailableStorageSizeForFile(false, dataDirectory);
        String availableStorageSize = getAvailableStorageSizeForFile(false, externalStorageDirectory);

        if (Tools.regexMatcher("^[0-9]*$", availableDataSize) && Tools.regexMatcher("^[0-9]*$", availableStorageSize)) {
            Log.i(TAG, "-----------> availableDataSize :" + availableDataSize + ", availableStorageSize :" + availableStorageSize);
            long size;
            // When the volumes are judged to be the same, only the data figure is used. When they
            // differ, data 1000 plus external 500 gives 1500.
            if (isSameSpace) {
                size = Long.parseLong(availableDataSize);
            } else {
                size = Long.parseLong(availableDataSize) + Long.parseLong(availableStorageSize);
            }
            if (isFormat) {
                availableSize = TextFormater.dataSizeFormat(size);
            } else {
                availableSize = String.valueOf(size);
            }
        }
        return availableSize;
    }

    @Override
    public String getCurrentSystemTotalStorageSize(boolean isFormat) {
        String totalSize = null;
        File dataDirectory = Environment.getDataDirectory();
        File externalStorageDirectory = Environment.getExternalStorageDirectory();

        boolean isSameSpace = isSameStorageSpace(dataDirectory, externalStorageDirectory);
        String totalDataSize = getTotalStorageSizeForFile(false, dataDirectory);
        String totalStorageSize = getTotalStorageSizeForFile(false, externalStorageDirectory);
        Log.i(TAG, "-----> totalDataSize :" + totalDataSize + ", totalStorageSize :" + totalStorageSize);

        // The null result from a non-numeric reading passes straight through to
        // getUsedStoragePercentage and getCurrentSystemUsedStorageSize.
        if (Tools.regexMatcher("^[0-9]*$", totalDataSize) && Tools.regexMatcher("^[0-9]*$", totalStorageSize)) {
            long size;
            if (isSameSpace) {
                size = Long.parseLong(totalDataSize);
            } else {
                size = Long.parseLong(totalDataSize) + Long.parseLong(totalStorageSize);
            }
            Log.i(TAG, "-----> size :" + size + ", totalDataSize :" + totalDataSize + ", totalStorageSize :" + totalStorageSize);
            if (isFormat) {
                totalSize = TextFormater.dataSizeFormat(size);
            } else {
                totalSize = String.valueOf(size);
            }
        }
        return totalSize;
    }

    @Override
    public String getAvailableStorageSizeForFile(boolean isFormat, File file) {
        String availableStorageSize = null;
        if (file != null) {
            StatFs statFs = new StatFs(file.getPath());
            // The block size is held in a long, so the product below is computed in long
            // arithmetic. For example, 4096-byte blocks with 1000 available give 4096000 bytes.
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            long availableSize = availableBlocks * blockSize;
            if (isFormat) {
                availableStorageSize = TextFormater.dataSizeFormat(availableSize);
            } else {
                availableStorageSize = String.valueOf(availableSize);
            }
        }
        return availableStorageSize;
    }

    @Override
    public String getTotalStorageSizeForFile(boolean isFormat, File file) {
        String totalStorageSize = null;
        if (file != null) {
            // A new StatFs is built on each call, so figures reflect the file system at call time.
            // A null file returns null.
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            // Counts all blocks, not just free ones, so this is capacity: 4096-byte blocks times
            // 2000 blocks gives 8192000 bytes.
            long totalSize = totalBlocks * blockSize;

            if (isFormat) {
                totalStorageSize = TextFormater.dataSizeFormat(totalSize);
            } else {
                totalStorageSize = String.valueOf(totalSize);
            }
        }
        return totalStorageSize;
    }

    @Override
    public double getUsedMemoryPercentage() {
        double usedPercentage = 0;
        String availableMemorySize = getAvailableMemorySize(false);
        String totalMemorySize = getTotalMemorySize(false);
        // Pairs ActivityManager's free figure with the /proc/meminfo total. If the total cannot be
        // read, the result stays 0.
        if (Tools.regexMatcher("^[0-9]*$", availableMemorySize) && Tools.regexMatcher("^[0-9]*$", totalMemorySize)) {
            long usedSize = Long.parseLong(totalMemorySize) - Long.parseLong(availableMemorySize);
            usedPercentage = (double) usedSize / Long.parseLong(totalMemorySize);
        }
        return usedPercentage;
    }

    @Override
    public String getUsedMemorySize(boolean isFormat) {
        String usedMemorySize = null;
        String availableMemorySize = getAvailableMemorySize(false);
        String totalMemorySize = getTotalMemorySize(false);
        if (Tools.regexMatcher("^[0-9]*$", availableMemorySize) && Tools.regexMatcher("^[0-9]*$", totalMemorySize)) {
            long usedSize = Long.parseLong(totalMemorySize) - Long.parseLong(availableMemorySize);
            // As with storage, a non-positive used size gives "error" rather than a number.
            if (usedSize > 0) {
                if (isFormat) {
                    usedMemorySize = TextFormater.dataSizeFormat(usedSize);
                } else {
                    usedMemorySize = String.valueOf(usedSize);
                }
            } else {
                usedMemorySize = "error";
            }
        }

        Log.i(TAG, "getUsedMemorySize -----> usedMemorySize :" + usedMemorySize);

        return usedMemorySize;
    }

    @Override
    public String getAvailableMemorySize(boolean isFormat) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // MemoryInfo is filled in place by the call. availMem is already in bytes, so no unit
        // conversion is needed.
        mActivityManager.getMemoryInfo(memoryInfo);

        String availableMemorySize;
        if (isFormat) {
            availableMemorySize = TextFormater.dataSizeFormat(memoryInfo.availMem);
        } else {
            availableMemorySize = String.valueOf(memoryInfo.availMem);
        }
        return availableMemorySize;
    }

    @Override
    public String getTotalMemorySize(boolean isFormat) {

        // Kernel text file whose lines look like "MemTotal:   2048000 kB".
        String path = "/proc/meminfo";
        String totalMemorySize = null;
        FileReader fr = null;
        BufferedReader localBufferedReader = null;
        try {
            fr = new FileReader(path);
            localBufferedReader = new BufferedReader(fr);
            String line;
            // The loop reads every line to the end rather than stopping at the match. Only the
            // line containing MemTotal sets the result.
            while ((line = localBufferedReader.readLine()) != null) {
                String[] resultArray = line.trim().split(":");
                if (line.contains("MemTotal")) {

                    // After splitting on ':', the second part trimmed to "2048000 kB" splits on
                    // spaces into "2048000", which shifted left by 10 gives 2097152000 bytes.
                    String[] memoryArray = resultArray[1].trim().split(" ");
                    if (memoryArray != null && memoryArray.length > 0) {
                        String memorySize = memoryArray[0];
                        if (Tools.regexMatcher("^[0-9]*$", memorySize)) {
                            // bytes = KB * 1024
                            long size = Long.parseLong(memorySize) << 10;
                            if (isFormat) {
                                totalMemorySize = TextFormater.dataSizeFormat(size);
                            } else {
                                totalMemorySize = String.valueOf(size);
                            }
                        }
                    }
                }
            }

        } catch (FileNotFoundException e) {
            // Read failures are logged and the method returns null, which callers treat as
            // unreadable.
            Log.d(TAG, "Could not read " + path);
        } catch (IOException e) {
            Log.d(TAG, "IOException --->" + e.toString());
        } finally {
            // Both readers are closed here on every path. The BufferedReader is closed first
            // because it wraps fr.
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return totalMemorySize;
    }

    @Override
    public boolean isSystemApp(ApplicationInfo applicationInfo) {
        // Defaults to true, so a null ApplicationInfo counts as system.
        boolean isSystem = true;
        if (applicationInfo != null) {
            // An updated system app counts as a user app. For example, flags carrying both
            // FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP give false, and flags carrying FLAG_SYSTEM
            // alone give true.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                isSystem = false;
            } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                isSystem = false;
            }
        }
        return isSystem;
    }

    @Override
    public List<ProcessInfo> getAllRunningAppProcesses(List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos) {
        // Produces one ProcessInfo per input entry, in input order, including entries whose lookup
        // fails.
        List<ProcessInfo> taskInfos = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {
            ProcessInfo taskInfo = new ProcessInfo();

            int id = runningAppProcessInfo.pid;
            taskInfo.setId(id);

            // One pid is queried per call. getTotalPrivateDirty reports kilobytes, which the
            // memory totals below convert to bytes.
            int memory = mActivityManager.getProcessMemoryInfo(new int[]{id})[0].getTotalPrivateDirty();
            taskInfo.setMemory(memory);

            // The process name is used as a package name. A process name that is not a package,
            // such as one with a ':' suffix, makes getApplicationInfo throw.
            String packageName = runningAppProcessInfo.processName;
            taskInfo.setPackageName(packageName);
            try {
                ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(packageName, 0);
                String name = applicationInfo.loadLabel(mPackageManager).toString();
                taskInfo.setName(name);

                Drawable icon = applicationInfo.loadIcon(mPackageManager);
                taskInfo.setIcon(icon);

                boolean isSystemProcess = isSystemApp(applicationInfo);
                taskInfo.setSystemProcess(isSystemProcess);

            } catch (Exception e) {
                taskInfo.setIcon(defaultIcon);
                taskInfo.setSystemProcess(true);
            }

            taskInfos.add(taskInfo);
        }

        return taskInfos;
    }

    @Override
    public int getAllRunningAppProcessesCount() {
        int count = 0;
        // Each counting method takes its own fresh snapshot of running processes and builds full
        // ProcessInfo objects, icons included.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager.getRunningAppProcesses();
        List<ProcessInfo> taskInfos = getAllRunningAppProcesses(runningAppProcessInfos);
        if (taskInfos != null) {
            count = taskInfos.size();
        }

        ILog.i(TAG, "getAllRunningAppProcessesCount ---> count :" + count);

        return count;
    }

    @Override
    public int getSystemRunningAppProcessesCount() {
        int count = 0;

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager.getRunningAppProcesses();
        List<ProcessInfo> taskInfos = getAllRunningAppProcesses(runningAppProcessInfos);
        if (taskInfos != null) {
            int size = taskInfos.size();
            for (int i = 0; i < size; i++) {
                ProcessInfo taskInfo = taskInfos.get(i);
                // Processes whose lookup failed are counted here because the catch above marks
                // them as system.
                if (taskInfo.isSystemProcess()) {
                    count++;
                }
            }
        }

        ILog.i(TAG, "getSystemRunningAppProcessesCount ---> count :" + count);
        return count;
    }

    @Override
    public int getUserRunningAppProcessesCount() {
        // Computed as all minus system over two separate snapshots, so it takes two full process
        // scans.
        int allCount = getAllRunningAppProcessesCount();
        int systemCount = getSystemRunningAppProcessesCount();

        int count = allCount - systemCount;
        ILog.i(TAG, "getUserRunningAppProcessesCount ---> count :" + count);

        return count;
    }

    @Override
    public String getAllRunningAppProcessesMemory(boolean isFormat) {
        String memorySize = null;

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager.getRunningAppProcesses();
        List<ProcessInfo> taskInfos = getAllRunningAppProcesses(runningAppProcessInfos);
        if (taskInfos != null) {
            long memory = 0;
            int size = taskInfos.size();
            for (int i = 0; i < size; i++) {
                ProcessInfo taskInfo = taskInfos.get(i);
                // bytes = KB * 1024
                memory += (long) taskInfo.getMemory() << 10;
            }
            if (isFormat) {
                memorySize = TextFormater.dataSizeFormat(memory);
            } else {
                memorySize = String.valueOf(memory);
            }
        }

        return memorySize;
    }

    @Override
    public String getSystemRunningAppProcessesMemory(boolean isFormat) {
        String memorySize = null;

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager.getRunningAppProcesses();
        List<ProcessInfo> taskInfos = getAllRunningAppProcesses(runningAppProcessInfos);
        if (taskInfos != null) {
            long memory = 0;
            int size = taskInfos.size();
            for (int i = 0; i < size; i++) {
                ProcessInfo taskInfo = taskInfos.get(i);
                // Only processes flagged as system add to the sum. This includes ones whose
                // application info could not be loaded.
                if (taskInfo.isSystemProcess()) {
                    memory += (long) taskInfo.getMemory() << 10;
                }
            }
            if (isFormat) {
                memorySize = TextFormater.dataSizeFormat(memory);
            } else {
                memorySize = String.valueOf(memory);
            }
        }

        return memorySize;
    }

    @Override
    public String getUserRunningAppProcessesMemory(boolean isFormat) {
        String memorySize = null;

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager.getRunningAppProcesses();
        List<ProcessInfo> taskInfos = getAllRunningAppProcesses(runningAppProcessInfos);
        if (taskInfos != null) {
            long memory = 0;
            int size = taskInfos.size();
            for (int i = 0; i < size; i++) {
                ProcessInfo taskInfo = taskInfos.get(i);
                // The complement of the system sum, so for a single snapshot, user plus system
                // would equal the total.
                if (!taskInfo.isSystemProcess()) {
                    memory += (long) taskInfo.getMemory() << 10;
                }
            }
            if (isFormat) {
                memorySize = TextFormater.dataSizeFormat(memory);
            } else {
                memorySize = String.valueOf(memory);
            }
        }

        return memorySize;
    }

    // killBackgroundProcesses need the permission as follow
    // "android.permission.KILL_BACKGROUND_PROCESSES"
    @Override
    public void killBackgroundProcesses(List<String> packageNameList) {
        // A null list does nothing. Names are passed one at a time in list order, with no check
        // that each is running.
        if (packageNameList != null) {
            int size = packageNameList.size();
            for (int i = 0; i < size; i++) {
                String packageName = packageNameList.get(i);
                mActivityManager.killBackgroundProcesses(packageName);
            }
        }
    }

    @Override
    public void disabledUserAppBootCompleted() {
        // Finds every receiver of the boot-completed broadcast, disabled ones included.
        Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> list = mPackageManager.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
        if (list != null) {
            for (ResolveInfo resolveInfo : list) {
                if (resolveInfo != null) {
                    ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
                    if (appInfo != null) {
                        // Uses FLAG_SYSTEM alone, so updated system apps are still treated as
                        // system and left alone here, unlike in isSystemApp.
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                            // One hard-coded package is excluded from disabling.
                            if (!"com.galtedex.clean".equals(appInfo.packageName)) {

                                ComponentName componentName = new ComponentName(appInfo.packageName, resolveInfo.activityInfo.name);
                                int enableState = mPackageManager.getComponentEnabledSetting(componentName);
                                // Receivers that are already disabled are skipped. DONT_KILL_APP
                                // lets the owning app keep running while its receiver is turned
                                // off.
                                if (enableState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                                    mPackageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                            PackageManager.DONT_KILL_APP);
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Judges two paths to be one volume when they report the same available and total block
     * counts. If either file or path is null, it returns false.
     */
    private boolean isSameStorageSpace(File dataFile, File externalStorageFile) {
        boolean isSame = false;
        if (dataFile != null && externalStorageFile != null) {
            String dataPath = dataFile.getPath();
            String externalStoragePath = externalStorageFile.getPath();
            if (dataPath != null && externalStoragePath != null) {

                StatFs dataStatFs = new StatFs(dataPath);
                StatFs externalStatFs = new StatFs(externalStoragePath);

                long dataAvailableBlocks = dataStatFs.getAvailableBlocks();
                long dataBlockCount = dataStatFs.getBlockCount();

                long externalAvailableBlocks = externalStatFs.getAvailableBlocks();
                long externalBlockCount = externalStatFs.getBlockCount();
                Log.i(TAG, "isSameStorageSpace ---> dataAvailableBlocks :" + dataAvailableBlocks + ", storageAvailableBlocks :" + externalAvailableBlocks +
                        ", dataBlockCount :" + dataBlockCount + ", storageBlockCount :" + externalBlockCount);
                // Both counts must match. Matching free blocks with different totals still counts
                // as separate volumes.
                if (dataAvailableBlocks == externalAvailableBlocks && dataBlockCount == externalBlockCount) {
                    isSame = true;
                } else {
                    isSame = false;
                }
            }
        }
        return isSame;
    }
}
