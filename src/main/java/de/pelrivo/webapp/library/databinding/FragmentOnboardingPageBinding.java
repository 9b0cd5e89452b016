/*
 * Binds the views of the fragment_onboarding_page layout to typed final fields, so callers reach
 * them without doing their own lookups. Either inflate overload inflates the layout, optionally
 * adds it to a parent, and hands the root to bind. bind looks up each of forty-one child ids in a
 * fixed order and only then calls the private constructor with all of them. A missing id stops
 * bind at once with a NullPointerException naming that id, so a returned binding never holds a
 * null field. The binding keeps no other state, and every field is set once in the constructor.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.pelrivo.webapp.library.R;

/**
 * Every field is final, so a binding keeps pointing at the view objects that existed when bind
 * ran, even if the hierarchy is changed afterwards.
 */
public final class FragmentOnboardingPageBinding implements ViewBinding {
  /**
   * The top-level view, kept private and exposed only through getRoot; it is the same object that
   * was passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * First of ten Guideline fields, guideline05 through guideline90; bind fills each one from the
   * R.id.guideline_ id with the same suffix, for example guideline05 from R.id.guideline_05.
   */
  @NonNull
  public final Guideline guideline05;

  @NonNull
  public final Guideline guideline10;

  @NonNull
  public final Guideline guideline20;

  @NonNull
  public final Guideline guideline30;

  @NonNull
  public final Guideline guideline40;

  @NonNull
  public final Guideline guideline50;

  @NonNull
  public final Guideline guideline60;

  @NonNull
  public final Guideline guideline70;

  @NonNull
  public final Guideline guideline80;

  @NonNull
  public final Guideline guideline90;

  /**
   * Filled from R.id.onboarding_background_image, the only lookup that sits between the guidelines
   * and the buttons in bind's order.
   */
  @NonNull
  public final ImageView onboardingBackgroundImage;

  /**
   * First of thirty ImageView button fields in three series of ten. Each field name drops the
   * underscores of its id, so onboardingButton105 comes from R.id.onboarding_button_1_05 and
   * onboardingButton390 from R.id.onboarding_button_3_90.
   */
  @NonNull
  public final ImageView onboardingButton105;

  @NonNull
  public final ImageView onboardingButton110;

  @NonNull
  public final ImageView onboardingButton120;

  @NonNull
  public final ImageView onboardingButton130;

  @NonNull
  public final ImageView onboardingButton140;

  @NonNull
  public final ImageView onboardingButton150;

  @NonNull
  public final ImageView onboardingButton160;

  @NonNull
  public final ImageView onboardingButton170;

  @NonNull
  public final ImageView onboardingButton180;

  @NonNull
  public final ImageView onboardingButton190;

  @NonNull
  public final ImageView onboardingButton205;

  @NonNull
  public final ImageView onboardingButton210;

  @NonNull
  public final ImageView onboardingButton220;

  @NonNull
  public final ImageView onboardingButton230;

  @NonNull
  public final ImageView onboardingButton240;

  @NonNull
  public final ImageView onboardingButton250;

  @NonNull
  public final ImageView onboardingButton260;

  @NonNull
  public final ImageView onboardingButton270;

  @NonNull
  public final ImageView onboardingButton280;

  @NonNull
  public final ImageView onboardingButton290;

  @NonNull
  public final ImageView onboardingButton305;

  @NonNull
  public final ImageView onboardingButton310;

  @NonNull
  public final ImageView onboardingButton320;

  @NonNull
  public final ImageView onboardingButton330;

  @NonNull
  public final ImageView onboardingButton340;

  @NonNull
  public final ImageView onboardingButton350;

  @NonNull
  public final ImageView onboardingButton360;

  @NonNull
  public final ImageView onboardingButton370;

  @NonNull
  public final ImageView onboardingButton380;

  @NonNull
  public final ImageView onboardingButton390;

