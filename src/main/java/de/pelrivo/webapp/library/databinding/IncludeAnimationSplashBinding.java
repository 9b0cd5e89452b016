/*
 * Binds the ProgressBar and LottieAnimationView of the include_animation_splash layout to final
 * fields. inflate inflates the layout, optionally adds it to a parent, then calls bind. bind
 * checks both ids in order and throws a NullPointerException naming the first one that is absent.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import de.pelrivo.webapp.library.R;

public final class IncludeAnimationSplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar animationSyncProgress;

  /**
   * The view comes from the Lottie library; bind only finds it by R.id.animation_view and does not
   * load or start any animation.
   */
  @NonNull
  public final LottieAnimationView animationView;

  private IncludeAnimationSplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar animationSyncProgress, @NonNull LottieAnimationView animationView) {
    this.rootView = rootView;
    this.animationSyncProgress = animationSyncProgress;
    this.animationView = animationView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeAnimationSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeAnimationSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated root, which bind expects, even when a
    // parent is supplied for layout params; a true attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.include_animation_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeAnimationSplashBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view, which goes into the error message.
    int id;
    missingId: {
      // animation_sync_progress is checked first, so when both views are missing the message names
      // it rather than animation_view.
      id = R.id.animation_sync_progress;
      ProgressBar animationSyncProgress = ViewBindings.findChildViewById(rootView, id);
      if (animationSyncProgress == null) {
        break missingId;
      }

      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails at this cast with ClassCastException, after
      // both lookups have succeeded.
      return new IncludeAnimationSplashBinding((ConstraintLayout) rootView, animationSyncProgress,
          animationView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
