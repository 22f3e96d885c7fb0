/*
 * Binds the fragment_grammar_check layout, including its included toolbar, to typed fields. bind
 * finds the action view, the toolbar's root, the scroll view and the result view, in that order.
 * The toolbar root is wrapped in its own ToolbarDetailFragmentBinding, so grammarToolbar exposes
 * that binding rather than a plain view. The first id not found stops bind with a
 * NullPointerException naming it.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureActionView;
import com.solrilin.ai.writer.views.ResultView;

public final class FragmentGrammarCheckBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FeatureActionView actionView;

  /**
   * A nested binding, not a View; reach the toolbar's own views through its fields and its root
   * through its getRoot.
   */
  @NonNull
  public final ToolbarDetailFragmentBinding grammarToolbar;

  @NonNull
  public final NestedScrollView nestedScrollViewRoot;

  @NonNull
  public final ResultView resultView;

  private FragmentGrammarCheckBinding(@NonNull ConstraintLayout rootView,
      @NonNull FeatureActionView actionView,
      @NonNull ToolbarDetailFragmentBinding grammarToolbar,
      @NonNull NestedScrollView nestedScrollViewRoot, @NonNull ResultView resultView) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.grammarToolbar = grammarToolbar;
    this.nestedScrollViewRoot = nestedScrollViewRoot;
    this.resultView = resultView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGrammarCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGrammarCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so bind receives the layout root. addView below does the attaching
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_grammar_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGrammarCheckBinding bind(@NonNull View rootView) {
    // Breaks out of missingId with the id of the first absent view.
    int id;
    missingId: {
      id = R.id.actionView;
      FeatureActionView actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.grammarToolbar;
      // Typed as View because only the included layout's root is needed here; the nested bind call
      // on the next line resolves its children.
      View grammarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (grammarToolbar == null) {
        break missingId;
      }
      // If the nested bind throws, the later lookups for nestedScrollViewRoot and resultView never
      // run.
      ToolbarDetailFragmentBinding binding_grammarToolbar = ToolbarDetailFragmentBinding.bind(grammarToolbar);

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

      // The cast assumes the layout root is a ConstraintLayout, and throws ClassCastException
      // otherwise.
      return new FragmentGrammarCheckBinding((ConstraintLayout) rootView, actionView,
          binding_grammarToolbar, nestedScrollViewRoot, resultView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
