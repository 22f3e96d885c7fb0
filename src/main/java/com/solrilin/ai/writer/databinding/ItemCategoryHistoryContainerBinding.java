/*
 * Binds the item_category_history_container layout, a FrameLayout root holding one RecyclerView.
 * inflate inflates the layout and passes the root to bind, which looks up the RecyclerView and
 * returns the binding, or throws when the view is missing.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

public final class ItemCategoryHistoryContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The RecyclerView found under rcv_category_history_container; no adapter or layout manager is
   * set on it here.
   */
  @NonNull
  public final RecyclerView rcvCategoryHistoryContainer;

  private ItemCategoryHistoryContainerBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rcvCategoryHistoryContainer) {
    this.rootView = rootView;
    this.rcvCategoryHistoryContainer = rcvCategoryHistoryContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryHistoryContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryHistoryContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; the root is added by hand below when attachToParent is
    // true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_category_history_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryHistoryContainerBinding bind(@NonNull View rootView) {
    // With a single required child there is no labeled block; the check and the throw sit inline.
    int id = R.id.rcv_category_history_container;
    RecyclerView rcvCategoryHistoryContainer = ViewBindings.findChildViewById(rootView, id);
    if (rcvCategoryHistoryContainer == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The layout root must be a FrameLayout, or this cast throws ClassCastException.
    return new ItemCategoryHistoryContainerBinding((FrameLayout) rootView,
        rcvCategoryHistoryContainer);
  }
}
