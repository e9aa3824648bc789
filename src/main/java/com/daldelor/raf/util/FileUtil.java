/*
 * Writes streams or byte arrays to files after creating parent folders, and measures, deletes and
 * formats the size of files and directory trees. The String-path overloads build a File and pass
 * it to the File forms. The directory walks in getFileSize and deleteFile recurse into subfolders.
 */
package com.daldelor.raf.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtil {
    
    public static boolean isFileExist(String filePath, String fileName){
        File file = new File(filePath, fileName);
        return file.exists();
    }
    
    public static File createFile(String path, String name) {
        // Only the folders under the external storage root are created; the returned File is not
        // created on disk.
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + path);
        folder.mkdirs();
        File file = new File(folder, name); // newly created empty file
        return file;
    }
    
    public static void saveFile(String filePath, String fileName, InputStream in) throws IOException {
        File file = new File(filePath, fileName);
        saveFile(file, in);
    }

    /**
     * Copies in 8 KB chunks until read returns 0 or -1. The input stream stays open for the caller
     * to close. The output stream is closed even when a write fails.
     */
    public static void saveFile(File file, InputStream in) throws IOException {
        FileOutputStream os = null;
        try {
            // Parent folders must exist before FileOutputStream opens the file, otherwise opening
            // fails.
            createParentDirs(file);
            byte[] buffer = new byte[8192];
            int count = 0;
            os = new FileOutputStream(file);
            while ((count = in.read(buffer)) > 0) {
                os.write(buffer, 0, count);
                os.flush();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    public static void saveFile(File file, byte[] data) throws IOException {
        createParentDirs(file);
        // Null or empty data writes nothing, so an existing file keeps its old contents, but the
        // parent folders are still created.
        if (data != null && data.length > 0) {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        }
    }
    
    public static void saveFile(String filePath, String fileName, byte[] data) throws IOException {
        if(data != null && data.length > 0){
            File file = new File(filePath, fileName);
            saveFile(file, data);
        }
    }
    
    public static void deleteFile(String filePath, String fileName){
        File file = new File(filePath, fileName);
        deleteFile(file);
    }
    
    public static void deleteFile(File file){
        if(null != file && file.exists()){
            // A directory is emptied recursively of its files; the directory entries themselves
            // are not deleted.
            if(file.isDirectory()){
                File fileList[] = file.listFiles();
                for(int i=0; i<fileList.length; i++){
                    if(fileList[i].isDirectory())
                        deleteFile(fileList[i]);
                    else 
                        fileList[i].delete();
                }
            }else{
                file.delete();
            }
        }
    }

    public static void createParentDirs(File file) {
        // The file must have a parent path, since getParentFile returns null otherwise.
        File folder = file.getParentFile();
        if (!folder.exists()) {
            file.getParentFile().mkdirs();
        }
    }

    public static long getFileSize(File file) {
        long size = 0;
        // A directory's size is the sum of the file lengths found recursively. A path that does
        // not exist is not a directory, and length() gives 0 for it.
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFileSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } else {
            size = file.length();
        }
        return size;
    }
    
    /**
     * 转换文件大小,指定转换的类型
     * 
     * @param fileS
     * @return
     */
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        // Picks the largest unit the value reaches and shows two decimals. For example, 1536 gives
        // "1.50KB", 500 gives "500.00B" and 0 gives "0B".
        if (fileS != 0) {
            if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "KB";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "MB";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824) + "GB";
            }
        }
        return fileSizeString;
    }
}
