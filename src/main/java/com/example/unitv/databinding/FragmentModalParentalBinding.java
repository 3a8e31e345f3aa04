/*
 * View-binding holder for the PIN modal: inflate builds the layout and passes its root to bind,
 * which builds the holder only when all seven child views are found. The fields are final and
 * non-null, so users need no null checks; the root must be a ConstraintLayout.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

/**
 * Holds the views of fragment_modal_parental, the PIN modal. bind either fills every field or
 * throws.
 */
public final class FragmentModalParentalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnNaoModalParental;

  @NonNull
  public final TextView btnSimModalParental;

  @NonNull
  public final EditText editTextText2;

  @NonNull
  public final EditText editTextText3;

  @NonNull
  public final EditText editTextText4;

  @NonNull
  public final EditText editTextText5;

  @NonNull
  public final TextView textView30;

  private FragmentModalParentalBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnNaoModalParental, @NonNull TextView btnSimModalParental,
      @NonNull EditText editTextText2, @NonNull EditText editTextText3,
      @NonNull EditText editTextText4, @NonNull EditText editTextText5,
      @NonNull TextView textView30) {
    this.rootView = rootView;
    this.btnNaoModalParental = btnNaoModalParental;
    this.btnSimModalParental = btnSimModalParental;
    this.editTextText2 = editTextText2;
    this.editTextText3 = editTextText3;
    this.editTextText4 = editTextText4;
    this.editTextText5 = editTextText5;
    this.textView30 = textView30;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModalParentalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container; the caller adds
    // getRoot() where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModalParentalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only supplies layout params here, and the addView below
    // attaches, so the returned root is always the layout's own root.
    View root = inflater.inflate(R.layout.fragment_modal_parental, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModalParentalBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block past the constructor call, leaving id set to the
    // missing view; a full success returns from inside.
    missingId: {
      id = R.id.btn_nao_modal_parental;
      TextView btnNaoModalParental = ViewBindings.findChildViewById(rootView, id);
      if (btnNaoModalParental == null) {
        break missingId;
      }

      id = R.id.btn_sim_modal_parental;
      TextView btnSimModalParental = ViewBindings.findChildViewById(rootView, id);
      if (btnSimModalParental == null) {
        break missingId;
      }

      id = R.id.editTextText2;
      EditText editTextText2 = ViewBindings.findChildViewById(rootView, id);
      if (editTextText2 == null) {
        break missingId;
      }

      id = R.id.editTextText3;
      EditText editTextText3 = ViewBindings.findChildViewById(rootView, id);
      if (editTextText3 == null) {
        break missingId;
      }

      id = R.id.editTextText4;
      EditText editTextText4 = ViewBindings.findChildViewById(rootView, id);
      if (editTextText4 == null) {
        break missingId;
      }

      id = R.id.editTextText5;
      EditText editTextText5 = ViewBindings.findChildViewById(rootView, id);
      if (editTextText5 == null) {
        break missingId;
      }

      id = R.id.textView30;
      TextView textView30 = ViewBindings.findChildViewById(rootView, id);
      if (textView30 == null) {
        break missingId;
      }

      // Unchecked cast: a root that is not a ConstraintLayout throws ClassCastException even after
      // every child was found.
      return new FragmentModalParentalBinding((ConstraintLayout) rootView, btnNaoModalParental,
          btnSimModalParental, editTextText2, editTextText3, editTextText4, editTextText5,
          textView30);
    }
    // Turns the numeric id into its "package:id/name" resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
