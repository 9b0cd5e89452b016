/*
 * Binds the close ImageView and TextView, a ViewPager and a TabLayout of the include_onboarding
 * layout to final fields. inflate optionally attaches the root to a parent before bind runs. bind
 * looks up the four ids in a fixed order and returns a binding only when all of them exist.
 * Otherwise it throws a NullPointerException with the name of the first missing id.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.pelrivo.webapp.library.R;

public final class IncludeOnboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only a reference; no listener is set here, so any closing behaviour belongs to whoever holds
   * the binding.
   */
  @NonNull
  public final ImageView articleGalleryCloseButton;

  @NonNull
  public final TextView articleGalleryCloseText;

  /**
   * The binding does not link onboardingPager with tabLayout; any adapter or tab setup has to be
   * done by the caller after bind.
   */
  @NonNull
  public final ViewPager onboardingPager;

  @NonNull
  public final TabLayout tabLayout;

  private IncludeOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView articleGalleryCloseButton, @NonNull TextView articleGalleryCloseText,
      @NonNull ViewPager onboardingPager, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.articleGalleryCloseButton = articleGalleryCloseButton;
    this.articleGalleryCloseText = articleGalleryCloseText;
    this.onboardingPager = onboardingPager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns this root. When attachment is requested, it is
    // done by addView on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.include_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeOnboardingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view, which goes into the error message.
    int id;
    // The lookups run close button, close text, pager, tabs; the first null jumps out of this
    // block with id naming that view.
    missingId: {
      id = R.id.article_gallery_close_button;
      ImageView articleGalleryCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (articleGalleryCloseButton == null) {
        break missingId;
      }

      id = R.id.article_gallery_close_text;
      TextView articleGalleryCloseText = ViewBindings.findChildViewById(rootView, id);
      if (articleGalleryCloseText == null) {
        break missingId;
      }

      id = R.id.onboarding_pager;
      ViewPager onboardingPager = ViewBindings.findChildViewById(rootView, id);
      if (onboardingPager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Reached only when all four views were found; the cast to ConstraintLayout throws
      // ClassCastException if the root has another type.
      return new IncludeOnboardingBinding((ConstraintLayout) rootView, articleGalleryCloseButton,
          articleGalleryCloseText, onboardingPager, tabLayout);
    }
    // getResourceName gives the id's package:type/entry name, which goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
