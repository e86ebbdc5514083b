/*
 * Feeds hand-written JSON replies to the three customer serializers and checks what deserialize
 * returns. A well-formed page gives a List, and a non-zero code gives the message string. An empty
 * string comes back when an item lacks fields the serializer reads.
 */
package com.torlatec.producer.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlatec.producer.bean.CustomerOrder;
import com.torlatec.producer.json.CustomerDetailedSerialize;
import com.torlatec.producer.json.CustomerOrderSerialize;
import com.torlatec.producer.json.CustomerSerialize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the customer screens rest on: what each serializer makes of a reply. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSerializeTest {

    /**
     * A failure reply; each serializer returns its message unchanged.
     */
    private static final String FAILED = "{\"code\":1,\"message\":\"客户不存在\"}";

    @Test
    public void customerList() {
        CustomerSerialize s = new CustomerSerialize();
        // A total of 0 with no list key still yields an empty List, not an error.
        assertEquals(0, ((List<?>) s.deserialize("{\"code\":0,\"result\":{\"total\":\"0\"}}")).size());
        assertEquals("客户不存在", s.deserialize(FAILED));
        // An item carrying only customer_id is refused, so the result is an empty string instead
        // of a list.
        assertEquals("", s.deserialize("{\"code\":0,\"result\":{\"total\":\"1\",\"list\":[{\"customer_id\":\"1\"}]}}"));
    }

    @Test
    public void customerDetail() {
        CustomerDetailedSerialize s = new CustomerDetailedSerialize();
        assertEquals("客户不存在", s.deserialize(FAILED));
        assertEquals("", s.deserialize("{\"code\":0,\"result\":{\"customer_id\":\"1\",\"contact\":\"陈晓燕\",\"shop_id\":\"101\","
                + "\"shop_name\":\"晓燕服饰店\",\"mobile\":\"1\",\"tel\":\"\",\"order_number\":\"0\",\"total_amount\":\"0.00\"}}"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void customerOrders() {
        CustomerOrderSerialize s = new CustomerOrderSerialize();
        assertEquals(0, ((List<?>) s.deserialize("{\"code\":0,\"result\":{\"total\":\"0\"}}")).size());
        assertEquals("客户不存在", s.deserialize(FAILED));
        String order = "{\"order_id\":\"1\",\"order_status\":\"1\",\"create_time\":\"60\",\"total_amount\":\"5.00\"";
        // Without a products key the order is refused. With an empty products array it is kept,
        // and its product list is empty.
        assertEquals("", s.deserialize("{\"code\":0,\"result\":{\"total\":\"1\",\"list\":[" + order + "}]}}"));
        Object empty = s.deserialize("{\"code\":0,\"result\":{\"total\":\"1\",\"list\":[" + order + ",\"products\":[]}]}}");
        assertTrue(((List<CustomerOrder>) empty).get(0).getList().isEmpty());
    }
}
