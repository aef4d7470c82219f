/*
 * Serves app resource records from a JSON document kept in a cache file, which is first filled
 * from a bundled asset and later updated from the server. refreshAndgetVersion loads the document
 * into resourceMap, and refresh merges server data into it and rewrites the file. getResource
 * answers keys written as JSON lookups by building an index per resource list and set of condition
 * fields, and caching it. Every rebuild or merge replaces the index map, so lookups made after an
 * update see the new records.
 */
package com.alsania.resource;

import android.text.TextUtils;

import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.resolver.ResourceProvider;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.net.NetConfig;
import com.alsania.show.command.ResourceUpdateEvent;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从文件中读取资源
 */
public class DefaultResourceProvider implements ResourceProvider {
    /**
     * Resolved when the class loads, so ShowSelfApp must already have its instance when this class
     * is first used.
     */
    private static final String sDiskDirectoryPath = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator;

    private static String[] sDiskFilePaths = new String[]{
            sDiskDirectoryPath + "resourcesdata_local.txt",
            sDiskDirectoryPath + "resourcesdata_remoteTest.txt",
            sDiskDirectoryPath + "resourcesdata.txt"
    };

    private static String[] sAssetFilePaths = new String[]{
            "resources/resources_local.json",
            "resources/resources_remoteTest.json",
            "resources/resources_remote.json"
    };

    /**
     * Both paths are fixed at class load by the environment's ordinal; for example, remote
     * (ordinal 2) selects resourcesdata.txt and resources/resources_remote.json.
     */
    private static String sAssetFilePath = sAssetFilePaths[NetConfig.getEnvironment().ordinal()];

    private static String sDiskFilePath = sDiskFilePaths[NetConfig.getEnvironment().ordinal()];

    private static DefaultResourceProvider sInstance;

    /**
     * Holds the whole document in memory. initResourceData replaces it and refresh merges into it.
     */
    private ResourceData resourceMap = new ResourceData();

    /**
     * Caches lookup tables by index name. getIndex builds them lazily, and they are discarded
     * whenever resourceMap changes.
     */
    private Map<String, Index> indexes = new HashMap<>();

    private DefaultResourceProvider() {
    }

    public static DefaultResourceProvider getInstance() {
        if (sInstance == null)
            sInstance = new DefaultResourceProvider();

        return sInstance;
    }


