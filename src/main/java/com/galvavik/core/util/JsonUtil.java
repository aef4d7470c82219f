/*
 * Holds one Jackson ObjectMapper, built once when the class loads, and uses it for all conversion.
 * toJson writes an object, the fromJson overloads read plain or generic types, and
 * getCollectionType builds the generic type description the second overload needs. Errors are
 * logged and never thrown, so callers get null or an empty string instead.
 */
package com.galvavik.core.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtil {
    private static final Logger logger = LoggerFactory.getLogger(JsonUtil.class);

    static final ObjectMapper defaultObjectMapper;

    static{

        defaultObjectMapper = createDefaultMapper();

    }

    private static ObjectMapper createDefaultMapper(){

        ObjectMapper objectMapper = new ObjectMapper();
        // Null fields are left out of output, unknown JSON properties are ignored on input, and
        // raw control characters inside strings are accepted.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS ,true);

        return objectMapper;
    }

    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }

        // Stays "" if serialization throws, so a failure returns an empty string while null input
        // returns null.
        String json = "";
        try {
            json =  defaultObjectMapper.writeValueAsString(obj);
        } catch (Exception ex) {
           logger.error("toJson error ex", ex);
        }

        return json;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Null or empty input returns null without parsing, and so does any parse failure.
        if(json == null || json.length() == 0){
            return null;
        }

        try {
            return defaultObjectMapper.readValue(json, clazz);
        } catch (Exception ex) {
            logger.error("fromJson error ex", ex);
        }

        return null;
    }

    public static <T> T fromJson(String json, Class<T> parametrized, Class<?>... parameterClasses) {
        if(json == null || json.length() == 0){
            return null;
        }

        try {
            return defaultObjectMapper.readValue(json, getCollectionType(parametrized, parameterClasses));
        } catch (Exception ex) {
            logger.error("fromJson error ex", ex);
        }

        return null;
    }

    /**
     * Reads parameterClasses as a flat list: the first entries match parametrized's own type
     * parameters in order, and the arguments of any generic one come after them. Map.class with
     * String, List, Long gives Map<String, List<Long>>: size is 2, String takes no arguments, and
     * List takes one and draws Long from index 2. Nested arguments are used as plain classes, so
     * only one level of nesting is described, and too few classes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static JavaType getCollectionType(Class<?> parametrized , Class<?>... parameterClasses) {

        int size = parametrized.getTypeParameters().length;
        JavaType[] javaTypes = new JavaType[size];

        // arguments of nested generic parameters follow the direct parameters
        int k = size;
        for(int i = 0; i<size; ++i){

            int typeParameters = parameterClasses[i].getTypeParameters().length;
            if(typeParameters == 0){
                javaTypes[i] = defaultObjectMapper.getTypeFactory().constructType(parameterClasses[i]);
            }else {

                Class[] paramArgsClasses = new Class[typeParameters];
                for(int j = 0; j<typeParameters; ++j){

                    paramArgsClasses[j] = parameterClasses[k];
                    ++k;
                }
                javaTypes[i] = defaultObjectMapper.getTypeFactory()
                        .constructParametricType(parameterClasses[i], paramArgsClasses);
            }
        }
        return  defaultObjectMapper.getTypeFactory().constructParametricType(parametrized,javaTypes);

    }
}
