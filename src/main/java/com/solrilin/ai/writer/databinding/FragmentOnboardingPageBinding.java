/*
 * Binds the fragment_onboarding_page layout, exposing its ConstraintLayout root and the one
 * AppCompatImageView inside it.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

public final class FragmentOnboardingPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgContentPage;

  private FragmentOnboardingPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgContentPage) {
    this.rootView = rootView;
    this.imgContentPage = imgContentPage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false so the layout root, not parent, reaches bind; parent must be non-null
    // if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_onboarding_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With only one view to find, the check is a plain if rather than a labeled block. The thrown
   * message carries the full resource name of imgContentPage's id.
   */
  @NonNull
  public static FragmentOnboardingPageBinding bind(@NonNull View rootView) {
    int id = R.id.imgContentPage;
    AppCompatImageView imgContentPage = ViewBindings.findChildViewById(rootView, id);
    if (imgContentPage == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reached only when the image view was found; the cast fails with ClassCastException if
    // rootView is not a ConstraintLayout.
    return new FragmentOnboardingPageBinding((ConstraintLayout) rootView, imgContentPage);
  }
}
