/*
 * Checks rules under the screens without starting them: Post's relative-time texts measured
 * against a stored server time, their translation through the language database, the refusal of a
 * posts answer that lacks the posts marker, and the description kept on a parsed custom field.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mivanix.tickets.model.CustomField;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.database.LanguageDb;
import com.valreria.multilan.model.LanguageParser;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

/** Rules of the models and request builders that the screens rest on. */
public class CoreRulesTest extends AppTest {

    @Test
    public void anAdDatedInTheNoonHourIsCountedFromNoonNotMidnight() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Parsed in the default zone and stored shifted by that zone's current offset as the
        // server time Post measures from; 13:00 minus 12:10 is 50 minutes, where reading 12:10 as
        // 00:10 would give 12 hours 50.
        long now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-13 13:00:00").getTime();
        new PrefManager(app).setLong("pref_time_server", now + TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        assertEquals("50 minutes ago", Post.formatDateString("2026-12-13 12:10:00", app));
    }

    @Test
    public void anAdFromLateOnTheLastDayOfAMonthIsHoursOldNextMorning() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2027-01-01 01:00:00").getTime();
        new PrefManager(app).setLong("pref_time_server", now + TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        // From 23:00 on a year's last day to 01:00 the next morning is 2 hours, across the month
        // and year end.
        assertEquals("2 hours ago", Post.formatDateString("2026-12-31 23:00:00", app));
    }

    @Test
    public void yearsAgoIsTranslatedLikeTheOtherSpans() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefManager prefs = new PrefManager(app);
        // Multi-language on with language 1 makes the span word come from the language table.
        prefs.setBoolean("pref_is_multiLan", true);
        prefs.putInt("pref_language", 1);
        LanguageDb words = new LanguageDb(app);
        words.open();
        // Word 900 in languages 2 and 1; the language-1 word is the one expected after the count.
        words.replaceWords(Arrays.asList(new LanguageParser(900, 2, "years ago"), new LanguageParser(900, 1, "سال پیش")));
        words.close();
        long now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-13 13:00:00").getTime();
        prefs.setLong("pref_time_server", now + TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        // The stamp is 395 days before the server time, one whole year; formatTimestamp takes
        // millis, and 400 days back gives the same text.
        assertEquals("1 سال پیش", Post.formatDateString("2025-11-13 13:00:00", app));
        assertEquals("1 سال پیش", Post.formatTimestamp(now - 400L * 86400000, app));
    }

    @Test(expected = JSONException.class)
    public void aPostsAnswerWithoutThePostsMarkerIsRefusedAsJson() throws Exception {
        // The answer is valid JSON but lacks the posts marker, and parsePosts is expected to throw
        // JSONException.
        JsonParser.parsePosts(RuntimeEnvironment.getApplication(), "{\"error\":\"no posts\"}");
    }

    @Test
    public void aFormFieldKeepsItsDescription() {
        String form = "{\"fields\":[{\"field_name\":\"post_title\",\"field_label\":\"Title\",\"field_desc\":\"Short title\"}]}";
        assertEquals("Short title", CustomField.parseFields(form).get(0).getDescription());
    }
}
