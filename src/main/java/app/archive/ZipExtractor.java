/*
 * Unpacks a zip archive stored in the app's private files area into targetDir, one entry at a
 * time. Each entry's path is checked against the canonicalised target directory, and entries that
 * resolve outside it are skipped. A failure inside one entry is printed and extraction moves on to
 * the next entry; a failure opening or reading the archive ends the whole call.
 */
package app.archive;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ysj.main.GameActivity;

/**
 * ZIP文件解压工具类
 */
public class ZipExtractor {
    /**
     * 解压ZIP文件到指定目录
     * @param zipFileName ZIP文件名
     * @param targetDir 目标目录
     */
    public static void unzip(String zipFileName, String targetDir) {
        try {
            FileInputStream fileInputStream = GameActivity.instance.openFileInput(zipFileName);
            ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry = null;
            
            // getNextEntry returns null after the last entry, which ends the loop.
            while ((zipEntry = inZip.getNextEntry()) != null) {
                Log.i("moveber", "unzip >> " + zipEntry);
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    String szName = zipEntry.getName();
                    // The name is appended to targetDir with no separator, so targetDir has to end
                    // with one. For example, "/data/x/" plus "a/b.txt" gives "/data/x/a/b.txt".
                    File file = new File(targetDir + szName);
                    // For example, an entry named "../b.txt" resolves to the parent of targetDir,
                    // does not start with targetDir plus a separator, and is skipped.
                    if (!file.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    File parent = new File(file.getParent());
                    
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    
                    FileOutputStream out = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out, 4096);
                    
                    // The zip stream returns -1 at the end of the current entry, not at the end of
                    // the archive, so this copies exactly one entry.
                    while ((n = inZip.read(buffer, 0, 4096)) != -1) {
                        bufferedOutputStream.write(buffer, 0, n);
                    }
                    
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            inZip.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
