package com.evernote.util;

public interface EventListener {
    void onEvent(Event<?> event, long startTime, boolean manuallyStarted);

    /**
     * Integer.MIN_VALUE is the "no priority" sentinel. Passing it to the constructor makes
     * isPrioritySet() false, so it cannot serve as a real priority.
     */
    abstract class Event<T> implements Runnable{

        /**
         * Priority of the event; Integer.MIN_VALUE means that no priority was set.
         */
        private int priority = Integer.MIN_VALUE;

        /**
         * Optional Parameter for this Event
         */
        private T payload;

        /**
         * Create a new Event.
         *
         * @param priority Priority of the event.
         * @param payload Optional payload
         */
        public Event(int priority, T payload) {
            this.priority = priority;
            this.payload = payload;
        }

        public T getPayload() {
            return payload;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * A null payload counts as no payload.
         */
        public boolean hasPayload() {
            return payload != null;
        }

        public boolean isPrioritySet() {
            return priority != Integer.MIN_VALUE;
        }

    }
}
