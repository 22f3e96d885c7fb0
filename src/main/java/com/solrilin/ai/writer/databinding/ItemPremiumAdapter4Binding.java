/*
 * Gives typed access to item_premium_adapter_4: a ConstraintLayout root and four
 * AppCompatTextViews in public final fields. inflate creates the view detached, attaches it only
 * on request, and then calls bind. bind looks up each id under the root and builds the binding
 * only when all four exist. The first absent view ends in a NullPointerException naming its id.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

/**
 * Holds typed references to the views of the item_premium_adapter_4 layout.
 */
public final class ItemPremiumAdapter4Binding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvPackagePrice;

  @NonNull
  public final AppCompatTextView tvPackageTitle;

  @NonNull
  public final AppCompatTextView tvPrefixPrice;

  @NonNull
  public final AppCompatTextView tvSuffixPrice;

  /**
   * Private; only bind calls it, after every lookup has succeeded.
   */
  private ItemPremiumAdapter4Binding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView tvPackagePrice, @NonNull AppCompatTextView tvPackageTitle, @NonNull AppCompatTextView tvPrefixPrice, @NonNull AppCompatTextView tvSuffixPrice) {
    this.rootView = rootView;
    this.tvPackagePrice = tvPackagePrice;
    this.tvPackageTitle = tvPackageTitle;
    this.tvPrefixPrice = tvPrefixPrice;
    this.tvSuffixPrice = tvSuffixPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPremiumAdapter4Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container to resolve the root's layout_ attributes, and no attach.
    return inflate(inflater, null, false);
  }

  /**
   * A given parent only supplies the root's layout parameters; attaching happens separately below.
   */
  @NonNull
  public static ItemPremiumAdapter4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_premium_adapter_4, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    // bind follows the attach, so a failed lookup leaves the root added to parent.
    return bind(root);
  }

  @NonNull
  public static ItemPremiumAdapter4Binding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below, reporting its id.
    int id;
    missingId: {
      id = R.id.tvPackagePrice;
      AppCompatTextView tvPackagePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagePrice == null) {
        break missingId;
      }

      id = R.id.tvPackageTitle;
      AppCompatTextView tvPackageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageTitle == null) {
        break missingId;
      }

      // Example: if only tvPrefixPrice is missing, the break leaves id as R.id.tvPrefixPrice and
      // tvSuffixPrice is never searched.
      id = R.id.tvPrefixPrice;
      AppCompatTextView tvPrefixPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrefixPrice == null) {
        break missingId;
      }

      id = R.id.tvSuffixPrice;
      AppCompatTextView tvSuffixPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSuffixPrice == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ItemPremiumAdapter4Binding((ConstraintLayout) rootView, tvPackagePrice, tvPackageTitle, tvPrefixPrice, tvSuffixPrice);
    }
    // getResourceName gives the full id name for the message; an unknown id throws
    // Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