    /**
     * 刷新内存中的资源，并获取版本
     * 优先从缓存文件读取资源，如内容无效则用assets资源文件
     *
     * @return 资源版本
     */
    public int refreshAndgetVersion() {
        //判断文件是否存在，不存在则拷贝
        File f = new File(sDiskFilePath);
        // A missing or empty cache file is first filled from the asset, so the read below has
        // content.
        if (!f.exists() || f.length() <= 0) {
            saveRsToFileFromAssets();
        }
        String data = getFileFromSD();

        int version = 0;
        // Only valid JSON rebuilds resourceMap. Otherwise the cache is replaced with the asset
        // copy, which is loaded and read for the version instead. If that fails to parse too, 0
        // is returned.
        if (isJsonCorrect(data)) {
            initResourceData(data);
        } else {
            data = FileUtil.getAssertData(sAssetFilePath);
            refreshFile(data);
            if (isJsonCorrect(data)) {
                initResourceData(data);
            }
        }
        // The version comes from whichever copy of data was kept; optInt gives 0 when the field is
        // absent.
        try {
            JSONObject jsonObject = new JSONObject(data);
            version = jsonObject.optInt("version");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Reads the locale straight from the cache file without changing resourceMap; returns an empty
     * string when the file is not JSON or has no locale field.
     */
    public String refreshAndgetCountry() {

        //判断文件是否存在，不存在则拷贝
        File f = new File(sDiskFilePath);
        if (!f.exists() || f.length() <= 0) {
            saveRsToFileFromAssets();
        }
        String data = getFileFromSD();
        String country = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            country = jsonObject.optString("locale");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return country;
    }


    /**
     * Joins the file's lines with the line breaks removed. A missing or unreadable file is printed
     * and gives an empty result, which isJsonCorrect then rejects.
     */
    public String getFileFromSD() {
        String result = "";
        BufferedReader bis = null;
        try {
            FileInputStream f = new FileInputStream(sDiskFilePath);
            bis = new BufferedReader(new InputStreamReader(f));
            String line = "";
            while ((line = bis.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Removes any existing cache file first, then writes data as its only content.
     */
    private void refreshFile(String data) {
        File file = new File(sDiskFilePath);
        if (file.exists()) {
            file.delete();
        }
        FileUtil.saveStrToFile(sDiskFilePath, data);
    }


    /**
     * @Description : 当资源文件为空时,拷贝asset下面的至缓存目录
     */
    private void saveRsToFileFromAssets() {
        String data = FileUtil.getAssertData(sAssetFilePath);
        // Copies the bundled asset text into the cache file as is, whether or not it parses.
        FileUtil.saveStrToFile(sDiskFilePath, data);
    }

    public ResourceData getResourceMap() {
        return resourceMap;
    }

    /**
     * Merges by resource-list name: lists in data replace lists with the same name, other lists
     * stay, and version and locale take the values from data. For example, cached lists {a, b}
     * merged with {b'} give {a, b'}. The merged document is written back to the cache file, the
     * indexes are dropped so the next lookup rebuilds them, and a ResourceUpdateEvent is posted on
     * the EventBus.
     */
    public synchronized void refresh(String data) {
        ResourceData map = JsonUtil.fromJson(data, ResourceData.class);
        resourceMap.addAll(map);
        refreshFile(JsonUtil.toJson(resourceMap));
        indexes = new HashMap<>();
        EventBus.getDefault().post(new ResourceUpdateEvent(0));
    }

    /**
     * Unlike refresh, this starts from an empty ResourceData, so the parsed content replaces
     * everything held before, and nothing is written back to the file.
     */
    private synchronized void initResourceData(String data) {
        ResourceData resourceDataTemp = JsonUtil.fromJson(data, ResourceData.class);
        resourceMap = new ResourceData();
        resourceMap.addAll(resourceDataTemp);
        indexes = new HashMap<>();
    }

    /**
     * An index is shared by every key with the same list name and the same sorted condition names,
     * so {res:list, cons:{id:1}} and {res:list, cons:{id:2}} both use the index named list_id.
     */
    public synchronized Index getIndex(ResourceKey key) {
        String indexName = key.getIndexName();
        Index index = indexes.get(indexName);
        if (index == null) {
            index = buildIndex(indexName, key);
            indexes.put(index.getIndexName(), index);
        }
        return index;
    }

    /**
     * Keys each record by its values for the sorted condition fields, in the same form getVKey
     * produces; for example, fields [id, type] and record {id:5, type:2} give "_5_2". A record
     * missing a field contributes the text null, and a later record with the same key overwrites
     * an earlier one. An unknown list gives an empty index, which is still cached.
     */
    private Index buildIndex(String indexName, ResourceKey key) {
        Index index = new Index(indexName);
        List<Map<String, Object>> values = resourceMap.getResourceValues(key.getResourceListName());
        List<String> indexFields = key.getIndexFields();

        if (values == null)
            return index;

        for (Map<String, Object> item : values) {
            StringBuilder indexKey = new StringBuilder();

            for (String field : indexFields) {
                indexKey.append("_").append(item.get(field));
            }

            index.put(indexKey.toString(), item);
        }

        return index;
    }

    @Override
    public Object getResource(String key) {
        // Only strings that look like a JSON object after trimming are treated as lookups.
        // Anything else, and braced JSON that lacks res or cons, is returned unchanged as a
        // literal value.
        String trimmedKey = key.trim();

        if (!(trimmedKey.startsWith("{") && trimmedKey.endsWith("}"))) {
            return key;
        }

        ResourceKey resourceKey = ResourceKey.of(key);
        if (resourceKey == null) {
            return key;
        }

        Index index = getIndex(resourceKey);
        // A key with no matching record gives null rather than the key itself. With no property
        // the whole record map is returned, otherwise one field of it; for example,
        // {"res":"list","cons":{"id":5},"property":"name"} returns the name of the record whose id
        // is 5.
        Map<String, Object> item = index.get(resourceKey.getVKey());
        if (item == null) {
            return null;
        }

        return resourceKey.getProperty() == null ? item : item.get(resourceKey.getProperty());
    }

    @Override
    public List<Object> getResource(String template, Object data) {
        if (template == null)
            return null;

        Set<String> propertyNeeds = new HashSet<>();
        Pattern pattern = Pattern.compile("\\$(\\w+)");
        Matcher matcher = pattern.matcher(template);

		/* 查找模版中含有哪些属性 */
        while (matcher.find()) {
            String group = matcher.group(1);
            propertyNeeds.add(group);
        }

        List<List<String>> collections = new ArrayList<>();
        collections.add(Arrays.asList(template));

        // i always points at the newest collection, so after the loop collections.get(i) holds the
        // fully expanded strings; a template with no placeholders stays as the single original
        // string.
        int i = 0;
        for (String property : propertyNeeds) {
            List<String> propertyValues = getProperty(property, data);
            List<String> newCollection = new ArrayList<>();
            List<String> oldCollection = collections.get(i++);

            // Values form the outer loop, so every earlier combination is repeated once for each
            // new value. An empty value list for any property leaves no strings, and the result is
            // then an empty list.
            for (String itemValue : propertyValues) {
                for (String partOfValue : oldCollection) {
                    // The lookahead stops $id from matching inside $idx, and quoteReplacement
                    // keeps any $ or \ in a value as literal text; a null list element is written
                    // as the text null.
                    newCollection.add(partOfValue.replaceAll("\\$" + property + "(?!\\w)", Matcher.quoteReplacement(itemValue == null ? "null" : itemValue)));
                }
            }

            collections.add(newCollection);
        }

        List<Object> values = new ArrayList<>();

        for (String value : collections.get(i)) {
            String trimmedValue = value.trim();
            // Expanded strings that form a valid lookup key are resolved through
            // getResource(String). Other strings, including braced text that ResourceKey.of
            // rejects, are kept as plain text.
            if (trimmedValue.startsWith("{") && trimmedValue.endsWith("}")) {
                ResourceKey resourceKey = ResourceKey.of(value);
                if (resourceKey == null) {
                    values.add(value);
                    continue;
                } else {
                    values.add(getResource(value));
                }
                continue;
            }

            values.add(value);
        }

        return values;
    }

    /**
     * Reads property foo from a Map by key, or otherwise from a field declared on bar's own class
     * by reflection; inherited fields are not searched. A List value becomes one string per
     * element, and any other value becomes a single-element list. A missing key or field gives a
     * list holding one empty string.
     */
    private List<String> getProperty(String foo, Object bar) {
        Object value = null;

        if (bar instanceof Map<?, ?>) {
            value = ((Map<?, ?>) bar).get(foo);
        } else {
            try {
                Field declaredField = bar.getClass().getDeclaredField(foo);
                if (declaredField == null) {
                    return null;
                } else {
                    declaredField.setAccessible(true);
                    value = declaredField.get(bar);
                }
            } catch (Exception ignored) {
            }
        }

        if (value instanceof List<?>) {
            List<String> stringValues = new ArrayList<>();
            for (Object object : (List<?>) value) {
                stringValues.add(object == null ? null : object.toString());
            }
            return stringValues;
        } else {
            return Arrays.asList(value == null ? "" : value.toString());
        }
    }

    /**
     * Mirrors the stored JSON: dataLists maps each resource-list name to its records, and each
     * record maps field names to values.
     */
    public static class ResourceData {
        private Map<String, List<Map<String, Object>>> dataLists;
        private long version;
        private String locale;

        public Map<String, List<Map<String, Object>>> getDataLists() {
            return dataLists;
        }

        public void setDataLists(Map<String, List<Map<String, Object>>> dataLists) {
            this.dataLists = dataLists;
        }

        public long getVersion() {
            return version;
        }

        public void setVersion(long version) {
            this.version = version;
        }

        public String getLocale() {
            return locale;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }


        /**
         * When nothing is held yet, the incoming map is taken as is; later merges replace
         * same-named lists whole. Version and locale are always overwritten, even with 0 or null
         * from the incoming data.
         */
        public void addAll(ResourceData resourceDataTemp) {
            if (dataLists == null) {
                dataLists = resourceDataTemp.getDataLists();
            } else {
                this.dataLists.putAll(resourceDataTemp.getDataLists());
            }

            setVersion(resourceDataTemp.getVersion());
            setLocale(resourceDataTemp.getLocale());

        }


        public List<Map<String, Object>> getResourceValues(String name) {
            return this.dataLists == null ? null : this.dataLists.get(name);
        }
    }

    /**
     * Parsed from a lookup string: res names the list, cons maps field names to required values,
     * and property optionally picks one field of the matched record. fields and vKey are derived
     * on first use and then cached.
     */
    public static class ResourceKey {
        @JsonProperty("res")
        private String resourceListName;

        @JsonProperty("cons")
        private Map<String, Object> conditions;

        @JsonProperty("property")
        private String property;

        @JsonIgnore
        private List<String> fields;

        @JsonIgnore
        private String vKey;

        public String getResourceListName() {
            return resourceListName;
        }

        public void setResourceListName(String resourceListName) {
            this.resourceListName = resourceListName;
        }

        public Map<String, Object> getConditions() {
            return conditions;
        }

        public void setConditions(Map<String, Object> conditions) {
            this.conditions = conditions;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public String getIndexName() {
            StringBuilder indexName = new StringBuilder();
            indexName.append(this.resourceListName);
            for (String key : this.getIndexFields()) {
                indexName.append("_").append(key);
            }

            return indexName.toString();
        }

        /**
         * Sorting makes the order independent of how cons was written, so {"a":1,"b":2} and
         * {"b":2,"a":1} give the same index name and vKey.
         */
        public List<String> getIndexFields() {
            if (fields == null) {
                fields = new ArrayList<>(conditions.keySet());
                Collections.sort(fields);
            }
            return fields;
        }

        /**
         * Built the same way buildIndex builds record keys; for example, cons {id:5, type:2} gives
         * "_5_2".
         */
        public String getVKey() {
            if (vKey == null) {
                StringBuilder vKey = new StringBuilder();
                for (String key : getIndexFields()) {
                    vKey.append("_").append(conditions.get(key));
                }
                this.vKey = vKey.toString();
            }

            return this.vKey;
        }

        /**
         * Returns null when parsing gives nothing or the JSON lacks res or cons; callers then
         * treat the input as plain text.
         */
        public static ResourceKey of(String input) {
            ResourceKey resourceKey = JsonUtil.fromJson(input, ResourceKey.class);
            return resourceKey == null || resourceKey.getResourceListName() == null || resourceKey.getConditions() == null ? null : resourceKey;
        }

    }

    /**
     * A HashMap from record key to record that also carries the name it is cached under in
     * indexes.
     */
    public static class Index extends HashMap<String, Map<String, Object>> {
        private static final long serialVersionUID = -3257535090298314430L;
        private String indexName;

        public Index(String indexName) {
            this.indexName = indexName;
        }

        public String getIndexName() {
            return indexName;
        }

        public void setIndexName(String indexName) {
            this.indexName = indexName;
        }

    }

    public static class GiftMessage {
        private Long id;

        public void setId(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }
    }

    public interface GetVersionCallBack {
        void callBackVersion(int version);
    }

    /**
     * The reply is handled on whatever thread RequestManager calls the listener on;
     * getRsVersionAsync moves that handling to a new thread instead.
     */
    public void getRsVersion(final GetVersionCallBack callBack) {
        RequestManager.getRsVersion(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 requestId, Object requestResult) {
                refreshRsVersion(requestResult, callBack);
            }
        });
    }

    public void getRsVersionAsync(final GetVersionCallBack callBack) {
        RequestManager.getRsVersion(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 requestId, final Object requestResult) {
                //异步处理
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRsVersion(requestResult, callBack);
                    }
                }).start();
            }
        });
    }

