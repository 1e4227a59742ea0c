// Stands in for the Tencent X5 SDK's SslErrorHandler: decides a load that met a certificate error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    /**
     * Only cancel here; the SDK's handler also has proceed.
     */
    void cancel();
}
