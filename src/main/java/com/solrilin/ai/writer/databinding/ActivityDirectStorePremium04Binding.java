/*
 * Binds the activity_direct_store_premium_04 layout: inflate builds the view tree, and bind
 * gathers seventeen required children by id along with the FrameLayout root. bind checks each
 * child in declaration order and calls the private constructor only when all of them are present,
 * so an instance never holds a null field. A missing child stops the process at bind with a
 * NullPointerException that carries that child's resource name. After construction the binding
 * holds no mutable state; getRoot and the public fields are simply read.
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

public final class ActivityDirectStorePremium04Binding implements ViewBinding {
  /**
   * The view given to bind, kept as-is and returned by getRoot. It is the starting point of every
   * lookup, but it is not itself matched by id.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Public fields are final and are filled only from views bind has confirmed, so they stay
   * non-null and fixed for the life of the binding.
   */
  @NonNull
  public final AppCompatImageView icClose;

  @NonNull
  public final AppCompatImageView ivBanner;

  @NonNull
  public final AppCompatImageView ivNoAds;

  @NonNull
  public final AppCompatImageView ivUnlimited;

  @NonNull
  public final AppCompatImageView ivUnlock;

  /**
   * The element under this id must be a FrameLayout; otherwise the assignment inside bind throws
   * ClassCastException.
   */
  @NonNull
  public final FrameLayout llBottomAction;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RecyclerView rcvPackagePrice;

  /**
   * Typed as plain View, so any view class under this id is accepted; only its absence makes bind
   * fail.
   */
  @NonNull
  public final View space;

  @NonNull
  public final SubscriptionTermView subscriptionTermsTextView;

  @NonNull
  public final AppCompatTextView tvAction;

  @NonNull
  public final AppCompatTextView tvNoAds;

  @NonNull
  public final AppCompatTextView tvPrivacyPolicy;

  @NonNull
  public final AppCompatTextView tvSubscriptionTerms;

  @NonNull
  public final AppCompatTextView tvTermOfService;

  @NonNull
  public final AppCompatTextView tvUnlimitedContent;

  @NonNull
  public final AppCompatTextView tvUnlock;

  /**
   * Reachable only through bind, which passes every view after its null check; each argument is
   * stored in the field of the same name.
   */
  private ActivityDirectStorePremium04Binding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView icClose, @NonNull AppCompatImageView ivBanner,
      @NonNull AppCompatImageView ivNoAds, @NonNull AppCompatImageView ivUnlimited,
      @NonNull AppCompatImageView ivUnlock, @NonNull FrameLayout llBottomAction,
      @NonNull NestedScrollView nestedScrollView, @NonNull RecyclerView rcvPackagePrice,
      @NonNull View space, @NonNull SubscriptionTermView subscriptionTermsTextView,
      @NonNull AppCompatTextView tvAction, @NonNull AppCompatTextView tvNoAds,
      @NonNull AppCompatTextView tvPrivacyPolicy, @NonNull AppCompatTextView tvSubscriptionTerms,
      @NonNull AppCompatTextView tvTermOfService, @NonNull AppCompatTextView tvUnlimitedContent,
      @NonNull AppCompatTextView tvUnlock) {
    this.rootView = rootView;
    this.icClose = icClose;
    this.ivBanner = ivBanner;
    this.ivNoAds = ivNoAds;
    this.ivUnlimited = ivUnlimited;
    this.ivUnlock = ivUnlock;
    this.llBottomAction = llBottomAction;
    this.nestedScrollView = nestedScrollView;
    this.rcvPackagePrice = rcvPackagePrice;
    this.space = space;
    this.subscriptionTermsTextView = subscriptionTermsTextView;
    this.tvAction = tvAction;
    this.tvNoAds = tvNoAds;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvSubscriptionTerms = tvSubscriptionTerms;
    this.tvTermOfService = tvTermOfService;
    this.tvUnlimitedContent = tvUnlimitedContent;
    this.tvUnlock = tvUnlock;
  }

  /**
   * Always the same object passed to bind, narrowed to FrameLayout for callers.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attachment, so the returned root has no parent layout params
   * until the caller adds it somewhere.
   */
  @NonNull
  public static ActivityDirectStorePremium04Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDirectStorePremium04Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent but false for attachment means layout params come from the
    // parent while attachment stays under this method's control.
    View root = inflater.inflate(R.layout.activity_direct_store_premium_04, parent, false);
    // Needs a non-null parent when true, since addView is called on it; the root is attached
    // before bind inspects it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches below rootView for one id. The first failure jumps past the constructor
   * call, so later ids are never checked. For instance, a missing space view stops the checks
   * before subscriptionTermsTextView is looked up.
   */
  @NonNull
  public static ActivityDirectStorePremium04Binding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below, reporting its id.
    int id;
    // Only a break can leave this block without returning, so the lines after it run only on
    // failure, with id set to the last id tried.
    missingId: {
      id = R.id.icClose;
      AppCompatImageView icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.ivBanner;
      AppCompatImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.ivNoAds;
      AppCompatImageView ivNoAds = ViewBindings.findChildViewById(rootView, id);
      if (ivNoAds == null) {
        break missingId;
      }

      id = R.id.ivUnlimited;
      AppCompatImageView ivUnlimited = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlimited == null) {
        break missingId;
      }

      id = R.id.ivUnlock;
      AppCompatImageView ivUnlock = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlock == null) {
        break missingId;
      }

      id = R.id.llBottomAction;
      FrameLayout llBottomAction = ViewBindings.findChildViewById(rootView, id);
      if (llBottomAction == null) {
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

      id = R.id.space;
      View space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.subscriptionTermsTextView;
      SubscriptionTermView subscriptionTermsTextView = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTermsTextView == null) {
        break missingId;
      }

      id = R.id.tvAction;
      AppCompatTextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvNoAds;
      AppCompatTextView tvNoAds = ViewBindings.findChildViewById(rootView, id);
      if (tvNoAds == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicy;
      AppCompatTextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionTerms;
      AppCompatTextView tvSubscriptionTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionTerms == null) {
        break missingId;
      }

      id = R.id.tvTermOfService;
      AppCompatTextView tvTermOfService = ViewBindings.findChildViewById(rootView, id);
      if (tvTermOfService == null) {
        break missingId;
      }

      id = R.id.tvUnlimitedContent;
      AppCompatTextView tvUnlimitedContent = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlimitedContent == null) {
        break missingId;
      }

      id = R.id.tvUnlock;
      AppCompatTextView tvUnlock = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlock == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout only here, after all seventeen lookups have passed, so a
      // wrong root type throws ClassCastException rather than the missing-view error.
      return new ActivityDirectStorePremium04Binding((FrameLayout) rootView, icClose, ivBanner,
          ivNoAds, ivUnlimited, ivUnlock, llBottomAction, nestedScrollView, rcvPackagePrice, space,
          subscriptionTermsTextView, tvAction, tvNoAds, tvPrivacyPolicy, tvSubscriptionTerms,
          tvTermOfService, tvUnlimitedContent, tvUnlock);
    }
    // Converts the failing numeric id into its package:type/name form so the message identifies
    // the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException, not a checked exception, so callers are not forced to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
