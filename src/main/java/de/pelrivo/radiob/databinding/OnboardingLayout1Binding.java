/*
 * Holds typed references to the views of onboarding_layout_1: five Guidelines, four
 * AppCompatImageViews and one AppCompatTextView. The inflate overloads create the layout and pass
 * its root to bind. bind can also wrap a root that was inflated elsewhere. bind resolves all ten
 * children in a fixed order and either returns a complete binding or throws, naming the first id
 * it could not find.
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

public final class OnboardingLayout1Binding implements ViewBinding {

  /**
   * This is the view passed to bind, cast to ConstraintLayout.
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
   * Typed as AppCompatImageView, so the view under the text2 id must be an image view. Otherwise
   * the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final AppCompatImageView text2;

  @NonNull
  public final Guideline text2Guideline;

  @NonNull
  public final AppCompatImageView tvHeading1;

  /**
   * Reached only from bind, after every view has passed its null check.
   */
  private OnboardingLayout1Binding(@NonNull ConstraintLayout rootView,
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
   * Inflates with a null parent and no attaching, so no parent layout params are applied to the
   * root.
   */
  @NonNull
  public static OnboardingLayout1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingLayout1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, and the view is added by hand so that bind receives the layout
    // root rather than the parent. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.onboarding_layout_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingLayout1Binding bind(@NonNull View rootView) {
    // Kept outside the labelled block so that, after a break, it holds the id of the lookup that
    // failed.
    int id;
    // A missing view breaks out of this block at once. Falling through to the return means all ten
    // lookups found a view.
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

      // Throws ClassCastException if rootView is not a ConstraintLayout, even when all ten
      // children exist.
      return new OnboardingLayout1Binding((ConstraintLayout) rootView, appCompatTextView,
          closeGuidelineHorizontal, closeGuidelineVertical, icClose, mainGuidelineEnd, mainImage,
          text1GuidelineHorizontal, text2, text2Guideline, tvHeading1);
    }
    // Example: if ic_close is missing, the first three lookups pass, id is left at R.id.ic_close,
    // and the exception message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
