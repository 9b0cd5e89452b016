/*
 * Binds the adswizz_container layout, whose root ConstraintLayout has one required child, a
 * FrameLayout reached through adswizzCompanionView. Inflation defers to bind, which looks the
 * child up and fails with its resource name if it is absent.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.pelrivo.webapp.library.R;

public final class AdswizzContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adswizzCompanionView;

  private AdswizzContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adswizzCompanionView) {
    this.rootView = rootView;
    this.adswizzCompanionView = adswizzCompanionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdswizzContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdswizzContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false here lets a given parent supply layout params only; adding happens by
    // hand, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.adswizz_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdswizzContainerBinding bind(@NonNull View rootView) {
    // A missing required child is reported by its ID.
    int id;
    missingId: {
      id = R.id.adswizzCompanionView;
      FrameLayout adswizzCompanionView = ViewBindings.findChildViewById(rootView, id);
      if (adswizzCompanionView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; any other root type throws ClassCastException.
      return new AdswizzContainerBinding((ConstraintLayout) rootView, adswizzCompanionView);
    }
    // With a single lookup, id can only be adswizzCompanionView when this line is reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
