/*
 * Binds layout_edit_history_bottom_bar. The root ConstraintLayout is exposed both privately and as
 * cslEditBottomBar, and two children are resolved by id. Either inflate overload produces the root
 * and passes it to bind, which returns a binding only when both children exist.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

public final class LayoutEditHistoryBottomBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same view as rootView; no separate lookup is made for it.
   */
  @NonNull
  public final ConstraintLayout cslEditBottomBar;

  @NonNull
  public final AppCompatImageView icDelete;

  @NonNull
  public final AppCompatTextView tvSelectAll;

  private LayoutEditHistoryBottomBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cslEditBottomBar, @NonNull AppCompatImageView icDelete,
      @NonNull AppCompatTextView tvSelectAll) {
    this.rootView = rootView;
    this.cslEditBottomBar = cslEditBottomBar;
    this.icDelete = icDelete;
    this.tvSelectAll = tvSelectAll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEditHistoryBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the result is detached and the caller is responsible for
    // adding getRoot to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEditHistoryBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_edit_history_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEditHistoryBottomBarBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Because the cast runs first, a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked.
      ConstraintLayout cslEditBottomBar = (ConstraintLayout) rootView;

      // Lookups run in this order, so if both children are absent the error names ic_delete, not
      // tv_select_all.
      id = R.id.ic_delete;
      AppCompatImageView icDelete = ViewBindings.findChildViewById(rootView, id);
      if (icDelete == null) {
        break missingId;
      }

      id = R.id.tv_select_all;
      AppCompatTextView tvSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAll == null) {
        break missingId;
      }

      return new LayoutEditHistoryBottomBarBinding((ConstraintLayout) rootView, cslEditBottomBar,
          icDelete, tvSelectAll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName. The exception type is
    // NullPointerException even though no null was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
