/*
 * Binds a list of live channels for the full-screen player, one row per LiveStream, showing
 * number, name, the current programme title, an archive icon, a favourite icon and a highlight for
 * the playing channel. Programme titles are fetched from the EPG DAO on a three-thread pool that
 * also preloads favourite flags. Results are stored in concurrent caches and posted back through
 * Activity.runOnUiThread, which rebinds the matching rows so they read the title from the cache.
 * cleanup() must come last, because it shuts the pool down and a shut-down executor rejects later
 * fetches.
 */
package com.example.unitv.ui.tvplayer;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.db.EpgEventDao;
import com.example.unitv.model.LiveStream;
import com.example.unitv.util.EpgHelper;
import com.example.unitv.util.FavoriteManager;
import com.example.unitv.util.GlideRetryHelper;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adaptador otimizado para lista de canais durante reprodução em tela cheia
 * Melhorias: cache de dados, carregamento assíncrono limitado, otimização de imagens
 */
public class TvChannelAdapter extends RecyclerView.Adapter<TvChannelAdapter.ViewHolder> {

    /**
     * Upper bound on EPG ids fetched at once. A bind that finds this many in flight shows the
     * no-info text without caching it, so that row tries again on its next bind.
     */
    private static final int MAX_CONCURRENT_EPG_LOADS = 5;
    
    private final Context context;
    /**
     * Kept by reference, not copied, so updateChannels and appendChannels change the caller's list
     * as well.
     */
    private final List<LiveStream> channels;
    private final OnChannelClickListener clickListener;
    private final EpgEventDao epgEventDao;
    /**
     * -1 means no channel is highlighted; otherwise this holds a stream id compared against
     * getStreamId().
     */
    private int currentChannelId = -1;
    private final FavoriteManager favoriteManager;
    
    // Cache otimizado para favoritos e EPG
    private final Map<Integer, Boolean> favoritesCache = new ConcurrentHashMap<>();
    /**
     * Maps EPG channel id to the title, or to the fallback text after a failed fetch; entries
     * leave only through clearCaches.
     */
    private final Map<String, String> epgCache = new ConcurrentHashMap<>();
    /**
     * EPG ids with a fetch in flight. An id is added on the binding thread before the task is
     * queued and removed in its finally block, so a second bind for the same id only shows the
     * loading text.
     */
    private final Set<String> epgLoadingSet = ConcurrentHashMap.newKeySet();
    
