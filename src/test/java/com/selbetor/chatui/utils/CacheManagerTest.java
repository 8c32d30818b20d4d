/*
 * Checks CacheManager's expiry rules. Objects are saved as named files in the app's cache
 * directory. isCacheDataFailure answers from the old date kept in HXPreferenceUtils, and
 * deleteAllFailureCache removes only files whose modification time is old enough.
 */
package com.selbetor.chatui.utils;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void expiredCacheIsDeletedFreshCacheKept() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Eight days in milliseconds is 8 × 24 × 3600 × 1000, which is 691,200,000.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        assertTrue(CacheManager.saveObject(ctx, "旧头像", "doc_doc_old"));
        assertTrue(CacheManager.saveObject(ctx, "新头像", "doc_doc_new"));
        // Only the old file is backdated, so the two files differ in nothing but their age.
        assertTrue(new File(ctx.getCacheDir(), "doc_doc_old").setLastModified(eightDaysAgo));

        HXPreferenceUtils.getInstance().setOldDate(System.currentTimeMillis());
        assertFalse(CacheManager.isCacheDataFailure());
        HXPreferenceUtils.getInstance().setOldDate(eightDaysAgo);
        // Together these show the expiry threshold for the stored date lies somewhere between zero
        // and eight days.
        assertTrue(CacheManager.isCacheDataFailure());

        CacheManager.deleteAllFailureCache(ctx);
        assertNull(CacheManager.readObject(ctx, "doc_doc_old"));
        // The fresh file survives deletion and still reads back as the saved string.
        assertEquals("新头像", CacheManager.readObject(ctx, "doc_doc_new"));
    }
}
