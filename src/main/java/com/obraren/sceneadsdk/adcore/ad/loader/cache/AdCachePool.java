/*
 * Process-wide store of loaded ads, kept in per-key lists split into normal pool 0 and high-ecpm
 * pool 1. Each read first drops and destroys expired entries, then picks the highest-ecpm
 * survivor, optionally filtered by session id. Taking variants remove that ad and mark it; the
 * JustReadNoShow variants only peek. All list access goes through synchronized methods on the
 * singleton.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import android.os.SystemClock;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 已加载好的广告缓存：按缓存 key 分普通池（0）与高价池（1），取出时优先 ecpm 高的，过期的丢弃
 */
public class AdCachePool {

    private static final AdCachePool sInstance = new AdCachePool();

    /**
     * Keyed by pool number, an underscore and the cache key: pool 1 with key "123" gives "1_123".
     */
    private final Map<String, List<Entry>> mPools = new HashMap<>();

    private static class Entry {
        final AdLoader loader;
        final long expireAt;

        Entry(AdLoader loader) {
            this.loader = loader;
            // Expiry is fixed when the ad is inserted. A cache expire time of 30 gives 30 * 60000
            // = 1800000 ms after now, on the elapsed-realtime clock, which keeps counting during
            // deep sleep.
            this.expireAt = SystemClock.elapsedRealtime() + loader.getCacheExpireTime() * 60_000L;
        }
    }

    public static AdCachePool getInstance() {
        return sInstance;
    }

    public synchronized void putCache(String key, int pool, AdLoader loader) {
        if (loader == null) {
            return;
        }
        String poolKey = pool + "_" + key;
        List<Entry> entries = mPools.get(poolKey);
        if (entries == null) {
            entries = new ArrayList<>();
            mPools.put(poolKey, entries);
        }
        // The same loader can be added more than once; each add is a separate entry.
        entries.add(new Entry(loader));
    }

    /**
     * 取出本次会话（sessionId）缓存的广告
     */
    public synchronized AdLoader getCache(String key, String sessionId, int pool) {
        return take(key, pool, sessionId, true);
    }

    public AdLoader getNormalCache(String key) {
        return take(key, 0, null, true);
    }

    public AdLoader getHighEcpmPoolCache(String key) {
        return take(key, 1, null, true);
    }

    public AdLoader getNormalCacheJustReadNoShow(String key) {
        return take(key, 0, null, false);
    }

    public AdLoader getHighCacheJustReadNoShow(String key) {
        return take(key, 1, null, false);
    }

    private synchronized AdLoader take(String key, int pool, String sessionId, boolean remove) {
        List<Entry> entries = mPools.get(pool + "_" + key);
        if (entries == null) {
            return null;
        }
        Entry best = null;
        long now = SystemClock.elapsedRealtime();
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (entry.expireAt <= now) {
                // Expired entries are purged even by the read-only variants.
                iterator.remove();
                entry.loader.destroy();
                continue;
            }
            if (sessionId != null && !TextUtils.equals(sessionId, entry.loader.getSessionId())) {
                continue;
            }
            // The strict comparison keeps the earliest entry on an ecpm tie.
            if (best == null || entry.loader.getEcpm() > best.loader.getEcpm()) {
                best = entry;
            }
        }
        if (best == null) {
            return null;
        }
        if (remove) {
            entries.remove(best);
            // markCache receives true only when taking from pool 1.
            best.loader.markCache(pool == 1);
        }
        return best.loader;
    }
}
