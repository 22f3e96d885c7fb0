/*
 * Binds the activity_onboarding_2 layout, whose root is a FrameLayout, to typed fields covering
 * its header images, option rows, generate row, scroll container, text views and the
 * TypeWriterView input. inflate builds the view tree from the layout and passes its root to bind;
 * bind can also be called on a root the caller already inflated. Every child is required. bind
 * resolves them one after another in a fixed order and either constructs the holder with all of
 * them or throws a NullPointerException naming the first absent id. Fields are final and set once
 * in the private constructor, so a binding always reflects the tree it was built from.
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
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.views.TypeWriterView;

public final class ActivityOnboarding2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A ConstraintLayout Group is a helper that references other views by id, so changing its
   * visibility affects those referenced views rather than drawing anything itself.
   */
  @NonNull
  public final Group groupOption;

  @NonNull
  public final AppCompatImageView icLoading;

  @NonNull
  public final AppCompatImageView ivBackgroundHeader;

  @NonNull
  public final AppCompatImageView ivBannerHeader;

  @NonNull
  public final LinearLayout llGenerate;

  @NonNull
  public final LinearLayout llOption3rd;

  @NonNull
  public final LinearLayout llOption4th;

  @NonNull
  public final LinearLayout llOptionFirst;

  @NonNull
  public final LinearLayout llOptionSecond;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final View spacer;

  @NonNull
  public final AppCompatTextView tvAction;

  @NonNull
  public final AppCompatTextView tvResult;

  @NonNull
  public final AppCompatTextView tvSkipIntro;

  @NonNull
  public final AppCompatTextView tvSuggestionTitle;

  @NonNull
  public final AppCompatTextView tvWhatYouWriteTitle;

  /**
   * Typed as TypeWriterView, so the element with id tvWriteInput must be that class or a subclass,
   * or the generic lookup fails with ClassCastException at its assignment in bind.
   */
  @NonNull
  public final TypeWriterView tvWriteInput;

  private ActivityOnboarding2Binding(@NonNull FrameLayout rootView, @NonNull Group groupOption,
      @NonNull AppCompatImageView icLoading, @NonNull AppCompatImageView ivBackgroundHeader,
      @NonNull AppCompatImageView ivBannerHeader, @NonNull LinearLayout llGenerate,
      @NonNull LinearLayout llOption3rd, @NonNull LinearLayout llOption4th,
      @NonNull LinearLayout llOptionFirst, @NonNull LinearLayout llOptionSecond,
      @NonNull NestedScrollView nestedScrollView, @NonNull View spacer,
      @NonNull AppCompatTextView tvAction, @NonNull AppCompatTextView tvResult,
      @NonNull AppCompatTextView tvSkipIntro, @NonNull AppCompatTextView tvSuggestionTitle,
      @NonNull AppCompatTextView tvWhatYouWriteTitle, @NonNull TypeWriterView tvWriteInput) {
    this.rootView = rootView;
    this.groupOption = groupOption;
    this.icLoading = icLoading;
    this.ivBackgroundHeader = ivBackgroundHeader;
    this.ivBannerHeader = ivBannerHeader;
    this.llGenerate = llGenerate;
    this.llOption3rd = llOption3rd;
    this.llOption4th = llOption4th;
    this.llOptionFirst = llOptionFirst;
    this.llOptionSecond = llOptionSecond;
    this.nestedScrollView = nestedScrollView;
    this.spacer = spacer;
    this.tvAction = tvAction;
    this.tvResult = tvResult;
    this.tvSkipIntro = tvSkipIntro;
    this.tvSuggestionTitle = tvSuggestionTitle;
    this.tvWhatYouWriteTitle = tvWhatYouWriteTitle;
    this.tvWriteInput = tvWriteInput;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout root that was passed to bind, the same object on every call.
    return rootView;
  }

  @NonNull
  public static ActivityOnboarding2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; the caller is responsible for placing the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboarding2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that bind receives the layout root itself; had the
    // inflater attached it, the returned view would be parent instead.
    View root = inflater.inflate(R.layout.activity_onboarding_2, parent, false);
    if (attachToParent) {
      // Attaching happens here only on request, and in that case it requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboarding2Binding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.groupOption;
      // Lookups run in declaration order, so when several views are absent only the first in this
      // order is reported; for example, with both llGenerate and tvResult absent, the message
      // names llGenerate.
      Group groupOption = ViewBindings.findChildViewById(rootView, id);
      if (groupOption == null) {
        break missingId;
      }

      id = R.id.icLoading;
      AppCompatImageView icLoading = ViewBindings.findChildViewById(rootView, id);
      if (icLoading == null) {
        break missingId;
      }

      id = R.id.ivBackgroundHeader;
      AppCompatImageView ivBackgroundHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivBackgroundHeader == null) {
        break missingId;
      }

      id = R.id.ivBannerHeader;
      AppCompatImageView ivBannerHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivBannerHeader == null) {
        break missingId;
      }

      id = R.id.llGenerate;
      LinearLayout llGenerate = ViewBindings.findChildViewById(rootView, id);
      if (llGenerate == null) {
        break missingId;
      }

      id = R.id.llOption3rd;
      LinearLayout llOption3rd = ViewBindings.findChildViewById(rootView, id);
      if (llOption3rd == null) {
        break missingId;
      }

      id = R.id.llOption4th;
      LinearLayout llOption4th = ViewBindings.findChildViewById(rootView, id);
      if (llOption4th == null) {
        break missingId;
      }

      id = R.id.llOptionFirst;
      LinearLayout llOptionFirst = ViewBindings.findChildViewById(rootView, id);
      if (llOptionFirst == null) {
        break missingId;
      }

      id = R.id.llOptionSecond;
      LinearLayout llOptionSecond = ViewBindings.findChildViewById(rootView, id);
      if (llOptionSecond == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.spacer;
      // spacer is requested as a plain View, so any view type with this id satisfies the check.
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.tvAction;
      AppCompatTextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvResult;
      AppCompatTextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tvSkipIntro;
      AppCompatTextView tvSkipIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvSkipIntro == null) {
        break missingId;
      }

      id = R.id.tvSuggestionTitle;
      AppCompatTextView tvSuggestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSuggestionTitle == null) {
        break missingId;
      }

      id = R.id.tvWhatYouWriteTitle;
      AppCompatTextView tvWhatYouWriteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWhatYouWriteTitle == null) {
        break missingId;
      }

      id = R.id.tvWriteInput;
      TypeWriterView tvWriteInput = ViewBindings.findChildViewById(rootView, id);
      if (tvWriteInput == null) {
        break missingId;
      }

      // All seventeen looked-up children are non-null at this point; the root is cast to
      // FrameLayout, so bind on a root of another class throws ClassCastException rather than
      // returning.
      return new ActivityOnboarding2Binding((FrameLayout) rootView, groupOption, icLoading,
          ivBackgroundHeader, ivBannerHeader, llGenerate, llOption3rd, llOption4th, llOptionFirst,
          llOptionSecond, nestedScrollView, spacer, tvAction, tvResult, tvSkipIntro,
          tvSuggestionTitle, tvWhatYouWriteTitle, tvWriteInput);
    }
    // getResourceName yields the package:type/entry form, for example
    // "com.solrilin.ai.writer:id/tvResult", which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though nothing is dereferenced, so callers
    // handling a missing-view failure must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
