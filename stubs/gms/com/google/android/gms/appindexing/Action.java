/*
 * Stand-in for Google's app-indexing Action, which is not served here: a type, an object and a
 * status, equal when all three are.
 */
package com.google.android.gms.appindexing;

import java.util.Objects;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    final String type;
    final Thing object;
    final String status;

    private Action(String type, Thing object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Action && type.equals(((Action) o).type)
                && Objects.equals(object, ((Action) o).object) && Objects.equals(status, ((Action) o).status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, object, status);
    }

    public static final class Builder {
        private final String type;
        private Thing object;
        private String status;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            this.status = status;
            return this;
        }

        public Action build() {
            return new Action(type, object, status);
        }
    }
}
