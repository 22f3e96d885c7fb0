/*
 * Binds the activity_main layout to typed fields, so callers reach its ad container, bottom
 * navigation, divider, included edit-history bar and fragment container without doing their own id
 * lookups. Callers either inflate the layout through one of the inflate overloads, which end in
 * bind, or pass an already inflated root to bind directly. bind looks up each required child in a
 * fixed order. It then either builds the immutable holder or throws on the first id it cannot
 * find. The included bottom bar is exposed as its own binding object rather than as a plain view.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solrilin.ai.writer.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adsContainer;

  @NonNull
  public final BottomNavigationView bottomNavigationView;

  @NonNull
  public final View divider;

  /**
   * Wraps the included edit-history bar: bind finds that include's root by id and passes it to
   * LayoutEditHistoryBottomBarBinding.bind.
   */
  @NonNull
  public final LayoutEditHistoryBottomBarBinding layoutEditHistoryBottomBar;

  @NonNull
  public final FragmentContainerView mainContainer;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adsContainer, @NonNull BottomNavigationView bottomNavigationView,
      @NonNull View divider, @NonNull LayoutEditHistoryBottomBarBinding layoutEditHistoryBottomBar,
      @NonNull FragmentContainerView mainContainer) {
    this.rootView = rootView;
    this.adsContainer = adsContainer;
    this.bottomNavigationView = bottomNavigationView;
    this.divider = divider;
    this.layoutEditHistoryBottomBar = layoutEditHistoryBottomBar;
    this.mainContainer = mainContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root gets no parent-specific layout params and stays
    // detached; the caller places it, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so parent only supplies layout params; the
    // addView below then attaches explicitly, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.adsContainer;
      FrameLayout adsContainer = ViewBindings.findChildViewById(rootView, id);
      if (adsContainer == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_view;
      BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layout_edit_history_bottom_bar;
      View layoutEditHistoryBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditHistoryBottomBar == null) {
        break missingId;
      }
      LayoutEditHistoryBottomBarBinding binding_layoutEditHistoryBottomBar = LayoutEditHistoryBottomBarBinding.bind(layoutEditHistoryBottomBar);

      id = R.id.main_container;
      FragmentContainerView mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of another type fails with
      // ClassCastException after all lookups succeed.
      return new ActivityMainBinding((ConstraintLayout) rootView, adsContainer,
          bottomNavigationView, divider, binding_layoutEditHistoryBottomBar, mainContainer);
    }
    // Example: if adsContainer is found but bottom_navigation_view is not, id still holds
    // R.id.bottom_navigation_view here, so that name is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
