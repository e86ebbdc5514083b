/*
 * Maps a numeric request id to the bean class used for that request's reply, through a single
 * switch that keeps no state. The activities in this document send request 258 and then test the
 * reply with instanceof UserInfo, which matches case 258 here. A request id and its class
 * therefore have to stay paired on both sides.
 */
package com.torlatec.producer.common;

import com.torlatec.producer.bean.Chat;
import com.torlatec.producer.bean.ChatContent;
import com.torlatec.producer.bean.City;
import com.torlatec.producer.bean.Company;
import com.torlatec.producer.bean.Customer;
import com.torlatec.producer.bean.CustomerDetailed;
import com.torlatec.producer.bean.CustomerOrder;
import com.torlatec.producer.bean.District;
import com.torlatec.producer.bean.Express;
import com.torlatec.producer.bean.News;
import com.torlatec.producer.bean.Order;
import com.torlatec.producer.bean.OrderDetailed;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.bean.Product;
import com.torlatec.producer.bean.ProductDetailed;
import com.torlatec.producer.bean.ProductInfo;
import com.torlatec.producer.bean.Province;
import com.torlatec.producer.bean.Reason;
import com.torlatec.producer.bean.Refund;
import com.torlatec.producer.bean.Shipment;
import com.torlatec.producer.bean.Sort;
import com.torlatec.producer.bean.Template;
import com.torlatec.producer.bean.Update;
import com.torlatec.producer.bean.UserInfo;

/**
 * Request id -> bean class whose serializer (JSONLocator) parses the reply. An unknown id gives
 * null, which JsonHelper reports as a message string.
 */
public class ClassMatch {

    /**
     * Ids come in three runs: 257 to 265, 513 to 520 and 769 to 776. 262 and every id outside the
     * runs fall through to default, so findClass(262) returns null. A new request type needs a new
     * case here plus its bean class.
     */
    public static Class<?> findClass(int requestId) {
        switch (requestId) {
        case 257: return Post.class;
        case 258: return UserInfo.class;
        case 259: return Province.class;
        case 260: return City.class;
        case 261: return District.class;
        case 263: return Order.class;
        case 264: return OrderDetailed.class;
        case 265: return Reason.class;
        case 513: return Express.class;
        case 514: return Customer.class;
        case 515: return CustomerDetailed.class;
        case 516: return Product.class;
        case 517: return ProductDetailed.class;
        case 518: return Company.class;
        case 519: return CustomerOrder.class;
        case 520: return Update.class;
        case 769: return Refund.class;
        case 770: return News.class;
        case 771: return Chat.class;
        case 772: return Shipment.class;
        case 773: return ChatContent.class;
        case 774: return ProductInfo.class;
        case 775: return Sort.class;
        case 776: return Template.class;
        default: return null;
        }
    }
}
