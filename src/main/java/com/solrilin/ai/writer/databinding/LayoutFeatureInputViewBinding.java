/*
 * Binds layout_feature_input_view, which holds an edit text, a Lottie animation view, several
 * frames, image views and text views under a ConstraintLayout root that is also exposed as clRoot.
 * inflate builds the tree and hands its root to bind. bind resolves fourteen children by id, one
 * after another, and returns a binding only when every one is present. The first absent id stops
 * the remaining lookups and is reported by resource name in a NullPointerException, so later ids
 * are not checked on that call.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.solrilin.ai.writer.R;

public final class LayoutFeatureInputViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animVoice;

  /**
   * Same instance as rootView; bind takes it from the cast root, not from an id lookup.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final FrameLayout cvWaveVoice;

  @NonNull
  public final AppCompatEditText edtInput;

  @NonNull
  public final FrameLayout flBottom;

  @NonNull
  public final FrameLayout flUpgrade;

  @NonNull
  public final AppCompatImageView flVoice;

  @NonNull
  public final AppCompatImageView ivClear;

  @NonNull
  public final AppCompatImageView ivScan;

  @NonNull
  public final LinearLayout llChoosePrompt;

  /**
   * Typed only as View, so a view of any class under this id satisfies the lookup.
   */
  @NonNull
  public final View spaceView;

  @NonNull
  public final AppCompatTextView tvChoosePrompt;

  @NonNull
  public final AppCompatTextView tvCount;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvUpgrade;

  /**
   * Takes sixteen views in a fixed positional order. Many share a type, so swapping two same-typed
   * arguments in bind would still compile but would assign views to the wrong fields.
   */
  private LayoutFeatureInputViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animVoice, @NonNull ConstraintLayout clRoot,
      @NonNull FrameLayout cvWaveVoice, @NonNull AppCompatEditText edtInput,
      @NonNull FrameLayout flBottom, @NonNull FrameLayout flUpgrade,
      @NonNull AppCompatImageView flVoice, @NonNull AppCompatImageView ivClear,
      @NonNull AppCompatImageView ivScan, @NonNull LinearLayout llChoosePrompt,
      @NonNull View spaceView, @NonNull AppCompatTextView tvChoosePrompt,
      @NonNull AppCompatTextView tvCount, @NonNull AppCompatTextView tvDescription,
      @NonNull AppCompatTextView tvUpgrade) {
    this.rootView = rootView;
    this.animVoice = animVoice;
    this.clRoot = clRoot;
    this.cvWaveVoice = cvWaveVoice;
    this.edtInput = edtInput;
    this.flBottom = flBottom;
    this.flUpgrade = flUpgrade;
    this.flVoice = flVoice;
    this.ivClear = ivClear;
    this.ivScan = ivScan;
    this.llChoosePrompt = llChoosePrompt;
    this.spaceView = spaceView;
    this.tvChoosePrompt = tvChoosePrompt;
    this.tvCount = tvCount;
    this.tvDescription = tvDescription;
    this.tvUpgrade = tvUpgrade;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFeatureInputViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent: the root's layout attributes get no parent to build
    // layout params from, and the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeatureInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflated root, not the parent, is returned and handed to
    // bind. If attaching is requested, it follows through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_feature_input_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeatureInputViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // This lookup runs first, so a missing animVoice is reported before any other id. For
      // example, a layout lacking both animVoice and tvUpgrade names animVoice.
      id = R.id.animVoice;
      LottieAnimationView animVoice = ViewBindings.findChildViewById(rootView, id);
      if (animVoice == null) {
        break missingId;
      }

      // This cast sits between lookups, so a wrong root type throws ClassCastException only after
      // animVoice was found. If animVoice is missing, the NullPointerException comes first.
      ConstraintLayout clRoot = (ConstraintLayout) rootView;

      id = R.id.cvWaveVoice;
      FrameLayout cvWaveVoice = ViewBindings.findChildViewById(rootView, id);
      if (cvWaveVoice == null) {
        break missingId;
      }

      id = R.id.edtInput;
      AppCompatEditText edtInput = ViewBindings.findChildViewById(rootView, id);
      if (edtInput == null) {
        break missingId;
      }

      id = R.id.flBottom;
      FrameLayout flBottom = ViewBindings.findChildViewById(rootView, id);
      if (flBottom == null) {
        break missingId;
      }

      id = R.id.flUpgrade;
      FrameLayout flUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (flUpgrade == null) {
        break missingId;
      }

      id = R.id.flVoice;
      // Typed as an AppCompatImageView, so the view under this id must be one or a subclass.
      AppCompatImageView flVoice = ViewBindings.findChildViewById(rootView, id);
      if (flVoice == null) {
        break missingId;
      }

      id = R.id.ivClear;
      AppCompatImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.ivScan;
      AppCompatImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.llChoosePrompt;
      LinearLayout llChoosePrompt = ViewBindings.findChildViewById(rootView, id);
      if (llChoosePrompt == null) {
        break missingId;
      }

      id = R.id.spaceView;
      View spaceView = ViewBindings.findChildViewById(rootView, id);
      if (spaceView == null) {
        break missingId;
      }

      id = R.id.tvChoosePrompt;
      AppCompatTextView tvChoosePrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvChoosePrompt == null) {
        break missingId;
      }

      id = R.id.tvCount;
      AppCompatTextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // Last lookup; reaching the return means all fourteen ids resolved.
      id = R.id.tvUpgrade;
      AppCompatTextView tvUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgrade == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument. It already passed the same cast for
      // clRoot, so this one cannot fail.
      return new LayoutFeatureInputViewBinding((ConstraintLayout) rootView, animVoice, clRoot,
          cvWaveVoice, edtInput, flBottom, flUpgrade, flVoice, ivClear, ivScan, llChoosePrompt,
          spaceView, tvChoosePrompt, tvCount, tvDescription, tvUpgrade);
    }
    // id still holds the value set just before the failing lookup. For example, it is R.id.tvCount
    // when all earlier lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
