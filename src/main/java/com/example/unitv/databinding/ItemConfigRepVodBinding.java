/*
 * Binds the item_config_rep_vod layout: a LinearLayout root with two ImageViews and one TextView.
 * inflate builds the tree and gives bind the inflated root. bind looks up the three children by id
 * in a fixed order and fails at the first absent one, naming it by resource name. Otherwise it
 * returns an object that exposes them through final fields and the root through getRoot.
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

public final class ItemConfigRepVodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView36;

  @NonNull
  public final ImageView imageView37;

  @NonNull
  public final TextView textView18;

  /**
   * Only bind calls this, once all three views were found.
   */
  private ItemConfigRepVodBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView36,
      @NonNull ImageView imageView37, @NonNull TextView textView18) {
    this.rootView = rootView;
    this.imageView36 = imageView36;
    this.imageView37 = imageView37;
    this.textView18 = textView18;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConfigRepVodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConfigRepVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as the inflated root, which bind
    // requires. If attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_config_rep_vod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConfigRepVodBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Each break leaves this block with id set to the lookup that failed.
    missingId: {
      id = R.id.imageView36;
      ImageView imageView36 = ViewBindings.findChildViewById(rootView, id);
      if (imageView36 == null) {
        break missingId;
      }

      id = R.id.imageView37;
      ImageView imageView37 = ViewBindings.findChildViewById(rootView, id);
      if (imageView37 == null) {
        break missingId;
      }

      id = R.id.textView18;
      TextView textView18 = ViewBindings.findChildViewById(rootView, id);
      if (textView18 == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; a different root type throws
      // ClassCastException.
      return new ItemConfigRepVodBinding((LinearLayout) rootView, imageView36, imageView37,
          textView18);
    }
    // For example, if imageView37 is absent, imageView36 has already been found, the message ends
    // with id/imageView37, and textView18 is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
