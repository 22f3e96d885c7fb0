/*
 * Maps the fragment_writing layout onto typed fields: an action view, a bottom container, a scroll
 * view, a result view and an included toolbar. Inflation goes through inflate, which passes the
 * root to bind. bind resolves the children in a fixed order, nests the toolbar in its own binding,
 * and fails fast on the first absent id. The fields are final and assigned only by the private
 * constructor, so a binding is either complete or never created.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureActionView;
import com.solrilin.ai.writer.views.ResultView;

public final class FragmentWritingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FeatureActionView actionView;

  @NonNull
  public final FrameLayout bottomActionContainer;

  @NonNull
  public final NestedScrollView nestedScrollViewRoot;

  @NonNull
  public final ResultView resultView;

  /**
   * The included toolbar is exposed through its own binding, so its inner views are fields of that
   * object rather than of this class.
   */
  @NonNull
  public final ToolbarDetailFragmentBinding toolbar;

  private FragmentWritingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FeatureActionView actionView, @NonNull FrameLayout bottomActionContainer,
      @NonNull NestedScrollView nestedScrollViewRoot, @NonNull ResultView resultView,
      @NonNull ToolbarDetailFragmentBinding toolbar) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.bottomActionContainer = bottomActionContainer;
    this.nestedScrollViewRoot = nestedScrollViewRoot;
    this.resultView = resultView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWritingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWritingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so params come from parent but the view is
    // attached only by the addView below; passing true with a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_writing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWritingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    // Lookups run actionView, bottomActionContainer, nestedScrollViewRoot, resultView, toolbar; if
    // resultView is the first missing one, the preceding three were found and the message names
    // resultView.
    missingId: {
      id = R.id.actionView;
      FeatureActionView actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.bottomActionContainer;
      FrameLayout bottomActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionContainer == null) {
        break missingId;
      }

      id = R.id.nestedScrollViewRoot;
      NestedScrollView nestedScrollViewRoot = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollViewRoot == null) {
        break missingId;
      }

      id = R.id.resultView;
      ResultView resultView = ViewBindings.findChildViewById(rootView, id);
      if (resultView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar's View only marks the include; its children are found by
      // ToolbarDetailFragmentBinding.bind, which may throw for its own missing ids.
      ToolbarDetailFragmentBinding binding_toolbar = ToolbarDetailFragmentBinding.bind(toolbar);

      // The root is cast to ConstraintLayout here, so a layout with a different root type fails
      // with ClassCastException.
      return new FragmentWritingBinding((ConstraintLayout) rootView, actionView,
          bottomActionContainer, nestedScrollViewRoot, resultView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
