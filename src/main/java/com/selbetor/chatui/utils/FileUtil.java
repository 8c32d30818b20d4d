/*
 * Extracts the extension from a file name or path.
 */
package com.selbetor.chatui.utils;

public class FileUtil {
    /** 文件扩展名（不含点）；没有时返回空串 */
    public static String getFileFormat(String fileName) {
        if (StringUtil.isEmpty(fileName)) return "";
        int dot = fileName.lastIndexOf('.');
        int slash = fileName.lastIndexOf('/');
        // A dot inside a directory name doesn't count: "a.b/c" gives an empty string.
        return dot > slash ? fileName.substring(dot + 1) : "";
    }
}
