/*
 * Binds fragment_email, whose ConstraintLayout root holds a bottom action container, a custom
 * button, a toolbar, a nested scroll view and a result view. bind looks up each child in field
 * order and stops at the first missing one. The toolbar is found as a plain View and wrapped in
 * its own ToolbarDetailFragmentBinding, so callers reach its inner views through emailToolbar.
 * Only when all five lookups succeed does bind build the instance; the inflate overloads just
 * parse the layout and call bind.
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
import com.solrilin.ai.writer.views.CustomButtonView;
import com.solrilin.ai.writer.views.ResultView;

public final class FragmentEmailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomActionContainer;

  @NonNull
  public final CustomButtonView btnAction;

  /**
   * This field holds a nested binding rather than a view; its root is the view found under
   * R.id.emailToolbar.
   */
  @NonNull
  public final ToolbarDetailFragmentBinding emailToolbar;

  @NonNull
  public final NestedScrollView nestedScrollViewRoot;

  @NonNull
  public final ResultView resultView;

  private FragmentEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bottomActionContainer, @NonNull CustomButtonView btnAction,
      @NonNull ToolbarDetailFragmentBinding emailToolbar,
      @NonNull NestedScrollView nestedScrollViewRoot, @NonNull ResultView resultView) {
    this.rootView = rootView;
    this.bottomActionContainer = bottomActionContainer;
    this.btnAction = btnAction;
    this.emailToolbar = emailToolbar;
    this.nestedScrollViewRoot = nestedScrollViewRoot;
    this.resultView = resultView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching stays under this method's control; attachToParent
    // true with a null parent fails on the next line.
    View root = inflater.inflate(R.layout.fragment_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmailBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so the exception after the block names whichever view was
    // missing first.
    int id;
    missingId: {
      id = R.id.bottomActionContainer;
      FrameLayout bottomActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionContainer == null) {
        break missingId;
      }

      id = R.id.btnAction;
      CustomButtonView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.emailToolbar;
      // The toolbar is fetched as a plain View because its children are bound by
      // ToolbarDetailFragmentBinding rather than here.
      View emailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (emailToolbar == null) {
        break missingId;
      }
      // This nested bind runs before nestedScrollViewRoot and resultView are checked, so anything
      // it throws propagates ahead of a missing later view.
      ToolbarDetailFragmentBinding binding_emailToolbar = ToolbarDetailFragmentBinding.bind(emailToolbar);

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

      return new FragmentEmailBinding((ConstraintLayout) rootView, bottomActionContainer, btnAction,
          binding_emailToolbar, nestedScrollViewRoot, resultView);
    }
    // For example, if bottomActionContainer and btnAction exist but emailToolbar does not, id is
    // R.id.emailToolbar and that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
