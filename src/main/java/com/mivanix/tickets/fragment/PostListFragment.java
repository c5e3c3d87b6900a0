/*
 * Shows a paged, newest-first list of blog posts for the blog tab's category, fetched over the
 * network and appended one page at a time. onCreateView loads settings and translation, builds the
 * list, attaches listeners and requests the first page. loadPosts asks for pageSize posts starting
 * at the current list length and appends the parsed result. The scroll listener requests another
 * page only when the end of the list is visible and the previous page came back full.
 * Pull-to-refresh clears the list and starts over. The loading flag limits overlapping loads, and
 * requestGeneration makes responses to older requests be ignored.
 */
package com.mivanix.tickets.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.actions.ActionHandler;
import com.mivanix.tickets.blog.ActViewPost;
import com.mivanix.tickets.blog.adapter.PostAdapter;
import com.mivanix.tickets.blog.data.Post;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.SimpleUrlFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PostListFragment extends Fragment {
    Context context;
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private PostAdapter adapter;
    /**
     * The number of posts asked for per request; a page shorter than this marks the end of the
     * list.
     */
    private static int pageSize = 30;
    /**
     * Static, so this in-flight flag is shared by every instance of the fragment. It is set before
     * a scroll or refresh load and cleared when a response or error arrives.
     */
    private static Boolean loading = false;
    private List<Post> posts = new ArrayList<>();
    /**
     * The size of the most recent page, compared with pageSize to decide whether more pages may
     * exist.
     */
    private int lastCount = 0;
    /**
     * Bumped on every refresh; responses from requests started before it are ignored.
     */
    private int requestGeneration = 0;
    SwipeRefreshLayout swipeRefresh;
    TextView alarmText;
    AppSettings appSetting;
    Typeface font;
    PrefManager prefStore;

    Translator translator;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_main_blog, container, false);
        context = getActivity();
        prefStore = new PrefManager(context);
        String JSON_Str = prefStore.getString("pref_setting", "{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"ce3b3c\",\n" +
                "\"clr_act_text\":\"ffffff\",\n" +
                "\"clr_tab_bg\":\"f7f7f7\",\n" +
                "\"clr_tab_text\":\"5d5c5b\",\n" +
                "\"clr_pbtn_bg\":\"eaeaea\",\n" +
                "\"clr_pbtn_text\":\"000000\",\n" +
                "\"clr_vip_text\":\"ce3b3c\",\n" +
                "\"clr_sold_text\":\"ce3b3c\",\n" +
                "\"str_tell_fields\":" + "\"" + "" + "\"" + "\n" +
                "}}");
        appSetting = new AppSettings(JSON_Str);
        translator = new Translator(context, prefStore.getInt("pref_language", 1));
        translator.translateView(rootView);
        setupList();
        setupListeners();
        loadPosts();
        return rootView;
    }

    private void setupList() {

        font = PrefManager.getTypeface(context);
        recyclerView = this.rootView.findViewById(R.id.frg_tickets_lstview);
        recyclerView.addItemDecoration(new SpacingItemDecoration(16, 16, 16, 16));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        adapter = new PostAdapter(context, posts);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        alarmText = rootView.findViewById(R.id.frg_blog_txtalarm);
        alarmText.setTypeface(font);
        translator.translateView(alarmText);
        swipeRefresh = rootView.findViewById(R.id.frg_blog_sw);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
    }

    private void loadPosts() {
        // Captures the generation when the request starts, so the callbacks can tell whether a
        // refresh happened while it was running.
        final int generation = requestGeneration;
        swipeRefresh.setRefreshing(true);
        // The current list length is the offset. For example, after two full pages it is 60, sent
        // with pageSize 30, the blog tab's category id and newest-first sort.
        String url = ApiRequests.categoryPostsUrl(context, pageSize, posts.size(),
                appSetting.getBlogTab(context).categoryId, ActionHandler.SORT_NEWEST);
        SimpleUrlFetcher urlFetcher = new SimpleUrlFetcher(context, url);
        urlFetcher.setListener(new SimpleUrlFetcher.BasicCallback() {
            @Override
            public void onError(Exception e, int statusCode) {
                // A response that started before the latest refresh is dropped entirely, leaving
                // the spinner and the loading flag to the newer request.
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // Clearing loading on error lets the next scroll or refresh try again.
                loading = false;
            }

            @Override
            public void onSuccess(String result, int statusCode) {
                if (generation != requestGeneration) {
                    return;
                }
                List<Post> listitems = new ArrayList<Post>();
                try {
                    // The parsed page is appended rather than replacing the list, so pages build
                    // up in the order requested.
                    listitems = JsonParser.parsePosts(context, result);
                    posts.addAll(listitems);
                    // lastCount drives the next-page check in the scroll listener.
                    lastCount = listitems.size();
                    adapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached after both a successful parse and a parse exception.
                loading = false;

                // With no posts at all, the list is hidden and the alarm text shows in its place.
                if (posts.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    alarmText.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    alarmText.setVisibility(View.GONE);
                }
            }
        });
        urlFetcher.start();
    }

    private void setupListeners() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Bumping the generation first makes the callbacks of any request still in flight
                // return early, so an old response cannot append to the cleared list.
                requestGeneration++;
                posts.removeAll(posts);
                // loading is reset so an earlier unfinished request never blocks the refresh; the
                // check below therefore always passes.
                loading = false;
                adapter.notifyDataSetChanged();
                if (!loading) {
                    loading = true;
                    loadPosts();
                }
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the end is reached and the last page was full
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // For example, a full page of 30 gives 30 - 30 = 0, so another page loads once
                    // the last item is visible. A page of 12 gives 18, so loading stops because
                    // the list has ended.
                    if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1 && pageSize - lastCount == 0) {
                        // Blocks a second request while one is already in flight.
                        if (!loading) {
                            loading = true;
                            loadPosts();
                        }
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, ActViewPost.class);
                // position indexes posts directly, matching the adapter that was built over the
                // same list.
                intent.putExtra("id", posts.get(position).getId());
                // The parentList extra is always sent as the fixed value "notification".
                intent.putExtra("parentList", "notification");
                intent.putExtra("commentCount", posts.get(position).getCommentCount());
                startActivity(intent);
            }
        }));
    }
}
