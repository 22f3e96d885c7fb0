/*
 * Binds fragment_expand_shorten, whose ConstraintLayout root holds a feature action view, a bottom
 * action container, a nested scroll view, a result view and a toolbar. bind looks up these five
 * children in field order, and the first absent one ends the search with a NullPointerException
 * naming it. The toolbar is found as a plain View and wrapped in a ToolbarDetailFragmentBinding,
 * so callers reach its inner views through the toolbar field. Only after every lookup succeeds is
 * the private constructor called; inflate just parses the layout and defers to bind.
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

public final class FragmentExpandShortenBinding implements ViewBinding {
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
   * This field is a nested binding whose root is the view found under R.id.toolbar, not a view
   * itself.
   */
  @NonNull
  public final ToolbarDetailFragmentBinding toolbar;

  private FragmentExpandShortenBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentExpandShortenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExpandShortenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false and attaching is done manually below, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_expand_shorten, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExpandShortenBinding bind(@NonNull View rootView) {
    // id holds the identifier being searched, so after a break it names the missing view used in
    // the exception message.
    int id;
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
      // The toolbar is looked up last and only as a View, because its own children are checked by
      // the nested binding instead.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested bind runs only after the four other views have been found, so an error it
      // throws means those earlier views all exist.
      ToolbarDetailFragmentBinding binding_toolbar = ToolbarDetailFragmentBinding.bind(toolbar);

      return new FragmentExpandShortenBinding((ConstraintLayout) rootView, actionView,
          bottomActionContainer, nestedScrollViewRoot, resultView, binding_toolbar);
    }
    // For example, if only resultView is absent, the search stops after three successes with id
    // equal to R.id.resultView, and the toolbar is never bound.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
