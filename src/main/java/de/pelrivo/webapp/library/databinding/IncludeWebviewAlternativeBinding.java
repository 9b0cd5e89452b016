/*
 * Binds the include_webview_alternative layout, exposing its root ConstraintLayout, a WebView, a
 * progress bar, a header view with text, six ImageButtons and a Barrier as typed fields. inflate
 * builds the view tree and passes it to bind, which looks up children by id in a fixed order.
 * Twelve lookups must succeed and two may fail. The first required view that is missing aborts
 * binding with a NullPointerException naming its id, so a returned binding has every non-null
 * field set.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.pelrivo.webapp.library.R;

public final class IncludeWebviewAlternativeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton webAltBack;

  @NonNull
  public final Barrier webAltBarrierNav;

  @NonNull
  public final ImageButton webAltClose;

  /**
   * Holds the root itself rather than a child, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout webAltConstraintLayout;

  @NonNull
  public final ImageButton webAltForward;

  @NonNull
  public final View webAltHeader;

  @NonNull
  public final TextView webAltHeaderText;

  @NonNull
  public final ImageButton webAltLaunch;

  @NonNull
  public final View webAltNavBg;

  /**
   * This field and webAltNavLimiterRight are the only child fields that may be null. They are null
   * whenever the bound tree has no view with that id, so callers must check them before use.
   */
  @Nullable
  public final View webAltNavLimiterLeft;

  @Nullable
  public final View webAltNavLimiterRight;

  @NonNull
  public final ProgressBar webAltProgress;

  @NonNull
  public final ImageButton webAltRefresh;

  @NonNull
  public final ImageButton webAltShare;

  @NonNull
  public final WebView webAltWebview;

  private IncludeWebviewAlternativeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton webAltBack, @NonNull Barrier webAltBarrierNav,
      @NonNull ImageButton webAltClose, @NonNull ConstraintLayout webAltConstraintLayout,
      @NonNull ImageButton webAltForward, @NonNull View webAltHeader,
      @NonNull TextView webAltHeaderText, @NonNull ImageButton webAltLaunch,
      @NonNull View webAltNavBg, @Nullable View webAltNavLimiterLeft,
      @Nullable View webAltNavLimiterRight, @NonNull ProgressBar webAltProgress,
      @NonNull ImageButton webAltRefresh, @NonNull ImageButton webAltShare,
      @NonNull WebView webAltWebview) {
    this.rootView = rootView;
    this.webAltBack = webAltBack;
    this.webAltBarrierNav = webAltBarrierNav;
    this.webAltClose = webAltClose;
    this.webAltConstraintLayout = webAltConstraintLayout;
    this.webAltForward = webAltForward;
    this.webAltHeader = webAltHeader;
    this.webAltHeaderText = webAltHeaderText;
    this.webAltLaunch = webAltLaunch;
    this.webAltNavBg = webAltNavBg;
    this.webAltNavLimiterLeft = webAltNavLimiterLeft;
    this.webAltNavLimiterRight = webAltNavLimiterRight;
    this.webAltProgress = webAltProgress;
    this.webAltRefresh = webAltRefresh;
    this.webAltShare = webAltShare;
    this.webAltWebview = webAltWebview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeWebviewAlternativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeWebviewAlternativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams for the root. Attaching happens through the explicit
    // addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.include_webview_alternative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeWebviewAlternativeBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in `id`.
    int id;
    missingId: {
      // Views are resolved in this order. The error names only the first required id that is not
      // found, even if later ones are also absent.
      id = R.id.web_alt_back;
      ImageButton webAltBack = ViewBindings.findChildViewById(rootView, id);
      if (webAltBack == null) {
        break missingId;
      }

      id = R.id.web_alt_barrier_nav;
      Barrier webAltBarrierNav = ViewBindings.findChildViewById(rootView, id);
      if (webAltBarrierNav == null) {
        break missingId;
      }

      id = R.id.web_alt_close;
      ImageButton webAltClose = ViewBindings.findChildViewById(rootView, id);
      if (webAltClose == null) {
        break missingId;
      }

      // No lookup happens here: the root is reused, and id keeps its previous value. Because the
      // cast sits after the first three lookups, a non-ConstraintLayout root with back, barrier
      // and close all present fails here with ClassCastException. If one of those three is
      // missing, the missing-view error comes first.
      ConstraintLayout webAltConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.web_alt_forward;
      ImageButton webAltForward = ViewBindings.findChildViewById(rootView, id);
      if (webAltForward == null) {
        break missingId;
      }

      id = R.id.web_alt_header;
      View webAltHeader = ViewBindings.findChildViewById(rootView, id);
      if (webAltHeader == null) {
        break missingId;
      }

      id = R.id.web_alt_header_text;
      TextView webAltHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (webAltHeaderText == null) {
        break missingId;
      }

      id = R.id.web_alt_launch;
      ImageButton webAltLaunch = ViewBindings.findChildViewById(rootView, id);
      if (webAltLaunch == null) {
        break missingId;
      }

      id = R.id.web_alt_nav_bg;
      View webAltNavBg = ViewBindings.findChildViewById(rootView, id);
      if (webAltNavBg == null) {
        break missingId;
      }

      // These two lookups have no null check, so a missing view leaves the field null instead of
      // aborting. id is overwritten by the web_alt_progress lookup before any further break can
      // happen, so the error message never names either limiter.
      id = R.id.web_alt_nav_limiter_left;
      View webAltNavLimiterLeft = ViewBindings.findChildViewById(rootView, id);

      id = R.id.web_alt_nav_limiter_right;
      View webAltNavLimiterRight = ViewBindings.findChildViewById(rootView, id);

      id = R.id.web_alt_progress;
      ProgressBar webAltProgress = ViewBindings.findChildViewById(rootView, id);
      if (webAltProgress == null) {
        break missingId;
      }

      id = R.id.web_alt_refresh;
      ImageButton webAltRefresh = ViewBindings.findChildViewById(rootView, id);
      if (webAltRefresh == null) {
        break missingId;
      }

      id = R.id.web_alt_share;
      ImageButton webAltShare = ViewBindings.findChildViewById(rootView, id);
      if (webAltShare == null) {
        break missingId;
      }

      id = R.id.web_alt_webview;
      WebView webAltWebview = ViewBindings.findChildViewById(rootView, id);
      if (webAltWebview == null) {
        break missingId;
      }

      // rootView was already cast successfully above, so this second cast cannot fail at this
      // point.
      return new IncludeWebviewAlternativeBinding((ConstraintLayout) rootView, webAltBack,
          webAltBarrierNav, webAltClose, webAltConstraintLayout, webAltForward, webAltHeader,
          webAltHeaderText, webAltLaunch, webAltNavBg, webAltNavLimiterLeft, webAltNavLimiterRight,
          webAltProgress, webAltRefresh, webAltShare, webAltWebview);
    }
    // Only reached through a break. getResourceName turns the id of the failed lookup into a
    // readable name such as package:id/web_alt_webview for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
