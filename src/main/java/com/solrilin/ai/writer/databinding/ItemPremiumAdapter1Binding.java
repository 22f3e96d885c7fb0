/*
 * Gives typed access to item_premium_adapter_1: a FrameLayout root holding a ConstraintLayout and
 * six AppCompatTextViews, each in a public final field. inflate creates the view detached,
 * attaches it to parent only when asked, and then calls bind. bind finds every child id under the
 * root in a fixed order. Construction happens only after all seven lookups succeed; the first
 * failure ends in a NullPointerException naming that id.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

/**
 * Holds typed references to the views of the item_premium_adapter_1 layout.
 */
public final class ItemPremiumAdapter1Binding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clPackageContainer;

  @NonNull
  public final AppCompatTextView tvLabel;

  @NonNull
  public final AppCompatTextView tvPackageDescription;

  @NonNull
  public final AppCompatTextView tvPackageTitle;

  @NonNull
  public final AppCompatTextView tvPrice;

  @NonNull
  public final AppCompatTextView tvThen;

  @NonNull
  public final AppCompatTextView tvUnit;

  /**
   * Private: bind is the sole caller, so every argument has been checked non-null before it
   * arrives.
   */
  private ItemPremiumAdapter1Binding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout clPackageContainer, @NonNull AppCompatTextView tvLabel, @NonNull AppCompatTextView tvPackageDescription, @NonNull AppCompatTextView tvPackageTitle, @NonNull AppCompatTextView tvPrice, @NonNull AppCompatTextView tvThen, @NonNull AppCompatTextView tvUnit) {
    this.rootView = rootView;
    this.clPackageContainer = clPackageContainer;
    this.tvLabel = tvLabel;
    this.tvPackageDescription = tvPackageDescription;
    this.tvPackageTitle = tvPackageTitle;
    this.tvPrice = tvPrice;
    this.tvThen = tvThen;
    this.tvUnit = tvUnit;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPremiumAdapter1Binding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not resolved against any container,
    // and nothing attaches the view.
    return inflate(inflater, null, false);
  }

  /**
   * A given parent only supplies the root's layout parameters; attaching happens separately below.
   */
  @NonNull
  public static ItemPremiumAdapter1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_premium_adapter_1, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException here.
      parent.addView(root);
    }
    // Runs after the attach, so a missing child throws with the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static ItemPremiumAdapter1Binding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below, reporting its id.
    int id;
    missingId: {
      id = R.id.clPackageContainer;
      ConstraintLayout clPackageContainer = ViewBindings.findChildViewById(rootView, id);
      if (clPackageContainer == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      AppCompatTextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tvPackageDescription;
      AppCompatTextView tvPackageDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageDescription == null) {
        break missingId;
      }

      id = R.id.tvPackageTitle;
      AppCompatTextView tvPackageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageTitle == null) {
        break missingId;
      }

      // Example: if tvPrice is absent, id holds R.id.tvPrice when the break fires, and tvThen and
      // tvUnit are never looked up.
      id = R.id.tvPrice;
      AppCompatTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvThen;
      AppCompatTextView tvThen = ViewBindings.findChildViewById(rootView, id);
      if (tvThen == null) {
        break missingId;
      }

      id = R.id.tvUnit;
      AppCompatTextView tvUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the layout root has another type.
      return new ItemPremiumAdapter1Binding((FrameLayout) rootView, clPackageContainer, tvLabel, tvPackageDescription, tvPackageTitle, tvPrice, tvThen, tvUnit);
    }
    // getResourceName yields the full resource name for the message; an id not in the resources
    // throws Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
