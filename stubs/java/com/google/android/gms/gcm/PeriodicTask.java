/*
 * Stand-in for GCM's periodic task (see GcmNetworkManager.java): the service to start, every
 * period seconds, under a tag.
 */
package com.google.android.gms.gcm;

public class PeriodicTask {

    final Class<? extends GcmTaskService> service;
    final long period;
    final String tag;

    private PeriodicTask(Builder builder) {
        service = builder.service;
        period = builder.period;
        tag = builder.tag;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private long period;
        private String tag;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setPeriod(long seconds) {
            this.period = seconds;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * This stub checks nothing, whereas the real build throws IllegalArgumentException without
         * a service or a positive period.
         */
        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
