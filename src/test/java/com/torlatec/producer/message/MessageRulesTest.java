/*
 * Checks how push payloads and the chat and conversation list replies are parsed, then how
 * NewsActivity merges pushes into its conversation list. The parsing tests call the serializers
 * directly on literal JSON. The screen test logs in, opens the list through the inherited helpers
 * and reads it back as text with rows. PUSH is the shared sample payload, and tests vary it by
 * string replacement to change the shop or drop a field.
 */
package com.torlatec.producer.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.torlatec.producer.R;
import com.torlatec.producer.bean.Chat;
import com.torlatec.producer.bean.News;
import com.torlatec.producer.core.ui.NewsActivity;
import com.torlatec.producer.json.ChatSerialize;
import com.torlatec.producer.json.ISerialize;
import com.torlatec.producer.json.NewsSerialize;
import com.torlatec.producer.json.PushSerialize;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class MessageRulesTest extends MessageTest {
    /**
     * One complete push payload in which every field is a quoted string, including the seconds
     * timestamp. Variants are made with replace, so each replaced substring must occur only once
     * in it.
     */
    private static final String PUSH = "{\"chat_id\":\"18\",\"shop_id\":\"104\",\"shop_name\":\"强哥男装\",\"shop_logo\":\"s.png\","
            + "\"message\":\"在吗\",\"create_time\":\"1750390000\"}";

    @Test
    public void pushSerialize() {
        // A freshly parsed push reports getNum as "1", while a conversation entry from
        // NewsSerialize below comes back with "0".
        News news = PushSerialize.deserialize(PUSH);
        assertEquals(Arrays.asList("18", "104", "强哥男装", "s.png", "在吗", "1750390000", "1"), Arrays.asList(news.getChat_id(),
                news.getShop_id(), news.getShop_name(), news.getShop_logo(), news.getMessage(), news.getTime(), news.getNum()));
        // Leaving out shop_logo makes deserialize return null rather than a partial News, and so
        // does text that is not JSON.
        assertNull(PushSerialize.deserialize(PUSH.replace("\"shop_logo\":\"s.png\",", "")));
        assertNull(PushSerialize.deserialize("shop_id"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chatAndNewsSerialize() {
        // ChatSerialize maps the entries of result.list to Chat, and the entry's oneself value
        // surfaces through getType.
        List<Chat> chats = (List<Chat>) new ChatSerialize().deserialize("{\"code\":0,\"result\":{\"total\":\"1\",\"list\":[{\"chat_id\":\"2\","
                + "\"name\":\"厂\",\"logo\":\"f.png\",\"message\":\"有的\",\"oneself\":\"1\",\"create_time\":\"1750210320\"}]}}");
        Chat chat = chats.get(0);
        assertEquals(Arrays.asList("2", "厂", "f.png", "有的", "1", "1750210320"), Arrays.asList(chat.getChat_id(), chat.getName(),
                chat.getLogo(), chat.getMessage(), chat.getType(), chat.getCreate_time()));
        List<News> list = (List<News>) new NewsSerialize().deserialize("{\"code\":0,\"result\":{\"total\":\"1\",\"list\":[{\"shop_id\":\"101\","
                + "\"shop_name\":\"店\",\"shop_logo\":\"s.png\",\"message\":\"谢谢\",\"create_time\":\"1750386000\"}]}}");
        News news = list.get(0);
        assertEquals(Arrays.asList("101", "店", "s.png", "谢谢", "1750386000", "0"), Arrays.asList(news.getShop_id(),
                news.getShop_name(), news.getShop_logo(), news.getMessage(), news.getTime(), news.getNum()));
        // Both list serializers keep one reply contract: an empty list when result has no list,
        // the server's message string when code is nonzero, and an empty string for a body that is
        // not JSON. The raw ISerialize<Object> type lets one loop compare these mixed results.
        for (ISerialize<Object> serializer : Arrays.<ISerialize<Object>>asList(new ChatSerialize(), new NewsSerialize())) {
            assertEquals(Arrays.asList(), serializer.deserialize("{\"code\":0,\"result\":{\"total\":\"0\"}}"));
            assertEquals("用户不存在", serializer.deserialize("{\"code\":1,\"message\":\"用户不存在\"}"));
            assertEquals("", serializer.deserialize("<html>"));
        }
    }

    @Test
    public void newsAddMergesAShopsCount() {
        login();
        NewsActivity screen = start(NewsActivity.class, null);
        View list = screen.findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 3);
        // Shop 104 is not yet in the three-row list, so it becomes a fourth row. The two pushes
        // for shop 102 then merge into a single row moved to the top with count 2, so the list
        // still has 4 rows.
        screen.add(PushSerialize.deserialize(PUSH));  // a new shop goes on top
        screen.add(PushSerialize.deserialize(PUSH.replace("104", "102").replace("强哥男装", "伟业服装批发")));
        screen.add(PushSerialize.deserialize(PUSH.replace("104", "102").replace("强哥男装", "伟业服装批发")));
        List<String> rows = rows(list);
        assertEquals(4, rows.size());
        // Each row is its visible texts joined by spaces, so the first word is the shop name and
        // the last character is the unread count.
        assertEquals(Arrays.asList("伟业服装批发", "2"), Arrays.asList(rows.get(0).split(" ")[0], rows.get(0).substring(rows.get(0).length() - 1)));
        // The remaining rows keep their order below the new top row: the earlier new shop first,
        // then the two original shops.
        assertEquals(Arrays.asList("强哥男装", "晓燕服饰店", "芳芳童装"),
                Arrays.asList(rows.get(1).split(" ")[0], rows.get(2).split(" ")[0], rows.get(3).split(" ")[0]));
    }
}
