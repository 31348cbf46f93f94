/*
 * Holds the file index for one device at a time, the device whose path is in CurrPath.
 * putMultimediaFile keeps only files from that device. It files each one under its parent path and
 * files plain files in the list for their type as well. removeMultimediaFile undoes both steps.
 * setCurrPath must be called before files are put, since until then every file is compared against
 * the empty path. getlist hands out a fresh copy of one type list, or of the children of one
 * folder.
 */
package com.lorretec.appstore.localinstall.constant;

import com.lorretec.appstore.localinstall.data.MultimediaFile;

import java.util.ArrayList;
import java.util.HashMap;

public class DataStruct implements ActivityConst {

    // 1.图片存放数目
    private ArrayList<MultimediaFile> ImageArrayList = new ArrayList<MultimediaFile>();

    // 2.音频存放数目
    private ArrayList<MultimediaFile> AudioArrayList = new ArrayList<MultimediaFile>();

    // 3.视频存放数目
    private ArrayList<MultimediaFile> VedioArrayList = new ArrayList<MultimediaFile>();

    // 4.APK存放数目
    private ArrayList<MultimediaFile> APKArrayList = new ArrayList<MultimediaFile>();

    // 5.DIR文件存放数目,key为文件的目录，value为集合
    private HashMap<String, ArrayList<MultimediaFile>> DIRHashMap = new HashMap<String, ArrayList<MultimediaFile>>();

    // 6.当前正处理的设备
    private String CurrPath = "";

    /**
     * 清空数据
     */
    public void clear() {
        setCurrPath("");
        ImageArrayList.clear();
        AudioArrayList.clear();
        VedioArrayList.clear();
        APKArrayList.clear();
        DIRHashMap.clear();
    }

    /**
     * True only when path is non-null and equals CurrPath: ret becomes true on a mismatch and is
     * then inverted, and null returns false.
     */
    public boolean isCurrPath(String path) {
        boolean ret = false;
        if (path != null) {
            if (!path.equals(CurrPath)) {
                ret = true;
            }
            ret = !ret;
        }
        return ret;
    }

    public void setCurrPath(String path) {
        CurrPath = path;
    }

    /**
     * add file 添加file数据
     * 
     * @param file
     */
    public void putMultimediaFile(MultimediaFile file) {
        // Files whose device path differs from CurrPath are dropped without notice.
        if (file.getDievcePath().equals(CurrPath)) {
            // 先添加文件树形结构
            String parentPath = file.getParentPath();
            // Directories are filed here too, so a folder listing holds both subfolders and files.
            if (DIRHashMap.containsKey(parentPath)) {
                ArrayList<MultimediaFile> list = DIRHashMap.get(parentPath);
                if (list != null) {
                    list.add(file);
                }
            } else {
                ArrayList<MultimediaFile> list = new ArrayList<MultimediaFile>();
                list.add(file);
                DIRHashMap.put(parentPath, list);
            }

            // 将文件添加到对应的列表中
            if (file.isFile()) {
                // Unknown (-1) types go to no list; folders never reach here because isFile
                // excludes them.
                switch (file.getFileType()) {
                    case MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE:
                        ImageArrayList.add(file);
                        break;
                    case MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO:
                        AudioArrayList.add(file);
                        break;
                    case MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO:
                        VedioArrayList.add(file);
                        break;
                    case MultimediaFile.MULTIMEDIA_ACTIVITY_CLASSIFY_APK:
                        APKArrayList.add(file);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * remove file 移除file数据
     * 
     * @param file
     */
    public void removeMultimediaFile(MultimediaFile file) {
        if (file.getDievcePath().equals(CurrPath)) {
            // 从对应的列表中移除文件
            switch (file.getFileType()) {
                case MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE:
                    ImageArrayList.remove(file);
                    break;
                case MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO:
                    AudioArrayList.remove(file);
                    break;
                case MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO:
                    VedioArrayList.remove(file);
                    break;
                case MultimediaFile.MULTIMEDIA_ACTIVITY_CLASSIFY_APK:
                    APKArrayList.remove(file);
                    break;
                default:
                    break;
            }

            // 删除文件树形结构
            String parentPath = file.getParentPath();
            // A parent entry is kept even when its list becomes empty.
            if (DIRHashMap.containsKey(parentPath)) {
                DIRHashMap.get(parentPath).remove(file);
            }

        }

    }

    /**
     * 获取路径数据
     * 
     * @param ShowType 展示的文件类型
     * @return
     */
    public ArrayList<MultimediaFile> getlist(MultimediaFile multimediaFile, int ShowType) {
        // A new list is built on each call, so callers may change it without touching the index;
        // the files inside are shared.
        ArrayList<MultimediaFile> list = new ArrayList<MultimediaFile>();
        switch (ShowType) {
            case MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE:
                list.addAll(ImageArrayList);
                break;
            case MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO:
                list.addAll(AudioArrayList);
                break;
            case MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO:
                list.addAll(VedioArrayList);
                break;
            case MultimediaFile.MULTIMEDIA_ACTIVITY_CLASSIFY_FOLDER:
                // Children are filed under the getPath of their parent, so the folder passed in is
                // looked up by its own getPath. multimediaFile is read only in this case and may
                // be null for the other types.
                if (DIRHashMap.containsKey(multimediaFile.getPath())) {
                    list.addAll(DIRHashMap.get(multimediaFile.getPath()));
                }
                break;
            case MultimediaFile.MULTIMEDIA_ACTIVITY_CLASSIFY_APK:
                list.addAll(APKArrayList);
                break;
            // Any other show type returns an empty list.
            default:
                break;
        }
        return list;
    }


}
