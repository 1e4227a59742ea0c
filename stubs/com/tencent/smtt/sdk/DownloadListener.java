// Stands in for the Tencent X5 SDK's DownloadListener: the same contract as android's.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
