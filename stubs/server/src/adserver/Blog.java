package adserver;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's server: blog categories, posts and comments held in memory, seeded from
 * data/blog.json, and the answers of ?cats, ?gpostcat, ?apost, ?gcomments_woo and ?scomments_woo.
 */
class Blog {
    static final Set<String> ACTIONS = new HashSet<>(Arrays.asList("cats", "gpostcat", "apost", "gcomments_woo", "scomments_woo"));

    static class Post {
        int id, visits;
        String author, title, content, cats, commentStatus, pic;
        long date;
        JSONArray fields;
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        int id, parent;
        String author, email, content;
        long date;
    }

    final String root;
    final JSONArray cats;
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    int nextComment = 1;

    Blog(Path dir, String root) throws Exception {
        this.root = root;
        JSONObject seed = Site.read(dir, "blog.json", root);
        cats = seed.getJSONArray("cats");
        JSONArray ps = seed.getJSONArray("posts");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject o = ps.getJSONObject(i);
            Post p = new Post();
            p.id = o.getInt("id");
            p.author = o.getString("author");
            p.title = o.getString("title");
            p.content = o.getString("content");
            p.cats = o.getString("cat");
            p.commentStatus = o.getString("comment_status");
            p.pic = o.optString("pic").isEmpty() ? "" : root + "/img/" + o.getString("pic");
            p.date = Site.now() - Site.DAY * o.optInt("age_days");
            p.visits = o.optInt("visits");
            p.fields = o.getJSONArray("custom_fields");
            JSONArray cs = o.getJSONArray("comments");
            for (int j = 0; j < cs.length(); j++) {
                JSONObject c = cs.getJSONObject(j);
                Comment m = new Comment();
                m.id = c.getInt("id");
                m.parent = c.optInt("parent");
                m.author = c.getString("author");
                m.email = c.optString("email");
                m.content = c.getString("content");
                m.date = Site.now() - Site.DAY * c.optInt("age_days");
                p.comments.add(m);
                nextComment = Math.max(nextComment, m.id + 1);
            }
            posts.put(p.id, p);
        }
    }

    synchronized String handle(String action, JSONObject r) throws JSONException {
        JSONObject out = new JSONObject();
        switch (action) {
            case "cats": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject c = new JSONObject(cats.getJSONObject(i).toString());
                    int n = 0;
                    for (Post p : posts.values()) if (inCategory(p, c.getInt("term_id"))) n++;
                    list.put(c.put("count", n));
                }
                return out.put("cats", list).toString();
            }
            case "gpostcat": {
                int cat = Site.blank(r.optString("Cat").trim()) ? 0 : Site.toInt(r.optString("Cat"));
                List<Post> found = new ArrayList<>();
                for (Post p : posts.values()) if (cat == 0 || inCategory(p, cat)) found.add(p);
                Comparator<Post> newest = Comparator.comparingLong((Post p) -> -p.date).thenComparingInt(p -> -p.id);
                found.sort(r.optString("sort").equals("VISIT") ? Comparator.comparingInt((Post p) -> -p.visits).thenComparing(newest) : newest);
                JSONArray list = new JSONArray();
                int from = Math.max(r.optInt("LastCount"), 0), count = r.optInt("Count", 10);
                for (int i = from; i < Math.min(found.size(), from + count); i++) list.put(postJson(found.get(i)));
                return out.put("posts", list).toString();
            }
            case "apost": {
                Post p = posts.get(r.optInt("post_id"));
                JSONArray list = new JSONArray();
                if (p != null) {
                    p.visits++;
                    list.put(postJson(p).put("Comment_count", String.valueOf(p.comments.size())));
                }
                return out.put("post", list).toString();
            }
            case "gcomments_woo": {
                Post p = posts.get(r.optInt("Post_id"));
                JSONArray list = new JSONArray();
                int from = Math.max(r.optInt("LastCount"), 0), count = r.optInt("Count", 10);
                for (int i = from; p != null && i < Math.min(p.comments.size(), from + count); i++) {
                    Comment c = p.comments.get(i);
                    list.put(new JSONObject().put("Comment_id", String.valueOf(c.id)).put("Comment_author", c.author)
                            .put("Comment_date", Site.date(c.date)).put("Comment_content", c.content)
                            .put("Comment_parent", String.valueOf(c.parent)));
                }
                return out.put("comments", list).toString();
            }
            case "scomments_woo": {
                Post p = posts.get(r.optInt("comment_post_id"));
                String author = r.optString("comment_author").trim(), text = r.optString("comment_content").trim();
                if (p == null || !p.commentStatus.equals("open") || author.isEmpty() || text.isEmpty())
                    return out.put("result", 0).toString();
                Comment c = new Comment();
                c.id = nextComment++;
                c.parent = r.optInt("comment_parent");
                c.author = author;
                c.email = r.optString("comment_author_email");
                c.content = text;
                c.date = Site.now();
                p.comments.add(c);
                return out.put("result", 1).put("comment_id", c.id).toString();
            }
        }
        return null;
    }

    /** True when one of the post's categories is cat or below it. */
    boolean inCategory(Post p, int cat) {
        for (String s : p.cats.split(",")) {
            int c = Site.toInt(s);
            for (int depth = 0; c != 0 && depth < 20; depth++) {
                if (c == cat) return true;
                JSONObject parent = null;
                for (int i = 0; i < cats.length(); i++)
                    if (cats.optJSONObject(i).optInt("term_id") == c) parent = cats.optJSONObject(i);
                c = parent == null ? 0 : parent.optInt("parent");
            }
        }
        return false;
    }

    JSONObject postJson(Post p) throws JSONException {
        return new JSONObject().put("id", p.id).put("Post_author", p.author).put("Post_date", Site.date(p.date))
                .put("Post_content", p.content).put("Post_title", p.title).put("Comment_count", p.comments.size())
                .put("Comment_status", p.commentStatus).put("Post_pic", p.pic).put("cat", p.cats)
                .put("Post_link", root + "/?p=" + p.id).put("Custom_fields", p.fields.toString());
    }
}
