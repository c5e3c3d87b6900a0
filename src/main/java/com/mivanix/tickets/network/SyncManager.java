/*
 * Fetches a fixed list of URLs one at a time, each request started from the callback of the one
 * before. The step field indexes both the URL array and the branch of store, so the array order
 * and the case numbers must match. Parsed answers go to preferences or to the language, category
 * and blog databases. setListener must come before startSync, as every callback calls the listener
 * without a null check.
 */
package com.mivanix.tickets.network;

import android.app.Activity;

import com.mivanix.tickets.blog.data.BlogRepository;
import com.mivanix.tickets.database.CategoryDao;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.database.LanguageDb;
import com.valreria.multilan.model.Language;
import com.valreria.multilan.model.LanguageParser;

import java.util.List;

/**
 * Start-up sync: settings, register form, server time, languages, words, ad categories and blog
 * categories are fetched one after another and stored. The listener hears once, on the main
 * thread: onSuccess with the HTTP status of the last answer, or onError at the first failure (the
 * exception is null when the server answered with another status or the device is offline).
 */
public class SyncManager implements RequestTask.ResponseListener {

    /**
     * These fields are shared between startSync, the request callbacks and store, and hold the
     * state of the single running chain.
     */
    Activity activity;
    PrefManager prefManager;
    SyncListener listener;
    String[] urls;
    int step;

    public SyncManager(Activity activity) {
        this.activity = activity;
        prefManager = new PrefManager(activity);
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    public void startSync() {
        // The array order is the order of the cases in store: index 0 is stored as settings, index
        // 6 as blog categories.
        urls = new String[]{ApiRequests.settingUrl(),
                com.mivanix.tickets.Module_Register.request.ApiRequests.getRegisterFormUrl(),
                ApiRequests.timeUrl(), ApiRequests.languageUrl(), ApiRequests.wordUrl(),
                ApiRequests.adsByCategoryUrl(), ApiRequests.categoriesUrl(activity)};
        // Resetting step lets startSync run the whole chain again after an earlier error.
        step = 0;
        request();
    }

    private void request() {
        RequestTask task = new RequestTask(activity, urls[step], "GET");
        task.listener = this;
        task.start();
    }

    @Override
    public void onSuccess(Object tag, String response, int code) {
        try {
            // Storing happens before step is raised, so store's switch sees the index of the
            // answer just received.
            store(response);
        } catch (Exception e) {
            // A parse or storage error ends the chain here; no further URL is requested.
            listener.onError(e);
            return;
        }
        // With seven URLs, the seventh answer raises step to 7 and ends the chain instead of
        // starting another request.
        if (++step < urls.length) {
            request();
        } else {
            // Only the status code of the last answer reaches the listener; earlier codes are not
            // kept.
            listener.onSuccess(code);
        }
    }

    @Override
    public void onError(Object tag, Exception exception, int code) {
        // Any failed request stops the chain, since request is not called again from here.
        listener.onError(exception);
    }

    private void store(String response) throws Exception {
        switch (step) {
            case 0:
                prefManager.putString("pref_setting", response);
                break;
            case 1:
                prefManager.putString("pref_register_frm", response);
                break;
            case 2:
                // the server answers in seconds; its readers compare milliseconds
                prefManager.setLong("pref_time_server", Long.parseLong(response.trim()) * 1000);
                break;
            case 3:
                List<Language> languages = Language.fromJson(response);
                LanguageDb lanDb = new LanguageDb(activity);
                lanDb.open();
                lanDb.replaceLanguages(languages);
                lanDb.close();
                // No languages sets both flags false, one language sets both true, and three set
                // multi-language true and single-language false.
                prefManager.setBoolean("pref_is_multiLan", languages.size() > 0);
                prefManager.setBoolean("pref_singel_language", languages.size() == 1);
                break;
            case 4:
                LanguageDb wordDb = new LanguageDb(activity);
                wordDb.open();
                wordDb.replaceWords(LanguageParser.fromJson(response));
                wordDb.close();
                break;
            case 5:
                CategoryDao categoryDao = new CategoryDao(activity);
                categoryDao.open();
                categoryDao.replaceCategories(JsonParser.parseCategories(response));
                categoryDao.close();
                break;
            case 6:
                BlogRepository blogRepository = new BlogRepository(activity);
                blogRepository.open();
                blogRepository.saveCategories(JsonParser.parseBlogCategories(response));
                blogRepository.close();
                break;
        }
    }

    public interface SyncListener {
        void onSuccess(int statusCode);

        void onError(Exception error);
    }
}
