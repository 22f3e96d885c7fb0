/*
 * Binds the fragment_feature_home layout to typed fields, so callers reach its sixteen views
 * without repeated lookups. Either inflate overload builds the view tree and hands the root to
 * bind. bind finds each view by id in a fixed order and passes all of them, with the root, to the
 * private constructor. An instance exists only once every lookup has succeeded, so each public
 * field holds a non-null view from the same tree as getRoot. A missing id ends bind with a
 * NullPointerException naming that id's resource, and a root that is not a ConstraintLayout fails
 * on the cast.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureActionView;
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureInputView;
import com.solrilin.ai.writer.views.MainHeaderView;

/**
 * All fields are final and set once, so a binding keeps pointing at the views it was built with.
 */
public final class FragmentFeatureHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout anchorBottomView;

  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final FeatureInputView contentEmailInput;

  @NonNull
  public final FeatureActionView featureActionView;

  @NonNull
  public final FeatureInputView featureInput;

  @NonNull
  public final FrameLayout flLoading;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references, and which views
   * those are is not set in this class.
   */
  @NonNull
  public final Group groupEmailInput;

  @NonNull
  public final MainHeaderView headerView;

  @NonNull
  public final LottieAnimationView icLoading;

  @NonNull
  public final LinearLayout llLoading;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RecyclerView rcvFeatureHorizontalOption;

  @NonNull
  public final FeatureInputView receiverEmailInput;

  @NonNull
  public final AppCompatTextView tvContentEmail;

  @NonNull
  public final AppCompatTextView tvReceiver;

  @NonNull
  public final AppCompatTextView tvWait;

  /**
   * Private, so bind is the only way to get an instance; it stores what it is given and checks
   * nothing, relying on bind to pass only views it found.
   */
  private FragmentFeatureHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout anchorBottomView, @NonNull ConstraintLayout clContainer,
      @NonNull FeatureInputView contentEmailInput, @NonNull FeatureActionView featureActionView,
      @NonNull FeatureInputView featureInput, @NonNull FrameLayout flLoading,
      @NonNull Group groupEmailInput, @NonNull MainHeaderView headerView,
      @NonNull LottieAnimationView icLoading, @NonNull LinearLayout llLoading,
      @NonNull NestedScrollView nestedScrollView,
      @NonNull RecyclerView rcvFeatureHorizontalOption,
      @NonNull FeatureInputView receiverEmailInput, @NonNull AppCompatTextView tvContentEmail,
      @NonNull AppCompatTextView tvReceiver, @NonNull AppCompatTextView tvWait) {
    this.rootView = rootView;
    this.anchorBottomView = anchorBottomView;
    this.clContainer = clContainer;
    this.contentEmailInput = contentEmailInput;
    this.featureActionView = featureActionView;
    this.featureInput = featureInput;
    this.flLoading = flLoading;
    this.groupEmailInput = groupEmailInput;
    this.headerView = headerView;
    this.icLoading = icLoading;
    this.llLoading = llLoading;
    this.nestedScrollView = nestedScrollView;
    this.rcvFeatureHorizontalOption = rcvFeatureHorizontalOption;
    this.receiverEmailInput = receiverEmailInput;
    this.tvContentEmail = tvContentEmail;
    this.tvReceiver = tvReceiver;
    this.tvWait = tvWait;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and attachToParent false, so the root gets no
   * layout params from a parent and the caller must add it to one.
   */
  @NonNull
  public static FragmentFeatureHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeatureHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach always false and uses parent only to build the root's layout params.
    // The next line does the attaching, so bind still receives the layout root rather than the
    // parent, which inflate returns when it attaches itself.
    View root = inflater.inflate(R.layout.fragment_feature_home, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be the layout's root ConstraintLayout, and the views are looked up below
   * it. For example, if anchorBottomView is found but clContainer is not, the block is left with
   * id set to R.id.clContainer. The remaining fourteen views are never looked up, and the message
   * names clContainer's resource.
   */
  @NonNull
  public static FragmentFeatureHomeBinding bind(@NonNull View rootView) {
    // Breaks out of missingId with the id of the first absent view.
    int id;
    missingId: {
      id = R.id.anchorBottomView;
      FrameLayout anchorBottomView = ViewBindings.findChildViewById(rootView, id);
      if (anchorBottomView == null) {
        break missingId;
      }

      id = R.id.clContainer;
      ConstraintLayout clContainer = ViewBindings.findChildViewById(rootView, id);
      if (clContainer == null) {
        break missingId;
      }

      id = R.id.contentEmailInput;
      FeatureInputView contentEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (contentEmailInput == null) {
        break missingId;
      }

      id = R.id.featureActionView;
      FeatureActionView featureActionView = ViewBindings.findChildViewById(rootView, id);
      if (featureActionView == null) {
        break missingId;
      }

      id = R.id.featureInput;
      FeatureInputView featureInput = ViewBindings.findChildViewById(rootView, id);
      if (featureInput == null) {
        break missingId;
      }

      id = R.id.flLoading;
      FrameLayout flLoading = ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.groupEmailInput;
      Group groupEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (groupEmailInput == null) {
        break missingId;
      }

      id = R.id.headerView;
      MainHeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // The id here is R.id.ic_loading, not a camel-case match of the field, so a search for
      // icLoading in the layout will not find it.
      id = R.id.ic_loading;
      LottieAnimationView icLoading = ViewBindings.findChildViewById(rootView, id);
      if (icLoading == null) {
        break missingId;
      }

      id = R.id.llLoading;
      LinearLayout llLoading = ViewBindings.findChildViewById(rootView, id);
      if (llLoading == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.rcvFeatureHorizontalOption;
      RecyclerView rcvFeatureHorizontalOption = ViewBindings.findChildViewById(rootView, id);
      if (rcvFeatureHorizontalOption == null) {
        break missingId;
      }

      id = R.id.receiverEmailInput;
      FeatureInputView receiverEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (receiverEmailInput == null) {
        break missingId;
      }

      id = R.id.tvContentEmail;
      AppCompatTextView tvContentEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvContentEmail == null) {
        break missingId;
      }

      id = R.id.tvReceiver;
      AppCompatTextView tvReceiver = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiver == null) {
        break missingId;
      }

      id = R.id.tvWait;
      AppCompatTextView tvWait = ViewBindings.findChildViewById(rootView, id);
      if (tvWait == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed; the cast throws ClassCastException if
      // rootView is some other view type.
      return new FragmentFeatureHomeBinding((ConstraintLayout) rootView, anchorBottomView,
          clContainer, contentEmailInput, featureActionView, featureInput, flLoading,
          groupEmailInput, headerView, icLoading, llLoading, nestedScrollView,
          rcvFeatureHorizontalOption, receiverEmailInput, tvContentEmail, tvReceiver, tvWait);
    }
    // Runs only after a break; getResourceName turns the int id into its full package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
