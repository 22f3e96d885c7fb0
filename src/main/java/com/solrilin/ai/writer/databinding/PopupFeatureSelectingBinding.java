/*
 * Binds the popup_feature_selecting layout, whose ConstraintLayout root must contain one
 * RecyclerView with id rcvFeatureItems. The inflate methods build the view tree and pass its root
 * to bind, which finds that list and only then builds the object, throwing if it is missing.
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

public final class PopupFeatureSelectingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rcvFeatureItems;

  private PopupFeatureSelectingBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rcvFeatureItems) {
    this.rootView = rootView;
    this.rcvFeatureItems = rcvFeatureItems;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFeatureSelectingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFeatureSelectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done by addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_feature_selecting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFeatureSelectingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.rcvFeatureItems;
      RecyclerView rcvFeatureItems = ViewBindings.findChildViewById(rootView, id);
      if (rcvFeatureItems == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the root is not a ConstraintLayout.
      return new PopupFeatureSelectingBinding((ConstraintLayout) rootView, rcvFeatureItems);
    }
    // Converts the id that failed the lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
