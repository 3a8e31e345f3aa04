package com.example.unitv.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.example.unitv.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper utility para carregar imagens com Glide incluindo retry mechanism
 * Específico para logos de canais e capas de filmes que falham no primeiro carregamento
 */
public class GlideRetryHelper {
    
    private static final String TAG = "GlideRetryHelper";
    private static final int MAX_RETRIES = 5; // Máximo de tentativas
    private static final int RETRY_DELAY_MS = 1000; // Delay entre tentativas
    private static final int DOMAIN_SWITCH_THRESHOLD = 2; // Trocar domínio após 2 falhas
    
    // Mapa para rastrear tentativas por URL individual
    private static final Map<String, Integer> retryCount = new HashMap<>();
    
    // Mapa para rastrear qual domínio está sendo usado por URL
    private static final Map<String, Boolean> domainSwitched = new HashMap<>();
    
    /**
     * Interface para callback de carregamento
     */
    public interface LoadCallback {
        void onLoadSuccess();
        void onLoadFailed(boolean allRetriesExhausted);
        void onLoadStart();
    }
    
    /**
     * Carrega logo de canal com retry mechanism otimizado
     */
    public static void loadChannelIcon(Context context, String imageUrl, ImageView imageView, LoadCallback callback) {
        // Channel icons are decoded at a fixed 64x48.
        loadImageWithRetry(context, imageUrl, imageView, 64, 48, true, callback, R.drawable.bg_head_placehoder);
    }
    
    /**
     * Carrega logo de canal com placeholder e error personalizados
     */
    public static void loadChannelIconWithPlaceholder(Context context, String imageUrl, ImageView imageView, LoadCallback callback, int iconResId) {
        // Unlike loadChannelIcon, this decodes at 300x450 and uses iconResId as both the
        // placeholder and the error image.
        loadImageWithRetry(context, imageUrl, imageView, 300, 450, true, callback, iconResId);
    }
    
    /**
     * Carrega capa de filme com retry mechanism
     */
    public static void loadMoviePoster(Context context, String imageUrl, ImageView imageView, LoadCallback callback) {
        // Para capas de filmes, usar qualidade maior mas otimizada
        loadImageWithRetry(context, imageUrl, imageView, 300, 450, false, callback, R.drawable.bg_head_placehoder);
    }
    
    /**
     * Carrega qualquer imagem com retry mechanism (método genérico)
     */
    public static void loadImage(Context context, String imageUrl, ImageView imageView, LoadCallback callback) {
        // Width and height of 0 skip the override, so Glide sizes the image from the view.
        loadImageWithRetry(context, imageUrl, imageView, 0, 0, false, callback, R.drawable.bg_head_placehoder);
    }
    
    /**
     * Carrega imagem com tamanho específico
     */
    public static void loadImageWithSize(Context context, String imageUrl, ImageView imageView, int width, int height, LoadCallback callback) {
        loadImageWithRetry(context, imageUrl, imageView, width, height, false, callback, R.drawable.bg_head_placehoder);
    }
    
    /**
     * Carrega imagem para slider com retry mechanism otimizado
     */
    public static void loadSliderImage(Context context, String imageUrl, ImageView imageView, LoadCallback callback) {
        loadSliderImageWithRetry(context, imageUrl, imageView, 300, 450, callback);
    }
    
