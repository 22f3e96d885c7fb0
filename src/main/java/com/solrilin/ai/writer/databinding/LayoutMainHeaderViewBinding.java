/*
 * Wraps the main header layout, a FrameLayout holding one MainHeaderView, so callers get that view
 * as a typed field. inflate routes to bind, which finds the view by id or throws.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.views.MainHeaderView;

public final class LayoutMainHeaderViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MainHeaderView headerView;

  private LayoutMainHeaderViewBinding(@NonNull FrameLayout rootView,
      @NonNull MainHeaderView headerView) {
    this.rootView = rootView;
    this.headerView = headerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMainHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMainHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the FrameLayout itself is returned. parent only shapes layout
    // params, and attachToParent true needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.layout_main_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMainHeaderViewBinding bind(@NonNull View rootView) {
    int id = R.id.headerView;
    MainHeaderView headerView = ViewBindings.findChildViewById(rootView, id);
    if (headerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // With a single lookup no labeled block is needed. The cast assumes the bound root is a
    // FrameLayout and throws ClassCastException otherwise.
    return new LayoutMainHeaderViewBinding((FrameLayout) rootView, headerView);
  }
}
