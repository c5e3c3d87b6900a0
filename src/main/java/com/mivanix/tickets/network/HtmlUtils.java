/*
 * Pulls plain text and image addresses out of post HTML with Jsoup, and wraps content in a styled
 * page for display. getExcerpt passes a post's content through makeExcerpt and then strips tags
 * once more. makeExcerpt either cuts the content at the more marker or strips the tags and caps
 * the text at 21 words. Image addresses from galleries and from the thumbnail fallback go through
 * encodeUrl. That escapes spaces and non-ASCII characters but leaves URL punctuation and existing
 * escapes as they are.
 */
package com.mivanix.tickets.network;

import android.net.Uri;

import com.mivanix.tickets.blog.data.Post;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

public class HtmlUtils {

    /**
     * Collects the src of every img inside any element with class gallery, in document order. An
     * img inside two nested galleries is added twice, and the list is empty when there are none.
     */
    public static List<String> getGalleryImages(String html) {
        List<String> result = new ArrayList<>();
        for (Element gallery : Jsoup.parse(html).getElementsByClass("gallery")) {
            for (Element image : gallery.getElementsByTag("img")) {
                result.add(encodeUrl(image.attr("src")));
            }
        }

        return result;
    }


    public static String encodeUrl(String src) {
        // Every character in the allowed list, '%' included, is kept, so an already escaped %20 is
        // not escaped again. Other characters, such as spaces or Persian letters, are
        // percent-encoded as UTF-8.
        return Uri.encode(src, "@#&=*+-_.,:!?()/~'%");
    }

    private static String makeExcerpt(String exception) {
        // Only the text before the first more marker is kept, and the word cap is applied only
        // when there is no marker.
        if (exception.contains("<!--more-->")) {
            return stripHtml(exception.substring(0, exception.indexOf("<!--more-->")));
        } else {

            return limitWords(stripHtml(exception));
        }
    }

    public static String limitWords(String str) {
        String[] arr = str.split(" ");
        String excerpt = "";
        for (int i = 0; i < arr.length; i++) {
            excerpt += arr[i] + " ";
            // The loop stops after the word at index 20, so at most 21 words are kept, each
            // followed by a space. For example, 30 words give the first 21 followed by "...".
            // Shorter text keeps its trailing space and gets no ellipsis.
            if (i == 20) {
                excerpt += "...";
                break;
            }
        }
        return excerpt;
    }

    public static String stripHtml(String html) {
        // Jsoup returns only the visible text with its whitespace normalised.
        return Jsoup.parse(html).text();
    }

    public static String getExcerpt(Post post) {
        return stripHtml(makeExcerpt(post.getContent()));
    }

    /**
     * fontf names a file in the app's font asset folder, and size and dir become the body's CSS
     * font-size and direction. content is placed as the body markup exactly as given.
     */
    public static String buildHtmlPage(String dir, String fontf, String content, String size) {
        return "<html> \n" +
                "<head> \n" +
                "<style type=\"text/css\"> \n" +
                "@font-face {font-family: MyFont;src: url('file:///android_asset/font/" + fontf + "');} \n" +
                "body { \n" +
                "font-family: MyFont; \n" +
                "font-size: " + size + "; \n" +
                "direction: " + dir + ";\n" +
                "padding-right: 0; \n" +
                "padding-left: 0; \n" +
                "width:100%; \n" +
                "background-color: white;\n" +
                "} \n" +
                "*{ \n" +
                "margin-left: 2; \n" +
                "margin-right: 2; \n" +
                "max-width: 99%; \n" +
                "height: auto; \n" +
                "} \n" +
                "</style> \n" +
                "</head> \n" +
                "<body> \n" +
                content +
                "</body> \n" +
                "</html> \n";
    }

    public static String getThumbnail(Post post) {
        String result = post.getPic();
        // getPic must not return null, because equals is called on its result. A non-empty pic is
        // returned as is, without encodeUrl.
        if (!result.equals("")) {
            return post.getPic();
        } else {
            // fall back to the first image in the post body
            Element image = Jsoup.parse(post.getContent()).select("img").first();
            if (image == null) {
                // When the content holds no img at all, the empty pic value is returned.
                return post.getPic();
            }
            result = image.attr("src");
            return encodeUrl(result);
        }
    }
}
