/*
 * Binds the fragment_modification_prompt layout: a confirm button, a bottom container, an option
 * list and an included toolbar. bind looks them up in that order and wraps the toolbar's root in a
 * ToolbarDetailFragmentBinding. Only then does it build the instance, so the nested toolbar
 * binding has been built whenever this one exists.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.views.CustomButtonView;

public final class FragmentModificationPromptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomButtonView btnConfirm;

  @NonNull
  public final FrameLayout flBottomContainer;

  @NonNull
  public final RecyclerView rcvModificationOption;

  /**
   * Nested binding for the included toolbar; use its fields to reach the toolbar's views.
   */
  @NonNull
  public final ToolbarDetailFragmentBinding toolbar;

  private FragmentModificationPromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomButtonView btnConfirm, @NonNull FrameLayout flBottomContainer,
      @NonNull RecyclerView rcvModificationOption, @NonNull ToolbarDetailFragmentBinding toolbar) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.flBottomContainer = flBottomContainer;
    this.rcvModificationOption = rcvModificationOption;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModificationPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModificationPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so inflate returns the layout root for bind. When attachToParent is true,
    // addView attaches the root afterwards, and parent must not be null.
    View root = inflater.inflate(R.layout.fragment_modification_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModificationPromptBinding bind(@NonNull View rootView) {
    // Breaks out of missingId with the id of the first absent view.
    int id;
    missingId: {
      // Lookup order sets which id the error names. With btnConfirm and flBottomContainer present
      // but rcvModificationOption absent, the message names rcvModificationOption and the toolbar
      // is never looked up.
      id = R.id.btnConfirm;
      CustomButtonView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.flBottomContainer;
      FrameLayout flBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (flBottomContainer == null) {
        break missingId;
      }

      id = R.id.rcvModificationOption;
      RecyclerView rcvModificationOption = ViewBindings.findChildViewById(rootView, id);
      if (rcvModificationOption == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs last, so the three earlier views are already known to be present when the toolbar's
      // own views are bound.
      ToolbarDetailFragmentBinding binding_toolbar = ToolbarDetailFragmentBinding.bind(toolbar);

      // The cast requires the layout root to be a ConstraintLayout.
      return new FragmentModificationPromptBinding((ConstraintLayout) rootView, btnConfirm,
          flBottomContainer, rcvModificationOption, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
