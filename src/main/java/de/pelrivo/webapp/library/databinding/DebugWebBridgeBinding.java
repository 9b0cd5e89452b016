/*
 * Holds typed references to the debug_web_bridge layout: ten player buttons, an EditText, a
 * SeekBar and two TextViews, all under a root ConstraintLayout. Control goes through inflate to
 * bind, or straight to bind for an existing root. bind checks all fourteen children in a fixed
 * order before building the binding. The first child that is absent stops the checks and becomes
 * the named view in the thrown exception.
 */
package de.pelrivo.webapp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.pelrivo.webapp.library.R;

public final class DebugWebBridgeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each field is a required child; bind never leaves one null, so callers can use them without
   * checks.
   */
  @NonNull
  public final Button debugBtnPlayerCanSeek;

  @NonNull
  public final Button debugBtnPlayerGetLength;

  @NonNull
  public final Button debugBtnPlayerGetPosition;

  @NonNull
  public final Button debugBtnPlayerGetStatus;

  @NonNull
  public final Button debugBtnPlayerPause;

  @NonNull
  public final Button debugBtnPlayerPlay;

  @NonNull
  public final Button debugBtnPlayerPlayVideo;

  @NonNull
  public final Button debugBtnPlayerSeek;

  @NonNull
  public final Button debugBtnPlayerSkipSec;

  @NonNull
  public final Button debugBtnPlayerStop;

  /**
   * The only editable field; since it is typed EditText, the view with this ID must be an EditText
   * or a subclass, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final EditText debugEditPlayerSkipSec;

  @NonNull
  public final TextView debugHeaderPlayer;

  /**
   * Typed SeekBar, so the layout view under this ID must be a SeekBar for bind to succeed.
   */
  @NonNull
  public final SeekBar debugSeekbarPlayerSeekto;

  @NonNull
  public final TextView debugTitle;

  /**
   * Private: instances come only from bind, which has already checked every argument.
   */
  private DebugWebBridgeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button debugBtnPlayerCanSeek, @NonNull Button debugBtnPlayerGetLength,
      @NonNull Button debugBtnPlayerGetPosition, @NonNull Button debugBtnPlayerGetStatus,
      @NonNull Button debugBtnPlayerPause, @NonNull Button debugBtnPlayerPlay,
      @NonNull Button debugBtnPlayerPlayVideo, @NonNull Button debugBtnPlayerSeek,
      @NonNull Button debugBtnPlayerSkipSec, @NonNull Button debugBtnPlayerStop,
      @NonNull EditText debugEditPlayerSkipSec, @NonNull TextView debugHeaderPlayer,
      @NonNull SeekBar debugSeekbarPlayerSeekto, @NonNull TextView debugTitle) {
    this.rootView = rootView;
    this.debugBtnPlayerCanSeek = debugBtnPlayerCanSeek;
    this.debugBtnPlayerGetLength = debugBtnPlayerGetLength;
    this.debugBtnPlayerGetPosition = debugBtnPlayerGetPosition;
    this.debugBtnPlayerGetStatus = debugBtnPlayerGetStatus;
    this.debugBtnPlayerPause = debugBtnPlayerPause;
    this.debugBtnPlayerPlay = debugBtnPlayerPlay;
    this.debugBtnPlayerPlayVideo = debugBtnPlayerPlayVideo;
    this.debugBtnPlayerSeek = debugBtnPlayerSeek;
    this.debugBtnPlayerSkipSec = debugBtnPlayerSkipSec;
    this.debugBtnPlayerStop = debugBtnPlayerStop;
    this.debugEditPlayerSkipSec = debugEditPlayerSkipSec;
    this.debugHeaderPlayer = debugHeaderPlayer;
    this.debugSeekbarPlayerSeekto = debugSeekbarPlayerSeekto;
    this.debugTitle = debugTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugWebBridgeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent: the root gets no layout params from one and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugWebBridgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false; when attaching is asked for, addView adds the root by
    // hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.debug_web_bridge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugWebBridgeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Lookups run in the same order as the fields, so when several children are absent, the
      // first in this order is the one reported.
      id = R.id.debug_btn_player_can_seek;
      Button debugBtnPlayerCanSeek = ViewBindings.findChildViewById(rootView, id);
      if (debugBtnPlayerCanSeek == null) {
        break missingId;
      }

      id = R.id.debug_btn_player_get_length;
      Button debugBtnPlayerGetLength = ViewBindings.findChildViewById(rootView, id);
      if (debugBtnPlayerGetLength == null) {
        break missingId;
      }

      id = R.id.debug_btn_player_get_position;
      Button debugBtnPlayerGetPosition = ViewBindings.findChildViewById(rootView, id);
      if (debugBtnPlayerGetPosition == null) {
        break missingId;
      }

      id = R.id.debug_btn_player_get_status;
      Button debugBtnPlayerGetStatus = ViewBindings.findChildViewById(rootView, id);
      if (debugBtnPlayerGetStatus == null) {
        break missingId;
      }

      id = R.id.debug_btn_player_pause;
      Button debugBtnPlayerPause = ViewBindings.findChildViewById(rootView, id);
      if (debugBtnPlayerPause == null) {
        break missingId;
      }

      id = R.id.debug_btn_player_play;
      Button debugBtnPlayerPlay = ViewBindings.findChildViewById(rootView, id);
      if (debugBtnPlayerPlay == null) {
        break missingId;
      }

      id = R.id.debug_btn_player_play_video;
      Button debugBtnPlayerPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (debugBtnPlayerPlayVideo == null) {
        break missingId;
      }

      id = R.id.debug_btn_player_seek;
      Button debugBtnPlayerSeek = ViewBindings.findChildViewById(rootView, id);
      if (debugBtnPlayerSeek == null) {
        break missingId;
      }

      id = R.id.debug_btn_player_skip_sec;
      Button debugBtnPlayerSkipSec = ViewBindings.findChildViewById(rootView, id);
      if (debugBtnPlayerSkipSec == null) {
        break missingId;
      }

      id = R.id.debug_btn_player_stop;
      Button debugBtnPlayerStop = ViewBindings.findChildViewById(rootView, id);
      if (debugBtnPlayerStop == null) {
        break missingId;
      }

      // Typed lookups beyond plain Buttons start here; a view of the wrong type throws
      // ClassCastException rather than reaching the missing-ID path.
      id = R.id.debug_edit_player_skip_sec;
      EditText debugEditPlayerSkipSec = ViewBindings.findChildViewById(rootView, id);
      if (debugEditPlayerSkipSec == null) {
        break missingId;
      }

      id = R.id.debug_header_player;
      TextView debugHeaderPlayer = ViewBindings.findChildViewById(rootView, id);
      if (debugHeaderPlayer == null) {
        break missingId;
      }

      id = R.id.debug_seekbar_player_seekto;
      SeekBar debugSeekbarPlayerSeekto = ViewBindings.findChildViewById(rootView, id);
      if (debugSeekbarPlayerSeekto == null) {
        break missingId;
      }

      // The last check; passing it means all fourteen children were found.
      id = R.id.debug_title;
      TextView debugTitle = ViewBindings.findChildViewById(rootView, id);
      if (debugTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, so a root of another type passes all
      // fourteen checks and then fails with ClassCastException.
      return new DebugWebBridgeBinding((ConstraintLayout) rootView, debugBtnPlayerCanSeek,
          debugBtnPlayerGetLength, debugBtnPlayerGetPosition, debugBtnPlayerGetStatus,
          debugBtnPlayerPause, debugBtnPlayerPlay, debugBtnPlayerPlayVideo, debugBtnPlayerSeek,
          debugBtnPlayerSkipSec, debugBtnPlayerStop, debugEditPlayerSkipSec, debugHeaderPlayer,
          debugSeekbarPlayerSeekto, debugTitle);
    }
    // id still holds the failing lookup; a layout without debug_title, for example, yields a
    // message ending in :id/debug_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
