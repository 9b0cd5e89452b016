/*
 * Holds typed references to the views of onboarding_layout_2. It uses the same ten view ids and
 * types as the onboarding_layout_1 binding: five Guidelines, four AppCompatImageViews and one
 * AppCompatTextView. The inflate overloads create the layout and call bind on its root. bind
 * checks every child in a fixed order and either builds the binding or throws with the first
 * missing id.
 */
package de.pelrivo.radiob.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.pelrivo.radiob.R;

public final class OnboardingLayout2Binding implements ViewBinding {

  /**
   * This is the root that was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView appCompatTextView;

  @NonNull
  public final Guideline closeGuidelineHorizontal;

  @NonNull
  public final Guideline closeGuidelineVertical;

  @NonNull
  public final AppCompatImageView icClose;

  @NonNull
  public final Guideline mainGuidelineEnd;

  @NonNull
  public final AppCompatImageView mainImage;

  @NonNull
  public final Guideline text1GuidelineHorizontal;

  /**
   * Declared as AppCompatImageView, so whatever view carries the text2 id must be an image view,
   * or bind fails on assignment.
   */
  @NonNull
  public final AppCompatImageView text2;

  @NonNull
  public final Guideline text2Guideline;

  @NonNull
  public final AppCompatImageView tvHeading1;

  /**
   * Private, so instances exist only after bind has found every required view.
   */
  private OnboardingLayout2Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView appCompatTextView,
      @NonNull Guideline closeGuidelineHorizontal, @NonNull Guideline closeGuidelineVertical,
      @NonNull AppCompatImageView icClose, @NonNull Guideline mainGuidelineEnd,
      @NonNull AppCompatImageView mainImage, @NonNull Guideline text1GuidelineHorizontal,
      @NonNull AppCompatImageView text2, @NonNull Guideline text2Guideline,
      @NonNull AppCompatImageView tvHeading1) {
    this.rootView = rootView;
    this.appCompatTextView = appCompatTextView;
    this.closeGuidelineHorizontal = closeGuidelineHorizontal;
    this.closeGuidelineVertical = closeGuidelineVertical;
    this.icClose = icClose;
    this.mainGuidelineEnd = mainGuidelineEnd;
    this.mainImage = mainImage;
    this.text1GuidelineHorizontal = text1GuidelineHorizontal;
    this.text2 = text2;
    this.text2Guideline = text2Guideline;
    this.tvHeading1 = tvHeading1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument overload with no parent and no attaching. The root then
   * gets no layout params from a parent.
   */
  @NonNull
  public static OnboardingLayout2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingLayout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because that would return the parent instead of the
    // layout root. Attaching happens below, and it needs a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.onboarding_layout_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingLayout2Binding bind(@NonNull View rootView) {
    // Declared outside the block so that the id whose lookup failed is still available after the
    // break.
    int id;
    // The lookups stop at the first null. The constructor runs only if all ten succeed.
    missingId: {
      id = R.id.appCompatTextView;
      AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatTextView == null) {
        break missingId;
      }

      id = R.id.close_guideline_horizontal;
      Guideline closeGuidelineHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (closeGuidelineHorizontal == null) {
        break missingId;
      }

      id = R.id.close_guideline_vertical;
      Guideline closeGuidelineVertical = ViewBindings.findChildViewById(rootView, id);
      if (closeGuidelineVertical == null) {
        break missingId;
      }

      id = R.id.ic_close;
      AppCompatImageView icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.main_guideline_end;
      Guideline mainGuidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (mainGuidelineEnd == null) {
        break missingId;
      }

      id = R.id.main_image;
      AppCompatImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.text1_guideline_horizontal;
      Guideline text1GuidelineHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (text1GuidelineHorizontal == null) {
        break missingId;
      }

      id = R.id.text2;
      AppCompatImageView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text2_guideline;
      Guideline text2Guideline = ViewBindings.findChildViewById(rootView, id);
      if (text2Guideline == null) {
        break missingId;
      }

      id = R.id.tv_heading1;
      AppCompatImageView tvHeading1 = ViewBindings.findChildViewById(rootView, id);
      if (tvHeading1 == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view itself is not a ConstraintLayout.
      return new OnboardingLayout2Binding((ConstraintLayout) rootView, appCompatTextView,
          closeGuidelineHorizontal, closeGuidelineVertical, icClose, mainGuidelineEnd, mainImage,
          text1GuidelineHorizontal, text2, text2Guideline, tvHeading1);
    }
    // Example: with main_image absent, five lookups pass and the break leaves id as
    // R.id.main_image. The message names it, and the remaining four ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
