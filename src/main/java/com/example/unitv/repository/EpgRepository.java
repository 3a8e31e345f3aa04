/*
 * Downloads an account's XMLTV guide and turns each programme element into an EpgEvent. getEpgXml
 * enqueues the request; on a usable response it streams the body into parseEpgXml and hands the
 * finished list to onSuccess. Any failure, whether network, HTTP status or XML parse, goes to
 * onError instead. Exactly one of the two callback methods runs per request.
 */
package com.example.unitv.repository;

import android.util.Xml;

import com.example.unitv.api.XtreamApi;
import com.example.unitv.model.EpgEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EpgRepository {
    private final XtreamApi api;

    public EpgRepository(String baseUrl) {
        // Callbacks run on OkHttp's background thread, so the guide's download and parse stay off
        // the main thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(Runnable::run)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(XtreamApi.class);
    }

    public void getEpgXml(String username, String password, final EpgCallback callback) {
        Call<ResponseBody> call = api.getXmlTv(username, password);
        // The callbacks, and so the XML parse below, run on a background thread; a caller that
        // touches views posts to the main thread itself.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // try-with-resources closes the body stream whether parsing succeeds or
                    // throws; a parse error reaches onError and no partial list is delivered.
                    try (InputStream is = response.body().byteStream()) {
                        List<EpgEvent> events = parseEpgXml(is);
                        callback.onSuccess(events);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                } else {
                    // A non-2xx status or a missing body becomes one generic exception, so the
                    // status code is not passed on.
                    callback.onError(new Exception("Resposta inválida da API"));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    private List<EpgEvent> parseEpgXml(InputStream is) throws XmlPullParserException, IOException {
        List<EpgEvent> events = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(is, null);
        int eventType = parser.getEventType();
        EpgEvent currentEvent = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for text and other non-tag events, which match no case in the switch
            // and are skipped.
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("programme".equals(tagName)) {
                        currentEvent = new EpgEvent();
                        // A missing attribute leaves its field null rather than failing the parse.
                        currentEvent.channel = parser.getAttributeValue(null, "channel");
                        currentEvent.start = parser.getAttributeValue(null, "start");
                        currentEvent.stop = parser.getAttributeValue(null, "stop");
                    } else if (currentEvent != null && "title".equals(tagName)) {
                        // nextText leaves the parser on the element's END_TAG, and the next()
                        // below moves past it. A title or desc outside a programme is ignored, and
                        // a repeated one overwrites the earlier text.
                        currentEvent.title = parser.nextText();
                    } else if (currentEvent != null && "desc".equals(tagName)) {
                        currentEvent.desc = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // An event is added only at its closing tag, so a truncated document drops the
                    // unfinished programme. Example: <programme channel="a" start="1"
                    // stop="2"><title>News</title></programme> yields one EpgEvent with channel a,
                    // title News and a null desc.
                    if ("programme".equals(tagName) && currentEvent != null) {
                        events.add(currentEvent);
                        currentEvent = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return events;
    }

    public interface EpgCallback {
        void onSuccess(List<EpgEvent> events);
        void onError(Throwable t);
    }
}