    /**
     * Método principal para carregar imagem com retry
     */
    private static void loadImageWithRetry(Context context, String imageUrl, ImageView imageView, 
                                         int width, int height, boolean isChannelIcon, 
                                         LoadCallback callback, int placeholderResId) {
        
        if (context == null || imageUrl == null || imageUrl.trim().isEmpty() || imageView == null) {
            if (callback != null) callback.onLoadFailed(true);
            return;
        }
        
        // Verificar se contexto ainda é válido
        if (!isContextValid(context)) {
            Log.w(TAG, "Context is invalid or activity destroyed, cancelling image load for: " + imageUrl);
            if (callback != null) callback.onLoadFailed(true);
            return;
        }
        
        // Criar chave única incluindo informação do ImageView para evitar conflitos
        String retryKey = imageUrl + "@" + System.identityHashCode(imageView);
        int currentRetries = retryCount.getOrDefault(retryKey, 0);
        
        // Verificar se ImageView foi reciclado
        if (isImageViewRecycled(imageView)) {
            Log.d(TAG, "ImageView recycled, clearing retry counters and aborting load: " + imageUrl);
            retryCount.remove(retryKey);
            domainSwitched.remove(imageUrl);
            if (callback != null) callback.onLoadFailed(true);
            return;
        }
        
        // Verificar se devemos trocar o domínio para API_URL
        String finalImageUrl = imageUrl;
        // Example: attempts 1 and 2 fail, leaving the counter at 2, so attempts 3 to 5 load from
        // the API domain, whatever other views loading the same URL did. The flag is set only when
        // the rewritten URL actually differs. If switchDomainToApi returns null, the original URL
        // is loaded again.
        if (currentRetries >= DOMAIN_SWITCH_THRESHOLD) {
            String apiUrl = switchDomainToApi(context, imageUrl);
            if (apiUrl != null && !apiUrl.equals(imageUrl)) {
                finalImageUrl = apiUrl;
                domainSwitched.put(imageUrl, true); // Marcar que já trocamos o domínio
                Log.d(TAG, "Switching domain after " + currentRetries + " failures. Original: " + imageUrl + " -> New: " + finalImageUrl);
            }
        }
        
        // Failures stop at a stored count of MAX_RETRIES - 1, and the key is removed there. This
        // branch only guards against a counter that is already at or above the limit.
        if (currentRetries >= MAX_RETRIES) {
            Log.w(TAG, "Max retries exceeded for image: " + imageUrl);
            retryCount.remove(retryKey);
            domainSwitched.remove(imageUrl); // Limpar info de domínio
            if (callback != null) callback.onLoadFailed(true);
            setErrorImage(imageView, placeholderResId);
            return;
        }
        
        // onLoadStart fires once per chain. Later retries see a nonzero count and skip it.
        if (currentRetries == 0 && callback != null) {
            callback.onLoadStart();
        }
        
        final String urlToLoad = finalImageUrl;
        
        // Configuração otimizada baseada no tipo de imagem
        RequestOptions options = createOptimizedOptions(isChannelIcon, placeholderResId);
        
        // Aplicar tamanho específico se fornecido
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        
        // Log para debug
        if (currentRetries > 0) {
            Log.d(TAG, "Retry attempt " + (currentRetries + 1) + " for image: " + finalImageUrl + 
                  (finalImageUrl.equals(imageUrl) ? "" : " (domain switched)"));
        }
        
        // Usar contexto seguro para Glide - tentar contexto da aplicação primeiro
        Context safeContext;
        // Glide is bound to the application context, so requests are not cancelled when the
        // activity ends. That is why context validity is checked here and again before every
        // scheduled retry.
        try {
            safeContext = context.getApplicationContext();
            if (safeContext == null) {
                safeContext = context; // Fallback para contexto original
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not get application context, using original context");
            safeContext = context;
        }
        
        // Glide restarts an equivalent failed request on the same view, with its first listener
        // and count, instead of a new one; clearing it first gives each retry its own request.
        if (currentRetries > 0) {
            Glide.with(safeContext).clear(imageView);
        }
        
        // Fazer carregamento do Glide
        Glide.with(safeContext)
            .load(finalImageUrl)
            .apply(options)
            .listener(new RequestListener<Drawable>() {
                // The count is captured from when this attempt was built. With currentRetries = 0,
                // this stores 1. The next attempt is scheduled while the new count is below 5, so
                // the chain makes at most 5 attempts.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, 
                                          Target<Drawable> target, boolean isFirstResource) {
                    // Incrementar contador de tentativas
                    retryCount.put(retryKey, currentRetries + 1);
                    
                    String errorMsg = e != null ? e.getMessage() : "Unknown error";
                    Log.w(TAG, "Load failed (attempt " + (currentRetries + 1) + "): " + urlToLoad + " - " + errorMsg);
                    
                    // Se ainda há tentativas, agendar retry
                    if (currentRetries + 1 < MAX_RETRIES) {
                        // The original imageUrl is passed, not the switched one, so each attempt
                        // makes its own choice of URL from its count.
                        scheduleRetry(context, imageUrl, imageView, width, height, 
                                    isChannelIcon, callback, retryKey, placeholderResId, target);
                    } else {
                        // Todas as tentativas esgotadas
                        Log.e(TAG, "All retry attempts failed for image: " + imageUrl);
                        retryCount.remove(retryKey);
                        domainSwitched.remove(imageUrl); // Limpar info de domínio
                        if (callback != null) callback.onLoadFailed(true);
                    }
                    
                    // Returning false lets Glide apply the error drawable, which is the same
                    // resource as the placeholder.
                    return false; // Permitir que Glide mostre o erro
                }
                
                // Success clears the per-view counter and the shared domain flag, so the next load
                // of this URL starts again from attempt 1 on the original domain.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, 
                                             Target<Drawable> target, DataSource dataSource, 
                                             boolean isFirstResource) {
                    // Sucesso - limpar contador
                    retryCount.remove(retryKey);
                    domainSwitched.remove(imageUrl); // Limpar info de domínio também
                    
                    if (currentRetries > 0) {
                        Log.d(TAG, "Image loaded successfully after " + (currentRetries + 1) + 
                              " attempts: " + urlToLoad + 
                              (urlToLoad.equals(imageUrl) ? "" : " (using API domain)"));
                    }
                    
                    if (callback != null) callback.onLoadSuccess();
                    return false; // Permitir que Glide continue o processo
                }
            })
            .into(imageView);
    }
    
    /**
     * Agenda uma nova tentativa de carregamento
     */
    private static void scheduleRetry(Context context, String imageUrl, ImageView imageView,
                                    int width, int height, boolean isChannelIcon, 
                                    LoadCallback callback, String retryKey, int placeholderResId,
                                    Target<Drawable> target) {
        
        // Verificar se contexto ainda é válido antes de agendar
        if (!isContextValid(context)) {
            Log.d(TAG, "Retry cancelled - Context invalid before scheduling: " + imageUrl);
            retryCount.remove(retryKey); // Limpar tentativas
            domainSwitched.remove(imageUrl);
            return;
        }
        
        // postDelayed runs the runnable on the main thread, as the listener callbacks do. Both
        // maps are plain HashMaps with no locking, so they must only be touched there. A retry
        // cancelled here never calls the callback, nor does one whose view has since been given
        // another request (a list row rebound to another item).
        Request failedRequest = target.getRequest();
        imageView.postDelayed(() -> {
            // Verificar novamente se o ImageView e contexto ainda são válidos
            if (target.getRequest() == failedRequest &&
                imageView.getContext() != null && 
                !isImageViewRecycled(imageView) && 
                isContextValid(context) && 
                isContextValid(imageView.getContext())) {
                
                loadImageWithRetry(context, imageUrl, imageView, width, height, 
                                 isChannelIcon, callback, placeholderResId);
            } else {
                // Cancelar carregamento - ImageView ou contexto reciclado
                retryCount.remove(retryKey); // Limpar contadores
                domainSwitched.remove(imageUrl);
                Log.d(TAG, "Retry cancelled - ImageView recycled or context invalid during retry: " + imageUrl);
            }
        }, RETRY_DELAY_MS);
    }
    
    /**
     * Verifica se o ImageView foi reciclado pelo RecyclerView
     */
    private static boolean isImageViewRecycled(ImageView imageView) {
        // A missing view, a missing context, an invalid context and any exception all count as
        // recycled, so the load is dropped.
        if (imageView == null) return true;
        
        try {
            // Verificar se o ImageView ainda tem um contexto
            Context viewContext = imageView.getContext();
            if (viewContext == null) return true;
            
            // Verificar se o contexto ainda é válido (não finalizado)
            if (!isContextValid(viewContext)) return true;
            
            // Verificar se o ImageView ainda está anexado ao hierarchy
            // Para ViewPager2, temos que ser mais cuidadosos com detecção de reciclagem
            if (imageView.getParent() == null) {
                // Em ViewPager2, ImageViews podem não ter parent temporariamente durante transições
                // Primeiro verificar se é realmente reciclado ou apenas temporário
                Log.d(TAG, "ImageView temporarily without parent, checking if it's in slider context");
                
                // Se o ImageView tem tamanho válido, provavelmente ainda está em uso válido
                if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                    Log.d(TAG, "ImageView has valid dimensions, likely in ViewPager2 transition - not recycled");
                    return false;
                }
                
                return true;
            }
            
            return false;
        } catch (Exception e) {
            Log.w(TAG, "Error checking if ImageView is recycled", e);
            return true; // Em caso de erro, assumir que foi reciclado
        }
    }
    
    /**
     * Verifica se o contexto ainda é válido
     */
    private static boolean isContextValid(Context context) {
        // A context that does not lead to an Activity, such as the application context, is always
        // treated as valid.
        if (context == null) return false;
        
        Activity activity = getActivityFromContext(context);
        if (activity != null) {
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        // Se não conseguimos determinar o status da activity, assumir válido
        return true;
    }
    
    /**
     * Extrai a Activity do contexto
     */
    private static Activity getActivityFromContext(Context context) {
        // Only one level of ContextWrapper is unwrapped. An Activity nested deeper is not found,
        // so such a context is treated as valid.
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        return null;
    }
    
    /**
     * Cria opções otimizadas baseadas no tipo de imagem
     */
    private static RequestOptions createOptimizedOptions(boolean isChannelIcon, int placeholderResId) {
        // The same resource serves as both placeholder and error image. DiskCacheStrategy.ALL
        // keeps both the source data and the decoded resource.
        RequestOptions options = new RequestOptions()
            .placeholder(placeholderResId)
            .error(placeholderResId)
            .diskCacheStrategy(DiskCacheStrategy.ALL) // Cache completo para melhor performance
            .skipMemoryCache(false);
        
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel. RESOURCE replaces
        // ALL, so only the transformed result is cached on disk.
        if (isChannelIcon) {
            // Para logos de canal - otimizado para pequenos tamanhos
            options = options
                .format(DecodeFormat.PREFER_RGB_565) // Menor uso de memória
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE); // Cache da versão redimensionada
        }
        
        return options;
    }
    
    /**
     * Define imagem de erro padrão
     */
    private static void setErrorImage(ImageView imageView, int placeholderResId) {
        imageView.setImageResource(placeholderResId);
    }
    
    /**
     * Limpa todos os contadores de retry (útil para limpeza)
     */
    public static void clearRetryCounters() {
        retryCount.clear();
        domainSwitched.clear();
        Log.d(TAG, "Retry counters and domain switch tracking cleared");
    }
    
    /**
     * Limpa contadores de retry para um ImageView específico
     */
    public static void clearRetryCountersForImageView(ImageView imageView) {
        if (imageView == null) return;
        
        // Keys end with "@" plus the identity hash, so this suffix matches both normal and
        // "@slider@" keys for this view. domainSwitched entries are not touched here.
        String targetKey = "@" + System.identityHashCode(imageView);
        retryCount.entrySet().removeIf(entry -> entry.getKey().endsWith(targetKey));
        Log.d(TAG, "Cleared retry counters for specific ImageView");
    }
    
    /**
     * Limpa todos os contadores quando a activity é destruída
     */
    public static void onActivityDestroyed() {
        int initialSize = retryCount.size();
        retryCount.clear();
        domainSwitched.clear();
        // The map has just been cleared, so the logged count equals initialSize.
        Log.d(TAG, "Cleared " + (initialSize - retryCount.size()) + " retry counters for destroyed activity");
    }
    
    /**
     * Obtém estatísticas do retry helper para debug
     */
    public static String getRetryStats() {
        return "Active retry operations: " + retryCount.size() + ", Domain switches: " + domainSwitched.size();
    }
    
    /**
     * Método específico para carregar imagens de slider com retry otimizado
     */
    private static void loadSliderImageWithRetry(Context context, String imageUrl, ImageView imageView,
                                               int width, int height, LoadCallback callback) {
        
        if (context == null || imageUrl == null || imageUrl.trim().isEmpty() || imageView == null) {
            if (callback != null) callback.onLoadFailed(true);
            return;
        }
        
        // Verificar se contexto ainda é válido
        if (!isContextValid(context)) {
            Log.w(TAG, "Context is invalid or activity destroyed, cancelling slider image load for: " + imageUrl);
            if (callback != null) callback.onLoadFailed(true);
            return;
        }
        
        // Criar chave única para slider
        String sliderRetryKey = imageUrl + "@slider@" + System.identityHashCode(imageView);
        int currentRetries = retryCount.getOrDefault(sliderRetryKey, 0);
        
        // Verificar se devemos trocar o domínio para API_URL
        String finalImageUrl = imageUrl;
        if (currentRetries >= DOMAIN_SWITCH_THRESHOLD) {
            String apiUrl = switchDomainToApi(context, imageUrl);
            if (apiUrl != null && !apiUrl.equals(imageUrl)) {
                finalImageUrl = apiUrl;
                domainSwitched.put(imageUrl, true);
                Log.d(TAG, "Slider: Switching domain after " + currentRetries + " failures. Original: " + imageUrl + " -> New: " + finalImageUrl);
            }
        }
        
        // As in the normal path, failures stop at MAX_RETRIES - 1. Slider failures never call
        // setErrorImage themselves and rely on Glide's error drawable.
        if (currentRetries >= MAX_RETRIES) {
            Log.w(TAG, "Slider: Max retries exceeded for image: " + imageUrl);
            retryCount.remove(sliderRetryKey);
            domainSwitched.remove(imageUrl);
            if (callback != null) callback.onLoadFailed(true);
            setErrorImage(imageView, R.drawable.bg_head_placehoder);
            return;
        }
        
        if (currentRetries == 0 && callback != null) {
            callback.onLoadStart();
        }
        
        final String urlToLoad = finalImageUrl;
        
        // Configuração otimizada para imagens de slider
        RequestOptions options = createOptimizedOptions(false, R.drawable.bg_head_placehoder);
        
        // Para slider, usar tamanhos otimizados
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        
        // Log para debug
        if (currentRetries > 0) {
            Log.d(TAG, "Slider: Retry attempt " + (currentRetries + 1) + " for image: " + finalImageUrl);
        }
        
        // Usar contexto seguro para Glide
        Context safeSliderContext;
        try {
            safeSliderContext = context.getApplicationContext();
            if (safeSliderContext == null) {
                safeSliderContext = context;
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not get application context for slider, using original context");
            safeSliderContext = context;
        }
        
        // As in loadImageWithRetry, a retry clears the failed request so Glide starts a new one.
        if (currentRetries > 0) {
            Glide.with(safeSliderContext).clear(imageView);
        }
        
        // Fazer carregamento do Glide com tratamento de erro específico para slider
        Glide.with(safeSliderContext)
            .load(finalImageUrl)
            .apply(options)
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, 
                                          Target<Drawable> target, boolean isFirstResource) {
                    // Incrementar contador de tentativas
                    retryCount.put(sliderRetryKey, currentRetries + 1);
                    
                    String errorMsg = e != null ? e.getMessage() : "Unknown error";
                    Log.w(TAG, "Slider: Load failed (attempt " + (currentRetries + 1) + "): " + urlToLoad + " - " + errorMsg);
                    
                    // Se ainda há tentativas, agendar retry específico para slider
                    if (currentRetries + 1 < MAX_RETRIES) {
                        // Slider retries use the same 5-attempt limit as normal loads, but wait
                        // 500 ms between attempts instead of RETRY_DELAY_MS.
                        scheduleSliderRetry(context, imageUrl, imageView, width, height, callback, sliderRetryKey, target);
                    } else {
                        // Todas as tentativas esgotadas
                        Log.e(TAG, "Slider: All retry attempts failed for image: " + imageUrl);
                        retryCount.remove(sliderRetryKey);
                        domainSwitched.remove(imageUrl);
                        if (callback != null) callback.onLoadFailed(true);
                    }
                    
                    return false; // Permitir que Glide mostre o erro
                }
                
                @Override
                public boolean onResourceReady(Drawable resource, Object model, 
                                             Target<Drawable> target, DataSource dataSource, 
                                             boolean isFirstResource) {
                    // Sucesso - limpar contador
                    retryCount.remove(sliderRetryKey);
                    domainSwitched.remove(imageUrl);
                    
                    if (currentRetries > 0) {
                        Log.d(TAG, "Slider: Image loaded successfully after " + (currentRetries + 1) + 
                              " attempts: " + urlToLoad);
                    }
                    
                    if (callback != null) callback.onLoadSuccess();
                    return false; // Permitir que Glide continue o processo
                }
            })
            .into(imageView);
    }
    
    /**
     * Agenda uma nova tentativa específica para slider
     */
    private static void scheduleSliderRetry(Context context, String imageUrl, ImageView imageView,
                                           int width, int height, LoadCallback callback, String retryKey,
                                           Target<Drawable> target) {
        
        // Verificar se contexto ainda é válido antes de agendar
        if (!isContextValid(context)) {
            Log.d(TAG, "Slider retry cancelled - Context invalid: " + imageUrl);
            retryCount.remove(retryKey);
            domainSwitched.remove(imageUrl);
            return;
        }
        
        // Usar delay menor para slider (500ms em vez de 1000ms)
        int sliderDelay = 500;
        Request failedRequest = target.getRequest();
        
        imageView.postDelayed(() -> {
            // Unlike scheduleRetry, this checks only the view's context, the passed context and
            // that the page was not rebound to another request. Recycling is checked neither here
            // nor in loadSliderImageWithRetry, so detached slider pages keep retrying.
            if (target.getRequest() == failedRequest && imageView.getContext() != null
                    && isContextValid(imageView.getContext())) {
                loadSliderImageWithRetry(context, imageUrl, imageView, width, height, callback);
            } else {
                retryCount.remove(retryKey);
                domainSwitched.remove(imageUrl);
                Log.d(TAG, "Slider retry cancelled - invalid context during retry: " + imageUrl);
            }
        }, sliderDelay);
    }
    
    /**
     * Tenta trocar o domínio da URL para o domínio da API se possível.
     * Retorna null se não conseguir fazer a troca de forma segura.
     */
    private static String switchDomainToApi(Context context, String originalUrl) {
        // Returns null whenever no usable rewrite exists. Callers then keep loading the original
        // URL.
        if (originalUrl == null || originalUrl.trim().isEmpty()) {
            return null;
        }
        
        // Obter API_URL pelo método nativo
        String apiUrl;
        try {
            IptvSettings iptvSettings = new IptvSettings(context);
            apiUrl = iptvSettings.getApiUrlFromNative();
            
            if (apiUrl == null || apiUrl.trim().isEmpty()) {
                Log.w(TAG, "API_URL not available from native method, cannot switch domain");
                return null;
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to get API URL from native method, cannot switch domain", e);
            return null;
        }
        
        try {
            // Remover barra final se houver
            String normalizedApiUrl = apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.length() - 1) : apiUrl;
            
            // Verificar se a URL original é válida (começa com http:// ou https://)
            if (!originalUrl.startsWith("http://") && !originalUrl.startsWith("https://")) {
                Log.w(TAG, "URL doesn't start with http(s), cannot switch domain: " + originalUrl);
                return null;
            }
            
            // Encontrar o início do path (após o domínio)
            // Exemplo: http://dns/path/to/image.jpg -> /path/to/image.jpg
            int pathStart = originalUrl.indexOf("://");
            if (pathStart == -1) {
                return null;
            }
            
            pathStart += 3; // Pular "://"
            int nextSlash = originalUrl.indexOf("/", pathStart);
            String path = nextSlash == -1 ? "" : originalUrl.substring(nextSlash);
            
            String newUrl = normalizedApiUrl + path;
            
            // Validar que a nova URL é diferente da original
            if (newUrl.equals(originalUrl)) {
                Log.d(TAG, "New URL is same as original, no domain switch needed");
                return null;
            }
            
            return newUrl;
            
        } catch (Exception e) {
            Log.e(TAG, "Error switching domain for URL: " + originalUrl, e);
            return null;
        }
    }
}
