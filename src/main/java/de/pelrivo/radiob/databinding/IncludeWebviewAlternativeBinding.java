/*
 * Holds typed references to the views of include_webview_alternative: a WebView with header views,
 * a progress bar, a barrier and six image buttons. The inflate overloads create the layout and
 * hand its root to bind. bind can also wrap a root that was inflated elsewhere. bind requires all
 * twelve children and throws on the first one it cannot find, so the fields are never null once an
 * instance exists.
 */
package de.pelrivo.radiob.databinding;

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

import de.pelrivo.radiob.R;

public final class IncludeWebviewAlternativeBinding implements ViewBinding {

  /**
   * This is the view given to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton webAltBack;

  /**
   * This is a Barrier helper. Like every other field here it must be present, or bind throws.
   */
  @NonNull
  public final Barrier webAltBarrierNav;

  @NonNull
  public final ImageButton webAltClose;

  @NonNull
  public final ImageButton webAltForward;

  /**
   * Typed only as View, so bind accepts any view class under this id. The same holds for
   * webAltNavBg.
   */
  @NonNull
  public final View webAltHeader;

  @NonNull
  public final TextView webAltHeaderText;

  @NonNull
  public final ImageButton webAltLaunch;

  @NonNull
  public final View webAltNavBg;

  @NonNull
  public final ProgressBar webAltProgress;

  @NonNull
  public final ImageButton webAltRefresh;

  @NonNull
  public final ImageButton webAltShare;

  @NonNull
  public final WebView webAltWebview;

  /**
   * Only bind calls this, after all twelve lookups have succeeded.
   */
  private IncludeWebviewAlternativeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton webAltBack, @NonNull Barrier webAltBarrierNav,
      @NonNull ImageButton webAltClose, @NonNull ImageButton webAltForward,
      @NonNull View webAltHeader, @NonNull TextView webAltHeaderText,
      @NonNull ImageButton webAltLaunch, @NonNull View webAltNavBg,
      @NonNull ProgressBar webAltProgress, @NonNull ImageButton webAltRefresh,
      @NonNull ImageButton webAltShare, @NonNull WebView webAltWebview) {
    this.rootView = rootView;
    this.webAltBack = webAltBack;
    this.webAltBarrierNav = webAltBarrierNav;
    this.webAltClose = webAltClose;
    this.webAltForward = webAltForward;
    this.webAltHeader = webAltHeader;
    this.webAltHeaderText = webAltHeaderText;
    this.webAltLaunch = webAltLaunch;
    this.webAltNavBg = webAltNavBg;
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

  /**
   * A shortcut for inflating with a null parent and no attaching. The root then gets no layout
   * params from a parent.
   */
  @NonNull
  public static IncludeWebviewAlternativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeWebviewAlternativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately because inflating with attach set to true would return the
    // parent instead of the layout root that bind needs. Passing true for attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.include_webview_alternative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeWebviewAlternativeBinding bind(@NonNull View rootView) {
    // Declared before the block so that the failing id survives the break and can be named in the
    // exception.
    int id;
    // Lookups run in the listed order and stop at the first null. Nothing is built unless all
    // twelve succeed.
    missingId: {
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

      // If the root itself is not a ConstraintLayout, this throws ClassCastException rather than
      // the NullPointerException below.
      return new IncludeWebviewAlternativeBinding((ConstraintLayout) rootView, webAltBack,
          webAltBarrierNav, webAltClose, webAltForward, webAltHeader, webAltHeaderText,
          webAltLaunch, webAltNavBg, webAltProgress, webAltRefresh, webAltShare, webAltWebview);
    }
    // Example: in a layout without web_alt_progress, the first eight lookups pass and the break
    // leaves id set to R.id.web_alt_progress. The message names that resource, and web_alt_refresh
    // and everything after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
