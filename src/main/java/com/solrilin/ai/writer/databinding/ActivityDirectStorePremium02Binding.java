/*
 * Inflates or wraps the activity_direct_store_premium_02 layout and keeps direct references to
 * seventeen of its child views plus the FrameLayout root, so callers read fields instead of
 * repeating lookups. Both inflate overloads end in bind. bind looks up each required child by its
 * R.id in a fixed order and only then runs the private constructor, so every public field of a
 * built instance is non-null. If any lookup fails, bind throws a NullPointerException naming the
 * resource of the first missing id, and no instance is created.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.views.SubscriptionTermView;

public final class ActivityDirectStorePremium02Binding implements ViewBinding {
  /**
   * Holds the very view passed to bind. It is never looked up by id, so its own id plays no part
   * in the checks, and getRoot returns it unchanged.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below is final and is set once by the constructor from a view that bind has
   * already found. None of them can be null on an instance, and none can be reassigned.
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

  @NonNull
  public final LinearLayout llEnableTrial;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RecyclerView rcvPackagePrice;

  /**
   * The generic lookup result is cast when it is assigned in bind. If the layout element under
   * this id is of another class, bind throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final SubscriptionTermView subscriptionTermsTextView;

  @NonNull
  public final MaterialSwitch switchButton;

  @NonNull
  public final AppCompatTextView tvEnableFreeTrial;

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
   * Private, so instances come only from bind, which has already checked every argument; the
   * constructor only copies each view into its field in parameter order.
   */
  private ActivityDirectStorePremium02Binding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView icClose, @NonNull AppCompatImageView ivBanner,
      @NonNull AppCompatImageView ivNoAds, @NonNull AppCompatImageView ivUnlimited,
      @NonNull AppCompatImageView ivUnlock, @NonNull LinearLayout llEnableTrial,
      @NonNull NestedScrollView nestedScrollView, @NonNull RecyclerView rcvPackagePrice,
      @NonNull SubscriptionTermView subscriptionTermsTextView, @NonNull MaterialSwitch switchButton,
      @NonNull AppCompatTextView tvEnableFreeTrial, @NonNull AppCompatTextView tvNoAds,
      @NonNull AppCompatTextView tvPrivacyPolicy, @NonNull AppCompatTextView tvSubscriptionTerms,
      @NonNull AppCompatTextView tvTermOfService, @NonNull AppCompatTextView tvUnlimitedContent,
      @NonNull AppCompatTextView tvUnlock) {
    this.rootView = rootView;
    this.icClose = icClose;
    this.ivBanner = ivBanner;
    this.ivNoAds = ivNoAds;
    this.ivUnlimited = ivUnlimited;
    this.ivUnlock = ivUnlock;
    this.llEnableTrial = llEnableTrial;
    this.nestedScrollView = nestedScrollView;
    this.rcvPackagePrice = rcvPackagePrice;
    this.subscriptionTermsTextView = subscriptionTermsTextView;
    this.switchButton = switchButton;
    this.tvEnableFreeTrial = tvEnableFreeTrial;
    this.tvNoAds = tvNoAds;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvSubscriptionTerms = tvSubscriptionTerms;
    this.tvTermOfService = tvTermOfService;
    this.tvUnlimitedContent = tvUnlimitedContent;
    this.tvUnlock = tvUnlock;
  }

  /**
   * Returns the same root object on every call, typed as FrameLayout rather than ViewBinding's
   * plain View.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, no parent layout params are applied and nothing is attached, so the caller
   * must place getRoot() in a hierarchy itself.
   */
  @NonNull
  public static ActivityDirectStorePremium02Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDirectStorePremium02Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // the parent while leaving attachment to the next step. The inflater then returns the layout's
    // own root, not the parent.
    View root = inflater.inflate(R.layout.activity_direct_store_premium_02, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it. The root
    // is added as parent's last child before bind runs its lookups.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view that already holds this layout, whether it was inflated here or elsewhere.
   * The order of checks only decides which id is reported when several are missing. For example,
   * if both ivBanner and tvUnlock are absent, the error names ivBanner because it is checked
   * first.
   */
  @NonNull
  public static ActivityDirectStorePremium02Binding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below, reporting its id.
    int id;
    // The block ends in a return, so control can only reach the code after it through a break, and
    // id then holds the failed lookup's id.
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

      id = R.id.llEnableTrial;
      LinearLayout llEnableTrial = ViewBindings.findChildViewById(rootView, id);
      if (llEnableTrial == null) {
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

      id = R.id.switchButton;
      MaterialSwitch switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.tvEnableFreeTrial;
      AppCompatTextView tvEnableFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvEnableFreeTrial == null) {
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

      // The FrameLayout cast comes after all lookups succeed, so a root of another class throws
      // ClassCastException only once every child has been found.
      return new ActivityDirectStorePremium02Binding((FrameLayout) rootView, icClose, ivBanner,
          ivNoAds, ivUnlimited, ivUnlock, llEnableTrial, nestedScrollView, rcvPackagePrice,
          subscriptionTermsTextView, switchButton, tvEnableFreeTrial, tvNoAds, tvPrivacyPolicy,
          tvSubscriptionTerms, tvTermOfService, tvUnlimitedContent, tvUnlock);
    }
    // getResourceName turns the numeric id into its full package:type/name string for the message,
    // which is easier to match to the layout than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so code that wants to handle a missing view
    // must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
