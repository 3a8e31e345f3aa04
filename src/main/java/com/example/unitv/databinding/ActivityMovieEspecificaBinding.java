/*
 * Collects the views of the activity_movie_especifica screen behind typed fields: buttons, cast,
 * director, genre and synopsis texts, a media3 PlayerView, a leanback HorizontalGridView and two
 * included modal layouts. The usual path is inflate, then bind, then the private constructor. bind
 * resolves 41 ids one after another, wraps the two includes in their own binding types, and aborts
 * on the first id it cannot find. mainRootLayout is not looked up at all: it is the root itself,
 * so it and the value from getRoot are one object. Instances hold only references to views and
 * never change after construction.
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
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

/**
 * Every public field is final and annotated NonNull, and bind enforces this at run time: it either
 * fills every field or throws, so a caller never sees a half-built object.
 */
public final class ActivityMovieEspecificaBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same object that bind also stores in
   * mainRootLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonFullscreenMovie;

  @NonNull
  public final LinearLayout buttonLanguageMovie;

  @NonNull
  public final LinearLayout buttonsLineMovie;

  @NonNull
  public final TextView cast1lMovie;

  @NonNull
  public final TextView cast2lMovie;

  @NonNull
  public final TextView cast3lMovie;

  @NonNull
  public final TextView castLabellMovie;

  @NonNull
  public final LinearLayout castingContainerlMovie;

  @NonNull
  public final LinearLayout directorContainerMovie;

  @NonNull
  public final TextView directorLabelMovie;

  @NonNull
  public final TextView directorNamelMovie;

  /**
   * Only a reference to the media3 view is held here. Nothing in this class creates a player or
   * sets one on the view.
   */
  @NonNull
  public final PlayerView exoPlayerView;

  @NonNull
  public final LinearLayout favoritesButtonMovies;

  @NonNull
  public final ImageView favoritesIcon;

  @NonNull
  public final TextView favoritesText;

  @NonNull
  public final ImageView fullscreenIconMovie;

  @NonNull
  public final TextView fullscreenTextMovie;

  @NonNull
  public final LinearLayout genreContainerMovie;

  @NonNull
  public final TextView genreLabelMovie;

  @NonNull
  public final TextView genreOneMovie;

  @NonNull
  public final TextView genreThreeMovie;

  @NonNull
  public final TextView genreTwoMovie;

  @NonNull
  public final ImageView languageIconMovie;

  @NonNull
  public final TextView languageTextMovie;

  @NonNull
  public final ImageView loadingAnimationMovie;

  /**
   * Not found by id, because bind casts the root and assigns it here. Any change made through this
   * field, such as its padding or visibility, is a change to the view that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout mainRootLayout;

  /**
   * Holds a nested binding object built from the included view, not the View itself. The included
   * layout's children are reached through this object.
   */
  @NonNull
  public final FragmentModalConfigReproducaoRefitBinding modalConfigReproducao;

  @NonNull
  public final FragmentModalContinuarVodBinding modalContinuarVod;

  @NonNull
  public final LinearLayout movieInfoList;

  @NonNull
  public final LinearLayout movieTitleContainer;

  @NonNull
  public final ConstraintLayout playerContainerMovie;

  /**
   * A leanback HorizontalGridView. This class only stores it and sets no adapter or listener on
   * it.
   */
  @NonNull
  public final HorizontalGridView relatedMoviesGrid;

  @NonNull
  public final LinearLayout resolutionButtonMovie;

  @NonNull
  public final ImageView resolutionIconMovie;

  @NonNull
  public final TextView resolutionTextMovie;

  @NonNull
  public final LinearLayout sinopseContainerlMovie;

  @NonNull
  public final TextView sinopseLabellMovie;

  @NonNull
  public final TextView sinopseTxtlMovie;

  @NonNull
  public final TextView textMovieRank;

  @NonNull
  public final TextView textMovieSubtitle;

  @NonNull
  public final TextView textMovieTitle;

  @NonNull
  public final TextView textMovieTitle4;

  /**
   * Private, so bind is the only way to build an instance. Many neighbouring parameters share a
   * type, such as TextView or LinearLayout. If arguments are swapped at the call, it still
   * compiles and silently binds the wrong views, so the order here, the assignments and the call
   * in bind must stay in step.
   */
  private ActivityMovieEspecificaBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonFullscreenMovie, @NonNull LinearLayout buttonLanguageMovie,
      @NonNull LinearLayout buttonsLineMovie, @NonNull TextView cast1lMovie,
      @NonNull TextView cast2lMovie, @NonNull TextView cast3lMovie,
      @NonNull TextView castLabellMovie, @NonNull LinearLayout castingContainerlMovie,
      @NonNull LinearLayout directorContainerMovie, @NonNull TextView directorLabelMovie,
      @NonNull TextView directorNamelMovie, @NonNull PlayerView exoPlayerView,
      @NonNull LinearLayout favoritesButtonMovies, @NonNull ImageView favoritesIcon,
      @NonNull TextView favoritesText, @NonNull ImageView fullscreenIconMovie,
      @NonNull TextView fullscreenTextMovie, @NonNull LinearLayout genreContainerMovie,
      @NonNull TextView genreLabelMovie, @NonNull TextView genreOneMovie,
      @NonNull TextView genreThreeMovie, @NonNull TextView genreTwoMovie,
      @NonNull ImageView languageIconMovie, @NonNull TextView languageTextMovie,
      @NonNull ImageView loadingAnimationMovie, @NonNull ConstraintLayout mainRootLayout,
      @NonNull FragmentModalConfigReproducaoRefitBinding modalConfigReproducao,
      @NonNull FragmentModalContinuarVodBinding modalContinuarVod,
      @NonNull LinearLayout movieInfoList, @NonNull LinearLayout movieTitleContainer,
      @NonNull ConstraintLayout playerContainerMovie, @NonNull HorizontalGridView relatedMoviesGrid,
      @NonNull LinearLayout resolutionButtonMovie, @NonNull ImageView resolutionIconMovie,
      @NonNull TextView resolutionTextMovie, @NonNull LinearLayout sinopseContainerlMovie,
      @NonNull TextView sinopseLabellMovie, @NonNull TextView sinopseTxtlMovie,
      @NonNull TextView textMovieRank, @NonNull TextView textMovieSubtitle,
      @NonNull TextView textMovieTitle, @NonNull TextView textMovieTitle4) {
    this.rootView = rootView;
    this.buttonFullscreenMovie = buttonFullscreenMovie;
    this.buttonLanguageMovie = buttonLanguageMovie;
    this.buttonsLineMovie = buttonsLineMovie;
    this.cast1lMovie = cast1lMovie;
    this.cast2lMovie = cast2lMovie;
    this.cast3lMovie = cast3lMovie;
    this.castLabellMovie = castLabellMovie;
    this.castingContainerlMovie = castingContainerlMovie;
    this.directorContainerMovie = directorContainerMovie;
    this.directorLabelMovie = directorLabelMovie;
    this.directorNamelMovie = directorNamelMovie;
    this.exoPlayerView = exoPlayerView;
    this.favoritesButtonMovies = favoritesButtonMovies;
    this.favoritesIcon = favoritesIcon;
    this.favoritesText = favoritesText;
    this.fullscreenIconMovie = fullscreenIconMovie;
    this.fullscreenTextMovie = fullscreenTextMovie;
    this.genreContainerMovie = genreContainerMovie;
    this.genreLabelMovie = genreLabelMovie;
    this.genreOneMovie = genreOneMovie;
    this.genreThreeMovie = genreThreeMovie;
    this.genreTwoMovie = genreTwoMovie;
    this.languageIconMovie = languageIconMovie;
    this.languageTextMovie = languageTextMovie;
    this.loadingAnimationMovie = loadingAnimationMovie;
    this.mainRootLayout = mainRootLayout;
    this.modalConfigReproducao = modalConfigReproducao;
    this.modalContinuarVod = modalContinuarVod;
    this.movieInfoList = movieInfoList;
    this.movieTitleContainer = movieTitleContainer;
    this.playerContainerMovie = playerContainerMovie;
    this.relatedMoviesGrid = relatedMoviesGrid;
    this.resolutionButtonMovie = resolutionButtonMovie;
    this.resolutionIconMovie = resolutionIconMovie;
    this.resolutionTextMovie = resolutionTextMovie;
    this.sinopseContainerlMovie = sinopseContainerlMovie;
    this.sinopseLabellMovie = sinopseLabellMovie;
    this.sinopseTxtlMovie = sinopseTxtlMovie;
    this.textMovieRank = textMovieRank;
    this.textMovieSubtitle = textMovieSubtitle;
    this.textMovieTitle = textMovieTitle;
    this.textMovieTitle4 = textMovieTitle4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMovieEspecificaBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a parent. It is meant to be handed to
    // something like setContentView or added somewhere else later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMovieEspecificaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attaching is wanted, it is done by the addView
    // below, so the root is never added twice.
    View root = inflater.inflate(R.layout.activity_movie_especifica, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached. If a required view is missing, the exception
    // is thrown after the root has already been added to parent.
    return bind(root);
  }

  /**
   * Each id is searched for below rootView, and a null result exits the labelled block. Because of
   * that, code after the block runs only on failure and the return inside the block runs only on
   * success. No field is assigned until every lookup has passed.
   */
  @NonNull
  public static ActivityMovieEspecificaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The checks run in the order of the constructor's parameters, and the first miss ends the
      // search. For example, if button_language_movie and text_movie_title4 are both absent, only
      // button_language_movie is named in the exception.
      id = R.id.button_fullscreen_movie;
      LinearLayout buttonFullscreenMovie = ViewBindings.findChildViewById(rootView, id);
      if (buttonFullscreenMovie == null) {
        break missingId;
      }

      id = R.id.button_language_movie;
      LinearLayout buttonLanguageMovie = ViewBindings.findChildViewById(rootView, id);
      if (buttonLanguageMovie == null) {
        break missingId;
      }

      id = R.id.buttons_line_movie;
      LinearLayout buttonsLineMovie = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLineMovie == null) {
        break missingId;
      }

      // The three cast text views are separate required ids. A layout that drops any one of them
      // fails bind, even if the others are present.
      id = R.id.cast1l_movie;
      TextView cast1lMovie = ViewBindings.findChildViewById(rootView, id);
      if (cast1lMovie == null) {
        break missingId;
      }

      id = R.id.cast2l_movie;
      TextView cast2lMovie = ViewBindings.findChildViewById(rootView, id);
      if (cast2lMovie == null) {
        break missingId;
      }

      id = R.id.cast3l_movie;
      TextView cast3lMovie = ViewBindings.findChildViewById(rootView, id);
      if (cast3lMovie == null) {
        break missingId;
      }

      id = R.id.cast_labell_movie;
      TextView castLabellMovie = ViewBindings.findChildViewById(rootView, id);
      if (castLabellMovie == null) {
        break missingId;
      }

      id = R.id.casting_containerl_movie;
      LinearLayout castingContainerlMovie = ViewBindings.findChildViewById(rootView, id);
      if (castingContainerlMovie == null) {
        break missingId;
      }

      id = R.id.director_container_movie;
      LinearLayout directorContainerMovie = ViewBindings.findChildViewById(rootView, id);
      if (directorContainerMovie == null) {
        break missingId;
      }

      id = R.id.director_label_movie;
      TextView directorLabelMovie = ViewBindings.findChildViewById(rootView, id);
      if (directorLabelMovie == null) {
        break missingId;
      }

      id = R.id.director_namel_movie;
      TextView directorNamelMovie = ViewBindings.findChildViewById(rootView, id);
      if (directorNamelMovie == null) {
        break missingId;
      }

      // The PlayerView is looked up by a camelCase id, unlike most ids here. Renaming it in the
      // layout means changing this constant to match.
      id = R.id.exoPlayerView;
      PlayerView exoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayerView == null) {
        break missingId;
      }

      id = R.id.favorites_button_movies;
      LinearLayout favoritesButtonMovies = ViewBindings.findChildViewById(rootView, id);
      if (favoritesButtonMovies == null) {
        break missingId;
      }

      id = R.id.favorites_icon;
      ImageView favoritesIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoritesIcon == null) {
        break missingId;
      }

      id = R.id.favorites_text;
      TextView favoritesText = ViewBindings.findChildViewById(rootView, id);
      if (favoritesText == null) {
        break missingId;
      }

      id = R.id.fullscreen_icon_movie;
      ImageView fullscreenIconMovie = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenIconMovie == null) {
        break missingId;
      }

      id = R.id.fullscreen_text_movie;
      TextView fullscreenTextMovie = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenTextMovie == null) {
        break missingId;
      }

      id = R.id.genre_container_movie;
      LinearLayout genreContainerMovie = ViewBindings.findChildViewById(rootView, id);
      if (genreContainerMovie == null) {
        break missingId;
      }

      id = R.id.genre_label_movie;
      TextView genreLabelMovie = ViewBindings.findChildViewById(rootView, id);
      if (genreLabelMovie == null) {
        break missingId;
      }

      id = R.id.genre_one_movie;
      TextView genreOneMovie = ViewBindings.findChildViewById(rootView, id);
      if (genreOneMovie == null) {
        break missingId;
      }

      // Checks follow the field order, so genre_three_movie is checked before genre_two_movie. If
      // both are missing, the exception names genre_three_movie.
      id = R.id.genre_three_movie;
      TextView genreThreeMovie = ViewBindings.findChildViewById(rootView, id);
      if (genreThreeMovie == null) {
        break missingId;
      }

      id = R.id.genre_two_movie;
      TextView genreTwoMovie = ViewBindings.findChildViewById(rootView, id);
      if (genreTwoMovie == null) {
        break missingId;
      }

      id = R.id.language_icon_movie;
      ImageView languageIconMovie = ViewBindings.findChildViewById(rootView, id);
      if (languageIconMovie == null) {
        break missingId;
      }

      id = R.id.language_text_movie;
      TextView languageTextMovie = ViewBindings.findChildViewById(rootView, id);
      if (languageTextMovie == null) {
        break missingId;
      }

      id = R.id.loading_animation_movie;
      ImageView loadingAnimationMovie = ViewBindings.findChildViewById(rootView, id);
      if (loadingAnimationMovie == null) {
        break missingId;
      }

      // There is no lookup or null check here. The cast throws ClassCastException when the
      // layout's root is not a ConstraintLayout, and it does so before any of the later lookups
      // run.
      ConstraintLayout mainRootLayout = (ConstraintLayout) rootView;

      // Like the other include, it is found as a plain View first. A missing include is therefore
      // reported under modal_config_reproducao rather than failing inside the nested bind.
      id = R.id.modal_config_reproducao;
      View modalConfigReproducao = ViewBindings.findChildViewById(rootView, id);
      if (modalConfigReproducao == null) {
        break missingId;
      }
      // The nested bind runs its own checks on the included view before this method moves on. A
      // view missing inside the include can therefore fail here, after the outer lookups so far
      // have passed.
      FragmentModalConfigReproducaoRefitBinding binding_modalConfigReproducao = FragmentModalConfigReproducaoRefitBinding.bind(modalConfigReproducao);

      id = R.id.modal_continuar_vod;
      View modalContinuarVod = ViewBindings.findChildViewById(rootView, id);
      if (modalContinuarVod == null) {
        break missingId;
      }
      // This is the second include, handled the same way. Its binding, not the view, is what gets
      // stored in modalContinuarVod.
      FragmentModalContinuarVodBinding binding_modalContinuarVod = FragmentModalContinuarVodBinding.bind(modalContinuarVod);

      id = R.id.movie_info_list;
      LinearLayout movieInfoList = ViewBindings.findChildViewById(rootView, id);
      if (movieInfoList == null) {
        break missingId;
      }

      id = R.id.movie_title_container;
      LinearLayout movieTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (movieTitleContainer == null) {
        break missingId;
      }

      id = R.id.player_container_movie;
      // This is a ConstraintLayout found below the root and is a different object from
      // mainRootLayout. Only the root itself is cast directly.
      ConstraintLayout playerContainerMovie = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerMovie == null) {
        break missingId;
      }

      id = R.id.related_movies_grid;
      HorizontalGridView relatedMoviesGrid = ViewBindings.findChildViewById(rootView, id);
      if (relatedMoviesGrid == null) {
        break missingId;
      }

      id = R.id.resolution_button_movie;
      LinearLayout resolutionButtonMovie = ViewBindings.findChildViewById(rootView, id);
      if (resolutionButtonMovie == null) {
        break missingId;
      }

      id = R.id.resolution_icon_movie;
      ImageView resolutionIconMovie = ViewBindings.findChildViewById(rootView, id);
      if (resolutionIconMovie == null) {
        break missingId;
      }

      id = R.id.resolution_text_movie;
      TextView resolutionTextMovie = ViewBindings.findChildViewById(rootView, id);
      if (resolutionTextMovie == null) {
        break missingId;
      }

      id = R.id.sinopse_containerl_movie;
      LinearLayout sinopseContainerlMovie = ViewBindings.findChildViewById(rootView, id);
      if (sinopseContainerlMovie == null) {
        break missingId;
      }

      id = R.id.sinopse_labell_movie;
      TextView sinopseLabellMovie = ViewBindings.findChildViewById(rootView, id);
      if (sinopseLabellMovie == null) {
        break missingId;
      }

      id = R.id.sinopse_txtl_movie;
      TextView sinopseTxtlMovie = ViewBindings.findChildViewById(rootView, id);
      if (sinopseTxtlMovie == null) {
        break missingId;
      }

      id = R.id.text_movie_rank;
      TextView textMovieRank = ViewBindings.findChildViewById(rootView, id);
      if (textMovieRank == null) {
        break missingId;
      }

      id = R.id.text_movie_subtitle;
      TextView textMovieSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textMovieSubtitle == null) {
        break missingId;
      }

      id = R.id.text_movie_title;
      TextView textMovieTitle = ViewBindings.findChildViewById(rootView, id);
      if (textMovieTitle == null) {
        break missingId;
      }

      // This is the last of the 41 lookups. Reaching the return below means every id resolved and
      // both nested binds returned.
      id = R.id.text_movie_title4;
      TextView textMovieTitle4 = ViewBindings.findChildViewById(rootView, id);
      if (textMovieTitle4 == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView parameter, and mainRootLayout is passed as
      // well, so the constructor gets the same object twice.
      return new ActivityMovieEspecificaBinding((ConstraintLayout) rootView, buttonFullscreenMovie,
          buttonLanguageMovie, buttonsLineMovie, cast1lMovie, cast2lMovie, cast3lMovie,
          castLabellMovie, castingContainerlMovie, directorContainerMovie, directorLabelMovie,
          directorNamelMovie, exoPlayerView, favoritesButtonMovies, favoritesIcon, favoritesText,
          fullscreenIconMovie, fullscreenTextMovie, genreContainerMovie, genreLabelMovie,
          genreOneMovie, genreThreeMovie, genreTwoMovie, languageIconMovie, languageTextMovie,
          loadingAnimationMovie, mainRootLayout, binding_modalConfigReproducao,
          binding_modalContinuarVod, movieInfoList, movieTitleContainer, playerContainerMovie,
          relatedMoviesGrid, resolutionButtonMovie, resolutionIconMovie, resolutionTextMovie,
          sinopseContainerlMovie, sinopseLabellMovie, sinopseTxtlMovie, textMovieRank,
          textMovieSubtitle, textMovieTitle, textMovieTitle4);
    }
    // id still holds the constant set just before the failing lookup, and getResourceName turns it
    // into its resource name. The exception is a NullPointerException, so callers that catch it
    // cannot tell it apart from other null errors by type alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
