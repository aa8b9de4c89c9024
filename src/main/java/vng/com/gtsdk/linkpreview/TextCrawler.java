/*
 * Turns a URL into a SourceContent by fetching the page over HttpURLConnection and reading it with
 * regular expressions rather than an HTML parser. makePreview posts onPre to the main looper,
 * crawls on a new thread, and posts onPos back with the result; an exception in the crawl is
 * logged and gives isNull true. crawl collects meta and img tags, then takes the title,
 * description and canonical URL from Open Graph values, with plain HTML fallbacks.
 */
package vng.com.gtsdk.linkpreview;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.listener.LinkPreviewCallback;

/**
 * Builds a link preview: onPre() on the UI thread, the page is read on a worker thread, then
 * onPos() on the UI thread. isNull is true when the page could not be read or shows nothing to
 * preview; sourceContent is never null.
 */
public class TextCrawler {
    /**
     * Both the connect and the read time out after 10 seconds.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Tags are matched whole here, then split into attributes by ATTRIBUTE.
     */
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Non-greedy with DOTALL, so the first title element wins even when it spans several lines.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Only quoted values count: group 3 holds a double-quoted value and group 4 a single-quoted
     * one, and unquoted attributes are skipped.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    /**
     * Example: a Content-Type of text/html; charset=ISO-8859-1 gives group 1 ISO-8859-1.
     */
    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

    private Handler handler = new Handler(Looper.getMainLooper());

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        // Posted before the thread starts, and the main looper runs posts in order, so onPre
        // always reaches the callback before onPos.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPre();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent sourceContent = new SourceContent();
                // Stays true when crawl throws, so a failure reports isNull with whatever content
                // was filled so far.
                boolean isNull = true;
                try {
                    isNull = !crawl(url, sourceContent);
                } catch (Exception e) {
                    Utils.printLog("TextCrawler: " + url + " " + e.getMessage());
                }
                // Copied into a final local because the inner Runnable can capture only final
                // variables.
                final boolean result = isNull;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(sourceContent, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Fills sourceContent from the page; true when it found a title, a description or an image.
     */
    private boolean crawl(String url, SourceContent sourceContent) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        String html;
        try {
            // Any status other than 200 returns false without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // The whole body is buffered so it can be decoded once with the chosen charset.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            String charset = "UTF-8";
            // String.valueOf turns a missing Content-Type into the text null, which has no
            // charset, so UTF-8 stays.
            Matcher charsetMatcher = CHARSET.matcher(String.valueOf(connection.getContentType()));
            // A charset name the platform doesn't support keeps UTF-8, so toString is not handed
            // an unknown name.
            if (charsetMatcher.find() && Charset.isSupported(charsetMatcher.group(1))) {
                charset = charsetMatcher.group(1);
            }
            html = out.toString(charset);
        } finally {
            // Runs on every path, including the early return and read errors.
            connection.disconnect();
        }
        // Redirects may have moved the page; relative links resolve against where it was read.
        URL pageUrl = connection.getURL();

        HashMap<String, String> metas = new HashMap<>();
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            Map<String, String> attributes = attributes(meta.group());
            // property wins over name, so Open Graph tags written with either attribute land under
            // the same key.
            String name = attributes.containsKey("property") ? attributes.get("property") : attributes.get("name");
            String content = attributes.get("content");
            if (name != null && content != null) {
                // Keys are lowercased, so og:Title and og:title meet.
                name = name.toLowerCase();
                // Every og:image is kept, unlike the other keys.
                if (name.equals("og:image")) {
                    addImage(sourceContent, pageUrl, content);
                } else if (!metas.containsKey(name)) {
                    metas.put(name, content);
                }
            }
        }
        // Page images come after the og:image ones, so Open Graph images lead the list.
        Matcher img = IMG.matcher(html);
        while (img.find()) {
            String src = attributes(img.group()).get("src");
            if (src != null) {
                addImage(sourceContent, pageUrl, src);
            }
        }

        // og:title first, then the first title element, then an empty string.
        String title = metas.get("og:title");
        if (title == null) {
            Matcher titleMatcher = TITLE.matcher(html);
            title = titleMatcher.find() ? titleMatcher.group(1) : "";
        }
        // Example: a page with only name=description gives that text; if it also has
        // og:description, the og value wins.
        String description = metas.containsKey("og:description") ? metas.get("og:description") : metas.get("description");
        // Without og:url, the address the page was finally read from stands in.
        String cannonicalUrl = metas.containsKey("og:url") ? metas.get("og:url") : pageUrl.toString();
        sourceContent.setTitle(text(title));
        sourceContent.setDescription(text(description));
        sourceContent.setCannonicalUrl(text(cannonicalUrl));
        // When title, description and images are all empty, the page counts as nothing to preview
        // even though a canonical URL is set.
        return !sourceContent.getTitle().isEmpty() || !sourceContent.getDescription().isEmpty()
                || !sourceContent.getImages().isEmpty();
    }

    private static Map<String, String> attributes(String tag) {
        HashMap<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(tag);
        while (matcher.find()) {
            // Names are lowercased, and a repeated attribute keeps its last value.
            attributes.put(matcher.group(1).toLowerCase(), matcher.group(3) != null ? matcher.group(3) : matcher.group(4));
        }
        return attributes;
    }

    /**
     * Keeps each image once, as an absolute URL; data: images and bad URLs are left out.
     */
    private static void addImage(SourceContent sourceContent, URL pageUrl, String src) {
        try {
            // The src is entity-decoded first, so an &amp; in a query becomes &, then resolved
            // against the page, so a relative path gets the page's scheme and host.
            String image = new URL(pageUrl, Html.fromHtml(src.trim()).toString()).toString();
            // The http prefix also admits https and drops data: and other schemes; the contains
            // check keeps the first copy and the list order.
            if (image.startsWith("http") && !sourceContent.getImages().contains(image)) {
                sourceContent.getImages().add(image);
            }
        } catch (Exception e) {
            // A malformed src is only logged and the crawl goes on.
            Utils.printLog("TextCrawler: bad image " + src);
        }
    }

    /**
     * Decodes HTML entities and drops tags and surrounding spaces.
     */
    private static String text(String html) {
        // A null value, as from a missing description, becomes an empty string.
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }
}
