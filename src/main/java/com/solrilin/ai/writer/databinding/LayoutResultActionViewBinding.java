/*
 * Binds the result action layout, a ConstraintLayout holding three image views named ivCopy,
 * ivExpand and ivVolume, to public final fields. inflate creates the views, optionally adds them
 * to a parent, and hands the root to bind. bind can also take a view inflated elsewhere, provided
 * its root is a ConstraintLayout and all three ids are found beneath it.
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

public final class LayoutResultActionViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivCopy;

  @NonNull
  public final AppCompatImageView ivExpand;

  @NonNull
  public final AppCompatImageView ivVolume;

  private LayoutResultActionViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivCopy, @NonNull AppCompatImageView ivExpand,
      @NonNull AppCompatImageView ivVolume) {
    this.rootView = rootView;
    this.ivCopy = ivCopy;
    this.ivExpand = ivExpand;
    this.ivVolume = ivVolume;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResultActionViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): there is no parent to take layout params from and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResultActionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_result_action_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutResultActionViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out with id left on the missing view. For example, a layout
    // lacking ivExpand leaves id equal to R.id.ivExpand and skips the ivVolume lookup entirely.
    missingId: {
      id = R.id.ivCopy;
      AppCompatImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.ivExpand;
      AppCompatImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivExpand == null) {
        break missingId;
      }

      id = R.id.ivVolume;
      AppCompatImageView ivVolume = ViewBindings.findChildViewById(rootView, id);
      if (ivVolume == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The ConstraintLayout cast throws
      // ClassCastException for any other root type.
      return new LayoutResultActionViewBinding((ConstraintLayout) rootView, ivCopy, ivExpand,
          ivVolume);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
