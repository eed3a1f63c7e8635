/*
 * Extracts every entry of a zip archive into a target directory, copying each entry's bytes
 * through a 4 KB buffer. Entries whose resolved path falls outside the target directory are
 * skipped. Directory entries only create folders, and file entries get their parent folders
 * created before writing. A failure on one entry is printed and the loop moves on to the next
 * entry, while a failure opening or walking the archive is printed and the method returns without
 * throwing.
 */
package cn.synevik.library;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipper {

    public static void Unzip(String zipFile, String targetDir) {

        try {
            int BUFFER  = 4096; // 这里缓冲区我们使用4KB，   
            String strEntry; // 保存每个zip的条目名称  

            BufferedOutputStream dest = null; // 缓冲输出流  
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry; // 每个zip条目的实例  

            while ((entry = zis.getNextEntry()) != null) {
                try {
                    int count;
                    byte data[] = new byte[BUFFER];
                    strEntry = entry.getName();

                    File entryFile = new File(targetDir, strEntry);
                    // 跳过会解压到目标目录之外的条目
                    String targetPath = new File(targetDir).getCanonicalPath() + File.separator;
                    // Comparing canonical paths resolves ".." and links, and the trailing
                    // separator stops a sibling such as "out2" from passing for target "out"; for
                    // example, entry "../x" under /a/out resolves to /a/x and is skipped.
                    if (!entryFile.getCanonicalPath().startsWith(targetPath)) {
                        continue;
                    }
                    // 目录条目只创建目录
                    if (entry.isDirectory()) {
                        entryFile.mkdirs();
                        continue;
                    }
                    // Parent folders are created here because archives may list a file without a
                    // separate entry for its directory.
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists()) {
                        entryDir.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(entryFile);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    try {
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each loop copies exactly one entry.
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                    } finally {
                        dest.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
