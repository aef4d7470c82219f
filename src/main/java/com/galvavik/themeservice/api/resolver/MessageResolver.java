/*
 * Turns message templates plus a data map into ordered lists of display fragments. The "templates"
 * list in the data names message keys. Each key is looked up through the resource provider as a
 * messageTemplates resource, converted to a MessageTemplateDef and expanded part by part.
 * NestedParts parts repeat their child parts once per item taken from the data, recursing with
 * that item as the data. Other parts ask the provider for values, url, style and extra fields. The
 * provider must be set before any resolve call, and styles fall back from the requested theme to
 * "default".
 */
package com.galvavik.themeservice.api.resolver;

import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.domain.MessagePart;
import com.galvavik.themeservice.domain.MessageTemplateDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageResolver
{
  // 默认主题名
  private final static String DEFAULT_STYLE = "default";
  // 模板属性名
  private final static String TEMPLATE_PROPERTY_NAME = "templates";

  // 资源提供者
  private ResourceProvider resourceProvider;

  public ResourceProvider getResourceProvider()
  {
    return resourceProvider;
  }

  public void setResourceProvider(ResourceProvider resourceProvider)
  {
    this.resourceProvider = resourceProvider;
  }

  public List<ResolvedMessage> resolve(Map<String, Object> data)
  {
    return resolve(data, DEFAULT_STYLE);
  }

  @SuppressWarnings("unchecked")
  public List<ResolvedMessage> resolve(Map<String, Object> data, String style)
  {
    List<ResolvedMessage> messages = new ArrayList<ResolvedMessage>();
    // Only a List under "templates" is used; a missing key or any other type yields an empty list.
    // Each element is a message key giving one entry in list order, and a key with no template
    // adds a null entry.
    Object obj = data.get(TEMPLATE_PROPERTY_NAME);
    if (obj != null && obj instanceof List)
    {
      for (String messageKey : (List<String>) obj)
      {
        messages.add(resolve(messageKey, data, style));
      }
    }
    return messages;
  }

  public ResolvedMessage resolve(String messageKey, Map<String, Object> data)
  {
    return resolve(messageKey, data, DEFAULT_STYLE);
  }

  public ResolvedMessage resolve(String messageKey, Map<String, Object> data, String style)
  {
    // The query names the messageTemplates resource with the key as its condition, e.g. key gift1
    // gives {"res":"messageTemplates","cons":{"messageKey":"gift1"}}.
    Object template = resourceProvider.getResource("{\"res\":\"messageTemplates\",\"cons\":{\"messageKey\":\""
        + messageKey + "\"}}");
    if (template == null)
      return null;
    // Writing the provider's result to JSON and parsing it back turns whatever object shape it
    // returns into a MessageTemplateDef.
    MessageTemplateDef templateDef = JsonUtil.fromJson(JsonUtil.toJson(template), MessageTemplateDef.class);
    return resolve(templateDef, data, style);
  }

  public ResolvedMessage resolve(MessageTemplateDef template, Map<String, Object> data)
  {
    return resolve(template, data, DEFAULT_STYLE);
  }

  public ResolvedMessage resolve(MessageTemplateDef template, Map<String, Object> data, String style)
  {
    // A part may yield zero, one or many fragments, and these are joined in part order.
    List<ResolvedMessage.Fragment> fragments = new ArrayList<ResolvedMessage.Fragment>();
    for (MessagePart messagePart : template.getMessageParts())
    {
      fragments.addAll(resolveMessagePart(messagePart, data, style));
    }

    // Renumbers fragments 0, 1, 2 and so on by final position, replacing the seq copied from each
    // part; a part with seq 5 that yields two values gets whichever two consecutive positions it
    // lands at.
    int seq = 0;
    for (ResolvedMessage.Fragment fragment : fragments)
    {
      fragment.setSeq(seq);
      seq++;
    }

    ResolvedMessage message = new ResolvedMessage();
    message.setFragments(fragments);
    message.setRegion(template.getRegion());
    return message;
  }

  @SuppressWarnings("unchecked")
  private List<ResolvedMessage.Fragment> resolveMessagePart(MessagePart messagePart, Map<String, Object> data,
      String style)
  {
    List<ResolvedMessage.Fragment> fragments = new ArrayList<ResolvedMessage.Fragment>();

    // A nested part needs type NestedParts in any case, a nestedParts list and a value starting
    // with "$", whose remainder is the data key; value "$items" reads data.get("items").
    if ("NestedParts".equalsIgnoreCase(messagePart.getType()) && messagePart.getNestedParts() != null
        && messagePart.getValue().startsWith("$"))
    {
      // Any exception here ends the expansion and returns the fragments collected so far.
      try
      {
        List<Map<String, Object>> items = null;
        Object dataObj = data.get(messagePart.getValue().substring(1));
        // A List is read as item maps, a single Map as a one-item list, and anything else,
        // including a missing key, yields no fragments.
        if (dataObj instanceof List)
          items = (List<Map<String, Object>>) data.get(messagePart.getValue().substring(1));
        else if (dataObj instanceof Map)
          items = Arrays.asList((Map<String, Object>) dataObj);
        else
          return fragments;

        // Each item becomes the data for the child parts, so "$" references inside them resolve
        // against that item rather than the outer data.
        for (Map<String, Object> item : items)
        {
          // 递归解析子列表
          for (MessagePart nestedPart : messagePart.getNestedParts())
          {
            fragments.addAll(resolveMessagePart(nestedPart, item, style));
          }
        }
      } catch (Exception e)
      {

      }
    }
    else
    {
      // 解析资源
      List<Object> values = resourceProvider.getResource(messagePart.getValue(), data);
      // Value and url strings go to the provider together with the current data map, which returns
      // a list of resolved objects.
      List<Object> urls = resourceProvider.getResource(messagePart.getUrl(), data);
      Map<String, List<Object>> otherFields = null;
      // Any key outside FIX_PROPERTIES, such as faceDetection, is resolved as an extra field and
      // later copied onto each fragment.
      if (!messagePart.keySet().isEmpty())
      {
        otherFields = new HashMap<String, List<Object>>();
        for (String key : messagePart.keySet())
        {
          // 忽略部分属性
          if (MessagePart.FIX_PROPERTIES.contains("|" + key + "|"))
            continue;

          otherFields.put(key, resourceProvider.getResource(messagePart.get(key).toString(), data));
        }
      }

      // Only the first resolved url is kept, and all fragments of this part share it.
      Object url = urls == null ? null : urls.get(0);
      Object fragStyle = null;
      // The requested theme is tried first; a null result, or a list whose first element is null,
      // triggers a second lookup with the default theme.
      List<?> currentStyles = resourceProvider.getResource("{\"res\":\"styles\",\"cons\":{\"name\":\""
          + messagePart.getStyle() + "\", \"theme\":\"" + style + "\"}}", data);
      if (currentStyles == null
          || (currentStyles instanceof List && ((List<?>) currentStyles).size() > 0 && ((List<?>) currentStyles)
              .get(0) == null))
        currentStyles = resourceProvider.getResource("{\"res\":\"styles\",\"cons\":{\"name\":\""
            + messagePart.getStyle() + "\", \"theme\":\"" + DEFAULT_STYLE + "\"}}", data);

      // The first element of the list that was found becomes the style of every fragment of this
      // part.
      if (currentStyles != null && currentStyles instanceof List)
      {
        List<?> userStyles = (List<?>) currentStyles;
        fragStyle = userStyles.size() > 0 ? userStyles.get(0) : null;
      }

      // One fragment per resolved value, so an empty values list means the part adds nothing.
      for (Object value : values)
      {
        ResolvedMessage.Fragment fragment = new ResolvedMessage.Fragment();
        fragment.setSeq(messagePart.getSeq());
        fragment.setStyle(fragStyle);
        fragment.setType(FragmentType.of(messagePart.getType()));
        fragment.setUrl(url);
        // Images are copied from the part without resolving.
        fragment.setImages(messagePart.getImages());
        fragment.setValue(value);

        if (otherFields != null)
        {
          for (String key : otherFields.keySet())
          {
            // Each extra field is stored under its own key, using only the first resolved element.
            fragment.put(key, otherFields.get(key).get(0));
          }
        }
        fragments.add(fragment);
      }

    }
    return fragments;
  }

}
