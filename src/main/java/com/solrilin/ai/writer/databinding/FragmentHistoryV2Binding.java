/*
 * Binds the fragment_history_v2 layout, whose header view and history list are the only two views
 * it exposes. Either inflate overload ends in bind, which requires both views and a
 * ConstraintLayout root before it builds an instance.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.views.MainHeaderView;
import com.solrilin.ai.writer.views.ScrollableRecyclerView;

public final class FragmentHistoryV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MainHeaderView headerView;

  @NonNull
  public final ScrollableRecyclerView rcvHistory;

  private FragmentHistoryV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull MainHeaderView headerView, @NonNull ScrollableRecyclerView rcvHistory) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.rcvHistory = rcvHistory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets parent's layout params be applied to the root while
    // bind still gets the root back. The separate addView then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_history_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryV2Binding bind(@NonNull View rootView) {
    // Breaks out of missingId with the id of the first absent view.
    int id;
    missingId: {
      // The ids here are snake_case (header_view, rcv_history) while the fields are camel-case, so
      // a search in the layout must use the id names.
      id = R.id.header_view;
      MainHeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.rcv_history;
      ScrollableRecyclerView rcvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rcvHistory == null) {
        break missingId;
      }

      return new FragmentHistoryV2Binding((ConstraintLayout) rootView, headerView, rcvHistory);
    }
    // If header_view is absent, id still holds it when the block is left, so rcv_history is never
    // checked and the message names header_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
