/*
 * Binds the item_category_tv layout, whose LinearLayout root holds a lock ImageView and a name
 * TextView. inflate builds the tree and passes its root to bind. bind finds the two children by
 * id, stopping at the first one missing. The root itself fills both rootView and itemCategory.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class ItemCategoryTvBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgAdultLock;

  @NonNull
  public final LinearLayout itemCategory;

  @NonNull
  public final TextView txtCategoryName;

  /**
   * Private and called only by bind after both lookups succeed.
   */
  private ItemCategoryTvBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgAdultLock, @NonNull LinearLayout itemCategory,
      @NonNull TextView txtCategoryName) {
    this.rootView = rootView;
    this.imgAdultLock = imgAdultLock;
    this.itemCategory = itemCategory;
    this.txtCategoryName = txtCategoryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done manually after inflating, so bind gets the item's own root. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_category_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryTvBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.img_adult_lock;
      ImageView imgAdultLock = ViewBindings.findChildViewById(rootView, id);
      if (imgAdultLock == null) {
        break missingId;
      }

      // itemCategory is the root view itself, so it is taken by a cast instead of a child lookup,
      // and it can never be reported missing. The root must be a LinearLayout.
      LinearLayout itemCategory = (LinearLayout) rootView;

      id = R.id.txt_category_name;
      TextView txtCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (txtCategoryName == null) {
        break missingId;
      }

      // rootView and itemCategory end up as the same object.
      return new ItemCategoryTvBinding((LinearLayout) rootView, imgAdultLock, itemCategory,
          txtCategoryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
