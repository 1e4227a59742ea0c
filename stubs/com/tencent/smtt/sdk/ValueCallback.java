// Stands in for the Tencent X5 SDK's ValueCallback: the same contract as android's.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