  /**
   * Private, so bind is the only way to get an instance. The arguments are positional and many
   * share a type, so swapping two Guideline or two ImageView arguments in bind's call would still
   * compile but would bind the wrong views.
   */
  private FragmentOnboardingPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline05, @NonNull Guideline guideline10,
      @NonNull Guideline guideline20, @NonNull Guideline guideline30,
      @NonNull Guideline guideline40, @NonNull Guideline guideline50,
      @NonNull Guideline guideline60, @NonNull Guideline guideline70,
      @NonNull Guideline guideline80, @NonNull Guideline guideline90,
      @NonNull ImageView onboardingBackgroundImage, @NonNull ImageView onboardingButton105,
      @NonNull ImageView onboardingButton110, @NonNull ImageView onboardingButton120,
      @NonNull ImageView onboardingButton130, @NonNull ImageView onboardingButton140,
      @NonNull ImageView onboardingButton150, @NonNull ImageView onboardingButton160,
      @NonNull ImageView onboardingButton170, @NonNull ImageView onboardingButton180,
      @NonNull ImageView onboardingButton190, @NonNull ImageView onboardingButton205,
      @NonNull ImageView onboardingButton210, @NonNull ImageView onboardingButton220,
      @NonNull ImageView onboardingButton230, @NonNull ImageView onboardingButton240,
      @NonNull ImageView onboardingButton250, @NonNull ImageView onboardingButton260,
      @NonNull ImageView onboardingButton270, @NonNull ImageView onboardingButton280,
      @NonNull ImageView onboardingButton290, @NonNull ImageView onboardingButton305,
      @NonNull ImageView onboardingButton310, @NonNull ImageView onboardingButton320,
      @NonNull ImageView onboardingButton330, @NonNull ImageView onboardingButton340,
      @NonNull ImageView onboardingButton350, @NonNull ImageView onboardingButton360,
      @NonNull ImageView onboardingButton370, @NonNull ImageView onboardingButton380,
      @NonNull ImageView onboardingButton390) {
    // These are plain reference stores with no null checks; the non-null guarantee comes entirely
    // from bind rejecting any missing view before it calls this constructor.
    this.rootView = rootView;
    this.guideline05 = guideline05;
    this.guideline10 = guideline10;
    this.guideline20 = guideline20;
    this.guideline30 = guideline30;
    this.guideline40 = guideline40;
    this.guideline50 = guideline50;
    this.guideline60 = guideline60;
    this.guideline70 = guideline70;
    this.guideline80 = guideline80;
    this.guideline90 = guideline90;
    this.onboardingBackgroundImage = onboardingBackgroundImage;
    this.onboardingButton105 = onboardingButton105;
    this.onboardingButton110 = onboardingButton110;
    this.onboardingButton120 = onboardingButton120;
    this.onboardingButton130 = onboardingButton130;
    this.onboardingButton140 = onboardingButton140;
    this.onboardingButton150 = onboardingButton150;
    this.onboardingButton160 = onboardingButton160;
    this.onboardingButton170 = onboardingButton170;
    this.onboardingButton180 = onboardingButton180;
    this.onboardingButton190 = onboardingButton190;
    this.onboardingButton205 = onboardingButton205;
    this.onboardingButton210 = onboardingButton210;
    this.onboardingButton220 = onboardingButton220;
    this.onboardingButton230 = onboardingButton230;
    this.onboardingButton240 = onboardingButton240;
    this.onboardingButton250 = onboardingButton250;
    this.onboardingButton260 = onboardingButton260;
    this.onboardingButton270 = onboardingButton270;
    this.onboardingButton280 = onboardingButton280;
    this.onboardingButton290 = onboardingButton290;
    this.onboardingButton305 = onboardingButton305;
    this.onboardingButton310 = onboardingButton310;
    this.onboardingButton320 = onboardingButton320;
    this.onboardingButton330 = onboardingButton330;
    this.onboardingButton340 = onboardingButton340;
    this.onboardingButton350 = onboardingButton350;
    this.onboardingButton360 = onboardingButton360;
    this.onboardingButton370 = onboardingButton370;
    this.onboardingButton380 = onboardingButton380;
    this.onboardingButton390 = onboardingButton390;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with a null parent means LayoutInflater has no container to build layout params
    // from, so layout_ attributes on the root element are dropped; use the three-argument form
    // when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets LayoutInflater build layout params for the root from its layout_
    // attributes. Passing false makes inflate return the inflated root itself rather than the
    // parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_onboarding_page, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it directly;
    // with false, the root is returned unattached.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing child surfaces here as bind's NullPointerException, and by then the root may
    // already have been added to parent.
    return bind(root);
  }

  /**
   * Works on any root that is already inflated. Each lookup uses ViewBindings.findChildViewById,
   * which searches the root's children and their descendants but never matches the root view
   * itself.
   */
  @NonNull
  public static FragmentOnboardingPageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view, which goes into the error message.
    int id;
    // The labeled block lets every failed lookup jump to the single error path below, with id
    // still holding the id that failed. The block is never left by falling off its end, because it
    // ends in a return.
    missingId: {
      // The check order decides which id is reported when several are missing. For example, with
      // both guideline_10 and onboarding_button_1_05 absent, bind stops at guideline_10 and that
      // is the name in the message.
      id = R.id.guideline_05;
      Guideline guideline05 = ViewBindings.findChildViewById(rootView, id);
      if (guideline05 == null) {
        break missingId;
      }

      id = R.id.guideline_10;
      Guideline guideline10 = ViewBindings.findChildViewById(rootView, id);
      if (guideline10 == null) {
        break missingId;
      }

      id = R.id.guideline_20;
      Guideline guideline20 = ViewBindings.findChildViewById(rootView, id);
      if (guideline20 == null) {
        break missingId;
      }

      id = R.id.guideline_30;
      Guideline guideline30 = ViewBindings.findChildViewById(rootView, id);
      if (guideline30 == null) {
        break missingId;
      }

      id = R.id.guideline_40;
      Guideline guideline40 = ViewBindings.findChildViewById(rootView, id);
      if (guideline40 == null) {
        break missingId;
      }

      id = R.id.guideline_50;
      Guideline guideline50 = ViewBindings.findChildViewById(rootView, id);
      if (guideline50 == null) {
        break missingId;
      }

      id = R.id.guideline_60;
      Guideline guideline60 = ViewBindings.findChildViewById(rootView, id);
      if (guideline60 == null) {
        break missingId;
      }

      id = R.id.guideline_70;
      Guideline guideline70 = ViewBindings.findChildViewById(rootView, id);
      if (guideline70 == null) {
        break missingId;
      }

      id = R.id.guideline_80;
      Guideline guideline80 = ViewBindings.findChildViewById(rootView, id);
      if (guideline80 == null) {
        break missingId;
      }

      id = R.id.guideline_90;
      Guideline guideline90 = ViewBindings.findChildViewById(rootView, id);
      if (guideline90 == null) {
        break missingId;
      }

      // Checked after all ten guidelines, so a layout missing both this image and a guideline
      // reports the guideline.
      id = R.id.onboarding_background_image;
      ImageView onboardingBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingBackgroundImage == null) {
        break missingId;
      }

      // The thirty button lookups run series by series, 1_05 to 1_90, then 2_05 to 2_90, then 3_05
      // to 3_90, matching the constructor's parameter order.
      id = R.id.onboarding_button_1_05;
      ImageView onboardingButton105 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton105 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_1_10;
      ImageView onboardingButton110 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton110 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_1_20;
      ImageView onboardingButton120 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton120 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_1_30;
      ImageView onboardingButton130 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton130 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_1_40;
      ImageView onboardingButton140 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton140 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_1_50;
      ImageView onboardingButton150 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton150 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_1_60;
      ImageView onboardingButton160 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton160 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_1_70;
      ImageView onboardingButton170 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton170 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_1_80;
      ImageView onboardingButton180 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton180 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_1_90;
      ImageView onboardingButton190 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton190 == null) {
        break missingId;
      }

      // Start of the second series; a failure anywhere from here on means the first ten buttons
      // were all found.
      id = R.id.onboarding_button_2_05;
      ImageView onboardingButton205 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton205 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_2_10;
      ImageView onboardingButton210 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton210 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_2_20;
      ImageView onboardingButton220 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton220 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_2_30;
      ImageView onboardingButton230 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton230 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_2_40;
      ImageView onboardingButton240 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton240 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_2_50;
      ImageView onboardingButton250 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton250 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_2_60;
      ImageView onboardingButton260 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton260 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_2_70;
      ImageView onboardingButton270 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton270 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_2_80;
      ImageView onboardingButton280 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton280 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_2_90;
      ImageView onboardingButton290 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton290 == null) {
        break missingId;
      }

      // Start of the third series, which follows the same pattern of suffixes as the first two.
      id = R.id.onboarding_button_3_05;
      ImageView onboardingButton305 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton305 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_3_10;
      ImageView onboardingButton310 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton310 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_3_20;
      ImageView onboardingButton320 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton320 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_3_30;
      ImageView onboardingButton330 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton330 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_3_40;
      ImageView onboardingButton340 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton340 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_3_50;
      ImageView onboardingButton350 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton350 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_3_60;
      ImageView onboardingButton360 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton360 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_3_70;
      ImageView onboardingButton370 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton370 == null) {
        break missingId;
      }

      id = R.id.onboarding_button_3_80;
      ImageView onboardingButton380 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton380 == null) {
        break missingId;
      }

      // Last required view; reaching the return below means all forty-one lookups returned
      // non-null.
      id = R.id.onboarding_button_3_90;
      ImageView onboardingButton390 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingButton390 == null) {
        break missingId;
      }

      // The cast happens only here, after every child has been found, so a root that is not a
      // ConstraintLayout passes all lookups and then fails with ClassCastException instead of the
      // missing-view error.
      return new FragmentOnboardingPageBinding((ConstraintLayout) rootView, guideline05,
          guideline10, guideline20, guideline30, guideline40, guideline50, guideline60, guideline70,
          guideline80, guideline90, onboardingBackgroundImage, onboardingButton105,
          onboardingButton110, onboardingButton120, onboardingButton130, onboardingButton140,
          onboardingButton150, onboardingButton160, onboardingButton170, onboardingButton180,
          onboardingButton190, onboardingButton205, onboardingButton210, onboardingButton220,
          onboardingButton230, onboardingButton240, onboardingButton250, onboardingButton260,
          onboardingButton270, onboardingButton280, onboardingButton290, onboardingButton305,
          onboardingButton310, onboardingButton320, onboardingButton330, onboardingButton340,
          onboardingButton350, onboardingButton360, onboardingButton370, onboardingButton380,
          onboardingButton390);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name so the message points at the view in the layout XML; it throws
    // Resources.NotFoundException if id names no resource.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of inflate and bind are not forced to catch
    // it; it signals a layout that lacks a view this binding requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
