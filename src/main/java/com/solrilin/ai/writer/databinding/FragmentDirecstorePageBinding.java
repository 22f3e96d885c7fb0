/*
 * Binds fragment_direcstore_page, whose ConstraintLayout root holds a single required image view,
 * imgContentPage. The inflate overloads parse the layout and defer to bind. bind fails with a
 * NullPointerException naming imgContentPage when that child is absent, so a returned instance
 * always has both fields set.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

public final class FragmentDirecstorePageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgContentPage;

  private FragmentDirecstorePageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgContentPage) {
    this.rootView = rootView;
    this.imgContentPage = imgContentPage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDirecstorePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDirecstorePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the view is added to it on the next line
    // and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_direcstore_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDirecstorePageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imgContentPage;
      // The search covers views below rootView, so an id on the root itself does not count as
      // found.
      AppCompatImageView imgContentPage = ViewBindings.findChildViewById(rootView, id);
      if (imgContentPage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws a
      // ClassCastException.
      return new FragmentDirecstorePageBinding((ConstraintLayout) rootView, imgContentPage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
