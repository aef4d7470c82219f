/*
 * Builds and holds a trace span: a trace id, its own id, an optional parent id, a start timestamp,
 * a duration and two annotation lists. A Builder is made empty, from an existing span through
 * toBuilder, or through localBuilder for a new root span with a sequence id. Builder.merge folds
 * further spans into a builder and widens the time range. The constructor normalizes the name and
 * passes both lists through Util.sortedList. duration and annotations stay mutable after
 * construction, so equals, hashCode and compareTo can change for a span already kept in a hash set
 * or sorted collection.
 */
package com.galvavik.core.domain;

import com.galvavik.core.util.JsonUtil;
import com.galvavik.core.utils.Nullable;
import com.galvavik.core.utils.SeqGenerator;
import com.galvavik.core.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class Span implements Serializable, Comparable<Span> {
    private static final long serialVersionUID = 0L;
    /**
     * One generator is shared by every Span in the JVM, so all ids from nextId come from a single
     * sequence.
     */
    private static final SeqGenerator seqGenerator = new SeqGenerator();
    public final String traceId;
    public final String name;
    public final long id;
    @Nullable
    public final Long parentId;
    @Nullable
    public final Long timestamp;
    /**
     * Not final, because duration() overwrites it after construction.
     */
    @Nullable
    public Long duration;

    /**
     * Not final, so addAnnotation can create the list when it is null.
     */
    public List<Annotation> annotations;
    public final List<BinaryAnnotation> binaryAnnotations;
    @Nullable
    public final Boolean debug;
    /**
     * Carried through builders and merge but left out of equals and hashCode, so two spans that
     * differ only here are equal.
     */
    public final  String referer;

    Span(Builder builder) {

        this.traceId = builder.traceId;
        // A null name fails, either in the check or at isEmpty. An empty name stays empty and any
        // other name is lowercased with the root locale, e.g. "GetUser" becomes "getuser".
        this.name = Util.checkNotNull(builder.name, "name").isEmpty()? "" : builder.name.toLowerCase(Locale.ROOT);
        this.id = builder.id;
        this.parentId = builder.parentId;
        this.timestamp = builder.timestamp;
        this.duration = builder.duration;
        this.annotations = Util.sortedList(builder.annotations);
        this.binaryAnnotations = Util.sortedList(builder.binaryAnnotations);
        this.debug = builder.debug;
        this.referer = builder.referer;

    }

    public Builder toBuilder() {return  new Builder(this);}

    public static Builder builder(){ return  new Builder();}

    @Override
    public String toString() {

        // Uses the shared Jackson mapper, so null fields are omitted and a serialization failure
        // gives an empty string rather than an exception.
        return JsonUtil.toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Span) {
            Span that = (Span) o;
            // Compares every field except referer; the list fields use List.equals, so element
            // order matters.
            return (Util.equal(this.traceId, that.traceId))
                    && (this.name.equals(that.name))
                    && (this.id == that.id)
                    && (Util.equal(this.parentId, that.parentId))
                    && (Util.equal(this.timestamp, that.timestamp))
                    && (Util.equal(this.duration, that.duration))
                    && (this.annotations.equals(that.annotations))
                    && (this.binaryAnnotations.equals(that.binaryAnnotations))
                    && (Util.equal(this.debug, that.debug));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiply-xor mix over the same fields that equals compares, with 1000003 as both seed
        // and multiplier; the long accumulator is cut to its low 32 bits on return.
        long h = 1000003;
        h ^= traceId.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        // Mixes the high 32 bits of id into the low ones before combining them into h.
        h ^= (id >>> 32) ^ id;
        h *= 1000003;
        h ^= (parentId == null) ? 0 : parentId.hashCode();
        h *= 1000003;
        h ^= (timestamp == null) ? 0 : timestamp.hashCode();
        h *= 1000003;
        h ^= (duration == null) ? 0 : duration.hashCode();
        h *= 1000003;
        h ^= annotations.hashCode();
        h *= 1000003;
        h ^= binaryAnnotations.hashCode();
        h *= 1000003;
        h ^= (debug == null) ? 0 : debug.hashCode();
        return (int) h;
    }

    // Orders by timestamp (missing first), then by name
    @Override
    public int compareTo(Span that) {
        if (this == that) {
            return 0;
        }
        int result = 0;
        // For example, spans with timestamps null and 5 put the null one first, and two equal
        // timestamps fall through to name order.
        long thisTstamp = (this.timestamp == null) ? Long.MIN_VALUE : this.timestamp;
        long thatTstamp = (that.timestamp == null) ? Long.MIN_VALUE : that.timestamp;
        // Uses < and > rather than subtraction, since thisTstamp - thatTstamp overflows when one
        // side is Long.MIN_VALUE.
        result = thisTstamp < thatTstamp ? -1 : thisTstamp > thatTstamp ? 1 : 0;
        if (result != 0) {
            return result;
        }
        return this.name.compareTo(that.name);
    }

    public String idString() {
        StringBuilder sb = new StringBuilder();

        // The format is traceId.id<:parent and falls back to the span's own id when there is no
        // parent; trace "t", id 7 and no parent give "t.7<:7".
        sb.append(traceId).append(".").append(this.id).append("<:").append(this.parentId == null ? this.id : this.parentId);

        return sb.toString();
    }

    /**
     * Collects distinct non-empty service names from the endpoints of both annotation lists and
     * skips annotations that have no endpoint; the set is empty when none qualify.
     */
    public  Set<String> serviceNames(){
        Set<String> serviceNames = new HashSet<>();
        for(Annotation a: annotations){
            if(a.endpoint != null && !a.endpoint.serviceName.isEmpty()) serviceNames.add(a.endpoint.serviceName);
        }

        for(BinaryAnnotation ba: binaryAnnotations){
            if(ba.endpoint != null && !ba.endpoint.serviceName.isEmpty()) serviceNames.add(ba.endpoint.serviceName);
        }
        return serviceNames;
    }

    public Span addAnnotation(Annotation annotation) {
        // Creates the list when it is absent, otherwise appends to the list set in the
        // constructor; either way this span's equals and hashCode change.
        if (annotations == null) {
            annotations = new ArrayList<>();
        }
        annotations.add(annotation);
        return this;
    }

    // assumes this span is complete and only needs to know when it ended
    public Span duration() {
        // Sets duration to the milliseconds since timestamp, e.g. timestamp 1000 and now 1250 give
        // 250; without a timestamp the result is 0. Unlike Builder.duration, a 0 is stored as it
        // is and not turned into null.
        long now = System.currentTimeMillis();
        this.duration = now - (this.timestamp != null ? this.timestamp : now);
        return this;
    }

    public static Builder localBuilder(){
        Builder builder = builder();
        // The same sequence id serves as both id and parentId, so idString shows the span as its
        // own parent and merge will not take a parentId from another span.
        long id = nextId();
        builder.parentId(id);
        builder.id(id);
        // A random UUID starts a new trace; the name "lc", the current time and debug false are
        // defaults that a caller can overwrite before build.
        builder.traceId(UUID.randomUUID().toString());
        builder.name("lc");
        builder.timestamp(System.currentTimeMillis());
        builder.debug(false);
        return builder;
    }
    static public long nextId() {
        return seqGenerator.nextId();
    }

    public static final class Builder{
        /**
         * Builder fields are boxed so that null means unset, which merge relies on to decide which
         * values to take from the source.
         */
        String traceId;
        String name;
        Long id;
        Long parentId;
        Long timestamp;
        Long duration;
        List<Annotation> annotations;
        List<BinaryAnnotation> binaryAnnotations;
        Boolean debug;
        String referer;

        Builder() {}

        Builder(Span source) {
            this.traceId = source.traceId;
            this.name = source.name;
            this.id = source.id;
            this.parentId = source.parentId;
            this.timestamp = source.timestamp;
            this.duration = source.duration;
            // Lists are copied, and only when non-empty, so additions made through the builder
            // leave the source span's lists alone; an empty source list leaves the builder field
            // null.
            if (!source.annotations.isEmpty()) annotations(new ArrayList<>(source.annotations));
            if (!source.binaryAnnotations.isEmpty()) binaryAnnotations(new ArrayList<>(source.binaryAnnotations));
            this.debug =  source.debug;
            this.referer = source.referer;
        }

        /**
         * Merges the contents of another span into this builder, widening
         * timestamp and duration to cover both spans.
         */
        public Builder merge(Span source) {

            if (traceId == null) traceId = source.traceId;

            // A placeholder name that is null, empty or "unknown" is replaced by the source's
            // name; any other name is kept.
            if (name == null || name.length() == 0 || name.equals("unknown")) name = source.name;

            if (id == null) id = source.id;

            if (parentId == null) parentId = source.parentId;

            // Two different start times give a range from the earlier start to the later end. For
            // example, 100+50 (end 150) merged with 120+60 (end 180) gives timestamp 100 and
            // duration 80, and a missing duration counts as ending at its own start.
            if (timestamp != null && source.timestamp != null && !timestamp.equals(source.timestamp)) {

                long endTs = duration != null ? timestamp + duration: timestamp;
                long sourceEndTs = source.duration != null ? source.timestamp + source.duration : source.timestamp;
                timestamp = Math.min(timestamp, source.timestamp);
                duration = Math.max(endTs, sourceEndTs) - timestamp;
            } else {

                // With the same or a missing start, the builder keeps its timestamp if set and
                // takes the longer duration; two spans starting at 100 with durations 30 and 50
                // give 50.
                timestamp = timestamp != null ? timestamp : source.timestamp;
                if (duration == null)
                    duration = source.duration;
                else if (source.duration != null)
                    duration = Math.max(duration, source.duration);
            }

            // Annotations are appended with no check for duplicates, so merging the same span
            // twice repeats them.
            for (Annotation a : source.annotations) addAnnotation(a);
            for (BinaryAnnotation a : source.binaryAnnotations) addBinaryAnnotation(a);
            if (debug == null) debug = source.debug;
            if (referer == null) referer = source.referer;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder parentId(@Nullable Long parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder timestamp(@Nullable Long timestamp) {
            // A 0 timestamp counts as absent and is stored as null; duration below does the same.
            this.timestamp = timestamp != null && timestamp == 0L ?  null: timestamp;
            return this;
        }

        public Builder duration(@Nullable Long duration) {
            this.duration = duration != null && duration == 0L ? null : duration;
            return this;
        }

        public Builder annotations(List<Annotation> annotations) {
            this.annotations = annotations;
            return this;
        }

        public Builder addAnnotation(Annotation annotation) {
            if (annotations == null) {
                annotations = new ArrayList<>();
            }
            annotations.add(annotation);
            return this;
        }

        public Builder binaryAnnotations(List<BinaryAnnotation> binaryAnnotations) {
            this.binaryAnnotations = binaryAnnotations;
            return this;
        }

        public Builder addBinaryAnnotation(BinaryAnnotation binaryAnnotation) {
            if (binaryAnnotations == null) {
                binaryAnnotations = new ArrayList<>();
            }
            binaryAnnotations.add(binaryAnnotation);
            return this;
        }

        public Builder debug(@Nullable Boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder referer(String referer) {
            this.referer = referer;
            return this;
        }
        public Span build() {

            return new Span(this);
        }

    }

}
