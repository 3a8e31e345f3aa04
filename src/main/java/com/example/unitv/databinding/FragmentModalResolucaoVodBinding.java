/*
 * Binds the fragment_modal_resolucao_vod layout: a ConstraintLayout root holding two
 * LinearLayouts, a nested ConstraintLayout and a TextView. inflate builds the tree and hands the
 * inflated root to bind. bind resolves the four children by id in order and fails at the first one
 * that is missing, naming it by resource name. On success, the private constructor stores the root
 * and the children in final fields for callers to fill or style.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class FragmentModalResolucaoVodBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout legendaContainerRefit;

  @NonNull
  public final ConstraintLayout modalIdiomasBgRefit;

  @NonNull
  public final LinearLayout modalIdiomasListRefit;

  @NonNull
  public final TextView textView33;

  /**
   * Reached only from bind once all four children were found, so no field is ever null.
   */
  private FragmentModalResolucaoVodBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout legendaContainerRefit,
      @NonNull ConstraintLayout modalIdiomasBgRefit,
      @NonNull LinearLayout modalIdiomasListRefit, @NonNull TextView textView33) {
    this.rootView = rootView;
    this.legendaContainerRefit = legendaContainerRefit;
    this.modalIdiomasBgRefit = modalIdiomasBgRefit;
    this.modalIdiomasListRefit = modalIdiomasListRefit;
    this.textView33 = textView33;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModalResolucaoVodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModalResolucaoVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the inflated root, not the parent, is what bind receives.
    // When attachToParent is true, the root is added by hand and parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_modal_resolucao_vod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModalResolucaoVodBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // id is updated before each lookup, so when a break leaves this block it still names the view
    // that was not found.
    missingId: {
      id = R.id.legenda_container_refit;
      LinearLayout legendaContainerRefit = ViewBindings.findChildViewById(rootView, id);
      if (legendaContainerRefit == null) {
        break missingId;
      }

      id = R.id.modal_idiomas_bg_refit;
      ConstraintLayout modalIdiomasBgRefit = ViewBindings.findChildViewById(rootView, id);
      if (modalIdiomasBgRefit == null) {
        break missingId;
      }

      id = R.id.modal_idiomas_list_refit;
      LinearLayout modalIdiomasListRefit = ViewBindings.findChildViewById(rootView, id);
      if (modalIdiomasListRefit == null) {
        break missingId;
      }

      id = R.id.textView33;
      TextView textView33 = ViewBindings.findChildViewById(rootView, id);
      if (textView33 == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentModalResolucaoVodBinding((ConstraintLayout) rootView,
          legendaContainerRefit, modalIdiomasBgRefit, modalIdiomasListRefit, textView33);
    }
    // For example, a layout without legenda_container_refit fails on the first lookup, and the
    // message ends with id/legenda_container_refit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
