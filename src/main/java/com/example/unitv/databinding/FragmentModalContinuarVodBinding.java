/*
 * Gives typed, non-null access to the views of the fragment_modal_continuar_vod layout, so callers
 * need no findViewById calls of their own. Both inflate overloads build the view tree and pass its
 * root to bind. bind looks up each required child by id, in a fixed order. If every lookup
 * succeeds, it passes the results to the private constructor. If one fails, it throws with that
 * view's resource name. getRoot returns the top ConstraintLayout, which callers use as the view to
 * show.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class FragmentModalContinuarVodBinding implements ViewBinding {
  /**
   * Top of the inflated tree. It is private and reached only through getRoot, the ViewBinding
   * contract method.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView32Cont;

  @NonNull
  public final ImageView imageView33Cont;

  @NonNull
  public final ConstraintLayout modalIdiomasBgRefitCont;

  @NonNull
  public final TextView textView32Cont;

  @NonNull
  public final TextView textView33Cont;

  @NonNull
  public final TextView textView35;

  @NonNull
  public final TextView textView36;

  @NonNull
  public final TextView titleModalIdiomasRefitCont;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each public field is
   * assigned once with a non-null view.
   */
  private FragmentModalContinuarVodBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView32Cont, @NonNull ImageView imageView33Cont,
      @NonNull ConstraintLayout modalIdiomasBgRefitCont, @NonNull TextView textView32Cont,
      @NonNull TextView textView33Cont, @NonNull TextView textView35, @NonNull TextView textView36,
      @NonNull TextView titleModalIdiomasRefitCont) {
    this.rootView = rootView;
    this.imageView32Cont = imageView32Cont;
    this.imageView33Cont = imageView33Cont;
    this.modalIdiomasBgRefitCont = modalIdiomasBgRefitCont;
    this.textView32Cont = textView32Cont;
    this.textView33Cont = textView33Cont;
    this.textView35 = textView35;
    this.textView36 = textView36;
    this.titleModalIdiomasRefitCont = titleModalIdiomasRefitCont;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModalContinuarVodBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes from the XML are not resolved against any
    // container until the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModalContinuarVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attaching. With true, LayoutInflater returns the parent
    // rather than the inflated root, and bind needs the root. Giving the parent still lets the
    // root's layout params be built for that container type.
    View root = inflater.inflate(R.layout.fragment_modal_continuar_vod, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModalContinuarVodBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still holding the view that was not found.
    // Full success returns from inside the block, so the code after it runs only on failure.
    missingId: {
      id = R.id.imageView32_cont;
      ImageView imageView32Cont = ViewBindings.findChildViewById(rootView, id);
      if (imageView32Cont == null) {
        break missingId;
      }

      id = R.id.imageView33_cont;
      ImageView imageView33Cont = ViewBindings.findChildViewById(rootView, id);
      if (imageView33Cont == null) {
        break missingId;
      }

      id = R.id.modal_idiomas_bg_refit_cont;
      ConstraintLayout modalIdiomasBgRefitCont = ViewBindings.findChildViewById(rootView, id);
      if (modalIdiomasBgRefitCont == null) {
        break missingId;
      }

      id = R.id.textView32_cont;
      TextView textView32Cont = ViewBindings.findChildViewById(rootView, id);
      if (textView32Cont == null) {
        break missingId;
      }

      id = R.id.textView33_cont;
      TextView textView33Cont = ViewBindings.findChildViewById(rootView, id);
      if (textView33Cont == null) {
        break missingId;
      }

      id = R.id.textView35;
      TextView textView35 = ViewBindings.findChildViewById(rootView, id);
      if (textView35 == null) {
        break missingId;
      }

      id = R.id.textView36;
      TextView textView36 = ViewBindings.findChildViewById(rootView, id);
      if (textView36 == null) {
        break missingId;
      }

      id = R.id.title_modal_idiomas_refit_cont;
      TextView titleModalIdiomasRefitCont = ViewBindings.findChildViewById(rootView, id);
      if (titleModalIdiomasRefitCont == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. Any other root type makes
      // bind throw ClassCastException here.
      return new FragmentModalContinuarVodBinding((ConstraintLayout) rootView, imageView32Cont,
          imageView33Cont, modalIdiomasBgRefitCont, textView32Cont, textView33Cont, textView35,
          textView36, titleModalIdiomasRefitCont);
    }
    // getResourceName turns the numeric id into its package:type/name form. For example, if
    // textView35 is absent, id is R.id.textView35 and the message ends with id/textView35.
    // textView36 and the title, which come after it in the order, are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
