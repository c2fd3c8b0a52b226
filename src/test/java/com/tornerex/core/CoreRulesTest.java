/*
 * Checks the date, crypto, header and asset behaviour the app relies on, using the shared test
 * base's signIn and control helpers plus the TornerexRestApi.INSTANCE client and the AssetManager
 * singleton, whose state lasts across calls. A throwaway local HttpServer records which requests
 * carry the session secret, and the asset test restores defaults in finally so later tests see
 * them.
 */
package com.tornerex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.tornerex.AppTestBase;
import com.tornerex.assets.AssetManager;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.utils.DateUtil;
import com.tornerex.utils.SecurityUtil;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Rules the jobs rest on: the server's date format, where the session headers go, the variants of assets.json,
 * the password-derived encryption.
 */
public class CoreRulesTest extends AppTestBase {

    @Test
    public void serverDatesParseFormatAndBadDatesAreRejected() throws Exception {
        // 1551441600000 ms is 2019-03-01 12:00 UTC, and the +0100 string on the next line names
        // the same instant, since 13:00 one hour east of UTC is 12:00 UTC.
        assertEquals(1551441600000L, DateUtil.parseMillis("2019-03-01T12:00:00+0000"));
        assertEquals(1551441600000L, DateUtil.parseToMillis("2019-03-01T13:00:00+0100"));
        // Parsing, formatting and parsing again must give back the same instant.
        assertEquals(1551441600000L,
                DateUtil.parseMillis(DateUtil.formatDate(DateUtil.parseDate("2019-03-01T12:00:00+0000"))));
        assertFalse(DateUtil.isInFuture("2019-03-01T12:00:00+0000"));
        assertTrue(DateUtil.isInFuture(DateUtil.formatDate(new java.util.Date(System.currentTimeMillis() + 3600000))));
        // A string without the T and offset yields false rather than throwing, as does the empty
        // string.
        assertFalse(DateUtil.isInFuture("2099-03-01 12:00:00"));
        assertFalse(DateUtil.isInFuture(""));
        // Unlike isInFuture, parseDate throws ParseException for a date with no time part.
        try {
            DateUtil.parseDate("2019-03-01");
            fail("a date without time was parsed");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void passwordKeysEncryptWithAFreshIvAndRejectTampering() throws Exception {
        byte[] salt = "0123456789abcdef".getBytes("UTF-8");
        byte[] key = SecurityUtil.deriveAesKey("secret123", salt);
        // The same password and salt must give the same key, and a different salt a different key.
        assertArrayEquals(key, SecurityUtil.deriveAesKey("secret123", salt));
        assertFalse(Arrays.equals(key, SecurityUtil.deriveAesKey("secret123", "fedcba9876543210".getBytes("UTF-8"))));
        byte[] clear = new byte[32];
        byte[] sealed = SecurityUtil.encrypt(key, clear);
        // Two encryptions of the same 32 zero bytes differ, so each call must use a fresh IV.
        assertFalse(Arrays.equals(sealed, SecurityUtil.encrypt(key, clear)));
        assertArrayEquals(clear, SecurityUtil.decrypt(key, sealed));
        // Flipping the low bit of the last byte must make decrypt throw GeneralSecurityException.
        sealed[sealed.length - 1] ^= 1;
        try {
            SecurityUtil.decrypt(key, sealed);
            fail("altered data was decrypted");
        } catch (GeneralSecurityException expected) {
        }
    }

    @Test
    public void sessionHeadersGoToApiHostOnly() throws Exception {
        signIn("ann@example.com", "secret123");
        List<String> secrets = new ArrayList<>();
        // Port 0 lets the OS pick a free port, read back below.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", x -> {
            // String.valueOf records a missing header as the text "null", which the last assertion
            // expects.
            secrets.add(String.valueOf(x.getRequestHeaders().getFirst("X-User-Secret")));
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        other.start();
        try {
            int port = other.getAddress().getPort();
            for (String host : new String[] {"127.0.0.1", "localhost"}) {
                Request request = new Request.Builder().url("http://" + host + ":" + port + "/x").build();
                try (Response response = TornerexRestApi.INSTANCE.getClient().newCall(request).execute()) {
                    assertEquals(204, response.code());
                }
            }
        } finally {
            other.stop(0);
        }
        assertEquals("secret-ann", secrets.get(0));
        assertEquals("null", secrets.get(1));
    }

    @Test
    public void variantsComeFromAssetsJson() throws Exception {
        AssetManager.getInstance().update(TornerexRestApi.INSTANCE.getExperiments());
        assertTrue(AssetManager.getInstance().getVariants().isMaterialDesign());
        assertFalse(AssetManager.getInstance().getVariants().isAndroidPay());
        // After this switch the reload must report Android Pay on; the finally block resets and
        // reloads so the singleton does not carry the change into other tests.
        control("assets?variants.android_pay=true");
        try {
            AssetManager.getInstance().update(TornerexRestApi.INSTANCE.getExperiments());
            assertTrue(AssetManager.getInstance().getVariants().isAndroidPay());
        } finally {
            control("reset");
            AssetManager.getInstance().update(TornerexRestApi.INSTANCE.getExperiments());
        }
    }
}
