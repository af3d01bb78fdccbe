package com.alnedex.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class FileUtil {

    /** 文件或目录（递归）的大小 */
    public static long getFileSize(File file) {
        long size = 0;
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    public static long getFileSizeWithPath(String path) {
        return getFileSize(new File(path));
    }

    /** 如 1536 -> 1.50KB */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    /** 删除文件或整个目录，返回删除后是否已不存在 */
    public static boolean deleteWithPath(String path) {
        delete(new File(path));
        return !new File(path).exists();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static boolean fileIsExist(String path) {
        return path != null && new File(path).exists();
    }

    public static void copyFile(File src, String destPath) throws IOException {
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        InputStream in = new FileInputStream(src);
        try {
            copy(in, new FileOutputStream(dest));
        } finally {
            in.close();
        }
    }

    /** 同步下载到 dirPath/fileName */
    public static void downloadFile(String url, String dirPath, String fileName) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            File dir = new File(dirPath);
            dir.mkdirs();
            File tmp = new File(dir, fileName + ".tmp");
            InputStream in = conn.getInputStream();
            try {
                copy(in, new FileOutputStream(tmp));
            } finally {
                in.close();
            }
            if (!tmp.renameTo(new File(dir, fileName))) {
                throw new IOException("rename failed: " + fileName);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** 写完后关闭 out */
    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /** 读取序列化的对象，失败返回 null */
    public static Object readFromPath(String path) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeToPath(String path, Serializable object) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] unGzip(byte[] data) {
        try {
            return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** deflate 解压 */
    public static byte[] decompress(byte[] data) {
        try {
            return readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** 读完后关闭 in */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
