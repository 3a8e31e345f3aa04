/*
 * Binds the top menu layout: inflate builds the view tree and hands its root to bind. bind
 * resolves thirteen child views by id in a fixed order and stops at the first one missing. A
 * binding exists only when every view is present, so callers reach menu items and icons through
 * final non-null fields. It holds references only and sets no listeners or state.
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

/**
 * Holds the views of layout_menu_superior: the seven menu items, the header icons and the Wi-Fi
 * indicator.
 */
public final class LayoutMenuSuperiorBinding implements ViewBinding {
  /**
   * Kept apart from the public fields and exposed through getRoot(), which is what a caller adds
   * to a container or passes to setContentView.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView filterIconHome;

  @NonNull
  public final ImageView filterIconHome2;

  @NonNull
  public final TextView menuDestaques;

  @NonNull
  public final TextView menuExplorar;

  @NonNull
  public final TextView menuFilmes;

  @NonNull
  public final TextView menuJogos;

  @NonNull
  public final TextView menuKids;

  @NonNull
  public final TextView menuSeries;

  @NonNull
  public final TextView menuTv;

  @NonNull
  public final ImageView nitificationIconHome;

  @NonNull
  public final ImageView profileIconHome;

  @NonNull
  public final ImageView searchIconHome;

  @NonNull
  public final ImageView wifiIndicator;

  /**
   * Private so that instances come only from bind, which checks every argument first.
   */
  private LayoutMenuSuperiorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView filterIconHome, @NonNull ImageView filterIconHome2,
      @NonNull TextView menuDestaques, @NonNull TextView menuExplorar,
      @NonNull TextView menuFilmes, @NonNull TextView menuJogos, @NonNull TextView menuKids,
      @NonNull TextView menuSeries, @NonNull TextView menuTv,
      @NonNull ImageView nitificationIconHome, @NonNull ImageView profileIconHome,
      @NonNull ImageView searchIconHome, @NonNull ImageView wifiIndicator) {
    this.rootView = rootView;
    this.filterIconHome = filterIconHome;
    this.filterIconHome2 = filterIconHome2;
    this.menuDestaques = menuDestaques;
    this.menuExplorar = menuExplorar;
    this.menuFilmes = menuFilmes;
    this.menuJogos = menuJogos;
    this.menuKids = menuKids;
    this.menuSeries = menuSeries;
    this.menuTv = menuTv;
    this.nitificationIconHome = nitificationIconHome;
    this.profileIconHome = profileIconHome;
    this.searchIconHome = searchIconHome;
    this.wifiIndicator = wifiIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMenuSuperiorBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent and no attaching; the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMenuSuperiorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; parent only supplies layout params, and the addView
    // below does the attaching, so both cases share one path through bind.
    View root = inflater.inflate(R.layout.layout_menu_superior, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMenuSuperiorBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Lookups run in constructor-argument order; the first null breaks out, later views are not
    // searched, and only that first missing id is reported.
    missingId: {
      id = R.id.filter_icon_home;
      ImageView filterIconHome = ViewBindings.findChildViewById(rootView, id);
      if (filterIconHome == null) {
        break missingId;
      }

      id = R.id.filter_icon_home2;
      ImageView filterIconHome2 = ViewBindings.findChildViewById(rootView, id);
      if (filterIconHome2 == null) {
        break missingId;
      }

      id = R.id.menu_destaques;
      TextView menuDestaques = ViewBindings.findChildViewById(rootView, id);
      if (menuDestaques == null) {
        break missingId;
      }

      id = R.id.menu_explorar;
      TextView menuExplorar = ViewBindings.findChildViewById(rootView, id);
      if (menuExplorar == null) {
        break missingId;
      }

      id = R.id.menu_filmes;
      TextView menuFilmes = ViewBindings.findChildViewById(rootView, id);
      if (menuFilmes == null) {
        break missingId;
      }

      id = R.id.menu_jogos;
      TextView menuJogos = ViewBindings.findChildViewById(rootView, id);
      if (menuJogos == null) {
        break missingId;
      }

      id = R.id.menu_kids;
      TextView menuKids = ViewBindings.findChildViewById(rootView, id);
      if (menuKids == null) {
        break missingId;
      }

      id = R.id.menu_series;
      TextView menuSeries = ViewBindings.findChildViewById(rootView, id);
      if (menuSeries == null) {
        break missingId;
      }

      id = R.id.menu_tv;
      TextView menuTv = ViewBindings.findChildViewById(rootView, id);
      if (menuTv == null) {
        break missingId;
      }

      id = R.id.nitification_icon_home;
      ImageView nitificationIconHome = ViewBindings.findChildViewById(rootView, id);
      if (nitificationIconHome == null) {
        break missingId;
      }

      id = R.id.profile_icon_home;
      ImageView profileIconHome = ViewBindings.findChildViewById(rootView, id);
      if (profileIconHome == null) {
        break missingId;
      }

      id = R.id.search_icon_home;
      ImageView searchIconHome = ViewBindings.findChildViewById(rootView, id);
      if (searchIconHome == null) {
        break missingId;
      }

      // Looked up last, so if this and an earlier view are both missing, the error names the
      // earlier one.
      id = R.id.wifi_indicator;
      ImageView wifiIndicator = ViewBindings.findChildViewById(rootView, id);
      if (wifiIndicator == null) {
        break missingId;
      }

      // The cast assumes layout_menu_superior has a LinearLayout root; any other root type throws
      // ClassCastException after all lookups succeed.
      return new LayoutMenuSuperiorBinding((LinearLayout) rootView, filterIconHome,
          filterIconHome2, menuDestaques, menuExplorar, menuFilmes, menuJogos, menuKids,
          menuSeries, menuTv, nitificationIconHome, profileIconHome, searchIconHome, wifiIndicator);
    }
    // Reached only through a break, so id still holds the failed lookup; getResourceName turns it
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
