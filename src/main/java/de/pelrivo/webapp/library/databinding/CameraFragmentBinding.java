/*
 * Gives typed access to the camera_fragment layout: three image buttons, a CameraX PreviewView and
 * the root ConstraintLayout, which also fills cameraUiContainer. Callers inflate, which binds the
 * new root, or bind an existing root. bind stops at the first absent child in the order capture,
 * switch, photo view, viewfinder, and throws with that view's resource name.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.pelrivo.webapp.library.R;

public final class CameraFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView cameraCaptureButton;

  @NonNull
  public final AppCompatImageView cameraSwitchButton;

  /**
   * Same object as the root view; bind assigns the cast root here instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout cameraUiContainer;

  @NonNull
  public final AppCompatImageView photoViewButton;

  @NonNull
  public final PreviewView viewFinder;

  private CameraFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView cameraCaptureButton,
      @NonNull AppCompatImageView cameraSwitchButton,
      @NonNull ConstraintLayout cameraUiContainer, @NonNull AppCompatImageView photoViewButton,
      @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.cameraCaptureButton = cameraCaptureButton;
    this.cameraSwitchButton = cameraSwitchButton;
    this.cameraUiContainer = cameraUiContainer;
    this.photoViewButton = photoViewButton;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent, so the root is neither attached nor given layout params by one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that attaching is an explicit step; with attachToParent true the parent
    // must be non-null.
    View root = inflater.inflate(R.layout.camera_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.camera_capture_button;
      AppCompatImageView cameraCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraCaptureButton == null) {
        break missingId;
      }

      id = R.id.camera_switch_button;
      AppCompatImageView cameraSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraSwitchButton == null) {
        break missingId;
      }

      // Cast rather than looked up; a root of another type throws ClassCastException here, after
      // the two button checks have passed.
      ConstraintLayout cameraUiContainer = (ConstraintLayout) rootView;

      id = R.id.photo_view_button;
      AppCompatImageView photoViewButton = ViewBindings.findChildViewById(rootView, id);
      if (photoViewButton == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // All four lookups succeeded, so every field passed is non-null.
      return new CameraFragmentBinding((ConstraintLayout) rootView, cameraCaptureButton,
          cameraSwitchButton, cameraUiContainer, photoViewButton, viewFinder);
    }
    // id names the lookup that broke out; a missing viewFinder, for example, gives a message
    // ending in :id/viewFinder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
