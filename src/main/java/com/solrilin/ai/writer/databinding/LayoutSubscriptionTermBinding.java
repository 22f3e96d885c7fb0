/*
 * Holds typed references to the eleven AppCompatTextView children of the subscription term layout,
 * a LinearLayout: tvTermPart1 to tvTermPart10 plus tvTermPart3SubTerm. Views reach bind either
 * from the inflate methods or from a caller that inflated the layout itself. bind looks up every
 * id, stops at the first one absent, and reports it by resource name through a
 * NullPointerException. The constructor is private and is only called after all eleven lookups
 * succeed, so every public field of a returned binding refers to a real view.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

public final class LayoutSubscriptionTermBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView tvTermPart1;

  @NonNull
  public final AppCompatTextView tvTermPart10;

  @NonNull
  public final AppCompatTextView tvTermPart2;

  @NonNull
  public final AppCompatTextView tvTermPart3;

  @NonNull
  public final AppCompatTextView tvTermPart3SubTerm;

  @NonNull
  public final AppCompatTextView tvTermPart4;

  @NonNull
  public final AppCompatTextView tvTermPart5;

  @NonNull
  public final AppCompatTextView tvTermPart6;

  @NonNull
  public final AppCompatTextView tvTermPart7;

  @NonNull
  public final AppCompatTextView tvTermPart8;

  @NonNull
  public final AppCompatTextView tvTermPart9;

  /**
   * Parameters follow the same order as the lookups in bind, with tvTermPart10 between tvTermPart1
   * and tvTermPart2, so adding a view means keeping both lists aligned.
   */
  private LayoutSubscriptionTermBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView tvTermPart1, @NonNull AppCompatTextView tvTermPart10,
      @NonNull AppCompatTextView tvTermPart2, @NonNull AppCompatTextView tvTermPart3,
      @NonNull AppCompatTextView tvTermPart3SubTerm, @NonNull AppCompatTextView tvTermPart4,
      @NonNull AppCompatTextView tvTermPart5, @NonNull AppCompatTextView tvTermPart6,
      @NonNull AppCompatTextView tvTermPart7, @NonNull AppCompatTextView tvTermPart8,
      @NonNull AppCompatTextView tvTermPart9) {
    this.rootView = rootView;
    this.tvTermPart1 = tvTermPart1;
    this.tvTermPart10 = tvTermPart10;
    this.tvTermPart2 = tvTermPart2;
    this.tvTermPart3 = tvTermPart3;
    this.tvTermPart3SubTerm = tvTermPart3SubTerm;
    this.tvTermPart4 = tvTermPart4;
    this.tvTermPart5 = tvTermPart5;
    this.tvTermPart6 = tvTermPart6;
    this.tvTermPart7 = tvTermPart7;
    this.tvTermPart8 = tvTermPart8;
    this.tvTermPart9 = tvTermPart9;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSubscriptionTermBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSubscriptionTermBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the LinearLayout root itself, which bind casts. A
    // non-null parent is used for layout params, and attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.layout_subscription_term, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSubscriptionTermBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in the order tvTermPart1, tvTermPart10, tvTermPart2 and so on up to tvTermPart9.
    // So if both tvTermPart10 and tvTermPart2 are absent, the message names tvTermPart10, since it
    // is checked first.
    missingId: {
      id = R.id.tvTermPart1;
      AppCompatTextView tvTermPart1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTermPart1 == null) {
        break missingId;
      }

      id = R.id.tvTermPart10;
      AppCompatTextView tvTermPart10 = ViewBindings.findChildViewById(rootView, id);
      if (tvTermPart10 == null) {
        break missingId;
      }

      id = R.id.tvTermPart2;
      AppCompatTextView tvTermPart2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTermPart2 == null) {
        break missingId;
      }

      id = R.id.tvTermPart3;
      AppCompatTextView tvTermPart3 = ViewBindings.findChildViewById(rootView, id);
      if (tvTermPart3 == null) {
        break missingId;
      }

      // tvTermPart3SubTerm is checked right after tvTermPart3 and before tvTermPart4, matching its
      // place in the constructor.
      id = R.id.tvTermPart3SubTerm;
      AppCompatTextView tvTermPart3SubTerm = ViewBindings.findChildViewById(rootView, id);
      if (tvTermPart3SubTerm == null) {
        break missingId;
      }

      id = R.id.tvTermPart4;
      AppCompatTextView tvTermPart4 = ViewBindings.findChildViewById(rootView, id);
      if (tvTermPart4 == null) {
        break missingId;
      }

      id = R.id.tvTermPart5;
      AppCompatTextView tvTermPart5 = ViewBindings.findChildViewById(rootView, id);
      if (tvTermPart5 == null) {
        break missingId;
      }

      id = R.id.tvTermPart6;
      AppCompatTextView tvTermPart6 = ViewBindings.findChildViewById(rootView, id);
      if (tvTermPart6 == null) {
        break missingId;
      }

      id = R.id.tvTermPart7;
      AppCompatTextView tvTermPart7 = ViewBindings.findChildViewById(rootView, id);
      if (tvTermPart7 == null) {
        break missingId;
      }

      id = R.id.tvTermPart8;
      AppCompatTextView tvTermPart8 = ViewBindings.findChildViewById(rootView, id);
      if (tvTermPart8 == null) {
        break missingId;
      }

      id = R.id.tvTermPart9;
      AppCompatTextView tvTermPart9 = ViewBindings.findChildViewById(rootView, id);
      if (tvTermPart9 == null) {
        break missingId;
      }

      // Runs only when all eleven lookups returned views. A root that is not a LinearLayout fails
      // this cast with ClassCastException instead of the missing-view exception.
      return new LayoutSubscriptionTermBinding((LinearLayout) rootView, tvTermPart1, tvTermPart10,
          tvTermPart2, tvTermPart3, tvTermPart3SubTerm, tvTermPart4, tvTermPart5, tvTermPart6,
          tvTermPart7, tvTermPart8, tvTermPart9);
    }
    // Reachable only through a break, with id holding the first absent view's id. For example, it
    // is R.id.tvTermPart7 when every earlier lookup succeeded, and getResourceName expands it to a
    // name ending in ":id/tvTermPart7".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
