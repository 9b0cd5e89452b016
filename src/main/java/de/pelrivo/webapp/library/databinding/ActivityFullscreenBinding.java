/*
 * Holds typed references to the views of the activity_fullscreen layout so callers need no
 * repeated ID lookups. Callers either inflate the layout, which then binds it, or bind an already
 * inflated root. Both paths end in bind, which checks each required child and fails with the
 * missing view's resource name. The root must be a FrameLayout, and the fields are fixed once the
 * private constructor has run.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.pelrivo.webapp.library.R;

public final class ActivityFullscreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView cameraFragment;

  /**
   * Same object as the root view, since bind casts the root into this field rather than searching
   * for it.
   */
  @NonNull
  public final FrameLayout fullscreenMainContainer;

  @NonNull
  public final PlayerView fullscreenPlayerView;

  @NonNull
  public final SubtitleView fullscreenSubtitles;

  @NonNull
  public final Toolbar fullscreenToolbar;

  private ActivityFullscreenBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView cameraFragment,
      @NonNull FrameLayout fullscreenMainContainer, @NonNull PlayerView fullscreenPlayerView,
      @NonNull SubtitleView fullscreenSubtitles, @NonNull Toolbar fullscreenToolbar) {
    this.rootView = rootView;
    this.cameraFragment = cameraFragment;
    this.fullscreenMainContainer = fullscreenMainContainer;
    this.fullscreenPlayerView = fullscreenPlayerView;
    this.fullscreenSubtitles = fullscreenSubtitles;
    this.fullscreenToolbar = fullscreenToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflation: with no parent, the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params without attaching,
    // so the returned root is the inflated layout and not the parent; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullscreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.camera_fragment;
      FragmentContainerView cameraFragment = ViewBindings.findChildViewById(rootView, id);
      if (cameraFragment == null) {
        break missingId;
      }

      // The root itself fills this field; a root that is not a FrameLayout fails here with a
      // ClassCastException.
      FrameLayout fullscreenMainContainer = (FrameLayout) rootView;

      id = R.id.fullscreen_player_view;
      PlayerView fullscreenPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenPlayerView == null) {
        break missingId;
      }

      id = R.id.fullscreen_subtitles;
      SubtitleView fullscreenSubtitles = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenSubtitles == null) {
        break missingId;
      }

      id = R.id.fullscreen_toolbar;
      Toolbar fullscreenToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenToolbar == null) {
        break missingId;
      }

      return new ActivityFullscreenBinding((FrameLayout) rootView, cameraFragment,
          fullscreenMainContainer, fullscreenPlayerView, fullscreenSubtitles, fullscreenToolbar);
    }
    // id still holds the last ID tried, which is the missing one; with no subtitles view, for
    // example, the message ends in :id/fullscreen_subtitles.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
