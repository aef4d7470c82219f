package com.galvavik.core.api.result.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galvavik.core.api.result.ResultData;

import java.util.List;

/**
 * A result carrying a list of entities; single-entity calls read the first one.
 */
public class EntityResultData<T> implements ResultData {

    private static final long serialVersionUID = 1L;

    private List<T> entities;

    public List<T> getEntities() {
        return entities;
    }

    public void setEntities(List<T> entities) {
        this.entities = entities;
    }

    @JsonIgnore
    public T getEntity() {
        return entities == null || entities.isEmpty() ? null : entities.get(0);
    }
}
