/*
 * Binds fragment_expand_output, a LinearLayoutCompat root with a close icon and a result text
 * view. The inflate overloads parse the layout and pass its root to bind. bind checks imgClose and
 * then txtTextResult, and builds the instance only when both are present. Otherwise it throws a
 * NullPointerException naming the first one it could not find.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

public final class FragmentExpandOutputBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView imgClose;

  @NonNull
  public final AppCompatTextView txtTextResult;

  private FragmentExpandOutputBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView imgClose, @NonNull AppCompatTextView txtTextResult) {
    this.rootView = rootView;
    this.imgClose = imgClose;
    this.txtTextResult = txtTextResult;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExpandOutputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExpandOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; the root is attached on the next line just when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_expand_output, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExpandOutputBinding bind(@NonNull View rootView) {
    // Because id is reassigned before each lookup, a missing txtTextResult with imgClose present
    // reports txtTextResult, not imgClose.
    int id;
    missingId: {
      id = R.id.imgClose;
      AppCompatImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.txtTextResult;
      AppCompatTextView txtTextResult = ViewBindings.findChildViewById(rootView, id);
      if (txtTextResult == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayoutCompat for this cast to succeed; any other root
      // type raises a ClassCastException.
      return new FragmentExpandOutputBinding((LinearLayoutCompat) rootView, imgClose,
          txtTextResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
