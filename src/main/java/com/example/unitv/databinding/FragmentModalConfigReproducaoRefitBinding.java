/*
 * Gives typed access to thirty named views of a modal layout under its ConstraintLayout root: two
 * horizontal grids, six option rows for subtitle size and style, a selected and an unselected
 * image for each of those options, and further text and image views. Both inflate overloads
 * inflate the layout unattached, add it to a parent when asked, and hand the root to bind. bind
 * looks up each ID in a fixed order and builds the binding only when all are present. The first
 * absent one ends the lookup with a NullPointerException naming that ID.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class FragmentModalConfigReproducaoRefitBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root to it after all lookups pass; it is a
   * different view from modalIdiomasBgRefit, which is found among its descendants.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Audio and subtitle tracks each have their own HorizontalGridView; the binding only hands these
   * out, and filling them is left to the caller.
   */
  @NonNull
  public final HorizontalGridView audioTracksGrid;

  @NonNull
  public final ImageView imageView32;

  @NonNull
  public final ImageView imageView33;

  @NonNull
  public final ImageView imageView38;

  @NonNull
  public final ImageView imageView39;

  @NonNull
  public final ConstraintLayout modalIdiomasBgRefit;

  /**
   * A plain LinearLayout, separate from the six option rows even though they share its type.
   */
  @NonNull
  public final LinearLayout modalIdiomasListRefit;

  /**
   * The twelve size and style ImageViews come in Selected/Unselected pairs by name; the binding
   * treats each as an independent view, so showing one and hiding the other is up to the code that
   * uses these fields.
   */
  @NonNull
  public final ImageView sizeLargeSelected;

  @NonNull
  public final ImageView sizeLargeUnselected;

  @NonNull
  public final ImageView sizeNormalSelected;

  @NonNull
  public final ImageView sizeNormalUnselected;

  @NonNull
  public final ImageView sizeSmallSelected;

  @NonNull
  public final ImageView sizeSmallUnselected;

  @NonNull
  public final ImageView styleBlackBgSelected;

  @NonNull
  public final ImageView styleBlackBgUnselected;

  @NonNull
  public final ImageView styleWhiteSelected;

  @NonNull
  public final ImageView styleWhiteUnselected;

  @NonNull
  public final ImageView styleYellowSelected;

  @NonNull
  public final ImageView styleYellowUnselected;

  /**
   * Three size rows and three style rows are bound separately from their images; nothing here ties
   * a row to its pair of images.
   */
  @NonNull
  public final LinearLayout subtitleSizeLarge;

  @NonNull
  public final LinearLayout subtitleSizeNormal;

  @NonNull
  public final LinearLayout subtitleSizeSmall;

  @NonNull
  public final LinearLayout subtitleStyleBlackBg;

  @NonNull
  public final LinearLayout subtitleStyleWhite;

  @NonNull
  public final LinearLayout subtitleStyleYellow;

  @NonNull
  public final HorizontalGridView subtitleTracksGrid;

  @NonNull
  public final TextView textView33;

  @NonNull
  public final TextView textView34;

  @NonNull
  public final TextView titleModalIdiomasRefit;

  @NonNull
  public final TextView txtSub0sRefit;

  /**
   * Private, so instances come only from bind, which ensures every argument was found; the
   * constructor itself only stores references.
   */
  private FragmentModalConfigReproducaoRefitBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalGridView audioTracksGrid, @NonNull ImageView imageView32,
      @NonNull ImageView imageView33, @NonNull ImageView imageView38,
      @NonNull ImageView imageView39, @NonNull ConstraintLayout modalIdiomasBgRefit,
      @NonNull LinearLayout modalIdiomasListRefit, @NonNull ImageView sizeLargeSelected,
      @NonNull ImageView sizeLargeUnselected, @NonNull ImageView sizeNormalSelected,
      @NonNull ImageView sizeNormalUnselected, @NonNull ImageView sizeSmallSelected,
      @NonNull ImageView sizeSmallUnselected, @NonNull ImageView styleBlackBgSelected,
      @NonNull ImageView styleBlackBgUnselected, @NonNull ImageView styleWhiteSelected,
      @NonNull ImageView styleWhiteUnselected, @NonNull ImageView styleYellowSelected,
      @NonNull ImageView styleYellowUnselected, @NonNull LinearLayout subtitleSizeLarge,
      @NonNull LinearLayout subtitleSizeNormal, @NonNull LinearLayout subtitleSizeSmall,
      @NonNull LinearLayout subtitleStyleBlackBg, @NonNull LinearLayout subtitleStyleWhite,
      @NonNull LinearLayout subtitleStyleYellow, @NonNull HorizontalGridView subtitleTracksGrid,
      @NonNull TextView textView33, @NonNull TextView textView34,
      @NonNull TextView titleModalIdiomasRefit, @NonNull TextView txtSub0sRefit) {
    this.rootView = rootView;
    this.audioTracksGrid = audioTracksGrid;
    this.imageView32 = imageView32;
    this.imageView33 = imageView33;
    this.imageView38 = imageView38;
    this.imageView39 = imageView39;
    this.modalIdiomasBgRefit = modalIdiomasBgRefit;
    this.modalIdiomasListRefit = modalIdiomasListRefit;
    this.sizeLargeSelected = sizeLargeSelected;
    this.sizeLargeUnselected = sizeLargeUnselected;
    this.sizeNormalSelected = sizeNormalSelected;
    this.sizeNormalUnselected = sizeNormalUnselected;
    this.sizeSmallSelected = sizeSmallSelected;
    this.sizeSmallUnselected = sizeSmallUnselected;
    this.styleBlackBgSelected = styleBlackBgSelected;
    this.styleBlackBgUnselected = styleBlackBgUnselected;
    this.styleWhiteSelected = styleWhiteSelected;
    this.styleWhiteUnselected = styleWhiteUnselected;
    this.styleYellowSelected = styleYellowSelected;
    this.styleYellowUnselected = styleYellowUnselected;
    this.subtitleSizeLarge = subtitleSizeLarge;
    this.subtitleSizeNormal = subtitleSizeNormal;
    this.subtitleSizeSmall = subtitleSizeSmall;
    this.subtitleStyleBlackBg = subtitleStyleBlackBg;
    this.subtitleStyleWhite = subtitleStyleWhite;
    this.subtitleStyleYellow = subtitleStyleYellow;
    this.subtitleTracksGrid = subtitleTracksGrid;
    this.textView33 = textView33;
    this.textView34 = textView34;
    this.titleModalIdiomasRefit = titleModalIdiomasRefit;
    this.txtSub0sRefit = txtSub0sRefit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout passed to bind, narrower than the View type that the
    // ViewBinding interface declares.
    return rootView;
  }

  @NonNull
  public static FragmentModalConfigReproducaoRefitBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no parent-derived layout params until it is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModalConfigReproducaoRefitBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the layout's own root comes back whatever parent is;
    // attaching is done next by hand.
    View root = inflater.inflate(R.layout.fragment_modal_config_reproducao_refit, parent, false);
    // attachToParent true with a null parent makes addView throw a NullPointerException, so
    // callers must not combine the two.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModalConfigReproducaoRefitBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup, so a break leaves it at the first missing view and later
    // views are never searched; e.g. with the audio grid and imageView32 present but imageView33
    // absent, the throw below reports imageView33.
    missingId: {
      id = R.id.audio_tracks_grid;
      // findChildViewById searches only the root's descendants and returns null for a root that is
      // not a ViewGroup, so such a root fails on this first ID.
      HorizontalGridView audioTracksGrid = ViewBindings.findChildViewById(rootView, id);
      if (audioTracksGrid == null) {
        break missingId;
      }

      id = R.id.imageView32;
      ImageView imageView32 = ViewBindings.findChildViewById(rootView, id);
      if (imageView32 == null) {
        break missingId;
      }

      id = R.id.imageView33;
      ImageView imageView33 = ViewBindings.findChildViewById(rootView, id);
      if (imageView33 == null) {
        break missingId;
      }

      id = R.id.imageView38;
      ImageView imageView38 = ViewBindings.findChildViewById(rootView, id);
      if (imageView38 == null) {
        break missingId;
      }

      id = R.id.imageView39;
      ImageView imageView39 = ViewBindings.findChildViewById(rootView, id);
      if (imageView39 == null) {
        break missingId;
      }

      id = R.id.modal_idiomas_bg_refit;
      // Same ConstraintLayout type as the root but looked up below it, so the root carrying this
      // ID would not by itself satisfy the lookup.
      ConstraintLayout modalIdiomasBgRefit = ViewBindings.findChildViewById(rootView, id);
      if (modalIdiomasBgRefit == null) {
        break missingId;
      }

      id = R.id.modal_idiomas_list_refit;
      LinearLayout modalIdiomasListRefit = ViewBindings.findChildViewById(rootView, id);
      if (modalIdiomasListRefit == null) {
        break missingId;
      }

      // Each pair is checked selected first, so when both images of an option are missing the
      // error names the selected one.
      id = R.id.size_large_selected;
      ImageView sizeLargeSelected = ViewBindings.findChildViewById(rootView, id);
      if (sizeLargeSelected == null) {
        break missingId;
      }

      id = R.id.size_large_unselected;
      ImageView sizeLargeUnselected = ViewBindings.findChildViewById(rootView, id);
      if (sizeLargeUnselected == null) {
        break missingId;
      }

      id = R.id.size_normal_selected;
      ImageView sizeNormalSelected = ViewBindings.findChildViewById(rootView, id);
      if (sizeNormalSelected == null) {
        break missingId;
      }

      id = R.id.size_normal_unselected;
      ImageView sizeNormalUnselected = ViewBindings.findChildViewById(rootView, id);
      if (sizeNormalUnselected == null) {
        break missingId;
      }

      id = R.id.size_small_selected;
      ImageView sizeSmallSelected = ViewBindings.findChildViewById(rootView, id);
      if (sizeSmallSelected == null) {
        break missingId;
      }

      id = R.id.size_small_unselected;
      ImageView sizeSmallUnselected = ViewBindings.findChildViewById(rootView, id);
      if (sizeSmallUnselected == null) {
        break missingId;
      }

      id = R.id.style_black_bg_selected;
      ImageView styleBlackBgSelected = ViewBindings.findChildViewById(rootView, id);
      if (styleBlackBgSelected == null) {
        break missingId;
      }

      id = R.id.style_black_bg_unselected;
      ImageView styleBlackBgUnselected = ViewBindings.findChildViewById(rootView, id);
      if (styleBlackBgUnselected == null) {
        break missingId;
      }

      id = R.id.style_white_selected;
      ImageView styleWhiteSelected = ViewBindings.findChildViewById(rootView, id);
      if (styleWhiteSelected == null) {
        break missingId;
      }

      id = R.id.style_white_unselected;
      ImageView styleWhiteUnselected = ViewBindings.findChildViewById(rootView, id);
      if (styleWhiteUnselected == null) {
        break missingId;
      }

      id = R.id.style_yellow_selected;
      ImageView styleYellowSelected = ViewBindings.findChildViewById(rootView, id);
      if (styleYellowSelected == null) {
        break missingId;
      }

      id = R.id.style_yellow_unselected;
      ImageView styleYellowUnselected = ViewBindings.findChildViewById(rootView, id);
      if (styleYellowUnselected == null) {
        break missingId;
      }

      // The option rows are checked only after all twelve images, so a layout lacking both an
      // image and a row reports the image.
      id = R.id.subtitle_size_large;
      LinearLayout subtitleSizeLarge = ViewBindings.findChildViewById(rootView, id);
      if (subtitleSizeLarge == null) {
        break missingId;
      }

      id = R.id.subtitle_size_normal;
      LinearLayout subtitleSizeNormal = ViewBindings.findChildViewById(rootView, id);
      if (subtitleSizeNormal == null) {
        break missingId;
      }

      id = R.id.subtitle_size_small;
      LinearLayout subtitleSizeSmall = ViewBindings.findChildViewById(rootView, id);
      if (subtitleSizeSmall == null) {
        break missingId;
      }

      id = R.id.subtitle_style_black_bg;
      LinearLayout subtitleStyleBlackBg = ViewBindings.findChildViewById(rootView, id);
      if (subtitleStyleBlackBg == null) {
        break missingId;
      }

      id = R.id.subtitle_style_white;
      LinearLayout subtitleStyleWhite = ViewBindings.findChildViewById(rootView, id);
      if (subtitleStyleWhite == null) {
        break missingId;
      }

      id = R.id.subtitle_style_yellow;
      LinearLayout subtitleStyleYellow = ViewBindings.findChildViewById(rootView, id);
      if (subtitleStyleYellow == null) {
        break missingId;
      }

      id = R.id.subtitle_tracks_grid;
      // Assigned as HorizontalGridView; a view of another class under this ID gives a
      // ClassCastException at this line instead of the missing-ID error.
      HorizontalGridView subtitleTracksGrid = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTracksGrid == null) {
        break missingId;
      }

      id = R.id.textView33;
      TextView textView33 = ViewBindings.findChildViewById(rootView, id);
      if (textView33 == null) {
        break missingId;
      }

      id = R.id.textView34;
      TextView textView34 = ViewBindings.findChildViewById(rootView, id);
      if (textView34 == null) {
        break missingId;
      }

      id = R.id.title_modal_idiomas_refit;
      TextView titleModalIdiomasRefit = ViewBindings.findChildViewById(rootView, id);
      if (titleModalIdiomasRefit == null) {
        break missingId;
      }

      id = R.id.txt_sub_0s_refit;
      TextView txtSub0sRefit = ViewBindings.findChildViewById(rootView, id);
      if (txtSub0sRefit == null) {
        break missingId;
      }

      // Reaching here means all thirty lookups succeeded, so every field of the new binding is
      // non-null.
      return new FragmentModalConfigReproducaoRefitBinding((ConstraintLayout) rootView,
          audioTracksGrid, imageView32, imageView33, imageView38, imageView39, modalIdiomasBgRefit,
          modalIdiomasListRefit, sizeLargeSelected, sizeLargeUnselected, sizeNormalSelected,
          sizeNormalUnselected, sizeSmallSelected, sizeSmallUnselected, styleBlackBgSelected,
          styleBlackBgUnselected, styleWhiteSelected, styleWhiteUnselected, styleYellowSelected,
          styleYellowUnselected, subtitleSizeLarge, subtitleSizeNormal, subtitleSizeSmall,
          subtitleStyleBlackBg, subtitleStyleWhite, subtitleStyleYellow, subtitleTracksGrid,
          textView33, textView34, titleModalIdiomasRefit, txtSub0sRefit);
    }
    // getResourceName returns the package:type/name form of the failed ID, which points the
    // message at the exact layout entry; an ID with no resource name would make this call throw
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
