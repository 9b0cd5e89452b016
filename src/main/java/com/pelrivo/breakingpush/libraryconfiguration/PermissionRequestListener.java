/*
 * Callback that receives the permissions to request and their request code.
 */
package com.pelrivo.breakingpush.libraryconfiguration;

public interface PermissionRequestListener {

    public void onPermissionRequested(String[] permissions, int requestCode);
}
