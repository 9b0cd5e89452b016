/*
 * Binds the konsole_custom_dialog layout: a root ConstraintLayout holding one ImageButton, four
 * TextViews and two plain Views, all exposed as typed fields. inflate creates the view tree, and
 * bind resolves all seven children by id. Every child is required, so bind either returns a
 * binding with all fields set or throws a NullPointerException naming the first id it could not
 * find. The instance holds nothing but these final references, taken once at bind time.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.pelrivo.webapp.library.R;

public final class KonsoleCustomDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so callers reach anything beyond View methods only by casting.
   */
  @NonNull
  public final View invisibleViewForVirtualBottomMarginOfBlackBg;

  @NonNull
  public final View konsoleDialogBgView;

  @NonNull
  public final ImageButton konsoleDialogCloseBtn;

  @NonNull
  public final TextView konsoleDialogLink;

  @NonNull
  public final TextView konsoleDialogMainBtn;

  @NonNull
  public final TextView konsoleDialogText;

  @NonNull
  public final TextView konsoleDialogTitle;

  private KonsoleCustomDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View invisibleViewForVirtualBottomMarginOfBlackBg, @NonNull View konsoleDialogBgView,
      @NonNull ImageButton konsoleDialogCloseBtn, @NonNull TextView konsoleDialogLink,
      @NonNull TextView konsoleDialogMainBtn, @NonNull TextView konsoleDialogText,
      @NonNull TextView konsoleDialogTitle) {
    this.rootView = rootView;
    this.invisibleViewForVirtualBottomMarginOfBlackBg = invisibleViewForVirtualBottomMarginOfBlackBg;
    this.konsoleDialogBgView = konsoleDialogBgView;
    this.konsoleDialogCloseBtn = konsoleDialogCloseBtn;
    this.konsoleDialogLink = konsoleDialogLink;
    this.konsoleDialogMainBtn = konsoleDialogMainBtn;
    this.konsoleDialogText = konsoleDialogText;
    this.konsoleDialogTitle = konsoleDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view bind received, cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static KonsoleCustomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KonsoleCustomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's LayoutParams. The addView below does the
    // attaching and throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.konsole_custom_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KonsoleCustomDialogBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in `id`.
    int id;
    missingId: {
      // Children are checked in this order. The first absent one ends the search, and its id is
      // the one reported even when later views are missing too.
      id = R.id.invisible_view_for_virtual_bottom_margin_of_black_bg;
      View invisibleViewForVirtualBottomMarginOfBlackBg = ViewBindings.findChildViewById(rootView, id);
      if (invisibleViewForVirtualBottomMarginOfBlackBg == null) {
        break missingId;
      }

      id = R.id.konsole_dialog_bg_view;
      View konsoleDialogBgView = ViewBindings.findChildViewById(rootView, id);
      if (konsoleDialogBgView == null) {
        break missingId;
      }

      id = R.id.konsole_dialog_close_btn;
      ImageButton konsoleDialogCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (konsoleDialogCloseBtn == null) {
        break missingId;
      }

      id = R.id.konsole_dialog_link;
      TextView konsoleDialogLink = ViewBindings.findChildViewById(rootView, id);
      if (konsoleDialogLink == null) {
        break missingId;
      }

      id = R.id.konsole_dialog_main_btn;
      TextView konsoleDialogMainBtn = ViewBindings.findChildViewById(rootView, id);
      if (konsoleDialogMainBtn == null) {
        break missingId;
      }

      id = R.id.konsole_dialog_text;
      TextView konsoleDialogText = ViewBindings.findChildViewById(rootView, id);
      if (konsoleDialogText == null) {
        break missingId;
      }

      id = R.id.konsole_dialog_title;
      TextView konsoleDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (konsoleDialogTitle == null) {
        break missingId;
      }

      // The root cast happens only after all seven lookups succeed, so a layout with the right
      // children under a different root type fails here with ClassCastException.
      return new KonsoleCustomDialogBinding((ConstraintLayout) rootView,
          invisibleViewForVirtualBottomMarginOfBlackBg, konsoleDialogBgView, konsoleDialogCloseBtn,
          konsoleDialogLink, konsoleDialogMainBtn, konsoleDialogText, konsoleDialogTitle);
    }
    // Only reached through a break. id holds the failed lookup, and getResourceName renders it as
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
