package de.pelrivo.webapp.library.activity;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import de.pelrivo.webapp.library.fragments.CameraFragment;

/**
 * Runnable on MainActivity that resets the sync UI: it clears the sync state, hides the sync
 * indicators and restores the local webview.
 */
class MainActivity$7 implements Runnable {
    final MainActivity this$0;

    MainActivity$7(MainActivity activity) {
        this.this$0 = activity;
    }

    public void run() {
        MainActivity.clearSyncState(this.this$0);
        this.this$0.mainBinding.includeSync.noInternetIcon.setVisibility(View.GONE);
        MainActivity.getSyncStatusView(this.this$0).setVisibility(View.GONE);
        MainActivity.getProgressBar(this.this$0).setVisibility(View.GONE);
        FragmentManager fragmentManager = this.this$0.getSupportFragmentManager();
        CameraFragment cameraFragment = (CameraFragment)fragmentManager.findFragmentByTag("Camera_Fragment");
        // The local webview stays hidden while the camera fragment is visible, so it does not
        // cover the camera.
        if (cameraFragment != null && cameraFragment.isVisible()) {
            this.this$0.mainBinding.localWebview.setVisibility(View.GONE);
        } else {
            this.this$0.mainBinding.localWebview.setVisibility(View.VISIBLE);
        }

        MainActivity.setFileStoreChanged(this.this$0, false);
        MainActivity.setImageStoreChanged(this.this$0, false);
        (new Handler()).post(() -> {
            MainActivity.setDisableReloadSnackbar(this.this$0, false);
        });
    }
}
