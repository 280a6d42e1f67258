/*
 * Exposes the embedded browser's cookie storage as a java.net.CookieStore, converting between
 * HttpCookie and the browser's Cookie type in both directions. A max age of -1 maps to a session
 * cookie; other ages become absolute expiry times in microseconds, computed from the current
 * clock. Every write is followed by save(). An IllegalStateException from the storage is
 * swallowed: reads then return an empty list, add does nothing, and removeAll reports false.
 */
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.CookieStorage;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class JxBrowserCookieStore implements CookieStore {

    /**
     * Fetched once from the browser; the read methods return an empty list if it is null.
     */
    private CookieStorage storage;

    JxBrowserCookieStore(Browser browser) {
        storage = browser.getCookieStorage();
    }


    @Override
    public void add(URI uri, HttpCookie cookie) {
        try {
            // -1 is HttpCookie's marker for a cookie that lasts only for the session.
            if (cookie.getMaxAge() == -1) {
                storage.setSessionCookie(uri.toString(), cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getPath(), cookie.getSecure(), cookie.isHttpOnly());
            } else {
                storage.setCookie(uri.toString(),
                        cookie.getName(), cookie.getValue(),
                        cookie.getDomain(), cookie.getPath(),
                        getJxExpiryTimeFromMaxAge(cookie.getMaxAge()),
                        cookie.getSecure(),
                        cookie.isHttpOnly());
            }

            storage.save();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        if (storage != null) {
            try {
                return storage.getAllCookies(uri.toString())
                        .stream()
                        .map(this::jxCookieToJavaCookie)
                        .collect(Collectors.toList());
            } catch (IllegalStateException e) {
            }
        }
        return Collections.emptyList();
    }


    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> result = null;
        if (storage != null) {
            try {
                result = storage.getAllCookies()
                        .stream()
                        .map(this::jxCookieToJavaCookie)
                        .collect(Collectors.toList());
            } catch (IllegalStateException e) {
            }
        }
        if (result == null)
            result = Collections.emptyList();
        // Both bulk reads hand out unmodifiable lists, including the empty fallback.
        return Collections.unmodifiableList(result);
    }


    @Override
    public List<URI> getURIs() {
        List<URI> result = null;
        if (storage != null) {
            try {
                result = storage.getAllCookies()
                        .stream()
                        .map(this::uriFromCookie)
                        .filter(x -> x != null)
                        .distinct()
                        .collect(Collectors.toList());
            } catch (IllegalStateException e) {
            }
        }
        if (result == null)
            result = Collections.emptyList();
        return Collections.unmodifiableList(result);
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        CookieWrapper wrapped = new CookieWrapper(cookie);
        boolean deleted = false;
        try {
            // Stays false if delete throws; if only save throws, the result from delete is still
            // returned.
            deleted = storage.delete(wrapped);
            storage.save();
        } catch (IllegalStateException e) {
        }

        return deleted;
    }

    @Override
    public boolean removeAll() {
        try {
            storage.deleteAll();
            storage.save();
        } catch (IllegalStateException e) {
            return false;
        }

        return true;
    }

    private HttpCookie jxCookieToJavaCookie(Cookie cookie) {
        HttpCookie converted = new HttpCookie(cookie.getName(), cookie.getValue());
        converted.setDomain(cookie.getDomain());
        converted.setPath(cookie.getPath());
        converted.setHttpOnly(cookie.isHTTPOnly());
        converted.setSecure(cookie.isSecure());

        if (cookie.isSession()) {
            converted.setMaxAge(-1);
        } else {
            // For an expiry of now_us + 3,600,000,000 microseconds this gives 3600. The division
            // truncates, and a past expiry yields a negative age.
            long maxAge = microsecondsToSeconds(cookie.getExpirationTime() - millisecondsToMicroseconds(System.currentTimeMillis()));
            converted.setMaxAge(maxAge);
        }

        return converted;
    }

    private URI uriFromCookie(Cookie cookie) {
        try {
            return new URI((cookie.isSecure() ? "https://" : "http://") + cookie.getDomain() + cookie.getPath());
        } catch (URISyntaxException e) {
            return null;
        }
    }


    private static long secondsToMicroseconds(long seconds) {
        return seconds * 1000000;
    }


    private static long millisecondsToMicroseconds(long milliseconds) {
        return milliseconds * 1000;
    }

    private static long microsecondsToSeconds(long microseconds) {
        return microseconds / 1000000;
    }

    /**
     * Example: maxAge 60 gives the current time in microseconds plus 60,000,000.
     */
    private static long getJxExpiryTimeFromMaxAge(long maxAgeSeconds) {
        return millisecondsToMicroseconds(System.currentTimeMillis()) + secondsToMicroseconds(maxAgeSeconds);
    }

    /**
     * Presents an HttpCookie as a browser Cookie so remove can pass it to delete. Creation time
     * reads as the current moment, and expiry is recomputed from max age on each call.
     */
    private static final class CookieWrapper implements Cookie {
        private HttpCookie cookie;

        private CookieWrapper(HttpCookie cookie) {
            this.cookie = cookie;
        }

        @Override
        public String getName() {
            return cookie.getName();
        }

        @Override
        public String getValue() {
            return cookie.getValue();
        }

        @Override
        public String getDomain() {
            return cookie.getDomain();
        }

        @Override
        public String getPath() {
            return cookie.getPath();
        }

        @Override
        public long getCreationTime() {
            return millisecondsToMicroseconds(System.currentTimeMillis());
        }

        /**
         * Returns the same microsecond value as getCreationTime.
         */
        public long getUnixCreationTime() {
            return getCreationTime();
        }

        @Override
        public long getExpirationTime() {
            return getJxExpiryTimeFromMaxAge(cookie.getMaxAge());
        }

        /**
         * Returns the same microsecond value as getExpirationTime.
         */
        public long getUnixExpirationTime() {
            return getExpirationTime();
        }

        @Override
        public boolean isSecure() {
            return cookie.getSecure();
        }

        @Override
        public boolean isHTTPOnly() {
            return cookie.isHttpOnly();
        }

        @Override
        public boolean isSession() {
            return cookie.getMaxAge() == -1;
        }
    }

}
