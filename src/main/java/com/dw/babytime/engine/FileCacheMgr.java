package com.dw.babytime.engine;

import com.dw.babytime.engine.dao.FileCacheDao;
import com.dw.babytime.util.BTFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Instance() is not synchronized, so two threads calling it at the same time may create two
 * managers.
 */
public class FileCacheMgr {
    private static FileCacheMgr         instance        = null;
    private String              filesCachePath  = null;

    public static FileCacheMgr Instance() {
        if (instance == null) {
            instance = new FileCacheMgr();
        }
        return instance;
    }

    /**
     * The cache directory is read once here; a later change to FileConfig does not affect an
     * existing instance.
     */
    public FileCacheMgr() {
        filesCachePath = FileConfig.getFilesCachePath();
    }

    /**
     * 添加一个文件到缓存
     *
     * @param path 本地路径
     */
    public synchronized void addFile(String path) {
        // A file that does not exist is skipped silently; the size recorded is the file's length
        // at the time of the call.
        File file = new File(path);
        if (file == null || !file.exists()) {
            return;
        }
        long size = file.length();
        FileCacheDao.Instance().insert(path, size);
    }

    /**
     * 清空当前缓存的DB数据
     */
    public synchronized void deleteAll() {
        FileCacheDao.Instance().deleteAll();
    }

    /**
     * 保存字符串到文本文件
     *
     * @param filePath 文件相对路径
     * @param data 待保存文本
     *
     * @return 成功返回true，否则返回false
     */
    public boolean saveStringToFile(String filePath, String data) throws IOException {
        // getBytes uses the platform default charset, and a null data value throws
        // NullPointerException.
        return saveDataToFile(filePath, data.getBytes(), false);
    }

    /**
     * 保存字符串到文本文件
     *
     * @param filePath 文件相对路径
     * @param data 待保存文本
     * @param append 是否追加
     *
     * @return 成功返回true，否则返回false
     */
    public boolean saveStringToFile(String filePath, String data, boolean append) throws IOException {
        return saveDataToFile(filePath, data.getBytes(), append);
    }

    /**
     * 保存二进制数据到文件
     *
     * @param fileName 保存的文件名
     * @param data 待保存二进制数据
     *
     * @return 成功返回true，否则返回false
     */
    public boolean saveDataToFile(String fileName, byte[] data) throws IOException{
        // fileName is resolved against the cache directory, so a value containing ".." can point
        // outside it.
        File file = new File(filesCachePath, fileName);
        return saveDataToFile(file, data, false);
    }

    /**
     * 保存二进制数据到文件
     *
     * @param fileName 保存的文件名
     * @param data 待保存二进制数据
     * @param isAppend 是否允许追加
     *
     * @return 成功返回true，否则返回false
     */
    public boolean saveDataToFile(String fileName, byte[] data, boolean isAppend) throws IOException {
        File file = new File(filesCachePath, fileName);
        return saveDataToFile(file, data, isAppend);
    }

    /**
     * 保存二进制数据到文件
     *
     * @param file       待保存文件
     * @param data       待保存的二进制数据
     * @param isAppend   是否追加到文件尾
     *
     * @return 成功返回true，否则返回false
     * @throws IOException
     */
    public boolean saveDataToFile(File file, byte[] data, boolean isAppend) throws IOException {
        if (file == null || data == null) {
            return false;
        }
        return BTFileUtils.writeFile(new ByteArrayInputStream(data), file, isAppend);
    }

    /**
     * 从缓存文件读取二进制数据
     *
     * @param fileName 缓存的文件名
     *
     * @return 返回二进制数据，如果不存在返回null
     */
    public byte[] readDataFromFile(String fileName) {
        File file = new File(filesCachePath, fileName);
        return BTFileUtils.readFileData(file);
    }

    /**
     * 读取本地文本文件
     *
     * @param fileName 文件名
     *
     * @return 返回文件内容，文件不存在返回null
     */
    public String readTxtFromFile(String fileName) {
        File file = new File(filesCachePath, fileName);
        return BTFileUtils.readTxtFile(file.getAbsolutePath());
    }
}
