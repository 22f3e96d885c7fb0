/*
 * Binds layout_feature_action_view: three CustomButtonView children, a LinearLayout and a text
 * view, all resolved by id under a ConstraintLayout root. inflate builds the tree and forwards its
 * root to bind. bind checks the five ids in declaration order and either returns a fully populated
 * binding or throws naming the first absent id. Callers reach the views through the public final
 * fields and the root through getRoot.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.views.CustomButtonView;

/**
 * Holds no state beyond these view references, all set once in the private constructor.
 */
public final class LayoutFeatureActionViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomButtonView btnAction;

  @NonNull
  public final CustomButtonView btnActionLeft;

  @NonNull
  public final CustomButtonView btnActionRight;

  @NonNull
  public final LinearLayout btnTone;

  @NonNull
  public final AppCompatTextView tvToneTitle;

  private LayoutFeatureActionViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomButtonView btnAction, @NonNull CustomButtonView btnActionLeft,
      @NonNull CustomButtonView btnActionRight, @NonNull LinearLayout btnTone,
      @NonNull AppCompatTextView tvToneTitle) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnActionLeft = btnActionLeft;
    this.btnActionRight = btnActionRight;
    this.btnTone = btnTone;
    this.tvToneTitle = tvToneTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFeatureActionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeatureActionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned because attachToRoot is false. Attaching afterwards through
    // addView gives the same parent relationship while keeping the return value the binding's
    // root.
    View root = inflater.inflate(R.layout.layout_feature_action_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeatureActionViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btnAction;
      // The id must resolve to a CustomButtonView or a subclass; otherwise the assignment throws
      // ClassCastException.
      CustomButtonView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnActionLeft;
      CustomButtonView btnActionLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnActionLeft == null) {
        break missingId;
      }

      id = R.id.btnActionRight;
      CustomButtonView btnActionRight = ViewBindings.findChildViewById(rootView, id);
      if (btnActionRight == null) {
        break missingId;
      }

      id = R.id.btnTone;
      // btnTone is typed as a LinearLayout, so whatever the layout declares under this id has to
      // be one.
      LinearLayout btnTone = ViewBindings.findChildViewById(rootView, id);
      if (btnTone == null) {
        break missingId;
      }

      id = R.id.tvToneTitle;
      AppCompatTextView tvToneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToneTitle == null) {
        break missingId;
      }

      // The root is cast only here, after all five lookups succeeded. A non-ConstraintLayout root
      // with every child present therefore fails at this point rather than earlier.
      return new LayoutFeatureActionViewBinding((ConstraintLayout) rootView, btnAction,
          btnActionLeft, btnActionRight, btnTone, tvToneTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
