/*
 * Implementers receive the local path of the finished download.
 */
package com.selbetor.chatui.observer;

/**
 * 新版本安装包下载完成后的回调
 */
public interface AppInstallResult {
    void installApk(String apkPath);
}
