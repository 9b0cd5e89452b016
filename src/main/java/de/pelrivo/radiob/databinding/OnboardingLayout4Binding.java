/*
 * Binds the onboarding_layout_4 resource the same way the layout 3 binding does, with the same ten
 * fields in the same order; only the inflated layout differs. Callers reach the views through the
 * public final fields and the root through getRoot. Construction always runs through bind, which
 * checks each id in turn and either returns a binding with every field set or throws a
 * NullPointerException naming the first absent view.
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

/**
 * The private constructor makes bind the only way to create an instance, so no other path can
 * leave a field null.
 */
public final class OnboardingLayout4Binding implements ViewBinding {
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

  @NonNull
  public final AppCompatImageView text2;

  @NonNull
  public final Guideline text2Guideline;

  @NonNull
  public final AppCompatImageView tvHeading1;

  private OnboardingLayout4Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView appCompatTextView, @NonNull Guideline closeGuidelineHorizontal,
      @NonNull Guideline closeGuidelineVertical, @NonNull AppCompatImageView icClose,
      @NonNull Guideline mainGuidelineEnd, @NonNull AppCompatImageView mainImage,
      @NonNull Guideline text1GuidelineHorizontal, @NonNull AppCompatImageView text2,
      @NonNull Guideline text2Guideline, @NonNull AppCompatImageView tvHeading1) {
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

  @NonNull
  public static OnboardingLayout4Binding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates without a parent, so the result is attached to no hierarchy and gets
    // no parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingLayout4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from attaching. When a parent is given, it still shapes the
    // root's LayoutParams, and the attach happens once through addView below. A true flag needs a
    // non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.onboarding_layout_4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingLayout4Binding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // Each lookup assigns id before searching, so the code after the label sees the id of the
      // view that failed. For example, if main_image is absent, the five earlier lookups succeed
      // and id stays R.id.main_image.
      id = R.id.appCompatTextView;
      // The generic return is cast to the declared type here, so an id that belongs to a view of
      // another class throws ClassCastException instead of yielding null.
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

      // Only reached when all ten views were found. The ConstraintLayout cast fails if the
      // layout's top element is another type.
      return new OnboardingLayout4Binding((ConstraintLayout) rootView, appCompatTextView,
          closeGuidelineHorizontal, closeGuidelineVertical, icClose, mainGuidelineEnd, mainImage,
          text1GuidelineHorizontal, text2, text2Guideline, tvHeading1);
    }
    // getResourceName throws Resources.NotFoundException if the id is not a known resource.
    // Otherwise it returns a name ending in id/ plus the entry, such as id/main_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
