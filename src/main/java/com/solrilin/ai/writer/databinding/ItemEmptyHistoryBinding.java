/*
 * Binds the item_empty_history layout, a ConstraintLayout holding an icon and a title text, to
 * typed fields. Inflation goes through inflate, which passes the root to bind. bind finds
 * ic_history and then tv_title, and throws on the first one absent. The result gives direct access
 * to both views and the root.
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

public final class ItemEmptyHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icHistory;

  @NonNull
  public final AppCompatTextView tvTitle;

  private ItemEmptyHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView icHistory, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.icHistory = icHistory;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEmptyHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEmptyHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but never attaches; the manual addView below runs
    // only when asked and then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_empty_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEmptyHistoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    // Lookup order is ic_history then tv_title; if both are missing the message names ic_history,
    // since the search stops at the first miss.
    missingId: {
      id = R.id.ic_history;
      AppCompatImageView icHistory = ViewBindings.findChildViewById(rootView, id);
      if (icHistory == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a different root type fails with
      // ClassCastException.
      return new ItemEmptyHistoryBinding((ConstraintLayout) rootView, icHistory, tvTitle);
    }
    // Reached only by a break; the missing id's resource name becomes part of the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
