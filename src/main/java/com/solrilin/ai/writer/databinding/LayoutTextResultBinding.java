/*
 * Wraps the views of the layout_text_result layout so callers reach them through typed final
 * fields instead of repeated id lookups. The inflate methods turn the layout resource into a view
 * tree and hand its root to bind. bind looks up each of eighteen child views by id and calls the
 * private constructor only after all are found, so every instance holds non-null references. If
 * any required child is absent, bind throws rather than returning a partly filled object. The root
 * is held privately and exposed through getRoot.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.solrilin.ai.writer.R;

public final class LayoutTextResultBinding implements ViewBinding {
  /**
   * Top view of the layout; bind casts the passed root to ConstraintLayout, so a root of another
   * type fails there with a ClassCastException rather than being stored.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animVoice;

  @NonNull
  public final CardView cvWaveVoice;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatEditText edtUserInput;

  /**
   * A ConstraintLayout Group, which sets the visibility of the views it references as one unit
   * without being their container.
   */
  @NonNull
  public final Group explanationGroup;

  @NonNull
  public final FrameLayout flExplanation;

  @NonNull
  public final AppCompatImageView icClear;

  @NonNull
  public final AppCompatImageView icVoice;

  @NonNull
  public final AppCompatImageView ivCopy;

  @NonNull
  public final AppCompatImageView ivDropDown;

  @NonNull
  public final AppCompatImageView ivExpand;

  @NonNull
  public final AppCompatImageView ivReport;

  @NonNull
  public final AppCompatImageView ivScan;

  @NonNull
  public final AppCompatImageView ivVolume;

  @NonNull
  public final AppCompatTextView tvCount;

  @NonNull
  public final AppCompatTextView tvExplanation;

  @NonNull
  public final AppCompatTextView tvResult;

  @NonNull
  public final AppCompatTextView tvUpgrade;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded; it stores the
   * references as given and does no checking of its own.
   */
  private LayoutTextResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animVoice, @NonNull CardView cvWaveVoice, @NonNull View divider,
      @NonNull AppCompatEditText edtUserInput, @NonNull Group explanationGroup,
      @NonNull FrameLayout flExplanation, @NonNull AppCompatImageView icClear,
      @NonNull AppCompatImageView icVoice, @NonNull AppCompatImageView ivCopy,
      @NonNull AppCompatImageView ivDropDown, @NonNull AppCompatImageView ivExpand,
      @NonNull AppCompatImageView ivReport, @NonNull AppCompatImageView ivScan,
      @NonNull AppCompatImageView ivVolume, @NonNull AppCompatTextView tvCount,
      @NonNull AppCompatTextView tvExplanation, @NonNull AppCompatTextView tvResult,
      @NonNull AppCompatTextView tvUpgrade) {
    this.rootView = rootView;
    this.animVoice = animVoice;
    this.cvWaveVoice = cvWaveVoice;
    this.divider = divider;
    this.edtUserInput = edtUserInput;
    this.explanationGroup = explanationGroup;
    this.flExplanation = flExplanation;
    this.icClear = icClear;
    this.icVoice = icVoice;
    this.ivCopy = ivCopy;
    this.ivDropDown = ivDropDown;
    this.ivExpand = ivExpand;
    this.ivReport = ivReport;
    this.ivScan = ivScan;
    this.ivVolume = ivVolume;
    this.tvCount = tvCount;
    this.tvExplanation = tvExplanation;
    this.tvResult = tvResult;
    this.tvUpgrade = tvUpgrade;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment, so the root gets no layout params
   * from a container and the caller must add it somewhere.
   */
  @NonNull
  public static LayoutTextResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTextResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passing false keeps inflate returning the layout's own root rather than parent, which
    // bind needs; parent still lets the inflater build layout params suited to it.
    View root = inflater.inflate(R.layout.layout_text_result, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the children in field order and stops at the first one findChildViewById cannot find
   * under rootView; if both tvCount and tvResult were missing, the exception would name tvCount
   * only.
   */
  @NonNull
  public static LayoutTextResultBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.animVoice;
      LottieAnimationView animVoice = ViewBindings.findChildViewById(rootView, id);
      if (animVoice == null) {
        break missingId;
      }

      id = R.id.cvWaveVoice;
      CardView cvWaveVoice = ViewBindings.findChildViewById(rootView, id);
      if (cvWaveVoice == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.edtUserInput;
      AppCompatEditText edtUserInput = ViewBindings.findChildViewById(rootView, id);
      if (edtUserInput == null) {
        break missingId;
      }

      id = R.id.explanationGroup;
      Group explanationGroup = ViewBindings.findChildViewById(rootView, id);
      if (explanationGroup == null) {
        break missingId;
      }

      id = R.id.flExplanation;
      FrameLayout flExplanation = ViewBindings.findChildViewById(rootView, id);
      if (flExplanation == null) {
        break missingId;
      }

      id = R.id.icClear;
      AppCompatImageView icClear = ViewBindings.findChildViewById(rootView, id);
      if (icClear == null) {
        break missingId;
      }

      id = R.id.icVoice;
      AppCompatImageView icVoice = ViewBindings.findChildViewById(rootView, id);
      if (icVoice == null) {
        break missingId;
      }

      id = R.id.ivCopy;
      AppCompatImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.ivDropDown;
      AppCompatImageView ivDropDown = ViewBindings.findChildViewById(rootView, id);
      if (ivDropDown == null) {
        break missingId;
      }

      id = R.id.ivExpand;
      AppCompatImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivExpand == null) {
        break missingId;
      }

      id = R.id.ivReport;
      AppCompatImageView ivReport = ViewBindings.findChildViewById(rootView, id);
      if (ivReport == null) {
        break missingId;
      }

      id = R.id.ivScan;
      AppCompatImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.ivVolume;
      AppCompatImageView ivVolume = ViewBindings.findChildViewById(rootView, id);
      if (ivVolume == null) {
        break missingId;
      }

      id = R.id.tvCount;
      AppCompatTextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvExplanation;
      AppCompatTextView tvExplanation = ViewBindings.findChildViewById(rootView, id);
      if (tvExplanation == null) {
        break missingId;
      }

      id = R.id.tvResult;
      AppCompatTextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tvUpgrade;
      AppCompatTextView tvUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgrade == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned non-null; the cast assumes the root is a
      // ConstraintLayout.
      return new LayoutTextResultBinding((ConstraintLayout) rootView, animVoice, cvWaveVoice,
          divider, edtUserInput, explanationGroup, flExplanation, icClear, icVoice, ivCopy,
          ivDropDown, ivExpand, ivReport, ivScan, ivVolume, tvCount, tvExplanation, tvResult,
          tvUpgrade);
    }
    // id still holds the last id assigned before the break, so getResourceName turns that missing
    // view's id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so a missing view is an unchecked failure at bind time
    // rather than a null field found later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
