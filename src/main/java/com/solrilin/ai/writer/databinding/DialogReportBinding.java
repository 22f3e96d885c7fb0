/*
 * Binds the dialog_report layout, exposing a close icon, a notice title and description, and two
 * FrameLayout containers for cancel and continue. inflate parses the layout and hands its root to
 * bind. bind checks the five children in field order, stops at the first absent one, and builds
 * the instance only when all exist. The labeled block makes success a return from inside it and
 * failure a single throw after it.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

public final class DialogReportBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView icClose;

  @NonNull
  public final AppCompatTextView tvNotice;

  @NonNull
  public final AppCompatTextView tvNoticeDescription;

  @NonNull
  public final FrameLayout viewCancel;

  @NonNull
  public final FrameLayout viewContinue;

  /**
   * The constructor is reachable only through bind, which guarantees that each field it receives
   * is non-null.
   */
  private DialogReportBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView icClose,
      @NonNull AppCompatTextView tvNotice, @NonNull AppCompatTextView tvNoticeDescription,
      @NonNull FrameLayout viewCancel, @NonNull FrameLayout viewContinue) {
    this.rootView = rootView;
    this.icClose = icClose;
    this.tvNotice = tvNotice;
    this.tvNoticeDescription = tvNoticeDescription;
    this.viewCancel = viewCancel;
    this.viewContinue = viewContinue;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReportBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no container-derived layout parameters and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching happens on the next line only when asked, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReportBinding bind(@NonNull View rootView) {
    // Each lookup overwrites id before searching, so the throw after the block reports exactly the
    // view that broke out.
    int id;
    missingId: {
      id = R.id.icClose;
      AppCompatImageView icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.tvNotice;
      AppCompatTextView tvNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvNotice == null) {
        break missingId;
      }

      id = R.id.tvNoticeDescription;
      AppCompatTextView tvNoticeDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvNoticeDescription == null) {
        break missingId;
      }

      id = R.id.viewCancel;
      FrameLayout viewCancel = ViewBindings.findChildViewById(rootView, id);
      if (viewCancel == null) {
        break missingId;
      }

      id = R.id.viewContinue;
      FrameLayout viewContinue = ViewBindings.findChildViewById(rootView, id);
      if (viewContinue == null) {
        break missingId;
      }

      // Reaching this return means all five lookups succeeded; a root that is not a FrameLayout
      // fails the cast with a ClassCastException instead.
      return new DialogReportBinding((FrameLayout) rootView, icClose, tvNotice, tvNoticeDescription,
          viewCancel, viewContinue);
    }
    // For example, a missing viewCancel gives "Missing required view with ID:
    // com.solrilin.ai.writer:id/viewCancel".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
