package adserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's server: users, ads, pictures and orders held in memory, seeded from the
 * files in data/, and every answer of the ad2app_* and other query actions and of /valreria/*.
 */
class Site {
    static final long DAY = 86400;

    static class User {
        int id;
        String username, email, pass, oneTime;
        JSONObject meta;
    }

    static class Ad {
        int id, user, cat, orderId, visits;
        String title, content, status = "publish";
        boolean sticky;
        long date, publish, expire, lastBump, seq;
        JSONObject meta = new JSONObject();
        Map<Integer, String> images = new LinkedHashMap<>();
        List<String> reports = new ArrayList<>();
    }

    static class Order {
        int id, user, post, bump;
        long total, date;
        String single = "", gateway = "";
        boolean vip, paid;
    }

    final String root;
    final JSONObject settings, forms, registerForm, langs;
    final JSONArray categories;
    final long adDays;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Ad> ads = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Random random = new Random();
    int nextUser = 1, nextAd = 1, nextImage = 1, nextOrder = 1;
    long clock;

    Site(Path dir, String root) throws Exception {
        this.root = root;
        settings = read(dir, "settings.json", root);
        categories = read(dir, "categories.json", root).getJSONArray("categories");
        forms = read(dir, "forms.json", root);
        registerForm = read(dir, "register_form.json", root);
        langs = read(dir, "languages.json", root);
        try (DirectoryStream<Path> imgs = Files.newDirectoryStream(dir.resolve("img"))) {
            for (Path p : imgs) files.put(p.getFileName().toString(), Files.readAllBytes(p));
        }
        JSONArray us = read(dir, "users.json", root).getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject o = us.getJSONObject(i);
            nextUser = o.getInt("id");
            newUser(o.getString("username"), o.getString("email"), o.getString("pass"), o.getJSONObject("meta"));
        }
        JSONObject seed = read(dir, "ads.json", root);
        adDays = seed.getLong("ad_days");
        JSONArray as = seed.getJSONArray("ads");
        for (int i = 0; i < as.length(); i++) {
            JSONObject o = as.getJSONObject(i);
            Ad a = new Ad();
            a.id = o.getInt("id");
            a.user = o.getInt("user");
            a.cat = o.getInt("cat");
            a.title = o.getString("title");
            a.content = o.getString("content");
            a.status = o.getString("status");
            a.sticky = o.optInt("sticky") == 1;
            a.date = a.publish = now() - DAY * o.optInt("age_days");
            a.expire = now() + DAY * o.optInt("expire_days");
            a.visits = o.optInt("visits");
            a.seq = ++clock;
            a.meta = o.getJSONObject("meta");
            JSONArray im = o.getJSONArray("images");
            for (int j = 0; j < im.length(); j++) a.images.put(nextImage++, im.getString(j));
            ads.put(a.id, a);
            nextAd = Math.max(nextAd, a.id + 1);
            JSONObject ord = o.optJSONObject("order");
            if (ord != null)
                charge(a, ord.optString("category"), ord.optString("featured"), ord.optString("single"), false);
        }
    }

    static JSONObject read(Path dir, String name, String root) throws Exception {
        JSONObject o = new JSONObject(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8).replace("{SITE}", root));
        o.remove("_comment");
        return o;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The digits of a text (any script) as a number: "1,200 تومان" gives 1200. */
    static long num(String s) {
        long n = 0;
        for (char c : s.toCharArray())
            if (Character.isDigit(c) && n < Long.MAX_VALUE / 10) n = n * 10 + Character.digit(c, 10);
        return n;
    }

    /** "", "-1", "-2" and "0" stand for "any" in the app's filters. */
    static boolean blank(String s) {
        return s.isEmpty() || s.equals("-1") || s.equals("-2") || s.equals("0") || s.equals("null");
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }

    static String last(JSONObject meta, String key) {
        JSONArray a = meta.optJSONArray(key);
        return a == null || a.length() == 0 ? "" : a.optString(a.length() - 1);
    }

    static JSONObject result(boolean status, String msg) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("status", status).put("msg", msg));
    }

    JSONObject cpOptions() {
        return settings.optJSONObject("cp_options");
    }

    String smsField() {
        return registerForm.optJSONObject("valreria_sms").optString("field");
    }

    JSONObject category(int id) {
        for (int i = 0; i < categories.length(); i++)
            if (categories.optJSONObject(i).optInt("term_id") == id) return categories.optJSONObject(i);
        return new JSONObject();
    }

    /** True when cat is ancestor or one of its subcategories. */
    boolean within(int cat, int ancestor) {
        for (int depth = 0; cat != 0 && depth < 20; depth++, cat = category(cat).optInt("parent"))
            if (cat == ancestor) return true;
        return false;
    }

    JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++)
            if (list.optJSONObject(i).optString(key).equals(value)) return list.optJSONObject(i);
        return new JSONObject();
    }

    synchronized String handle(String action, JSONObject r) throws Exception {
        Object out = null;
        switch (action) {
            case "ad2app_setting": out = settings; break;
            case "ad2app_get_lang": out = new JSONObject().put("language", langs.getJSONArray("language")); break;
            case "ad2app_get_word": out = new JSONObject().put("words", langs.getJSONArray("words")); break;
            case "ad2app_GET_ads_cat": out = categoriesWithCounts(); break;
            case "get_form_category": out = form(toInt(r.optString("cat_id"))); break;
            case "get_time": out = now(); break;
            case "rules": out = "<html><body>" + settings.getJSONObject("app_setting").optString("str_tools_content") + "</body></html>"; break;
            case "ad2app_login": out = login(r); break;
            case "ad2app_register": out = register(r); break;
            case "ad2app_register_without_password": out = registerWithoutPassword(r); break;
            case "ad2app_forget": out = findUser(r.optString("user_name")) == null ? "-1" : "1"; break;
            case "hami_changepass": out = changePassword(r); break;
            case "ad2app_new_get_ads": out = list(r); break;
            case "ad2app_my_ads": out = myAds(toInt(r.optString("id"))); break;
            case "ad2app_send_ads_cf": out = sendAd(r); break;
            case "ad2app_img": out = picture(r); break;
            case "ad2app_edit_ads_cf": out = edit(r); break;
            case "ad2app_delete_ads": out = new JSONObject().put("error", ads.remove(toInt(r.optString("id"))) == null ? 0 : 1); break;
            case "ad2app_SET_sold": out = toggleSold(r); break;
            case "report_issue": out = report(r); break;
            case "republication": out = republish(r); break;
            case "check_bump": out = checkBump(r); break;
            case "ad2app_order": out = bumpOrder(r); break;
            case "order_in_payment": out = orderInPayment(r); break;
        }
        return out == null ? null : out.toString();
    }

    synchronized String valreria(String name, JSONObject r) throws Exception {
        Object out = null;
        switch (name) {
            case "get_register_form": out = registerForm; break;
            case "login_register_form": out = loginForm(r); break;
            case "register_sms": out = registerSms(r); break;
            case "generate_password": out = generatePassword(r); break;
            case "register": out = registerCustomer(decoded(r, "")); break;
            case "user_edit": out = editCustomer(r, decoded(r, "ID user_pass")); break;
        }
        return out == null ? null : out.toString();
    }

    // ---- users ----

    User newUser(String username, String email, String pass, JSONObject meta) throws JSONException {
        User u = new User();
        u.id = nextUser++;
        u.username = username;
        u.email = email;
        u.pass = pass;
        u.meta = meta;
        if (!meta.has("bump")) meta.put("bump", 0);
        users.put(u.id, u);
        return u;
    }

    /** A user by login name, email or the mobile field of the register form. */
    User findUser(String name) {
        name = name.trim();
        for (User u : users.values())
            if (!name.isEmpty() && (u.username.equalsIgnoreCase(name) || u.email.equalsIgnoreCase(name)
                    || u.meta.optString(smsField()).equals(name))) return u;
        return null;
    }

    /** The password, or the last SMS code sent to a registered mobile when codes are one-time logins. */
    static boolean passOk(User u, String pass) {
        return u.pass.equals(pass) || pass.equals(u.oneTime);
    }

    static String displayName(User u) {
        String n = (u.meta.optString("first_name") + " " + u.meta.optString("last_name")).trim();
        return n.isEmpty() ? u.username : n;
    }

    static JSONObject userJson(User u) throws JSONException {
        return new JSONObject(u.meta.toString()).put("id", u.id).put("username", u.username)
                .put("email", u.email).put("display_name", displayName(u));
    }

    /** The user's register-form values as the register module answers them: the meta with login and email. */
    static JSONObject metaJson(User u) throws JSONException {
        return new JSONObject(u.meta.toString()).put("user_login", u.username).put("user_email", u.email);
    }

    static JSONObject customerJson(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("username", u.username).put("email", u.email)
                .put("display_name", displayName(u));
    }

    JSONObject login(JSONObject r) throws JSONException {
        User u = findUser(r.optString("username"));
        if (u == null || !passOk(u, r.optString("pass")))
            return new JSONObject().put("error", 0).put("msg", "نام کاربری یا رمز عبور اشتباه است");
        return new JSONObject().put("error", 1).put("user", userJson(u));
    }

    JSONObject register(JSONObject r) throws JSONException {
        String name = r.optString("username").trim(), email = r.optString("email").trim(), pass = r.optString("pass");
        if (name.isEmpty() || pass.isEmpty())
            return new JSONObject().put("error", 0).put("msg", "نام کاربری و رمز عبور لازم است");
        if (findUser(name) != null || (!email.isEmpty() && findUser(email) != null))
            return new JSONObject().put("error", 0).put("msg", "این نام کاربری یا ایمیل قبلا ثبت شده است");
        return new JSONObject().put("error", 1).put("user", userJson(newUser(name, email, pass, new JSONObject())));
    }

    JSONObject registerWithoutPassword(JSONObject r) throws JSONException {
        String name = r.optString("email").trim();
        JSONObject res = new JSONObject();
        if (name.isEmpty() || findUser(name) != null)
            return res.put("result", new JSONObject().put("status", -1).put("msg",
                    name.isEmpty() ? "نام کاربری خالی است" : "این کاربر قبلا ثبت نام کرده است؛ وارد شوید"));
        JSONObject meta = new JSONObject();
        if (name.matches("\\d+")) meta.put(smsField(), name);
        User u = newUser(name, name.contains("@") ? name : "", String.valueOf(10000000 + random.nextInt(90000000)), meta);
        JSONObject user = userJson(u).put("id", String.valueOf(u.id)).put("pass", u.pass);
        return res.put("result", new JSONObject().put("status", 1).put("user", user));
    }

    JSONObject changePassword(JSONObject r) throws JSONException {
        User u = findUser(r.optString("user_name"));
        if (u == null) return result(false, "کاربر وجود ندارد");
        if (!passOk(u, r.optString("old_pass"))) return result(false, "رمز عبور فعلی اشتباه است");
        if (r.optString("new_pass").isEmpty()) return result(false, "رمز عبور جدید خالی است");
        u.pass = r.optString("new_pass");
        u.oneTime = null;
        return result(true, "رمز عبور تغییر کرد");
    }

    JSONObject loginForm(JSONObject r) throws JSONException {
        User u = findUser(r.optString("user_name"));
        if (u == null) return new JSONObject().put("error", -2).put("msg", "کاربر وجود ندارد");
        if (!passOk(u, r.optString("password"))) return new JSONObject().put("error", -3).put("msg", "رمز عبور اشتباه است");
        return new JSONObject().put("error", 1).put("customer", customerJson(u)).put("meta", metaJson(u));
    }

    JSONObject registerSms(JSONObject r) throws JSONException {
        String mobile = r.optString("mobile").trim();
        if (!mobile.matches("\\d{11}")) return result(false, "شماره همراه صحیح نیست");
        String code = String.valueOf(10000 + random.nextInt(90000));
        sms.put(mobile, code);
        User u = findUser(mobile);
        if (u != null && registerForm.optJSONObject("valreria_sms").optInt("one-time") == 1) u.oneTime = code;
        JSONObject res = result(true, "کد تایید پیامک شد");
        res.getJSONObject("result").put("rand", Integer.parseInt(code)).put("is_register", u != null);
        return res;
    }

    JSONObject generatePassword(JSONObject r) throws JSONException {
        User u = findUser(r.optString("username"));
        if (u == null) return result(false, "شماره همراه ثبت نشده است");
        u.pass = String.valueOf(100000 + random.nextInt(900000));
        String mobile = u.meta.optString(smsField());
        sms.put(mobile.isEmpty() ? r.optString("username").trim() : mobile, u.pass);
        return result(true, "رمز عبور جدید پیامک شد");
    }

    /** The string values URL-decoded as the register module encodes them, except the raw keys named. */
    static JSONObject decoded(JSONObject r, String raw) throws Exception {
        JSONObject out = new JSONObject();
        for (Iterator<String> k = r.keys(); k.hasNext(); ) {
            String key = k.next();
            String v = r.optString(key);
            out.put(key, (" " + raw + " ").contains(" " + key + " ") ? v : URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    JSONObject registerCustomer(JSONObject m) throws JSONException {
        String login = m.optString("user_login").trim(), pass = m.optString("user_pass"), email = m.optString("user_email").trim();
        String mobile = m.optString(smsField()).trim();
        if (email.equals("-1")) email = "";
        if (login.isEmpty() || pass.isEmpty()) return result(false, "نام کاربری و رمز عبور لازم است");
        if (findUser(login) != null || (!email.isEmpty() && findUser(email) != null) || (!mobile.isEmpty() && findUser(mobile) != null))
            return result(false, "این کاربر قبلا ثبت نام کرده است");
        m.remove("user_login");
        m.remove("user_pass");
        m.remove("user_email");
        User u = newUser(login, email, pass, m);
        JSONObject res = result(true, "ثبت نام انجام شد");
        res.getJSONObject("result").put("customer", customerJson(u)).put("meta", metaJson(u));
        return res;
    }

    JSONObject editCustomer(JSONObject r, JSONObject m) throws JSONException {
        User u = users.get(toInt(r.optString("ID")));
        if (u == null) return result(false, "کاربر پیدا نشد");
        if (!passOk(u, r.optString("user_pass"))) return result(false, "رمز عبور اشتباه است");
        for (Iterator<String> k = m.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!" ID user_pass user_login user_email ".contains(" " + key + " ")) u.meta.put(key, m.get(key));
        }
        JSONObject res = result(true, "اطلاعات شما ویرایش شد");
        res.getJSONObject("result").put("customer", customerJson(u)).put("meta", metaJson(u));
        return res;
    }

    // ---- ads ----

    JSONArray categoriesWithCounts() throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = new JSONObject(categories.getJSONObject(i).toString());
            int n = 0;
            for (Ad a : ads.values()) if (live(a) && a.cat == c.getInt("term_id")) n++;
            out.put(c.put("count", n));
        }
        return out;
    }

    /** The common fields, then those of the category or of its nearest parent that has some. */
    JSONObject form(int catId) throws JSONException {
        JSONArray out = new JSONArray();
        if (category(catId).length() > 0) {
            JSONArray own = null;
            for (int c = catId; c != 0 && own == null; c = category(c).optInt("parent")) own = forms.optJSONArray(String.valueOf(c));
            for (JSONArray part : new JSONArray[]{forms.getJSONArray("common"), own}) {
                for (int i = 0; part != null && i < part.length(); i++) {
                    JSONObject f = new JSONObject(part.getJSONObject(i).toString());
                    for (String k : "field_tooltip field_perm field_core field_owner field_created field_modified field_min_length field_validation".split(" "))
                        if (!f.has(k)) f.put(k, "");
                    out.put(f.put("field_id", String.valueOf(out.length() + 1)));
                }
            }
        }
        return new JSONObject().put("fields", out);
    }

    boolean live(Ad a) {
        return a.status.equals("publish") && a.expire > now();
    }

    Order unpaidOrder(Ad a) {
        Order o = orders.get(a.orderId);
        return o != null && !o.paid && a.status.equals("pending") ? o : null;
    }

    JSONObject postJson(Ad a) throws JSONException {
        Order ord = unpaidOrder(a);
        JSONObject o = new JSONObject().put("ID", a.id).put("post_title", a.title).put("post_content", a.content)
                .put("post_date", date(a.date)).put("post_status", a.status).put("guid", root + "/?p=" + a.id)
                .put("sticky", a.sticky ? 1 : 0).put("payment", ord == null ? 0 : 1)
                .put("cats", category(a.cat).optString("name")).put("cat_id", a.cat)
                .put("sold", last(a.meta, "cp_ad_sold").equals("yes") ? 1 : 0).put("post_meta", new JSONObject(a.meta.toString()))
                .put("publish_time", a.publish).put("expire_time", a.expire).put("visits", a.visits);
        JSONArray imgs = new JSONArray();
        for (Map.Entry<Integer, String> e : a.images.entrySet())
            imgs.put(new JSONObject().put("url", root + "/img/" + e.getValue()).put("id", String.valueOf(e.getKey())));
        o.put("new_images", imgs).put("featured_src", imgs.length() > 0 ? imgs.getJSONObject(0).getString("url") : "");
        JSONArray fields = settings.getJSONObject("app_setting").optJSONArray("meta_user"), metaUser = new JSONArray();
        User u = users.get(a.user);
        for (int i = 0; fields != null && i < fields.length(); i++) {
            String key = fields.getJSONObject(i).optString("metauser");
            metaUser.put(new JSONArray().put(key).put(u == null ? "" : u.meta.optString(key)));
        }
        o.put("metauser", metaUser);
        if (ord != null)
            o.put("order", new JSONObject().put("order_id", ord.id).put("total", String.valueOf(ord.total))
                    .put("gateway", ord.gateway).put("order_status", "pending").put("post_title", a.title).put("post_date", date(ord.date)));
        return o;
    }

    JSONArray list(JSONObject r) throws JSONException {
        JSONObject f = r.optJSONObject("filter") == null ? new JSONObject() : r.optJSONObject("filter");
        List<Ad> found = new ArrayList<>();
        for (Ad a : ads.values()) if (live(a) && matches(a, f)) found.add(a);
        // seq orders the ads dated within the same second by when they were published or bumped
        Comparator<Ad> newest = Comparator.comparingLong((Ad a) -> a.date).thenComparingLong(a -> a.seq).reversed();
        String sort = r.optString("sort");
        found.sort(sort.equals("VISIT") ? Comparator.comparingInt((Ad a) -> -a.visits).thenComparing(newest)
                : sort.equals("NEWEST") ? newest : Comparator.comparing((Ad a) -> !a.sticky).thenComparing(newest));
        int count = r.optInt("count", 10) > 0 ? r.optInt("count", 10) : 10;
        int from = (Math.max(r.optInt("page", 1), 1) - 1) * count;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + count); i++) {
            if (!blank(f.optString("id_ads").trim())) found.get(i).visits++;
            out.put(postJson(found.get(i)));
        }
        return out;
    }

    boolean matches(Ad a, JSONObject f) throws JSONException {
        for (Iterator<String> k = f.keys(); k.hasNext(); ) {
            String key = k.next();
            String s = f.optString(key).trim();
            if (key.isEmpty()) continue;
            if (key.equals("category")) {
                if (!blank(s) && !within(a.cat, toInt(s))) return false;
            } else if (key.equals("featured")) {
                if (s.equals("1") && !a.sticky) return false;
            } else if (key.equals("id_ads")) {
                if (!blank(s) && toInt(s) != a.id) return false;
            } else if (key.equals("search")) {
                if (!s.isEmpty() && !(a.title + " " + a.content).toLowerCase().contains(s.toLowerCase())) return false;
            } else {
                // "city" is the main filter under another name
                String metaKey = key.equals("city") ? settings.getJSONObject("app_setting").optString("main_filter_meta_name") : key;
                if (!metaMatches(a.meta.optJSONArray(metaKey), f.get(key))) return false;
            }
        }
        return true;
    }

    /** {"min","max"} is a numeric range, an array any of its values, a text one value; blank is any. */
    static boolean metaMatches(JSONArray have, Object want) {
        if (want instanceof JSONObject) {
            JSONObject w = (JSONObject) want;
            if (have == null || have.length() == 0) return false;
            long x = num(have.optString(have.length() - 1));
            return (w.isNull("min") || x >= w.optLong("min")) && (w.isNull("max") || x <= w.optLong("max"));
        }
        List<String> wanted = new ArrayList<>();
        if (want instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) want).length(); i++) wanted.add(((JSONArray) want).optString(i).trim());
        else wanted.add(String.valueOf(want).trim());
        wanted.removeIf(Site::blank);
        if (wanted.isEmpty()) return true;
        for (int i = 0; have != null && i < have.length(); i++)
            for (String w : wanted)
                if (have.optString(i).toLowerCase().contains(w.toLowerCase())) return true;
        return false;
    }

    JSONArray myAds(int userId) throws JSONException {
        List<Ad> mine = new ArrayList<>();
        for (Ad a : ads.values()) if (a.user == userId) mine.add(a);
        mine.sort(Comparator.comparingInt((Ad a) -> -a.id));
        JSONArray out = new JSONArray();
        for (Ad a : mine) out.put(postJson(a));
        return out;
    }

    /** Copies meta values into post_meta form, where every key holds an array of texts. */
    static JSONObject metaArrays(JSONObject in, JSONObject into) throws JSONException {
        for (Iterator<String> k = in.keys(); k.hasNext(); ) {
            String key = k.next();
            Object v = in.get(key);
            JSONArray arr = new JSONArray();
            if (v instanceof JSONArray)
                for (int i = 0; i < ((JSONArray) v).length(); i++) arr.put(((JSONArray) v).optString(i));
            else arr.put(String.valueOf(v));
            into.put(key, arr);
        }
        return into;
    }

    JSONObject sendAd(JSONObject r) throws JSONException {
        User u = users.get(toInt(r.optString("user")));
        int cat = toInt(r.optString("cats"));
        String fault = u == null ? "کاربر پیدا نشد" : category(cat).length() == 0 ? "دسته بندی پیدا نشد"
                : r.optString("title").trim().isEmpty() ? "عنوان آگهی خالی است" : null;
        if (fault != null) return new JSONObject().put("result", "0").put("msg", fault);
        Ad a = new Ad();
        a.id = nextAd++;
        a.user = u.id;
        a.cat = cat;
        a.title = r.optString("title");
        a.content = r.optString("desc");
        a.date = a.publish = now();
        if (r.optJSONObject("meta") != null) metaArrays(r.optJSONObject("meta"), a.meta);
        ads.put(a.id, a);
        Order o = charge(a, r.optString("category"), r.optString("featured"), r.optString("single"), r.optInt("sticky") == 1);
        return new JSONObject().put("result", "1").put("post_id", a.id).put("order_id", o == null ? 0 : o.id)
                .put("total", String.valueOf(o == null ? 0 : o.total))
                .put("msg", o == null ? "آگهی شما منتشر شد" : "آگهی ثبت شد و پس از پرداخت منتشر می شود");
    }

    /**
     * Prices the choices from cp_options (category price, single pack, featured); with nothing to
     * pay the ad is published now, else it waits, pending, on the order that this makes.
     */
    Order charge(Ad a, String category, String featured, String single, boolean sticky) {
        JSONObject cp = cpOptions();
        boolean charging = Boolean.parseBoolean(cp.optString("charge_ads"));
        long total = 0;
        if (charging) {
            if (!category.isEmpty()) total += num(cp.optJSONObject("price_per_cat").optString(category));
            if (!single.isEmpty()) total += num(find(settings.optJSONArray("single_price"), "id", single).optString("price"));
            if (featured.equals("1")) total += num(cp.optString("sys_feat_price"));
        }
        boolean vip = featured.equals("1") || (sticky && !charging);
        if (total == 0) {
            publish(a, single, vip);
            return null;
        }
        Order o = newOrder(a.user, a.id, total);
        o.single = single;
        o.vip = vip;
        a.status = "pending";
        a.orderId = o.id;
        return o;
    }

    Order newOrder(int user, int post, long total) {
        Order o = new Order();
        o.id = nextOrder++;
        o.user = user;
        o.post = post;
        o.total = total;
        o.date = now();
        orders.put(o.id, o);
        return o;
    }

    /** Publishes for the single pack's duration, or the server's ad_days. */
    void publish(Ad a, String single, boolean vip) {
        JSONObject pack = find(settings.optJSONArray("single_price"), "id", single);
        a.status = "publish";
        a.date = a.publish = now();
        a.seq = ++clock;
        a.expire = a.publish + DAY * (pack.length() > 0 ? num(pack.optString("duration")) : adDays);
        a.sticky = vip;
    }

    JSONObject picture(JSONObject r) throws JSONException {
        Ad a = ads.get(toInt(r.optString("post")));
        if (a == null) return new JSONObject().put("error", 0).put("msg", "آگهی پیدا نشد");
        String image = r.optString("image").trim();
        int id = toInt(r.optString("img_id"));
        if (image.isEmpty()) {
            return new JSONObject().put("error", a.images.remove(id) == null ? 0 : 1);
        }
        if (!a.images.containsKey(id)) id = nextImage++;
        String name = "u" + id + ".jpg";
        files.put(name, Base64.getMimeDecoder().decode(image));
        a.images.put(id, name);
        return new JSONObject().put("error", 1).put("id", id).put("url", root + "/img/" + name);
    }

    synchronized byte[] image(String name) {
        return files.get(name);
    }

    JSONObject edit(JSONObject r) throws JSONException {
        Ad a = ads.get(toInt(r.optString("id")));
        if (a == null) return new JSONObject().put("error", "0").put("data", 0).put("msg", "آگهی پیدا نشد");
        if (!r.optString("title").trim().isEmpty()) a.title = r.optString("title");
        if (r.has("desc")) a.content = r.optString("desc");
        if (r.optJSONObject("meta") != null) metaArrays(r.optJSONObject("meta"), a.meta);
        return new JSONObject().put("error", "1").put("data", a.id).put("msg", "آگهی ویرایش شد");
    }

    JSONObject toggleSold(JSONObject r) throws JSONException {
        Ad a = ads.get(toInt(r.optString("id")));
        if (a == null) return new JSONObject().put("error", 0);
        boolean sold = !last(a.meta, "cp_ad_sold").equals("yes");
        a.meta.put("cp_ad_sold", new JSONArray().put(sold ? "yes" : "no"));
        return new JSONObject().put("error", 1).put("sold", sold ? 1 : 0);
    }

    JSONObject report(JSONObject r) throws JSONException {
        Ad a = ads.get(toInt(r.optString("post_id")));
        if (a == null) return new JSONObject().put("msg", "آگهی پیدا نشد");
        a.reports.add(r.optString("title") + ": " + r.optString("note"));
        return new JSONObject().put("msg", "گزارش شما ثبت شد");
    }

    synchronized List<String> reports(int adId) {
        return ads.containsKey(adId) ? new ArrayList<>(ads.get(adId).reports) : new ArrayList<>();
    }

    JSONObject republish(JSONObject r) throws JSONException {
        Ad a = ads.get(toInt(r.optString("post_id")));
        if (a == null || !cpOptions().optBoolean("allow_relist"))
            return new JSONObject().put("result", "0").put("msg", a == null ? "آگهی پیدا نشد" : "تمدید آگهی ممکن نیست");
        Order o = charge(a, r.optString("category"), r.optString("featured"), r.optString("single"), false);
        return new JSONObject().put("result", "1").put("order_id", o == null ? 0 : o.id).put("post_id", a.id)
                .put("total_price", o == null ? 0 : o.total)
                .put("msg", o == null ? "آگهی تمدید شد" : "آگهی پس از پرداخت تمدید می شود");
    }

    /** Spends one of the user's bumps on the ad (it goes to the top of the newest), at most once per wait. */
    JSONObject checkBump(JSONObject r) throws JSONException {
        Ad a = ads.get(toInt(r.optString("post_id")));
        User u = users.get(r.optInt("user_id"));
        if (a == null || u == null || a.user != u.id)
            return new JSONObject().put("result", false).put("error", 2).put("msg", "آگهی پیدا نشد");
        long wait = 3600 * num(settings.getJSONObject("cpbump_options").optString("default_wait_hours"));
        if (a.lastBump > 0 && now() - a.lastBump < wait)
            return new JSONObject().put("result", false).put("error", 1).put("msg", "این آگهی به تازگی نردبان شده است");
        int bumps = u.meta.optInt("bump");
        if (bumps <= 0)
            return new JSONObject().put("result", false).put("error", 0).put("msg", "نردبانی ندارید؛ یک بسته بخرید");
        u.meta.put("bump", bumps - 1);
        a.date = a.lastBump = now();
        a.seq = ++clock;
        return new JSONObject().put("result", true).put("error", 0).put("msg", "آگهی نردبان شد");
    }

    JSONObject bumpOrder(JSONObject r) throws JSONException {
        Ad a = ads.get(r.optInt("post_id"));
        User u = users.get(r.optInt("user"));
        JSONObject pack = find(settings.optJSONArray("package_bump"), "id", String.valueOf(r.optInt("bump_id")));
        if (a == null || u == null || pack.length() == 0)
            return new JSONObject().put("result", "0").put("msg", "سفارش ثبت نشد");
        Order o = newOrder(u.id, a.id, num(pack.optString("price")));
        o.bump = pack.getInt("id");
        return new JSONObject().put("result", "2").put("total", String.valueOf(o.total)).put("post_id", a.id)
                .put("order_id", o.id).put("msg", "سفارش ثبت شد");
    }

    /** A store purchase cannot be checked here, so only an order already paid is confirmed. */
    JSONObject orderInPayment(JSONObject r) throws JSONException {
        Order o = orders.get(r.optInt("order_id"));
        if (o == null || o.user != r.optInt("user"))
            return new JSONObject().put("action", false).put("msg", "سفارش پیدا نشد");
        return new JSONObject().put("action", o.paid).put("msg", o.paid ? "پرداخت ثبت شد" : "پرداخت تایید نشد");
    }

    /** The gateway's page: it shows the order and that it is unpaid; nothing here pays it. */
    synchronized String paymentPage(Map<String, String> p) {
        Order o = orders.get(toInt(p.getOrDefault("order_id", "")));
        if (o == null) return "<html><body><p>سفارش پیدا نشد</p></body></html>";
        if (!o.paid) o.gateway = p.getOrDefault("gateway", "");
        Ad a = ads.get(o.post);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Order " + o.id + "</title></head><body dir=\"rtl\">"
                + "<h3>سفارش " + o.id + "</h3><p>آگهی: " + (a == null ? "" : a.title.replace("<", "&lt;")) + "</p>"
                + "<p>مبلغ: " + o.total + " " + cpOptions().optString("curr_symbol") + "</p>"
                + "<p>درگاه: " + o.gateway.replace("<", "&lt;") + "</p>"
                + "<p id=\"status\">" + (o.paid ? "پرداخت شده (paid)" : "پرداخت نشده (unpaid)") + "</p></body></html>";
    }

    synchronized boolean markPaid(int orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) return false;
        o.paid = true;
        try {
            if (o.bump > 0) {
                User u = users.get(o.user);
                JSONObject pack = find(settings.optJSONArray("package_bump"), "id", String.valueOf(o.bump));
                u.meta.put("bump", u.meta.optInt("bump") + (int) num(pack.optString("bumps")));
            } else if (ads.containsKey(o.post)) {
                publish(ads.get(o.post), o.single, o.vip);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    synchronized String smsCode(String mobile) {
        return sms.get(mobile);
    }
}
