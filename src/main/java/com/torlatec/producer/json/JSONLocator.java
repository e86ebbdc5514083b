/*
 * Registry that maps each bean class to the serializer that parses its responses. One shared
 * instance is built on first use, and its constructor fills the map once. Every later lookup for a
 * class returns the same serializer object. A class with no entry yields null, which callers must
 * handle.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Banner;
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
import com.torlatec.producer.bean.UpLoad;
import com.torlatec.producer.bean.Update;
import com.torlatec.producer.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class JSONLocator {

    /**
     * Keys are bean classes, and the serializer found for a key decides the actual result object.
     * For example, UserInfo maps to LoginSerialize.
     */
    private Map<Class<?>, ISerialize<?>> map;

    private static JSONLocator singleton;

    /**
     * Creates the instance on the first call, and later calls return that same instance.
     */
    public static JSONLocator getInstance() {
        if (singleton == null) {
            singleton = new JSONLocator();
        }
        return singleton;
    }

    /**
     * Each registration stores one serializer instance, so that object is reused across all parses
     * for its class. Registering a class a second time would keep only the later serializer,
     * because HashMap.put replaces the value.
     */
    private JSONLocator() {
        map = new HashMap<>();
        map.put(Post.class, new PostSerialize());
        map.put(UserInfo.class, new LoginSerialize());
        map.put(Province.class, new ProvinceSerialize());
        map.put(City.class, new CitySerialize());
        map.put(District.class, new DistrictSerialize());
        map.put(Banner.class, new BannerSerialize());
        map.put(Order.class, new OrderSerialize());
        map.put(OrderDetailed.class, new OrderDetailedSerialize());
        map.put(Express.class, new ExpressSerialize());
        map.put(Customer.class, new CustomerSerialize());
        map.put(CustomerDetailed.class, new CustomerDetailedSerialize());
        map.put(Product.class, new ProductSerialize());
        map.put(ProductDetailed.class, new ProductDetailedSerialize());
        map.put(ProductInfo.class, new ProductInfoSerialize());
        map.put(Company.class, new CompanySerialize());
        map.put(CustomerOrder.class, new CustomerOrderSerialize());
        map.put(UpLoad.class, new UpLoadSerialize());
        map.put(Reason.class, new ReasonSerialize());
        map.put(Refund.class, new RefundSerialize());
        map.put(News.class, new NewsSerialize());
        map.put(Chat.class, new ChatSerialize());
        map.put(Update.class, new UpdateSerialize());
        map.put(Shipment.class, new ShipmentSerialize());
        map.put(ChatContent.class, new ChatContentSerialize());
        map.put(Sort.class, new SortSerialize());
        map.put(Template.class, new TemplateSerialize());
    }

    /**
     * Matches the class exactly, so a subclass of a registered bean, or null, returns null.
     */
    public ISerialize<?> getSerializer(Class<?> beanClass) {
        return map.get(beanClass);
    }
}
