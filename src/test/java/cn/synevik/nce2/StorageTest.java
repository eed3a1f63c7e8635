/*
 * Checks the two stores the app keeps data in. One is Db, where putting null under a key removes
 * the value and an unknown key reads as null. The other is the ACache at NCE2.mCache. Its entries
 * are read back through a second ACache opened on the same cache directory, and are checked for
 * per-entry expiry and removal across the two instances.
 */
package cn.synevik.nce2;

import cn.synevik.library.ACache;
import cn.synevik.library.Db;
import cn.synevik.nce2.entity.Nce3User;
import cn.synevik.nce2.entity.UserInfo;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StorageTest extends AppTest {
    @Test
    public void dbKeepsValuesAndNullRemoves() throws Exception {
        // signIn is expected to have left the signed-in user under "cachekey-userinfo-1", with the
        // same uname it returns.
        UserInfo user = signIn();
        assertEquals(user.uname, ((UserInfo) Db.get("cachekey-userinfo-1")).uname);
        Db.put("cachekey-userinfo-1", null);
        assertNull(Db.get("cachekey-userinfo-1"));
        assertNull(Db.get("never-put"));
    }

    @Test
    public void cacheKeepsValuesAcrossInstancesUntilExpiry() throws Exception {
        Nce3User nu = new Nce3User();
        nu.coin = 7;
        NCE2.mCache.put("NU", nu, 60);
        // The two entries get lifetimes of 60 and 1. The loop below waits at most 60 × 50 ms, 3
        // seconds, for the short one to disappear through the second instance.
        NCE2.mCache.put("USER_COIN", "7", 1);
        ACache other = new ACache(new File(NCE2.app.getCacheDir(), "ACache"));
        assertEquals(7, ((Nce3User) other.getAsObject("NU")).coin);
        assertEquals("7", other.getAsString("USER_COIN"));
        for (int i = 0; i < 60 && other.getAsString("USER_COIN") != null; i++) {
            Thread.sleep(50);
        }
        // Expiry seen through the second instance must also show through the first. The long-lived
        // entry must still be there.
        assertNull(NCE2.mCache.getAsString("USER_COIN"));
        assertEquals(7, ((Nce3User) NCE2.mCache.getAsObject("NU")).coin);
        // A removal made through the second instance is checked through the first one.
        other.remove("NU");
        assertNull(NCE2.mCache.getAsObject("NU"));
    }
}
