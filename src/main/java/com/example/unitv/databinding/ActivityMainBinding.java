/*
 * Wraps the views of the activity_main layout in one object with typed fields, so callers reach
 * them without doing their own id lookups. inflate builds the layout and passes its root to bind.
 * bind finds the frame container and three included sub-layouts by id in a fixed order and wraps
 * each include in its own binding type. It throws a NullPointerException naming the first id it
 * cannot find, and otherwise returns an object whose fields are all final and set once.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FragmentModalResolucaoVodBinding fragmentModalRep;

  @NonNull
  public final LayoutMenuSuperiorBinding menuSuperior;

  @NonNull
  public final FragmentModalParentalBinding modalParental;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer,
      @NonNull FragmentModalResolucaoVodBinding fragmentModalRep,
      @NonNull LayoutMenuSuperiorBinding menuSuperior,
      @NonNull FragmentModalParentalBinding modalParental) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.fragmentModalRep = fragmentModalRep;
    this.menuSuperior = menuSuperior;
    this.modalParental = modalParental;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the inflater can use it to build the root's
    // layout params without adding the root; the addView below then does the attaching, at most
    // once.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.fragment_modal_rep;
      View fragmentModalRep = ViewBindings.findChildViewById(rootView, id);
      if (fragmentModalRep == null) {
        break missingId;
      }
      // The include is looked up as a plain View and null-checked first, so a missing include is
      // reported under this id before the nested type's bind ever runs.
      FragmentModalResolucaoVodBinding binding_fragmentModalRep = FragmentModalResolucaoVodBinding.bind(fragmentModalRep);

      id = R.id.menuSuperior;
      View menuSuperior = ViewBindings.findChildViewById(rootView, id);
      if (menuSuperior == null) {
        break missingId;
      }
      LayoutMenuSuperiorBinding binding_menuSuperior = LayoutMenuSuperiorBinding.bind(menuSuperior);

      id = R.id.modal_parental;
      View modalParental = ViewBindings.findChildViewById(rootView, id);
      if (modalParental == null) {
        break missingId;
      }
      FragmentModalParentalBinding binding_modalParental = FragmentModalParentalBinding.bind(modalParental);

      return new ActivityMainBinding((ConstraintLayout) rootView, fragmentContainer,
          binding_fragmentModalRep, binding_menuSuperior, binding_modalParental);
    }
    // id still holds the value set just before the failing lookup, and getResourceName turns it
    // into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
