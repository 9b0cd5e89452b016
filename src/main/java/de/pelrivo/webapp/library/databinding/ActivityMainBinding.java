/*
 * Binds the activity_main layout's root ConstraintLayout to typed fields: plain views, a WebView
 * and nested binding objects for included layouts. inflate and bind follow the usual path, but
 * each included child is handed to its own binding class's bind as soon as it is found. A missing
 * view inside an include therefore fails there, with that include's message. rootLayout and the
 * root view are the same object.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.pelrivo.webapp.library.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adViewContainer;

  /**
   * Included layouts are held as their own bindings, so their children are reached through the
   * nested binding, such as animationSplash's fields, rather than from this class.
   */
  @NonNull
  public final IncludeAnimationSplashBinding animationSplash;

  @NonNull
  public final IncludeWebviewAlternativeBinding appBrowser;

  @NonNull
  public final FragmentContainerView cameraFragment;

  @NonNull
  public final AdswizzContainerBinding includeAdswizzLayout;

  @NonNull
  public final IncludeSyncScreenBinding includeSync;

  @NonNull
  public final KonsoleCustomDialogBinding konsoleDialog;

  @NonNull
  public final DebugWebBridgeBinding layoutDebug;

  @NonNull
  public final WebView localWebview;

  @NonNull
  public final IncludeOnboardingBinding onboarding;

  /**
   * Same object as rootView, filled by casting the root in bind.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout userCentricsView;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adViewContainer, @NonNull IncludeAnimationSplashBinding animationSplash,
      @NonNull IncludeWebviewAlternativeBinding appBrowser,
      @NonNull FragmentContainerView cameraFragment,
      @NonNull AdswizzContainerBinding includeAdswizzLayout,
      @NonNull IncludeSyncScreenBinding includeSync, @NonNull KonsoleCustomDialogBinding konsoleDialog,
      @NonNull DebugWebBridgeBinding layoutDebug, @NonNull WebView localWebview,
      @NonNull IncludeOnboardingBinding onboarding, @NonNull ConstraintLayout rootLayout,
      @NonNull FrameLayout userCentricsView) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.animationSplash = animationSplash;
    this.appBrowser = appBrowser;
    this.cameraFragment = cameraFragment;
    this.includeAdswizzLayout = includeAdswizzLayout;
    this.includeSync = includeSync;
    this.konsoleDialog = konsoleDialog;
    this.layoutDebug = layoutDebug;
    this.localWebview = localWebview;
    this.onboarding = onboarding;
    this.rootLayout = rootLayout;
    this.userCentricsView = userCentricsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching happens by hand so the inflated
    // root, not the parent, goes to bind. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.ad_view_container;
      FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.animation_splash;
      // Included layouts are first found as plain Views under their include ID and then bound, so
      // a null here reports the include's ID, not an inner one.
      View animationSplash = ViewBindings.findChildViewById(rootView, id);
      if (animationSplash == null) {
        break missingId;
      }
      // Binding at this point means a fault inside the include throws before any of the remaining
      // lookups below are tried.
      IncludeAnimationSplashBinding binding_animationSplash = IncludeAnimationSplashBinding.bind(animationSplash);

      id = R.id.app_browser;
      View appBrowser = ViewBindings.findChildViewById(rootView, id);
      if (appBrowser == null) {
        break missingId;
      }
      IncludeWebviewAlternativeBinding binding_appBrowser = IncludeWebviewAlternativeBinding.bind(appBrowser);

      id = R.id.camera_fragment;
      FragmentContainerView cameraFragment = ViewBindings.findChildViewById(rootView, id);
      if (cameraFragment == null) {
        break missingId;
      }

      id = R.id.include_adswizz_layout;
      View includeAdswizzLayout = ViewBindings.findChildViewById(rootView, id);
      if (includeAdswizzLayout == null) {
        break missingId;
      }
      AdswizzContainerBinding binding_includeAdswizzLayout = AdswizzContainerBinding.bind(includeAdswizzLayout);

      id = R.id.include_sync;
      View includeSync = ViewBindings.findChildViewById(rootView, id);
      if (includeSync == null) {
        break missingId;
      }
      IncludeSyncScreenBinding binding_includeSync = IncludeSyncScreenBinding.bind(includeSync);

      id = R.id.konsole_dialog;
      View konsoleDialog = ViewBindings.findChildViewById(rootView, id);
      if (konsoleDialog == null) {
        break missingId;
      }
      KonsoleCustomDialogBinding binding_konsoleDialog = KonsoleCustomDialogBinding.bind(konsoleDialog);

      id = R.id.layout_debug;
      View layoutDebug = ViewBindings.findChildViewById(rootView, id);
      if (layoutDebug == null) {
        break missingId;
      }
      DebugWebBridgeBinding binding_layoutDebug = DebugWebBridgeBinding.bind(layoutDebug);

      id = R.id.local_webview;
      WebView localWebview = ViewBindings.findChildViewById(rootView, id);
      if (localWebview == null) {
        break missingId;
      }

      id = R.id.onboarding;
      View onboarding = ViewBindings.findChildViewById(rootView, id);
      if (onboarding == null) {
        break missingId;
      }
      IncludeOnboardingBinding binding_onboarding = IncludeOnboardingBinding.bind(onboarding);

      // No lookup for the root: a root that is not a ConstraintLayout fails here with
      // ClassCastException, before userCentricsView is checked.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.user_centrics_view;
      FrameLayout userCentricsView = ViewBindings.findChildViewById(rootView, id);
      if (userCentricsView == null) {
        break missingId;
      }

      // Reached only when all eleven lookups have succeeded; the root is cast again for the
      // rootView field.
      return new ActivityMainBinding((ConstraintLayout) rootView, adViewContainer,
          binding_animationSplash, binding_appBrowser, cameraFragment, binding_includeAdswizzLayout,
          binding_includeSync, binding_konsoleDialog, binding_layoutDebug, localWebview, binding_onboarding,
          rootLayout, userCentricsView);
    }
    // id is the last ID assigned, which is the one that failed; a missing local_webview, for
    // example, yields a message ending in :id/local_webview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
