// Stands in for Firebase's subscribe-to-topic continuation: subscribes the subscriber it is given.
package com.google.firebase.messaging;

import java.util.function.Function;

public final class TopicSubscription implements Function<Object, Object> {
    public final String topic;

    // kind 0 (subscribe) is the only kind used.
    public TopicSubscription(String topic, int kind) {
        this.topic = topic;
    }

    @Override
    public Object apply(Object subscriber) {
        ((FirebaseMessaging) subscriber).subscribe(topic);
        return null;
    }
}
