// Stands in for the Tencent X5 SDK's SslError: a certificate error of a page load.
package com.tencent.smtt.export.external.interfaces;

/**
 * Empty here; the SDK's SslError carries the error and certificate.
 */
public interface SslError {
}
