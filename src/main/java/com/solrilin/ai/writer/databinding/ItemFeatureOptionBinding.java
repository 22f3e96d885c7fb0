/*
 * Binds the item_feature_option layout, a LinearLayout row with an icon and a title text, to typed
 * fields. The inflate overloads inflate the layout and give its root to bind. bind resolves
 * ivFeatureIcon and tvFeatureTitle in that order and builds the binding only when both exist. A
 * missing view ends in a NullPointerException naming its id, so no caller ever holds a binding
 * with absent views.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

public final class ItemFeatureOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivFeatureIcon;

  @NonNull
  public final AppCompatTextView tvFeatureTitle;

  private ItemFeatureOptionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivFeatureIcon, @NonNull AppCompatTextView tvFeatureTitle) {
    this.rootView = rootView;
    this.ivFeatureIcon = ivFeatureIcon;
    this.tvFeatureTitle = tvFeatureTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeatureOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeatureOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching applies parent's layout params; attachToParent
    // then decides whether the root is added, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_feature_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeatureOptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      // The icon is looked up first; if it is missing, tvFeatureTitle is never searched and the
      // error names ivFeatureIcon.
      id = R.id.ivFeatureIcon;
      AppCompatImageView ivFeatureIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFeatureIcon == null) {
        break missingId;
      }

      id = R.id.tvFeatureTitle;
      AppCompatTextView tvFeatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, or it throws ClassCastException.
      return new ItemFeatureOptionBinding((LinearLayout) rootView, ivFeatureIcon, tvFeatureTitle);
    }
    // Reached only by a break; the resource name of the missing id is put into the exception
    // message in place of the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
