/*
 * Result payload carrying a list of module resource entries, which callers can replace whole or
 * extend across calls.
 */
package com.galvavik.core.api.result;

import com.galvavik.core.domain.ModuleResourceData;

import java.util.ArrayList;
import java.util.List;

/**
 * ModuleResourceList Result Data
 */
public class ModuleResourceResultData implements ResultData {
    private List<ModuleResourceData> moduleResourceDataList;

    public List<ModuleResourceData> getModuleResourceDataList() {
        return moduleResourceDataList;
    }

    public void setModuleResourceDataList(List<ModuleResourceData> moduleResourceDataList) {
        this.moduleResourceDataList = moduleResourceDataList;
    }

    /**
     * Creates the list on the first add so later calls accumulate into it. A null argument makes
     * addAll throw NullPointerException.
     */
    public void addData(List<ModuleResourceData> list) {
        if(moduleResourceDataList == null) {
            moduleResourceDataList = new ArrayList<>();
        }

        moduleResourceDataList.addAll(list);
    }
}
