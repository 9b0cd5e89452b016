/*
 * Binds the listitem_gallery layout, whose root RelativeLayout is exposed both through getRoot and
 * as listitemGalleryImage, alongside an overlay LinearLayout and two TextViews. inflate builds the
 * tree and hands it to bind, which resolves the three children by id. All three are required, and
 * bind throws naming the first one not found, so a returned binding never has a null field.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.pelrivo.webapp.library.R;

public final class ListitemGalleryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the root view itself, not a separate child, so changes made through it also apply to
   * getRoot.
   */
  @NonNull
  public final RelativeLayout listitemGalleryImage;

  @NonNull
  public final LinearLayout listitemGalleryOverlayBox;

  @NonNull
  public final TextView listitemGalleryPage;

  @NonNull
  public final TextView listitemGalleryText;

  private ListitemGalleryBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout listitemGalleryImage,
      @NonNull LinearLayout listitemGalleryOverlayBox, @NonNull TextView listitemGalleryPage,
      @NonNull TextView listitemGalleryText) {
    this.rootView = rootView;
    this.listitemGalleryImage = listitemGalleryImage;
    this.listitemGalleryOverlayBox = listitemGalleryOverlayBox;
    this.listitemGalleryPage = listitemGalleryPage;
    this.listitemGalleryText = listitemGalleryText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams for the root. Attaching goes through the explicit
    // addView, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.listitem_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemGalleryBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in `id`.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException before any missing child is reported. id stays unset here because
      // nothing can be missing at this step.
      RelativeLayout listitemGalleryImage = (RelativeLayout) rootView;

      // If both the overlay box and the page text are absent, only listitem_gallery_overlay_box is
      // reported, since lookups stop at the first failure.
      id = R.id.listitem_gallery_overlay_box;
      LinearLayout listitemGalleryOverlayBox = ViewBindings.findChildViewById(rootView, id);
      if (listitemGalleryOverlayBox == null) {
        break missingId;
      }

      id = R.id.listitem_gallery_page;
      TextView listitemGalleryPage = ViewBindings.findChildViewById(rootView, id);
      if (listitemGalleryPage == null) {
        break missingId;
      }

      id = R.id.listitem_gallery_text;
      TextView listitemGalleryText = ViewBindings.findChildViewById(rootView, id);
      if (listitemGalleryText == null) {
        break missingId;
      }

      return new ListitemGalleryBinding((RelativeLayout) rootView, listitemGalleryImage,
          listitemGalleryOverlayBox, listitemGalleryPage, listitemGalleryText);
    }
    // Only reached through a break, when id holds the last lookup tried. getResourceName turns it
    // into a name like package:id/listitem_gallery_text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
