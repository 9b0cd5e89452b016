/*
 * Holds typed references to the views of the fragment_custom_onboarding layout, so callers can use
 * them without repeated lookups. The inflate overloads create the layout and pass its root to
 * bind. bind can also be called with a root that was inflated elsewhere. bind looks up ten
 * required children in a fixed order and builds the object only when every one is found. Otherwise
 * it throws, naming the first missing id.
 */
package de.pelrivo.radiob.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.pelrivo.radiob.R;

/**
 * Instances are immutable. Each field is set once by the private constructor, and only bind calls
 * that constructor.
 */
public final class FragmentCustomOnboardingBinding implements ViewBinding {

  /**
   * This is the same object that was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Six Guideline fields follow, one for each guide_line_onboarding id, in the order bind resolves
   * them.
   */
  @NonNull
  public final Guideline guideLineOnboarding;

  @NonNull
  public final Guideline guideLineOnboarding0;

  @NonNull
  public final Guideline guideLineOnboarding1;

  @NonNull
  public final Guideline guideLineOnboarding2;

  @NonNull
  public final Guideline guideLineOnboarding3;

  @NonNull
  public final Guideline guideLineOnboarding4;

  @NonNull
  public final ImageView onboardingContent;

  @NonNull
  public final TextView onboardingExtraText;

  @NonNull
  public final ImageView onboardingImage;

  @NonNull
  public final ImageView onboardingTitle;

  /**
   * The constructor is private so that instances come only from bind, after every view has been
   * checked for null.
   */
  private FragmentCustomOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideLineOnboarding, @NonNull Guideline guideLineOnboarding0,
      @NonNull Guideline guideLineOnboarding1, @NonNull Guideline guideLineOnboarding2,
      @NonNull Guideline guideLineOnboarding3, @NonNull Guideline guideLineOnboarding4,
      @NonNull ImageView onboardingContent, @NonNull TextView onboardingExtraText,
      @NonNull ImageView onboardingImage, @NonNull ImageView onboardingTitle) {
    this.rootView = rootView;
    this.guideLineOnboarding = guideLineOnboarding;
    this.guideLineOnboarding0 = guideLineOnboarding0;
    this.guideLineOnboarding1 = guideLineOnboarding1;
    this.guideLineOnboarding2 = guideLineOnboarding2;
    this.guideLineOnboarding3 = guideLineOnboarding3;
    this.guideLineOnboarding4 = guideLineOnboarding4;
    this.onboardingContent = onboardingContent;
    this.onboardingExtraText = onboardingExtraText;
    this.onboardingImage = onboardingImage;
    this.onboardingTitle = onboardingTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a parent.
   */
  @NonNull
  public static FragmentCustomOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. This way bind always receives the layout root and not
    // the parent, and a parent that is given still supplies layout params. If attachToParent is
    // true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_custom_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomOnboardingBinding bind(@NonNull View rootView) {
    // This is declared outside the labelled block so that, after a break, it still holds the id
    // whose lookup failed.
    int id;
    // Each lookup either succeeds and moves on, or breaks out of this block. The return is reached
    // only when all ten views were found.
    missingId: {
      id = R.id.guide_line_onboarding;
      Guideline guideLineOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (guideLineOnboarding == null) {
        break missingId;
      }

      id = R.id.guide_line_onboarding_0;
      Guideline guideLineOnboarding0 = ViewBindings.findChildViewById(rootView, id);
      if (guideLineOnboarding0 == null) {
        break missingId;
      }

      id = R.id.guide_line_onboarding_1;
      Guideline guideLineOnboarding1 = ViewBindings.findChildViewById(rootView, id);
      if (guideLineOnboarding1 == null) {
        break missingId;
      }

      id = R.id.guide_line_onboarding_2;
      Guideline guideLineOnboarding2 = ViewBindings.findChildViewById(rootView, id);
      if (guideLineOnboarding2 == null) {
        break missingId;
      }

      id = R.id.guide_line_onboarding_3;
      Guideline guideLineOnboarding3 = ViewBindings.findChildViewById(rootView, id);
      if (guideLineOnboarding3 == null) {
        break missingId;
      }

      id = R.id.guide_line_onboarding_4;
      Guideline guideLineOnboarding4 = ViewBindings.findChildViewById(rootView, id);
      if (guideLineOnboarding4 == null) {
        break missingId;
      }

      id = R.id.onboardingContent;
      ImageView onboardingContent = ViewBindings.findChildViewById(rootView, id);
      if (onboardingContent == null) {
        break missingId;
      }

      id = R.id.onboardingExtraText;
      TextView onboardingExtraText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingExtraText == null) {
        break missingId;
      }

      id = R.id.onboardingImage;
      ImageView onboardingImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImage == null) {
        break missingId;
      }

      id = R.id.onboardingTitle;
      ImageView onboardingTitle = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView itself is not a ConstraintLayout, even when
      // every child was found.
      return new FragmentCustomOnboardingBinding((ConstraintLayout) rootView, guideLineOnboarding,
          guideLineOnboarding0, guideLineOnboarding1, guideLineOnboarding2, guideLineOnboarding3,
          guideLineOnboarding4, onboardingContent, onboardingExtraText, onboardingImage,
          onboardingTitle);
    }
    // Example: if guide_line_onboarding_2 is absent, id still holds R.id.guide_line_onboarding_2
    // and the message names that resource. The lookups after it are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
