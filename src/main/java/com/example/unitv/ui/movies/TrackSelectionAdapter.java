/*
 * Shows a list of TrackItem rows, each with a label and two icons that swap with the row's
 * selected state. updateTracks replaces the whole list and takes the highlight from the first item
 * already flagged as selected. updateSelection and the two setSelectedTrack overloads move the
 * highlight later, keep every item's selected flag in step, and redraw only the affected rows. A
 * click passes the item and its position to the listener but does not change the highlight, so the
 * listener has to call updateSelection itself. D-pad up and down keys move focus between the audio
 * grid, the subtitle grid and the delay view inside the shared container.
 */
package com.example.unitv.ui.movies;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.model.TrackItem;

import java.util.ArrayList;
import java.util.List;

public class TrackSelectionAdapter extends RecyclerView.Adapter<TrackSelectionAdapter.TrackViewHolder> {

    /**
     * Owned by the adapter: updateTracks copies into it and getTracks hands out a copy, so callers
     * never hold this list.
     */
    private List<TrackItem> tracks = new ArrayList<>();
    private OnTrackSelectedListener listener;
    /**
     * Index of the highlighted row, or -1 when none is; kept equal to the flags set on the items.
     */
    private int selectedPosition = -1;

    public interface OnTrackSelectedListener {
        void onTrackSelected(TrackItem track, int position);
    }

    public TrackSelectionAdapter(OnTrackSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_config_rep_vod, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {
        TrackItem track = tracks.get(position);
        boolean isSelected = position == selectedPosition;
        holder.bind(track, isSelected);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    /**
     * newTracks must not be null, since the list is cleared before the copy. Only the first
     * flagged item counts: flags [false, true, true] give selectedPosition 1. Changing the whole
     * list needs a full refresh.
     */
    public void updateTracks(List<TrackItem> newTracks) {
        tracks.clear();
        tracks.addAll(newTracks);

        // Encontrar posição da faixa selecionada
        selectedPosition = -1;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSelected()) {
                selectedPosition = i;
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Pass -1 to clear the highlight. Every item's flag is rewritten, so at most one item stays
     * flagged. Moving from 2 to 4 rebinds only rows 2 and 4.
     */
    public void updateSelection(int newSelectedPosition) {
        int oldPosition = selectedPosition;
        selectedPosition = newSelectedPosition;

        // Atualizar estado de todas as faixas
        for (int i = 0; i < tracks.size(); i++) {
            tracks.get(i).setSelected(i == selectedPosition);
        }

        // Notificar apenas as posições que mudaram
        if (oldPosition != -1) notifyItemChanged(oldPosition);
        if (newSelectedPosition != -1) notifyItemChanged(newSelectedPosition);
    }

    /**
     * Selects the first row whose trackIndex matches; with no match the current highlight stays as
     * it is.
     */
    public void setSelectedTrack(int trackIndex) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getTrackIndex() == trackIndex) {
                updateSelection(i);
                break;
            }
        }
    }

    /**
     * Matches on the label text with equals; with no match nothing changes.
     */
    public void setSelectedTrack(String label) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getLabel().equals(label)) {
                updateSelection(i);
                break;
            }
        }
    }

    public List<TrackItem> getTracks() {
        return new ArrayList<>(tracks);
    }

    public class TrackViewHolder extends RecyclerView.ViewHolder {
        private TextView labelText;
        private ImageView unselectedIcon;
        private ImageView selectedIcon;

        public TrackViewHolder(View itemView) {
            super(itemView);

            unselectedIcon = itemView.findViewById(R.id.imageView36);
            selectedIcon = itemView.findViewById(R.id.imageView37);
            labelText = itemView.findViewById(R.id.textView18);

            // Click normal
            itemView.setOnClickListener(v -> {
                // During layout changes the holder can report NO_POSITION, and then the click is
                // dropped.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onTrackSelected(tracks.get(pos), pos);
                }
            });

            // Controle de navegação DPAD
            itemView.setFocusable(true);
            // Rows must take focus for the key listener below to receive D-pad events.
            itemView.setFocusableInTouchMode(true);

            itemView.setOnKeyListener((v, keyCode, event) -> {
                // Only key presses are handled; releases fall through to default handling.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

                // Walks up to the nearest HorizontalGridView to learn which grid this row sits in;
                // with no such ancestor the key is not consumed.
                ViewParent parent = v.getParent();
                while (parent != null && !(parent instanceof HorizontalGridView)) {
                    parent = parent.getParent();
                }

                if (!(parent instanceof HorizontalGridView)) return false;

                HorizontalGridView grid = (HorizontalGridView) parent;

                // Down goes from audio to subtitles, then from subtitles to the delay view. If the
                // target isn't found, the code falls through to return false, so normal focus
                // search runs.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                    // Audio -> Subtitle
                    if (grid.getId() == R.id.audio_tracks_grid) {
                        View sub = findSubtitleGrid(v);
                        if (sub != null) {
                            sub.requestFocus();
                            return true;
                        }
                    }

                    // Subtitle -> botão de atraso
                    if (grid.getId() == R.id.subtitle_tracks_grid) {
                        View delayButton = findDelayButton(v);
                        if (delayButton != null) {
                            delayButton.requestFocus();
                            return true;
                        }
                    }
                }

                // Up is handled only from the subtitle grid, which sends focus back to audio.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (grid.getId() == R.id.subtitle_tracks_grid) {
                        View audio = findAudioGrid(v);
                        if (audio != null) {
                            audio.requestFocus();
                            return true;
                        }
                    }
                }

                return false;
            });
        }

        /**
         * Climbs parents until the container id is found; reaching the top without it yields null.
         * The other two finders use the same walk.
         */
        private View findSubtitleGrid(View start) {
            View root = start;
            while (root != null && root.getId() != R.id.modal_idiomas_list_refit) {
                ViewParent p = root.getParent();
                root = (p instanceof View) ? (View) p : null;
            }
            return root != null ? root.findViewById(R.id.subtitle_tracks_grid) : null;
        }

        private View findAudioGrid(View start) {
            View root = start;
            while (root != null && root.getId() != R.id.modal_idiomas_list_refit) {
                ViewParent p = root.getParent();
                root = (p instanceof View) ? (View) p : null;
            }
            return root != null ? root.findViewById(R.id.audio_tracks_grid) : null;
        }

        private View findDelayButton(View start) {
            View root = start;
            while (root != null && root.getId() != R.id.modal_idiomas_list_refit) {
                ViewParent p = root.getParent();
                root = (p instanceof View) ? (View) p : null;
            }
            return root != null ? root.findViewById(R.id.imageView38) : null;
        }

        /**
         * Exactly one of the two icons is visible; setSelected also lets state-based drawables on
         * the row react.
         */
        public void bind(TrackItem track, boolean isSelected) {
            labelText.setText(track.getLabel());

            if (isSelected) {
                unselectedIcon.setVisibility(View.GONE);
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                unselectedIcon.setVisibility(View.VISIBLE);
                selectedIcon.setVisibility(View.GONE);
            }
            
            itemView.setSelected(isSelected);
        }
    }
}
