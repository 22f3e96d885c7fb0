/*
 * Binds item_premium_adapter_reward_ads and exposes only its ConstraintLayout root, with no child
 * fields. inflate creates the view detached, attaches it to parent when asked, and passes it to
 * bind for a null check and cast.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solrilin.ai.writer.R;

/**
 * Holds typed references to the views of the item_premium_adapter_reward_ads layout.
 */
public final class ItemPremiumAdapterRewardAdsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Private; bind is the only creator.
   */
  private ItemPremiumAdapterRewardAdsBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPremiumAdapterRewardAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A given parent only supplies the root's layout parameters; attaching happens separately below.
   */
  @NonNull
  public static ItemPremiumAdapterRewardAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_premium_adapter_reward_ads, parent, false);
    if (attachToParent) {
      // NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPremiumAdapterRewardAdsBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check keeps bind from returning a binding with a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // ClassCastException if the root element is not a ConstraintLayout.
    return new ItemPremiumAdapterRewardAdsBinding((ConstraintLayout) rootView);
  }
}
