package com.elravia.battery.control;

import java.util.concurrent.LinkedBlockingDeque;

// Inserts and removes at the head, so the newest element is taken first
public final class LifoBlockingDeque extends LinkedBlockingDeque {

    @Override
    public final boolean offer(Object item) {
        // ThreadPoolExecutor queues through offer and takes from the head, so newest runs first.
        boolean added = super.offerFirst(item);
        return added;
    }

    @Override
    public final Object remove() {
        Object head = super.removeFirst();
        return head;
    }
}
