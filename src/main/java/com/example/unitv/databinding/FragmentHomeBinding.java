/*
 * Holds typed references to fourteen named views of the home layout, whose root is a
 * ConstraintLayout. Both inflate overloads inflate the layout unattached, add it to a parent when
 * asked, and pass the root to bind. bind looks up each view by ID below that root in a fixed order
 * and builds the binding only if all are found. The first absent ID ends the lookup with a
 * NullPointerException carrying that ID's resource name, so any returned binding has every field
 * set.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root view to it; that cast runs only after
   * all fourteen lookups succeed, so a root of another type fails with a ClassCastException rather
   * than the missing-ID error.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final PlayerView exoPlayerView;

  @NonNull
  public final FrameLayout headerListaCanais;

  @NonNull
  public final TextView horarioProgAtualHome;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ImageView loadingListaCanais;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final TextView progAtualHome;

  @NonNull
  public final ImageView progressLoadingHome;

  @NonNull
  public final VerticalGridView recyclerCanais;

  @NonNull
  public final TextView rodape;

  @NonNull
  public final FrameLayout tvPlayerNavigationLoading;

  @NonNull
  public final ImageView tvPlayerNavigationLoadingAnimation;

  @NonNull
  public final TextView txtLabelListaCanais;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView channelName,
      @NonNull PlayerView exoPlayerView, @NonNull FrameLayout headerListaCanais,
      @NonNull TextView horarioProgAtualHome, @NonNull ImageView imageView7,
      @NonNull ImageView loadingListaCanais, @NonNull FrameLayout playerContainer,
      @NonNull TextView progAtualHome, @NonNull ImageView progressLoadingHome,
      @NonNull VerticalGridView recyclerCanais, @NonNull TextView rodape,
      @NonNull FrameLayout tvPlayerNavigationLoading,
      @NonNull ImageView tvPlayerNavigationLoadingAnimation,
      @NonNull TextView txtLabelListaCanais) {
    this.rootView = rootView;
    this.channelName = channelName;
    this.exoPlayerView = exoPlayerView;
    this.headerListaCanais = headerListaCanais;
    this.horarioProgAtualHome = horarioProgAtualHome;
    this.imageView7 = imageView7;
    this.loadingListaCanais = loadingListaCanais;
    this.playerContainer = playerContainer;
    this.progAtualHome = progAtualHome;
    this.progressLoadingHome = progressLoadingHome;
    this.recyclerCanais = recyclerCanais;
    this.rodape = rodape;
    this.tvPlayerNavigationLoading = tvPlayerNavigationLoading;
    this.tvPlayerNavigationLoadingAnimation = tvPlayerNavigationLoadingAnimation;
    this.txtLabelListaCanais = txtLabelListaCanais;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build layout params from, so the root's layout
   * attributes are not applied until it is added somewhere.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout's root instead of parent;
    // attaching is done by hand below so bind always receives that root.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true, parent must not be null, or addView is called on null and
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes its ID to id before searching, so a break leaves id at the first view not
    // found; e.g. if channelName and exoPlayerView exist but headerListaCanais does not, id holds
    // R.id.headerListaCanais and no later view is looked up.
    missingId: {
      id = R.id.channelName;
      // findChildViewById looks only among the root's descendants and returns null for a root that
      // is not a ViewGroup, so such a root fails on this first check.
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.exoPlayerView;
      PlayerView exoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayerView == null) {
        break missingId;
      }

      id = R.id.headerListaCanais;
      FrameLayout headerListaCanais = ViewBindings.findChildViewById(rootView, id);
      if (headerListaCanais == null) {
        break missingId;
      }

      id = R.id.horario_prog_atual_home;
      TextView horarioProgAtualHome = ViewBindings.findChildViewById(rootView, id);
      if (horarioProgAtualHome == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.loadingListaCanais;
      ImageView loadingListaCanais = ViewBindings.findChildViewById(rootView, id);
      if (loadingListaCanais == null) {
        break missingId;
      }

      id = R.id.playerContainer;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.prog_atual_home;
      TextView progAtualHome = ViewBindings.findChildViewById(rootView, id);
      if (progAtualHome == null) {
        break missingId;
      }

      id = R.id.progressLoadingHome;
      ImageView progressLoadingHome = ViewBindings.findChildViewById(rootView, id);
      if (progressLoadingHome == null) {
        break missingId;
      }

      id = R.id.recyclerCanais;
      // The result is assigned as a leanback VerticalGridView; a view of another class under this
      // ID fails here with a ClassCastException rather than the missing-ID path.
      VerticalGridView recyclerCanais = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCanais == null) {
        break missingId;
      }

      id = R.id.rodape;
      TextView rodape = ViewBindings.findChildViewById(rootView, id);
      if (rodape == null) {
        break missingId;
      }

      id = R.id.tvPlayerNavigationLoading;
      FrameLayout tvPlayerNavigationLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerNavigationLoading == null) {
        break missingId;
      }

      id = R.id.tvPlayerNavigationLoadingAnimation;
      ImageView tvPlayerNavigationLoadingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerNavigationLoadingAnimation == null) {
        break missingId;
      }

      id = R.id.txt_label_lista_canais;
      TextView txtLabelListaCanais = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelListaCanais == null) {
        break missingId;
      }

      // Every argument is non-null at this point, because each lookup above either succeeded or
      // broke out of the block.
      return new FragmentHomeBinding((ConstraintLayout) rootView, channelName, exoPlayerView,
          headerListaCanais, horarioProgAtualHome, imageView7, loadingListaCanais, playerContainer,
          progAtualHome, progressLoadingHome, recyclerCanais, rodape, tvPlayerNavigationLoading,
          tvPlayerNavigationLoadingAnimation, txtLabelListaCanais);
    }
    // Reached only through a break, so id is the ID that failed; getResourceName gives its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
