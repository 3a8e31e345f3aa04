/*
 * Binds the view_menu_lateral layout: a FrameLayout root containing four ImageView icons and two
 * LinearLayouts for the collapsed and expanded states. inflate builds the tree and gives its root
 * to bind. bind finds the six children by id, in order, and throws at the first missing one with
 * its resource name. The root is also exposed as menuLateralRoot, alongside getRoot. Callers can
 * then switch between menuCollapsed and menuExpanded and wire up the icons.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class ViewMenuLateralBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView iconAgendar;

  @NonNull
  public final ImageView iconBuscar;

  @NonNull
  public final ImageView iconFavoritos;

  @NonNull
  public final ImageView iconLista;

  @NonNull
  public final LinearLayout menuCollapsed;

  @NonNull
  public final LinearLayout menuExpanded;

  @NonNull
  public final FrameLayout menuLateralRoot;

  /**
   * Private and reached only through bind, after all six lookups returned non-null views.
   */
  private ViewMenuLateralBinding(@NonNull FrameLayout rootView, @NonNull ImageView iconAgendar,
      @NonNull ImageView iconBuscar, @NonNull ImageView iconFavoritos, @NonNull ImageView iconLista,
      @NonNull LinearLayout menuCollapsed, @NonNull LinearLayout menuExpanded,
      @NonNull FrameLayout menuLateralRoot) {
    this.rootView = rootView;
    this.iconAgendar = iconAgendar;
    this.iconBuscar = iconBuscar;
    this.iconFavoritos = iconFavoritos;
    this.iconLista = iconLista;
    this.menuCollapsed = menuCollapsed;
    this.menuExpanded = menuExpanded;
    this.menuLateralRoot = menuLateralRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMenuLateralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMenuLateralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater so the menu's own root comes back. When attachToParent is true,
    // parent must be non-null and receives the root through addView.
    View root = inflater.inflate(R.layout.view_menu_lateral, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMenuLateralBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // id always holds the view being looked up, so a break from any check leaves it naming the
    // missing view.
    missingId: {
      // The icons are resolved first. A layout missing iconAgendar fails here, and nothing later
      // in the order is checked.
      id = R.id.iconAgendar;
      ImageView iconAgendar = ViewBindings.findChildViewById(rootView, id);
      if (iconAgendar == null) {
        break missingId;
      }

      id = R.id.iconBuscar;
      ImageView iconBuscar = ViewBindings.findChildViewById(rootView, id);
      if (iconBuscar == null) {
        break missingId;
      }

      id = R.id.iconFavoritos;
      ImageView iconFavoritos = ViewBindings.findChildViewById(rootView, id);
      if (iconFavoritos == null) {
        break missingId;
      }

      id = R.id.iconLista;
      ImageView iconLista = ViewBindings.findChildViewById(rootView, id);
      if (iconLista == null) {
        break missingId;
      }

      // Both menu states must be in the layout, even if only one is shown at a time.
      id = R.id.menuCollapsed;
      LinearLayout menuCollapsed = ViewBindings.findChildViewById(rootView, id);
      if (menuCollapsed == null) {
        break missingId;
      }

      id = R.id.menuExpanded;
      LinearLayout menuExpanded = ViewBindings.findChildViewById(rootView, id);
      if (menuExpanded == null) {
        break missingId;
      }

      // The root is taken by a cast rather than a child lookup, so the menu root itself is never
      // reported missing. The root must be a FrameLayout, or this throws ClassCastException.
      FrameLayout menuLateralRoot = (FrameLayout) rootView;

      // menuLateralRoot and rootView refer to the same FrameLayout.
      return new ViewMenuLateralBinding((FrameLayout) rootView, iconAgendar, iconBuscar,
          iconFavoritos, iconLista, menuCollapsed, menuExpanded, menuLateralRoot);
    }
    // For example, if menuExpanded is absent, the message ends with id/menuExpanded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