    // Executor compartilhado para operações assíncronas
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);

    public TvChannelAdapter(Context context, List<LiveStream> channels, OnChannelClickListener clickListener, EpgEventDao epgEventDao) {
        this.context = context;
        this.channels = channels;
        this.clickListener = clickListener;
        this.epgEventDao = epgEventDao;
        // Favourite flags start loading in the background here, so early binds may still take the
        // synchronous path in getFavoriteFromCache.
        this.favoriteManager = new FavoriteManager(context);
        
        // Pré-carregar cache de favoritos
        preloadFavoritesCache();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_canal_fullscreen, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LiveStream channel = channels.get(position);

        // Definir dados básicos primeiro (operações rápidas)
        holder.txtNumero.setText(String.valueOf(channel.getNum()));
        holder.txtNome.setText(channel.getName());
        
        // Carregar programa atual de forma otimizada
        loadCurrentProgramOptimized(channel, holder);
        
        // Configurar elementos visuais
        if (holder.iconPlayback != null) {
            // The archive icon shows only when getTvArchive() is exactly 1.
            holder.iconPlayback.setVisibility(channel.getTvArchive() == 1 ? View.VISIBLE : View.GONE);
        }
        
        if (holder.iconFavorite != null) {
            // On a cache miss this asks FavoriteManager on the calling thread, for example before
            // the preload has reached this channel.
            boolean isFavorite = getFavoriteFromCache(channel.getStreamId());
            holder.iconFavorite.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
        }
        
        // Recomputed on every bind, so setCurrentChannel only needs to rebind the old and new
        // rows.
        boolean isSelected = currentChannelId != -1 && channel.getStreamId() == currentChannelId;
        holder.itemView.setSelected(isSelected);
        
        if (holder.imageView27 != null) {
            // Hidden on every bind.
            holder.imageView27.setVisibility(View.GONE);
        }
        
        // Carregar ícone do canal de forma otimizada
        loadChannelIconOptimized(channel, holder);

        // Configurar interação
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onChannelClick(channel);
            }
        });
        
        holder.itemView.setFocusable(true);
        holder.itemView.setClickable(true);
        
        // The name and programme views are selected only while their row holds focus.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                holder.txtNome.setSelected(true);
                holder.txtOnAir.setSelected(true);
            } else {
                holder.txtNome.setSelected(false);
                holder.txtOnAir.setSelected(false);
            }
        });
        
        // Centre or Enter acts as a click on key-down and consumes that event; other keys and the
        // key-up pass through.
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (clickListener != null) {
                    clickListener.onChannelClick(channel);
                }
                return true;
            }
            return false;
        });
        
        // Configurar navegação por foco
        View parentView = holder.itemView;
        try {
            Context hostContext = parentView.getContext();
            // getDeclaredField looks only at the host's own class, not its superclasses. If the
            // field is non-null and the screen has category_list, left focus goes there; otherwise
            // it goes to item_list if that exists.
            Field selectedCategoryField = hostContext.getClass().getDeclaredField("selectedCategory");
            selectedCategoryField.setAccessible(true);
            Object selectedCategory = selectedCategoryField.get(hostContext);
            
            if (selectedCategory != null && ((Activity) hostContext).findViewById(R.id.category_list) != null) {
                parentView.setNextFocusLeftId(R.id.category_list);
            } else if (((Activity) hostContext).findViewById(R.id.item_list) != null) {
                parentView.setNextFocusLeftId(R.id.item_list);
            }
        } catch (Exception e) {
            // Ignorar erro
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Refills the same list and starts a new favourite preload. The EPG cache is kept, so titles
     * for ids that still appear show at once.
     */
    public void updateChannels(List<LiveStream> newChannels) {
        channels.clear();
        channels.addAll(newChannels);
        // Recarregar cache de favoritos
        preloadFavoritesCache();
        notifyDataSetChanged();
    }

    /**
     * No favourite preload here; the new rows fill the cache lazily through getFavoriteFromCache.
     */
    public void appendChannels(List<LiveStream> newChannels) {
        int startPosition = channels.size();
        channels.addAll(newChannels);
        notifyItemRangeInserted(startPosition, newChannels.size());
    }

    public void setCurrentChannel(int channelId) {
        int oldPosition = -1;
        int newPosition = -1;
        
        // One pass finds both rows. If a stream id appears twice, the last match wins. Example:
        // current id 10 at index 2, new id 15 at index 7, so rows 2 and 7 are rebound.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getStreamId() == currentChannelId) {
                oldPosition = i;
            }
            if (channels.get(i).getStreamId() == channelId) {
                newPosition = i;
            }
        }
        
        // Assigned after the loop, because the loop compares against the old id, and before the
        // notifications, so the rebinds see the new id.
        currentChannelId = channelId;
        
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (newPosition != -1) {
            notifyItemChanged(newPosition);
        }
    }

    public void updateChannelFavoriteStatus(int channelId) {
        updateChannelFavoriteStatusOptimized(channelId);
    }

    public List<LiveStream> getChannels() {
        return channels;
    }

    public interface OnChannelClickListener {
        void onChannelClick(LiveStream channel);
    }

    /**
     * Carrega o programa atual de forma otimizada
     */
    private void loadCurrentProgramOptimized(LiveStream channel, ViewHolder holder) {
        // A null or blank EPG id gets the fixed text and never starts a fetch.
        if (channel.getEpgChannelId() == null || channel.getEpgChannelId().trim().isEmpty()) {
            holder.txtOnAir.setText("Sem informações de programa");
            return;
        }
        
        String epgChannelId = channel.getEpgChannelId();
        
        // Verificar cache primeiro
        if (epgCache.containsKey(epgChannelId)) {
            String cachedProgram = epgCache.get(epgChannelId);
            holder.txtOnAir.setText(cachedProgram);
            return;
        }
        
        // Definir texto de carregamento
        holder.txtOnAir.setText("Carregando...");
        
        // Verificar se já está sendo carregado
        if (epgLoadingSet.contains(epgChannelId)) {
            return;
        }
        
        // Limitar carregamentos simultâneos
        if (epgLoadingSet.size() >= MAX_CONCURRENT_EPG_LOADS) {
            holder.txtOnAir.setText("Sem informações de programa");
            return;
        }
        
        // Checked after the cache lookup, so titles already cached still show.
        if (epgEventDao == null) {
            holder.txtOnAir.setText("Sem informações de programa");
            return;
        }
        
        // Carregar de forma assíncrona
        epgLoadingSet.add(epgChannelId);
        
        executorService.execute(() -> {
            try {
                // Runs on a pool thread, keeping the DAO query off the main thread.
                String currentProgramTitle = EpgHelper.getCurrentProgramTitle(epgEventDao.getEventsForChannel(epgChannelId));
                
                // Armazenar no cache
                epgCache.put(epgChannelId, currentProgramTitle);
                
                // Atualizar UI
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> refreshEpgRows(epgChannelId));
                }
            } catch (Exception e) {
                // A failure is cached as the fallback text, so that id is not fetched again until
                // clearCaches.
                epgCache.put(epgChannelId, "Sem informações de programa");
                
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> refreshEpgRows(epgChannelId));
                }
            } finally {
                // Runs whether or not the fetch succeeded, so the id can be fetched again later if
                // its cache entry is cleared.
                epgLoadingSet.remove(epgChannelId);
            }
        });
    }

    /**
     * Rebinds the rows that show this EPG id now, from the cache, since the holder that asked may
     * have been recycled for another channel. The payload keeps each row's holder in place.
     */
    private void refreshEpgRows(String epgChannelId) {
        // Every row sharing the id is rebound. Rows whose EPG id is null never match, because
        // equals(null) is false.
        for (int i = 0; i < channels.size(); i++) {
            if (epgChannelId.equals(channels.get(i).getEpgChannelId())) {
                notifyItemChanged(i, epgChannelId);
            }
        }
    }

    /**
     * Pré-carrega cache de favoritos
     */
    private void preloadFavoritesCache() {
        // Any exception stops the loop silently, leaving the remaining channels to be filled
        // lazily.
        if (favoriteManager != null && !channels.isEmpty()) {
            executorService.execute(() -> {
                try {
                    for (LiveStream channel : channels) {
                        boolean isFavorite = favoriteManager.isLiveFavorite(channel.getStreamId());
                        favoritesCache.put(channel.getStreamId(), isFavorite);
                    }
                } catch (Exception e) {
                    // Ignorar erro
                }
            });
        }
    }

    /**
     * Obtém status de favorito do cache
     */
    private boolean getFavoriteFromCache(int channelId) {
        // A miss asks FavoriteManager directly and caches the answer for later binds.
        Boolean cached = favoritesCache.get(channelId);
        if (cached != null) {
            return cached;
        }
        
        boolean isFavorite = favoriteManager != null ? favoriteManager.isLiveFavorite(channelId) : false;
        favoritesCache.put(channelId, isFavorite);
        return isFavorite;
    }

    /**
     * Carrega ícone do canal de forma otimizada
     */
    private void loadChannelIconOptimized(LiveStream channel, ViewHolder holder) {
        // A null or blank icon URL shows the default icon with no network load.
        if (channel.getStreamIcon() == null || channel.getStreamIcon().trim().isEmpty()) {
            holder.thumbImg.setImageResource(R.drawable.live_channel_default_icon);
            return;
        }
        
        try {
            GlideRetryHelper.loadChannelIconWithPlaceholder(
                context, 
                channel.getStreamIcon(), 
                holder.thumbImg, 
                null, 
                R.drawable.live_channel_default_icon
            );
        } catch (Exception e) {
            holder.thumbImg.setImageResource(R.drawable.live_channel_default_icon);
        }
    }

    /**
     * Métodos otimizados para atualização de dados
     */
    public void updateChannelFavoriteStatusOptimized(int channelId) {
        // Limpar cache
        favoritesCache.remove(channelId);
        
        // Encontrar posição e atualizar
        for (int i = 0; i < channels.size(); i++) {
            // Dropping the cache entry makes the rebind read the new favourite state from
            // FavoriteManager. Only the first row with this id is rebound.
            if (channels.get(i).getStreamId() == channelId) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Limpa todos os caches
     */
    public void clearCaches() {
        // Emptying epgLoadingSet while a fetch is still running lets a new fetch for the same id
        // start alongside it.
        favoritesCache.clear();
        epgCache.clear();
        epgLoadingSet.clear();
    }

    /**
     * Limpa recursos
     */
    public void cleanup() {
        // shutdown() lets queued tasks finish but rejects new ones, so this adapter must not bind
        // again afterwards.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        clearCaches();
    }

    /**
     * Bind null-checks iconPlayback, iconFavorite and imageView27, but uses the other four
     * directly, so the layout must provide those.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImg;
        TextView txtNumero;
        TextView txtNome;
        TextView txtOnAir;
        ImageView iconPlayback;
        ImageView iconFavorite;
        ImageView imageView27;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbImg = itemView.findViewById(R.id.imgLogoCanal);
            txtNumero = itemView.findViewById(R.id.txtNumeroCanal);
            // Holds the channel name, set from getName() in bind.
            txtNome = itemView.findViewById(R.id.txt_programa);
            txtOnAir = itemView.findViewById(R.id.txt_on_air);
            iconPlayback = itemView.findViewById(R.id.icon_playback);
            iconFavorite = itemView.findViewById(R.id.imageView31);
            imageView27 = itemView.findViewById(R.id.imageView27);
        }
    }
}
