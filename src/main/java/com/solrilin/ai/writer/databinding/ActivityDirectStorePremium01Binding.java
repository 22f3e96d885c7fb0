/*
 * Gives typed access to the activity_direct_store_premium_01 layout: a FrameLayout root and seven
 * child views, each held in a public final field. The one-argument inflate passes a null parent to
 * the three-argument form. That form inflates the layout, adds the root to the parent only when
 * asked, and then calls bind. bind looks up each child id under the root in a fixed order and
 * calls the private constructor only after all seven are found; otherwise it throws a
 * NullPointerException naming the first missing id.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.views.SubscriptionTermView;

/**
 * Holds typed references to the views of the activity_direct_store_premium_01 layout.
 */
public final class ActivityDirectStorePremium01Binding implements ViewBinding {
  /**
   * Returned by getRoot and kept private, so callers reach the root only through that method.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView icClose;

  @NonNull
  public final AppCompatImageView ivBanner;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RecyclerView rcvPackagePrice;

  @NonNull
  public final SubscriptionTermView subscriptionTermsTextView;

  @NonNull
  public final AppCompatTextView tvPrivacyPolicy;

  @NonNull
  public final AppCompatTextView tvTermOfService;

  /**
   * Private, so bind is the only path to an instance, and every argument has already been found
   * non-null.
   */
  private ActivityDirectStorePremium01Binding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView icClose, @NonNull AppCompatImageView ivBanner, @NonNull NestedScrollView nestedScrollView, @NonNull RecyclerView rcvPackagePrice, @NonNull SubscriptionTermView subscriptionTermsTextView, @NonNull AppCompatTextView tvPrivacyPolicy, @NonNull AppCompatTextView tvTermOfService) {
    this.rootView = rootView;
    this.icClose = icClose;
    this.ivBanner = ivBanner;
    this.nestedScrollView = nestedScrollView;
    this.rcvPackagePrice = rcvPackagePrice;
    this.subscriptionTermsTextView = subscriptionTermsTextView;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvTermOfService = tvTermOfService;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes have no container to resolve against, and the
   * view stays detached.
   */
  @NonNull
  public static ActivityDirectStorePremium01Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A given parent only supplies the root's layout parameters; attaching happens separately below.
   */
  @NonNull
  public static ActivityDirectStorePremium01Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_direct_store_premium_01, parent, false);
    // A null parent combined with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a child is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityDirectStorePremium01Binding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below, reporting its id.
    int id;
    missingId: {
      id = R.id.icClose;
      AppCompatImageView icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      // Example: if icClose is found but ivBanner is not, id ends as R.id.ivBanner and the
      // remaining five lookups are skipped.
      id = R.id.ivBanner;
      AppCompatImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.rcvPackagePrice;
      RecyclerView rcvPackagePrice = ViewBindings.findChildViewById(rootView, id);
      if (rcvPackagePrice == null) {
        break missingId;
      }

      id = R.id.subscriptionTermsTextView;
      SubscriptionTermView subscriptionTermsTextView = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTermsTextView == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicy;
      AppCompatTextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tvTermOfService;
      AppCompatTextView tvTermOfService = ViewBindings.findChildViewById(rootView, id);
      if (tvTermOfService == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a FrameLayout.
      return new ActivityDirectStorePremium01Binding((FrameLayout) rootView, icClose, ivBanner, nestedScrollView, rcvPackagePrice, subscriptionTermsTextView, tvPrivacyPolicy, tvTermOfService);
    }
    // getResourceName turns the int id into its full resource name, ending in id/ivBanner for
    // example; an unknown id throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
