// Stands in for the Tencent X5 SDK's GeolocationPermissionsCallback: the answer to a page's location prompt.
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
