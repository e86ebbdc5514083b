/*
 * Holds string constants shared across the app: the broadcast action name used to pass push
 * payloads to screens, and the Hawk id and key that BuildHawk signs with.
 */
package com.torlatec.producer.common;

public class Config {

    // broadcast from PushReceiver to ChatActivity / NewsActivity (extra "message": the push payload)
    public static final String CHATDETAILED_ACTIVITY_ACTION = "com.torlatec.producer.CHATDETAILED";

    // Hawk credentials used by BuildHawk
    public static final String HAWK_ID = "producer-app";

    public static final String HAWK_KEY = "f3Kq9vZ2mW7xR4tB8nL6pY1cH5jD0sGa";
}
