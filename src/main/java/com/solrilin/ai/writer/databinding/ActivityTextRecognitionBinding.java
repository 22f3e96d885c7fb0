/*
 * Binds the activity_text_recognition layout, exposing the camera preview, graphic overlay,
 * still-image preview, loading animation, tip panel, and close and information icons as typed
 * fields. The included toolbar is resolved by id and wrapped in its own
 * ToolbarDetailFragmentBinding. inflate produces the view tree and hands its root to bind, which
 * checks each required child in a fixed order and throws on the first one missing. The layout root
 * is held twice: privately for getRoot and publicly as rootView.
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
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.solrilin.ai.writer.R;
import com.solrilin.ai.writer.ui.textrecognition.GraphicOverlay;

public final class ActivityTextRecognitionBinding implements ViewBinding {
  /**
   * Backs getRoot; the trailing underscore keeps it apart from the public rootView field, which
   * holds the same view.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final LottieAnimationView animLoading;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final AppCompatImageView icClose;

  @NonNull
  public final AppCompatImageView icInformation;

  @NonNull
  public final CardView insertImage;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final CardView previewContainer;

  @NonNull
  public final AppCompatImageView previewImage;

  @NonNull
  public final PreviewView previewView;

  /**
   * Holds the layout root itself, the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The include's root is looked up as a plain View and wrapped, so the toolbar's children are
   * reached through this nested binding rather than through fields on this class.
   */
  @NonNull
  public final ToolbarDetailFragmentBinding toolbar;

  @NonNull
  public final AppCompatTextView tvTipDescription;

  @NonNull
  public final AppCompatTextView tvTipsTitle;

  @NonNull
  public final AppCompatTextView tvUseImage;

  @NonNull
  public final ConstraintLayout viewTips;

  private ActivityTextRecognitionBinding(@NonNull ConstraintLayout rootView_,
      @NonNull LottieAnimationView animLoading, @NonNull GraphicOverlay graphicOverlay,
      @NonNull AppCompatImageView icClose, @NonNull AppCompatImageView icInformation,
      @NonNull CardView insertImage, @NonNull FrameLayout loadingContainer,
      @NonNull CardView previewContainer, @NonNull AppCompatImageView previewImage,
      @NonNull PreviewView previewView, @NonNull ConstraintLayout rootView,
      @NonNull ToolbarDetailFragmentBinding toolbar, @NonNull AppCompatTextView tvTipDescription,
      @NonNull AppCompatTextView tvTipsTitle, @NonNull AppCompatTextView tvUseImage,
      @NonNull ConstraintLayout viewTips) {
    this.rootView_ = rootView_;
    this.animLoading = animLoading;
    this.graphicOverlay = graphicOverlay;
    this.icClose = icClose;
    this.icInformation = icInformation;
    this.insertImage = insertImage;
    this.loadingContainer = loadingContainer;
    this.previewContainer = previewContainer;
    this.previewImage = previewImage;
    this.previewView = previewView;
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.tvTipDescription = tvTipDescription;
    this.tvTipsTitle = tvTipsTitle;
    this.tvUseImage = tvUseImage;
    this.viewTips = viewTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityTextRecognitionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and with default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextRecognitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root, which bind needs; with true
    // it would return parent. Attachment then happens only through addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_text_recognition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextRecognitionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.anim_loading;
      LottieAnimationView animLoading = ViewBindings.findChildViewById(rootView, id);
      if (animLoading == null) {
        break missingId;
      }

      // GraphicOverlay is an app class, so the element with id graphic_overlay must be of that
      // type or a subclass; a different class fails with ClassCastException at this assignment,
      // not with the missing-view error.
      id = R.id.graphic_overlay;
      GraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.ic_close;
      AppCompatImageView icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.ic_information;
      AppCompatImageView icInformation = ViewBindings.findChildViewById(rootView, id);
      if (icInformation == null) {
        break missingId;
      }

      id = R.id.insert_image;
      CardView insertImage = ViewBindings.findChildViewById(rootView, id);
      if (insertImage == null) {
        break missingId;
      }

      id = R.id.loading_container;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.preview_container;
      CardView previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.preview_image;
      AppCompatImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // This cast runs before the toolbar lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when later views such as the toolbar or tips panel are also
      // missing.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      // Fetched as a plain View because it is only handed on to ToolbarDetailFragmentBinding.bind;
      // a null here still reports this class's toolbar id.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarDetailFragmentBinding binding_toolbar = ToolbarDetailFragmentBinding.bind(toolbar);

      id = R.id.tv_tip_description;
      AppCompatTextView tvTipDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvTipDescription == null) {
        break missingId;
      }

      id = R.id.tv_tips_title;
      AppCompatTextView tvTipsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTipsTitle == null) {
        break missingId;
      }

      id = R.id.tv_use_image;
      AppCompatTextView tvUseImage = ViewBindings.findChildViewById(rootView, id);
      if (tvUseImage == null) {
        break missingId;
      }

      id = R.id.view_tips;
      ConstraintLayout viewTips = ViewBindings.findChildViewById(rootView, id);
      if (viewTips == null) {
        break missingId;
      }

      // Both root arguments are the same view: the first cast fills rootView_, and the local
      // rootView_ from the earlier cast fills the public rootView.
      return new ActivityTextRecognitionBinding((ConstraintLayout) rootView, animLoading,
          graphicOverlay, icClose, icInformation, insertImage, loadingContainer, previewContainer,
          previewImage, previewView, rootView_, binding_toolbar, tvTipDescription, tvTipsTitle,
          tvUseImage, viewTips);
    }
    // Example: if every view through preview_view is found but toolbar is absent, id still equals
    // R.id.toolbar here, and the message carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
