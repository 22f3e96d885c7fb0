/*
 * Inflates or wraps the item_history_v2 layout and looks up its four text views once, so callers
 * reach them as fields. Both inflate overloads end in bind, the only caller of the private
 * constructor. bind throws NullPointerException naming the missing view's resource when a text
 * view is absent.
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

/**
 * Holds the views of item_history_v2: four text views under a LinearLayout root.
 */
public final class ItemHistoryV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each view field is set once by bind, before the binding is returned, and never changes after
   * that.
   */
  @NonNull
  public final AppCompatTextView tvAnswer;

  @NonNull
  public final AppCompatTextView tvQuestion;

  @NonNull
  public final AppCompatTextView tvTime;

  @NonNull
  public final AppCompatTextView tvType;

  private ItemHistoryV2Binding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView tvAnswer,
      @NonNull AppCompatTextView tvQuestion, @NonNull AppCompatTextView tvTime,
      @NonNull AppCompatTextView tvType) {
    this.rootView = rootView;
    this.tvAnswer = tvAnswer;
    this.tvQuestion = tvQuestion;
    this.tvTime = tvTime;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root here. When attachToParent is true, the
    // parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_history_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryV2Binding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    // Views are checked in the order tv_answer, tv_question, tv_time, tv_type. When
    // several are absent, only the first one reached is named.
    missingId: {
      id = R.id.tv_answer;
      AppCompatTextView tvAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvAnswer == null) {
        break missingId;
      }

      id = R.id.tv_question;
      AppCompatTextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      id = R.id.tv_time;
      AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_type;
      AppCompatTextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ItemHistoryV2Binding((LinearLayout) rootView, tvAnswer, tvQuestion,
          tvTime, tvType);
    }
    // getResourceName gives the full id name in the form package:id/tv_time, so the message shows
    // which view is missing rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
