/*
 * Shows a full-screen dialog with the details of one movie or series. The two factory methods
 * store the text fields in the fragment's argument Bundle, which Android keeps when it re-creates
 * the fragment. onCreateView inflates the layout and populateDetails reads the Bundle back into
 * the TextViews. Release date, country and genre are joined into one info line, with the date
 * rewritten to day/month/year by formatDateToBrazilian, and onStart stretches the dialog window
 * over the whole screen with a transparent background.
 */
package com.example.unitv.ui.series;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.unitv.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog Fragment para mostrar detalhes de filmes/séries
 */
public class ModalTitleDetailsFragment extends DialogFragment {

    /**
     * Bundle keys written by the factory methods and read back in populateDetails; a key a factory
     * does not write reads back there as an empty string.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_RELEASE_DATE = "release_date";
    private static final String ARG_GENRE = "genre";
    private static final String ARG_RATING = "rating";
    private static final String ARG_DIRECTOR = "director";
    private static final String ARG_CAST = "cast";
    private static final String ARG_SYNOPSIS = "synopsis";
    private static final String ARG_COUNTRY = "country";

    /**
     * Builds the dialog for a series. No country is stored, so in populateDetails the country
     * reads back as the empty default and is left out of the info line.
     */
    public static ModalTitleDetailsFragment newInstanceForSeries(String title, String releaseDate, 
                                                                 String genre, String rating, 
                                                                 String director, String cast, 
                                                                 String synopsis) {
        ModalTitleDetailsFragment fragment = new ModalTitleDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_RELEASE_DATE, releaseDate);
        args.putString(ARG_GENRE, genre);
        args.putString(ARG_RATING, rating);
        args.putString(ARG_DIRECTOR, director);
        args.putString(ARG_CAST, cast);
        args.putString(ARG_SYNOPSIS, synopsis);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the series factory plus the country, which populateDetails places between the date
     * and the genre on the info line.
     */
    public static ModalTitleDetailsFragment newInstanceForMovie(String title, String releaseDate, 
                                                                String genre, String rating, 
                                                                String director, String cast, 
                                                                String synopsis, String country) {
        ModalTitleDetailsFragment fragment = new ModalTitleDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_RELEASE_DATE, releaseDate);
        args.putString(ARG_GENRE, genre);
        args.putString(ARG_RATING, rating);
        args.putString(ARG_DIRECTOR, director);
        args.putString(ARG_CAST, cast);
        args.putString(ARG_SYNOPSIS, synopsis);
        args.putString(ARG_COUNTRY, country);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, 
                           @Nullable ViewGroup container, 
                           @Nullable Bundle savedInstanceState) {
        // The view is filled straight from the arguments, so nothing else has to call
        // populateDetails; attachToRoot is false because the dialog attaches the view itself.
        View view = inflater.inflate(R.layout.fragment_title_details, container, false);
        populateDetails(view);
        return view;
    }

    /**
     * getDialog() is null when the fragment is shown without a dialog, and its window may not
     * exist; in either case the resize and background change are skipped.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Configurar o dialog para ocupar toda a tela
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
    }

    private void populateDetails(View view) {
        Bundle args = getArguments();
        // Without arguments the layout keeps whatever text it was inflated with.
        if (args == null) return;

        // A view id absent from the layout gives null here, and each field below is then skipped
        // rather than set.
        TextView titleMain = view.findViewById(R.id.title_main);
        TextView titleInfo = view.findViewById(R.id.title_info);
        TextView titleRating = view.findViewById(R.id.title_rating);
        TextView titleDirection = view.findViewById(R.id.title_direction);
        TextView titleCast = view.findViewById(R.id.title_cast);
        TextView titleSynopsis = view.findViewById(R.id.title_synopsis);

        // getString with a default returns that default for a missing key or a null value, so
        // every string below is non-null and isEmpty can be called on it directly.
        String title = args.getString(ARG_TITLE, "");
        String releaseDate = args.getString(ARG_RELEASE_DATE, "");
        String genre = args.getString(ARG_GENRE, "");
        String rating = args.getString(ARG_RATING, "");
        String director = args.getString(ARG_DIRECTOR, "");
        String cast = args.getString(ARG_CAST, "");
        String synopsis = args.getString(ARG_SYNOPSIS, "");
        String country = args.getString(ARG_COUNTRY, "");

        // Configurar título
        if (titleMain != null && !title.isEmpty()) {
            titleMain.setText(title);
        }

        // Configurar informações (data + país + gênero)
        if (titleInfo != null) {
            // Parts are joined with single spaces, and a space is added only after an earlier
            // part, so gaps leave no stray spaces: date 2024-03-15, country Brasil and genre Drama
            // give "15/03/2024 Brasil Drama", while a series with only genre Drama gives "Drama".
            // Unlike the other fields this view is always set, so an all-empty line becomes empty
            // text.
            StringBuilder infoBuilder = new StringBuilder();

            // Adicionar data formatada
            if (!releaseDate.isEmpty()) {
                infoBuilder.append(formatDateToBrazilian(releaseDate));
            }

            // Adicionar país (se for filme)
            if (!country.isEmpty()) {
                if (infoBuilder.length() > 0) infoBuilder.append(" ");
                infoBuilder.append(country);
            }

            // Adicionar gênero (ao final)
            if (!genre.isEmpty()) {
                if (infoBuilder.length() > 0) infoBuilder.append(" ");
                infoBuilder.append(genre);
            }

            titleInfo.setText(infoBuilder.toString());
        }

        // Configurar classificação
        if (titleRating != null && !rating.isEmpty()) {
            titleRating.setText(rating);
        }

        // Configurar direção
        if (titleDirection != null && !director.isEmpty()) {
            titleDirection.setText(director);
        }

        // Configurar elenco
        if (titleCast != null && !cast.isEmpty()) {
            titleCast.setText(cast);
        }

        // Configurar sinopse
        if (titleSynopsis != null && !synopsis.isEmpty()) {
            // The label is added here, so callers pass the bare synopsis text.
            titleSynopsis.setText("Sinopse: " + synopsis);
        }
    }

    /**
     * Formata data para o formato brasileiro dd/MM/yyyy
     */
    private String formatDateToBrazilian(String inputDate) {
        // A null or empty date is returned unchanged; populateDetails only calls this with a
        // non-empty value.
        if (inputDate == null || inputDate.isEmpty()) {
            return inputDate;
        }

        try {
            // Formatos possíveis de entrada
            SimpleDateFormat inputFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat inputFormat2 = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            SimpleDateFormat inputFormat3 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            SimpleDateFormat inputFormat4 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            // Formato de saída brasileiro
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));

            // Formats are tried in this order and the first that parses strictly wins, so
            // "15/03/2024" is not read year-first. parse reads from the start of the string and
            // ignores trailing text, so "2024-03-15" and "2024-03-15T10:00" both give
            // "15/03/2024". The formatters are created on every call because SimpleDateFormat
            // must not be shared between threads.
            SimpleDateFormat[] inputFormats = {inputFormat1, inputFormat2, inputFormat3, inputFormat4};

            // Each formatter is switched to strict mode inside the loop just before it parses; a
            // ParseException only moves on to the next format.
            for (SimpleDateFormat format : inputFormats) {
                try {
                    format.setLenient(false);
                    Date date = format.parse(inputDate);
                    return outputFormat.format(date);
                } catch (ParseException ignored) {
                    // Continue tentando outros formatos
                }
            }

        } catch (Exception ignored) {
            // Se houver qualquer erro, retornar a data original
        }

        // Reached when no format matches or any other exception was caught, so a date such as
        // "março de 2024" is shown exactly as received.
        return inputDate; // Retorna original se não conseguir formatar
    }
}
