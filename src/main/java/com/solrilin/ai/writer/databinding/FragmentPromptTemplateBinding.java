/*
 * Binds the fragment_prompt_template layout to a list view and an included toolbar. bind looks up
 * the list first, then the toolbar's root, which it wraps in a nested
 * ToolbarDetailFragmentBinding. A missing id at either step stops bind with a NullPointerException
 * naming that id.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

public final class FragmentPromptTemplateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rcvPromptTemplate;

  /**
   * A nested binding for the included toolbar, holding its own views.
   */
  @NonNull
  public final ToolbarDetailFragmentBinding toolbar;

  private FragmentPromptTemplateBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rcvPromptTemplate, @NonNull ToolbarDetailFragmentBinding toolbar) {
    this.rootView = rootView;
    this.rcvPromptTemplate = rcvPromptTemplate;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPromptTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPromptTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind gets the layout root. addView below does the attaching and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_prompt_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPromptTemplateBinding bind(@NonNull View rootView) {
    // Breaks out of missingId with the id of the first absent view.
    int id;
    missingId: {
      id = R.id.rcvPromptTemplate;
      RecyclerView rcvPromptTemplate = ViewBindings.findChildViewById(rootView, id);
      if (rcvPromptTemplate == null) {
        break missingId;
      }

      // Uses the same R.id.toolbar as the modification prompt layout's include, but each binding
      // resolves it only within its own root.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarDetailFragmentBinding binding_toolbar = ToolbarDetailFragmentBinding.bind(toolbar);

      // The cast requires a ConstraintLayout root.
      return new FragmentPromptTemplateBinding((ConstraintLayout) rootView, rcvPromptTemplate,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
