package com.example.unitv.api;

import android.content.Context;

import com.example.unitv.BuildConfig;
import com.example.unitv.util.EncryptionKeyManager;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.util.NetworkUtils;
import com.example.unitv.util.RetryInterceptor;
import com.github.mervick.aes_everywhere.legacy.Aes256;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Classe responsável pelo gerenciamento de APIs
 */
public class ApiManager {
    
    /**
     * Static caches shared by every caller; only the Xtream instance is built in this class.
     */
    private static Retrofit retrofitMiddleware;
    private static Retrofit retrofitXtream;
    private static final int TIMEOUT_SECONDS = 30;

    /**
     * Obtém a instância da API Xtream, reutilizando o Retrofit enquanto a URL base não mudar
     */
    public static XtreamApi getXtreamApi(String baseUrl, Context context) {
        // Reuse needs the argument to equal the stored URL exactly, and that always ends with "/";
        // passing a URL without the slash builds a new Retrofit and OkHttpClient on every call.
        if (retrofitXtream == null || !retrofitXtream.baseUrl().toString().equals(baseUrl)) {
            retrofitXtream = createRetrofit(baseUrl, context);
        }
        
        // create returns a new proxy on each call, even when the Retrofit is reused.
        return retrofitXtream.create(XtreamApi.class);
    }

    /**
     * Cria uma nova instância do Retrofit
     */
    private static Retrofit createRetrofit(String baseUrl, Context context) {
        // Garante que a URL base está correta
        if (!baseUrl.endsWith("/")) {
            // Retrofit rejects a base URL whose path does not end with "/", and relative paths
            // such as "api/v1/..." would drop the last path segment.
            baseUrl += "/";
        }
        
        // Configura o cliente HTTP com timeouts
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        
        // Adiciona o interceptor de retry

        httpClientBuilder.addInterceptor(new RetryInterceptor(3));
        
        // Adiciona interceptor para autenticação

        httpClientBuilder.addInterceptor(new AuthInterceptor(context));
        
        // Application interceptors run in the order added, so RetryInterceptor wraps
        // AuthInterceptor.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Interceptor que adiciona cabeçalhos particulares
     */
    private static class AuthInterceptor implements Interceptor {
        // Campos para armazenar informações de configuração
        private final Context context;
        private final IptvSettings iptvSettings;
        private final String appVersionName;
        private final String flavour;

        /**
         * Construtor que obtém todos os parâmetros necessários uma única vez
         * em vez de em cada chamada de interceptação
         */
        public AuthInterceptor(Context context) {
            // Armazenar contexto da aplicação para evitar referência ao Activity que pode ser destruído
            this.context = context.getApplicationContext();
            
            // Inicializar configurações do usuário
            this.iptvSettings = new IptvSettings(this.context);
            
            // Obter versão uma única vez
            this.appVersionName = BuildConfig.VERSION_NAME;
            
            // Obter flavor uma única vez
            this.flavour = getFlavor();
        }
        
        /**
         * Obtém o flavor atual
         */
        private String getFlavor() {
            // Returns FLAVOR_version, not the full FLAVOR.
            return BuildConfig.FLAVOR_version;
        }

        /**
         * The MAC addresses, version and flavour are encrypted again on every request with the
         * current key.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Removing each header before adding it leaves exactly one value per name, since
            // addHeader would append a second.
            Request originalRequest = chain.request();
            Request newRequest;
            
            try {
                // Configura cabeçalhos de autenticação com strings criptografadas
                String key = EncryptionKeyManager.getKey();
                String wifi = Aes256.encrypt(NetworkUtils.getMacWifi(context), key);
                String lan = Aes256.encrypt(NetworkUtils.getMacEthernet(context), key);
                String version = Aes256.encrypt(appVersionName, key);
                String flavor = Aes256.encrypt(flavour, key);
                
                String userAgent;
                // Plain substring match on the whole URL, query included, so every player_api.php
                // call gets the fixed agent whatever the user setting.
                if (originalRequest.url().toString().contains("player_api.php")) {
                    // Para as chamadas player_api.php, usa o User-Agent padrão específico
                    userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36";
                } else {
                    // Para outras chamadas, usa o User-Agent configurado pelo usuário
                    userAgent = iptvSettings.getUserAgent();
                    // Only null falls back; any other stored value is sent as is.
                    if (userAgent == null) {
                        userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36";
                    }
                }
                
                // Constrói a nova requisição com cabeçalhos garantidos
                newRequest = originalRequest.newBuilder()
                        // Remove cabeçalhos existentes para evitar duplicação
                        .removeHeader("wifi")
                        .removeHeader("lan")
                        .removeHeader("version")
                        .removeHeader("flavour")
                        .removeHeader("User-Agent")
                        // Adiciona cabeçalhos criptografados
                        .addHeader("wifi", wifi)
                        .addHeader("lan", lan)
                        .addHeader("version", version)
                        .addHeader("flavour", flavor)
                        // Adiciona o User-Agent
                        .addHeader("User-Agent", userAgent)
                        .build();
            } catch (Exception e) {
                // Without these headers the server refuses the request, so a failure to build
                // them fails the call instead of sending the original request.
                throw new IOException("Falha ao montar os cabeçalhos da requisição", e);
            }
            // proceed sits outside the try, so a network IOException reaches RetryInterceptor,
            // which sends the request through this interceptor again, headers included.
            return chain.proceed(newRequest);
        }
    }
    /**
     * Acesso legado à chave de criptografia.
     */
    public static class DInterceptor{
        /**
         * Obtém a chave de criptografia atual
         */
        @Deprecated
        public static  String getE(){
           // Same key that AuthInterceptor uses for the request headers.
           return EncryptionKeyManager.getKey();
        }
    }
}
