/*
 * Binds the activity_onboarding_1 layout, exposing its action text, its description text and its
 * ViewPager2 as typed fields. Both inflate overloads funnel into bind. bind resolves the three
 * children in order and fails on the first one that is absent, reporting its resource name.
 */
package com.solrilin.ai.writer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.solrilin.ai.writer.R;

public final class ActivityOnboarding1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvAction;

  @NonNull
  public final AppCompatTextView tvOnboardingDescription;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityOnboarding1Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvAction, @NonNull AppCompatTextView tvOnboardingDescription,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.tvAction = tvAction;
    this.tvOnboardingDescription = tvOnboardingDescription;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboarding1Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root carries default layout params and stays detached until the
    // caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboarding1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build params suited to that parent
    // without adding the view; addView attaches only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_onboarding_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboarding1Binding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.tvAction;
      AppCompatTextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvOnboardingDescription;
      AppCompatTextView tvOnboardingDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingDescription == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; any other root type makes bind throw
      // ClassCastException instead of the missing-view error.
      return new ActivityOnboarding1Binding((ConstraintLayout) rootView, tvAction,
          tvOnboardingDescription, viewPager);
    }
    // This line is reached only through a break, so id is the first of tvAction,
    // tvOnboardingDescription and viewPager that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
