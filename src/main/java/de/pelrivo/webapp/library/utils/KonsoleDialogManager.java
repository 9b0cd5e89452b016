/*
 * Controls a dialog overlay and a built-in browser panel that live in the main activity's view
 * binding, not a system dialog. init creates a single instance holding the activity context and
 * binding, getInstance returns it, and clean drops it. showKonsoleDialog makes the overlay visible
 * and wires its buttons. showTrackingDialogOnFirstStart records a setting, then shows the overlay
 * with a link that opens the privacy page in the browser panel.
 */
package de.pelrivo.webapp.library.utils;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.databinding.ActivityMainBinding;
import de.pelrivo.webapp.library.views.webview.InAppWebViewClient;

public class KonsoleDialogManager {

    public static final String SETTINGS_KEY_TRACKING_DIALOG_SHOWN = "tracking_dialog_shown";
    /**
     * Set by init and cleared by clean, so getInstance returns null before init or after clean.
     */
    private static KonsoleDialogManager mInstance;

    public static final String KONSOLE_DIALOG_TITLE = "title";
    public static final String KONSOLE_DIALOG_TEXT = "text";
    public static final String KONSOLE_DIALOG_LINK = "link";
    public static final String KONSOLE_DIALOG_MAIN_BUTTON = "button";

    /**
     * Both are held through the static instance until clean drops it, so the activity and its
     * views stay referenced as long as the manager exists.
     */
    private ActivityMainBinding mainBinding;
    private Context activtyContext;

    //<editor-fold desc="Singleton">
    public static void clean () {
        if (mInstance != null)
            mInstance = null;
    }

    public static KonsoleDialogManager getInstance () {
        return mInstance;
    }

    /**
     * Each call replaces any earlier instance, so callers holding an old reference keep using the
     * previous binding.
     */
    public static void init(@NonNull Context activityContext, @NonNull ActivityMainBinding mainBinding) {
        KonsoleDialogManager manager = new KonsoleDialogManager();
        mInstance = manager;
        manager.activtyContext = activityContext;
        manager.mainBinding = mainBinding;
    }

    //</editor-fold>

    /* ************************** Show Browser for Privacy* ************************** */
    private void loadURL () {
        mainBinding.appBrowser.webAltRefresh.setVisibility(VISIBLE);
        mainBinding.appBrowser.webAltRefresh.setSelected(true);
        mainBinding.appBrowser.webAltRefresh.setOnClickListener(view -> this.mainBinding.appBrowser.webAltWebview.reload());
        mainBinding.appBrowser.webAltRefresh.setVisibility(VISIBLE);
        mainBinding.appBrowser.webAltLaunch.setVisibility(GONE);
        mainBinding.appBrowser.webAltShare.setVisibility(GONE);
        mainBinding.appBrowser.webAltWebview.setWebViewClient(new InAppWebViewClient());
        mainBinding.appBrowser.getRoot().setVisibility(VISIBLE);

        mainBinding.appBrowser.webAltWebview.clearCache(true);
        mainBinding.appBrowser.webAltWebview.clearHistory();
        mainBinding.appBrowser.webAltWebview
                .loadUrl(this.activtyContext.getString(R.string.url_privacy));
    }

    /**
     * Each key in texts only decides whether that view's text is replaced; the text itself is read
     * from string resources, and views whose key is absent keep their current text.
     */
    public void showKonsoleDialog(@NonNull Bundle texts, @Nullable OnClickListener mainButtonListener,
                                  @Nullable OnClickListener linkListener, @Nullable OnClickListener closeListener) {
        mainBinding.konsoleDialog.getRoot().setVisibility(VISIBLE);
        if (texts.containsKey(KONSOLE_DIALOG_TITLE))
            mainBinding.konsoleDialog.konsoleDialogTitle.setText(this.activtyContext.getString(R.string.konsole_dialog_tracking_title));

        if (texts.containsKey(KONSOLE_DIALOG_TEXT))
            mainBinding.konsoleDialog.konsoleDialogText.setText(this.activtyContext.getString(R.string.konsole_dialog_tracking_text));

        if (texts.containsKey(KONSOLE_DIALOG_LINK)) {
            mainBinding.konsoleDialog.konsoleDialogLink.setPaintFlags(mainBinding.konsoleDialog.konsoleDialogLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mainBinding.konsoleDialog.konsoleDialogLink.setText(this.activtyContext.getString(R.string.konsole_dialog_tracking_main_btn));
        }

        if (texts.containsKey(KONSOLE_DIALOG_MAIN_BUTTON))
            mainBinding.konsoleDialog.konsoleDialogMainBtn.setText(this.activtyContext.getString(R.string.konsole_dialog_tracking_link));

        // setOnClickListener replaces any earlier listener, so every call rewires the buttons; a
        // null main-button listener gets a default that hides the overlay.
        if (mainButtonListener != null)
            mainBinding.konsoleDialog.konsoleDialogMainBtn.setOnClickListener(mainButtonListener);
        else
            mainBinding.konsoleDialog.konsoleDialogMainBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainBinding.konsoleDialog.getRoot().setVisibility(GONE);
                }
            });

        if (linkListener != null)
            mainBinding.konsoleDialog.konsoleDialogLink.setOnClickListener(linkListener);
        else
            mainBinding.konsoleDialog.konsoleDialogCloseBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainBinding.konsoleDialog.getRoot().setVisibility(GONE);
                }
            });

        // A null close listener gets the same default that hides the overlay.
        if (closeListener != null)
            mainBinding.konsoleDialog.konsoleDialogCloseBtn.setOnClickListener(closeListener);
        else
            mainBinding.konsoleDialog.konsoleDialogCloseBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainBinding.konsoleDialog.getRoot().setVisibility(GONE);
                }
            });
    }
    /**
     * Only hides the overlay; listeners and texts stay set for the next showKonsoleDialog.
     */
    public void hideKonsoleDialog() {
        mainBinding.konsoleDialog.getRoot().setVisibility(GONE);
    }
    /* ************************** Show Dialog on first Start* ************************** */
    public void showTrackingDialogOnFirstStart() {
        SettingsHelper.set(activtyContext, SETTINGS_KEY_TRACKING_DIALOG_SHOWN, true);
        Bundle values = new Bundle();
        values.putString(KONSOLE_DIALOG_TITLE, activtyContext.getString(R.string.konsole_dialog_tracking_title));
        values.putString(KONSOLE_DIALOG_TEXT, activtyContext.getString(R.string.konsole_dialog_tracking_text));
        values.putString(KONSOLE_DIALOG_LINK, activtyContext.getString(R.string.konsole_dialog_tracking_main_btn));
        values.putString(KONSOLE_DIALOG_MAIN_BUTTON, activtyContext.getString(R.string.konsole_dialog_tracking_link));

        // The main and close buttons hide the overlay, while the link opens the privacy page
        // without hiding it.
        showKonsoleDialog(values, new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKonsoleDialog();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadURL();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKonsoleDialog();
            }
        });
    }
}
