/*
 * Gives typed access to three text views, txFinish, txtClear and txtNext, inside a
 * ConstraintLayout action layout. Both inflate methods build the view tree and pass it to bind.
 * bind resolves all three ids in order and only then constructs the holder, so a partial binding
 * is never returned.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrilin.ai.writer.R;

public final class LayoutRepharaseActionViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView txFinish;

  @NonNull
  public final TextView txtClear;

  @NonNull
  public final TextView txtNext;

  private LayoutRepharaseActionViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView txFinish, @NonNull TextView txtClear, @NonNull TextView txtNext) {
    this.rootView = rootView;
    this.txFinish = txFinish;
    this.txtClear = txtClear;
    this.txtNext = txtNext;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRepharaseActionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRepharaseActionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. Adding to parent happens afterwards, which
    // needs parent to be non-null when the flag is true.
    View root = inflater.inflate(R.layout.layout_repharase_action_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRepharaseActionViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Checked in the order txFinish, txtClear, txtNext. If both txtClear and txtNext are absent,
    // the break happens at txtClear and only that name reaches the exception message.
    missingId: {
      id = R.id.txFinish;
      TextView txFinish = ViewBindings.findChildViewById(rootView, id);
      if (txFinish == null) {
        break missingId;
      }

      id = R.id.txtClear;
      TextView txtClear = ViewBindings.findChildViewById(rootView, id);
      if (txtClear == null) {
        break missingId;
      }

      id = R.id.txtNext;
      TextView txtNext = ViewBindings.findChildViewById(rootView, id);
      if (txtNext == null) {
        break missingId;
      }

      return new LayoutRepharaseActionViewBinding((ConstraintLayout) rootView, txFinish, txtClear,
          txtNext);
    }
    // Reached only through a break, with id holding the absent view's id, which is turned into a
    // readable resource name for the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
