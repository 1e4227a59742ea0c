// Stands in for the Tencent X5 SDK's IX5WebChromeClient, for its nested CustomViewCallback.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
