/*
 * Wraps the include_sync_screen layout so callers get its root ConstraintLayout and four child
 * views as typed fields. Both inflate overloads pass the new view tree to bind. bind finds each
 * child once by id and either returns an instance with every field set or throws, so a caller
 * never holds a binding with a null field.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import de.pelrivo.webapp.library.R;

public final class IncludeSyncScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView noInternetIcon;

  @NonNull
  public final LottieAnimationView syncAnimationView;

  @NonNull
  public final ProgressBar syncProgress;

  @NonNull
  public final ImageView syncScreen;

  private IncludeSyncScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView noInternetIcon, @NonNull LottieAnimationView syncAnimationView,
      @NonNull ProgressBar syncProgress, @NonNull ImageView syncScreen) {
    this.rootView = rootView;
    this.noInternetIcon = noInternetIcon;
    this.syncAnimationView = syncAnimationView;
    this.syncProgress = syncProgress;
    this.syncScreen = syncScreen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSyncScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout_* attributes get no LayoutParams and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeSyncScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes become LayoutParams. Attaching is
    // done separately by addView below, so when attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.include_sync_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeSyncScreenBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in `id`.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first missing view. For example, if both
      // sync_animation_view and syncScreen are absent, only sync_animation_view is reported.
      id = R.id.no_internet_icon;
      ImageView noInternetIcon = ViewBindings.findChildViewById(rootView, id);
      if (noInternetIcon == null) {
        break missingId;
      }

      id = R.id.sync_animation_view;
      LottieAnimationView syncAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (syncAnimationView == null) {
        break missingId;
      }

      id = R.id.syncProgress;
      ProgressBar syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      id = R.id.syncScreen;
      ImageView syncScreen = ViewBindings.findChildViewById(rootView, id);
      if (syncScreen == null) {
        break missingId;
      }

      // The cast comes after all four lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only once every child has been found.
      return new IncludeSyncScreenBinding((ConstraintLayout) rootView, noInternetIcon,
          syncAnimationView, syncProgress, syncScreen);
    }
    // Reached only through a break. id still holds the failed lookup, which becomes a name of the
    // form package:id/syncProgress in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
