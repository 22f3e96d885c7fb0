/*
 * Gives typed access to eleven required children of the activity_direct_store_premium_reward_ads
 * layout and to its FrameLayout root. inflate creates the tree from that resource and hands it to
 * bind, which resolves each child by R.id and builds the binding only after every lookup has
 * succeeded. A missing child ends bind with a NullPointerException carrying that id's resource
 * name. Field names are camelCase even where the ids are snake_case, so the binding depends on the
 * ids, not on the field names.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.views.FixedWidthAspectRatioCardView;

public final class ActivityDirectStorePremiumRewardAdsBinding implements ViewBinding {
  /**
   * The view bind received, returned unchanged by getRoot; lookups start from it, but it is not
   * checked against any id.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found through R.id.anim_loading, so renaming this field does not affect binding, but renaming
   * that id in the layout would.
   */
  @NonNull
  public final LottieAnimationView animLoading;

  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * The element under ivBannerRewardAds must be this card view class; a mismatch throws
   * ClassCastException at its assignment in bind.
   */
  @NonNull
  public final FixedWidthAspectRatioCardView ivBannerRewardAds;

  @NonNull
  public final AppCompatImageView ivClose;

  /**
   * Found through R.id.loading_container, which differs in form from the field name.
   */
  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final RecyclerView rcvPackagePrice;

  @NonNull
  public final ConstraintLayout rewardAdsContainer;

  @NonNull
  public final AppCompatTextView tvGetMoreUses;

  @NonNull
  public final AppCompatTextView tvGoPro;

  @NonNull
  public final AppCompatTextView tvRewardAdsDescription;

  @NonNull
  public final AppCompatTextView tvWatchAds;

  /**
   * Only bind calls this, after confirming all eleven views; each argument is copied to the
   * matching field.
   */
  private ActivityDirectStorePremiumRewardAdsBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView animLoading, @NonNull CoordinatorLayout coordinator,
      @NonNull FixedWidthAspectRatioCardView ivBannerRewardAds, @NonNull AppCompatImageView ivClose,
      @NonNull FrameLayout loadingContainer, @NonNull RecyclerView rcvPackagePrice,
      @NonNull ConstraintLayout rewardAdsContainer, @NonNull AppCompatTextView tvGetMoreUses,
      @NonNull AppCompatTextView tvGoPro, @NonNull AppCompatTextView tvRewardAdsDescription,
      @NonNull AppCompatTextView tvWatchAds) {
    this.rootView = rootView;
    this.animLoading = animLoading;
    this.coordinator = coordinator;
    this.ivBannerRewardAds = ivBannerRewardAds;
    this.ivClose = ivClose;
    this.loadingContainer = loadingContainer;
    this.rcvPackagePrice = rcvPackagePrice;
    this.rewardAdsContainer = rewardAdsContainer;
    this.tvGetMoreUses = tvGetMoreUses;
    this.tvGoPro = tvGoPro;
    this.tvRewardAdsDescription = tvRewardAdsDescription;
    this.tvWatchAds = tvWatchAds;
  }

  /**
   * Returns the stored root, narrowed to FrameLayout.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so nothing is attached and no parent layout params are applied.
   */
  @NonNull
  public static ActivityDirectStorePremiumRewardAdsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDirectStorePremiumRewardAdsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to build layout params; with false, the inflater returns the
    // layout's root unattached.
    View root = inflater.inflate(R.layout.activity_direct_store_premium_reward_ads, parent, false);
    // When true, parent must be non-null for addView, and the root joins parent before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a view inflated elsewhere from this layout. The checks run from anim_loading to
   * tvWatchAds, so if both coordinator and tvGoPro are absent, the error names coordinator.
   */
  @NonNull
  public static ActivityDirectStorePremiumRewardAdsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below, reporting its id.
    int id;
    // The block always returns at its end, so falling through to the lines below means a lookup
    // failed, and id holds that lookup's id.
    missingId: {
      id = R.id.anim_loading;
      LottieAnimationView animLoading = ViewBindings.findChildViewById(rootView, id);
      if (animLoading == null) {
        break missingId;
      }

      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = R.id.ivBannerRewardAds;
      FixedWidthAspectRatioCardView ivBannerRewardAds = ViewBindings.findChildViewById(rootView, id);
      if (ivBannerRewardAds == null) {
        break missingId;
      }

      id = R.id.ivClose;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.loading_container;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.rcvPackagePrice;
      RecyclerView rcvPackagePrice = ViewBindings.findChildViewById(rootView, id);
      if (rcvPackagePrice == null) {
        break missingId;
      }

      id = R.id.rewardAdsContainer;
      ConstraintLayout rewardAdsContainer = ViewBindings.findChildViewById(rootView, id);
      if (rewardAdsContainer == null) {
        break missingId;
      }

      id = R.id.tvGetMoreUses;
      AppCompatTextView tvGetMoreUses = ViewBindings.findChildViewById(rootView, id);
      if (tvGetMoreUses == null) {
        break missingId;
      }

      id = R.id.tvGoPro;
      AppCompatTextView tvGoPro = ViewBindings.findChildViewById(rootView, id);
      if (tvGoPro == null) {
        break missingId;
      }

      id = R.id.tvRewardAdsDescription;
      AppCompatTextView tvRewardAdsDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardAdsDescription == null) {
        break missingId;
      }

      id = R.id.tvWatchAds;
      AppCompatTextView tvWatchAds = ViewBindings.findChildViewById(rootView, id);
      if (tvWatchAds == null) {
        break missingId;
      }

      // The FrameLayout cast is applied only after all children are found, so a root of another
      // class fails here with ClassCastException.
      return new ActivityDirectStorePremiumRewardAdsBinding((FrameLayout) rootView, animLoading,
          coordinator, ivBannerRewardAds, ivClose, loadingContainer, rcvPackagePrice,
          rewardAdsContainer, tvGetMoreUses, tvGoPro, tvRewardAdsDescription, tvWatchAds);
    }
    // Turns the numeric id into its full resource name, for example the package:type/name of
    // loading_container, for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
