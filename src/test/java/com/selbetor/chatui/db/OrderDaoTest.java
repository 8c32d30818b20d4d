/*
 * Tests OrderDao on a Robolectric database. It checks that the placed, accepted and open lists
 * follow each order's status, that one row is kept per id, and that update, find and delete all
 * work by id.
 */
package com.selbetor.chatui.db;

import com.selbetor.model.domain.enumutil.OrderStatus;
import com.selbetor.model.domain.model.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderDaoTest {

    private static Order order(long id, OrderStatus status) {
        Order o = new Order();
        o.setId(id);
        // Stored as the enum ordinal, so reordering OrderStatus constants changes what the lists
        // select.
        o.setStatus(status.ordinal());
        o.setUserName("患者" + id);
        return o;
    }

    private static List<Long> ids(List<Order> orders) {
        List<Long> ids = new ArrayList<>();
        for (Order o : orders) ids.add(o.getId());
        return ids;
    }

    @Test
    public void listsFollowStatus() {
        OrderDao dao = OrderDao.getIntance();
        dao.delALLOrder();
        dao.saveOrderList(Arrays.asList(order(1, OrderStatus.placed), order(2, OrderStatus.accepted),
                order(3, OrderStatus.rejected), order(4, OrderStatus.completed), order(5, OrderStatus.placed)));
        // Placed orders 1 and 5 only, in id order; the open list adds accepted order 2 but leaves
        // out rejected 3 and completed 4.
        assertEquals(Arrays.asList(1L, 5L), ids(dao.findPacedOrders()));
        assertEquals(Arrays.asList(2L), ids(dao.findAcceptOrders()));
        assertEquals(Arrays.asList(1L, 2L, 5L), ids(dao.findOpenOrders()));
    }

    @Test
    public void oneRowPerIdUpdatedAndDeletedById() {
        OrderDao dao = OrderDao.getIntance();
        dao.delALLOrder();
        dao.saveOrder(order(7, OrderStatus.placed));
        // Saving the same id twice keeps a single row.
        dao.saveOrder(order(7, OrderStatus.placed));
        assertEquals(1, dao.findPacedOrders().size());
        // Matches by id: order 7 moves from placed to accepted and keeps its user name.
        dao.updateOrder(order(7, OrderStatus.accepted));
        assertTrue(dao.findPacedOrders().isEmpty());
        assertEquals("患者7", dao.findOrderById(7L).getUserName());
        assertEquals(Arrays.asList(7L), ids(dao.findAcceptOrders()));
        dao.delOrderById(7L);
        // findById reports whether a row with that id still exists.
        assertFalse(dao.findById(7L));
    }
}
