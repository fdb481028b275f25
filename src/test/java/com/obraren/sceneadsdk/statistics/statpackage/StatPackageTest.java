/*
 * Checks StatPackage.parseToList, which reads a JSON object whose packageString holds an
 * AES-encrypted JSON array of packages. It also checks StatPackageCache, which stores the raw
 * packages text and two times between instances.
 */
package com.obraren.sceneadsdk.statistics.statpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obraren.sceneadsdk.encode.AESUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatPackageTest {

    @Test
    public void parsesTheEncryptedPackageList() throws Exception {
        // The array holds one package object and a bare 7; only the object becomes a StatPackage,
        // so the list has one entry.
        String list = "[{\"prdName\":\"Game\",\"appPackageName\":\"com.a.game\",\"prdid\":\"123\"},7]";
        JSONObject info = new JSONObject().put("packageString", AESUtils.encrypt(list));
        List<StatPackage> packages = StatPackage.parseToList(info.toString());
        assertEquals(1, packages.size());
        assertEquals("Game", packages.get(0).getAppName());
        assertEquals("com.a.game", packages.get(0).getPackageName());
        assertEquals("123", packages.get(0).getPrdId());
    }

    @Test
    public void nullForMissingOrBrokenData() throws Exception {
        // Each input fails at a different step: no object, text that is not JSON, the packages of
        // a fresh cache, a packageString that does not decrypt, and a decrypted value that is an
        // object instead of an array. Every one of them gives null, not an empty list.
        assertNull(StatPackage.parseToList((JSONObject) null));
        assertNull(StatPackage.parseToList("not json"));
        assertNull(StatPackage.parseToList(new StatPackageCache().getPackages()));
        assertNull(StatPackage.parseToList(new JSONObject().put("packageString", "not-encrypted")));
        assertNull(StatPackage.parseToList(new JSONObject().put("packageString", AESUtils.encrypt("{}"))));
    }

    @Test
    public void cacheKeepsValuesThroughMmkv() {
        StatPackageCache cache = new StatPackageCache();
        assertEquals(0L, (long) cache.getRequestTime());
        cache.savePackages("{\"packageString\":\"x\"}");
        cache.saveRequestTime(11L);
        cache.saveUploadTime(22L);
        StatPackageCache again = new StatPackageCache();
        assertEquals("{\"packageString\":\"x\"}", again.getPackages());
        assertEquals(11L, (long) again.getRequestTime());
        assertEquals(22L, (long) again.getUploadTime());
    }
}