    public interface GetDataCallBack {
        void callBackData();
    }


    public void getRsData(int offset, int limit, final GetDataCallBack mCallBackData) {
        RequestManager.getRsData(offset, limit, new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 requestId, Object result) {
                refreshRsData(result, mCallBackData);
            }
        });
    }

    public void getRsDataAsync(int offset, int limit, final GetDataCallBack mCallBackData) {
        RequestManager.getRsData(offset, limit, new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 requestId, final Object requestResult) {
                //异步处理
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRsData(requestResult, mCallBackData);
                    }
                }).start();
            }
        });
    }


    /**
     * With statuscode 0 and non-empty data, the data is merged through refresh; a non-zero
     * statuscode shows the message as a toast. The callback and the fragment update run in every
     * case, including a reply that is not a JSONObject.
     */
    private void refreshRsData(Object requestResult, final GetDataCallBack mCallBackData) {
        if (requestResult instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) requestResult;
            int statuscode = jsonObject.optInt("statuscode");
            String message = jsonObject.optString("message");
            if (statuscode == 0) {
                String data = jsonObject.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    File file = new File(sDiskFilePath);
                    if (!file.exists() || file.length() <= 0) {
                        file.delete();
                    }
                    refresh(data);
                }
            } else {
                Utils.showToast(message);
            }
        }
        mCallBackData.callBackData();
        ResourceManager.updateFragment();
    }


    public interface GetModeCallBack {
        void callBackSuccess(String data);

        void callBackFail(String message);
    }

    /**
     * With statuscode 0 and a data object, reports the server's version; otherwise shows the
     * message and reports -1. A reply that is not a JSONObject does not call the callback at all.
     */
    private void refreshRsVersion(Object requestResult, final GetVersionCallBack callBack) {
        if (requestResult instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) requestResult;
            int statuscode = jsonObject.optInt("statuscode");
            String message = jsonObject.optString("message");
            if (statuscode == 0) {
                JSONObject temp = jsonObject.optJSONObject("data");
                if (temp != null) {
                    callBack.callBackVersion(temp.optInt("version"));
                } else {
                    Utils.showToast(message);
                    callBack.callBackVersion(-1);
                }
            } else {
                Utils.showToast(message);
                callBack.callBackVersion(-1);
            }

        }
    }


    // 判断 json 是否是标准的格式
    private boolean isJsonCorrect(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            new JSONObject(content);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
