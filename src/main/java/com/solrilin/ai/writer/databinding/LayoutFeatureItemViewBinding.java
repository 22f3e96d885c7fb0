/*
 * Binds layout_feature_item_view: two image views and two text views under a ConstraintLayout
 * root. Both inflate overloads end in bind. bind resolves the four children in the order
 * icDropDown, ivFeatureIcon, tvFeatureDescription, tvFeatureTitle and builds the binding, or
 * throws with the first absent id's resource name.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

/**
 * Only bind calls the private constructor, so every instance has all four child references
 * non-null.
 */
public final class LayoutFeatureItemViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icDropDown;

  @NonNull
  public final AppCompatImageView ivFeatureIcon;

  @NonNull
  public final AppCompatTextView tvFeatureDescription;

  @NonNull
  public final AppCompatTextView tvFeatureTitle;

  private LayoutFeatureItemViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView icDropDown, @NonNull AppCompatImageView ivFeatureIcon,
      @NonNull AppCompatTextView tvFeatureDescription,
      @NonNull AppCompatTextView tvFeatureTitle) {
    this.rootView = rootView;
    this.icDropDown = icDropDown;
    this.ivFeatureIcon = ivFeatureIcon;
    this.tvFeatureDescription = tvFeatureDescription;
    this.tvFeatureTitle = tvFeatureTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root that bind received, cast to ConstraintLayout; the four fields are views
    // found below it.
    return rootView;
  }

  @NonNull
  public static LayoutFeatureItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeatureItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Getting back the inflated view instead of the parent depends on attachToRoot being false.
    // The parent still shapes the layout params.
    View root = inflater.inflate(R.layout.layout_feature_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeatureItemViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups stop at the first null, so a layout lacking icDropDown reports it even if the
      // other three exist.
      id = R.id.icDropDown;
      AppCompatImageView icDropDown = ViewBindings.findChildViewById(rootView, id);
      if (icDropDown == null) {
        break missingId;
      }

      id = R.id.ivFeatureIcon;
      AppCompatImageView ivFeatureIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFeatureIcon == null) {
        break missingId;
      }

      id = R.id.tvFeatureDescription;
      AppCompatTextView tvFeatureDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureDescription == null) {
        break missingId;
      }

      id = R.id.tvFeatureTitle;
      AppCompatTextView tvFeatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureTitle == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root and runs only once all four lookups succeeded. A
      // wrong root with all children present therefore throws ClassCastException here.
      return new LayoutFeatureItemViewBinding((ConstraintLayout) rootView, icDropDown, ivFeatureIcon,
          tvFeatureDescription, tvFeatureTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
