/*
 * Checks DataManager's order table under Robolectric. Two XgOrderPayInfo records are inserted and
 * read back in insertion order with their payloads intact. Each read-back record has a create time
 * stamped at insert. Deleting works only through the row id that a read-back record carries.
 */
package com.syverio.client.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syverio.client.core.entity.XgOrderPayInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    /**
     * Sets only the trade number and payload, so the id stays at its default.
     */
    private static XgOrderPayInfo order(String xgTradeNo, String payInfo) {
        XgOrderPayInfo info = new XgOrderPayInfo();
        info.setXgTradeNo(xgTradeNo);
        info.setPayInfoString(payInfo);
        return info;
    }

    @Test
    public void ordersAreInsertedListedAndDeleted() {
        DataManager manager = DataManager.getInstance(RuntimeEnvironment.getApplication());
        // Taken before the inserts, so a create time stamped at insert must be at least this
        // value.
        long before = System.currentTimeMillis();
        assertTrue(manager.insertXgOrderPayInfo(order("T1", "{\"amount\":1}")));
        // A payload with a single quote checks that the value survives storage exactly as written.
        assertTrue(manager.insertXgOrderPayInfo(order("T2", "it's")));
        List<XgOrderPayInfo> orders = manager.getXgOrderPayInfoList();
        assertEquals(2, orders.size());
        assertEquals("T1", orders.get(0).getXgTradeNo());
        assertEquals("{\"amount\":1}", orders.get(0).getPayInfoString());
        assertEquals("it's", orders.get(1).getPayInfoString());
        assertTrue(orders.get(1).getCreateTime() >= before);

        // a record that was never read from the table has id 0 and deletes nothing
        manager.deleteXgOrderPayInfo(order("T1", ""));
        assertEquals(2, manager.getXgOrderPayInfoList().size());
        // This record came from the table and carries its row id, so the delete removes T1 and
        // leaves T2.
        manager.deleteXgOrderPayInfo(orders.get(0));
        orders = manager.getXgOrderPayInfoList();
        assertEquals(1, orders.size());
        assertEquals("T2", orders.get(0).getXgTradeNo());
    }
}
