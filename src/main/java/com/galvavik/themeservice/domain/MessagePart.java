/*
 * Describes one piece of a message template as a plain map, so parsed JSON keeps every property,
 * including ones without accessors. The typed getters read fixed keys and return null when a key
 * is absent or holds another type. FIX_PROPERTIES lists the keys that the resolver treats as built
 * in, so every other key becomes an extra fragment field.
 */
package com.galvavik.themeservice.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MessagePart extends HashMap<String, Object>
{

  private static final long serialVersionUID = -5199568698180418606L;

  /**
   * Each name is wrapped in pipes, so a search for "|key|" matches only whole names; "val" does
   * not match inside "value".
   */
  public static final String FIX_PROPERTIES    = "|seq|type|style|url|images|nestedParts|value|";

  public MessagePart()
  {
  }

  /**
   * Copies the entries of a raw map, which is how nested parts stored as plain maps are wrapped.
   */
  public MessagePart(Map<String, Object> extra)
  {
    putAll(extra);
  }

  public Integer getSeq()
  {
    return get("seq", Integer.class);
  }

  public void setSeq(Integer seq)
  {
    set("seq", seq);
  }

  public String getType()
  {
    return get("type", String.class);
  }

  public void setType(String type)
  {
    set("type", type);
  }

  public String getStyle()
  {
    return get("style", String.class);
  }

  public void setStyle(String style)
  {
    set("style", style);
  }

  public String getValue()
  {
    return get("value", String.class);
  }

  public void setValue(String value)
  {
    set("value", value);
  }

  public String getUrl()
  {
    return get("url", String.class);
  }

  public void setUrl(String url)
  {
    set("url", url);
  }

  @SuppressWarnings("unchecked")
  public List<String> getImages()
  {
    return get("images", List.class);
  }

  public void setImages(List<String> images)
  {
    set("images", images);
  }

  @SuppressWarnings("unchecked")
  public List<MessagePart> getNestedParts()
  {
    // Builds new MessagePart copies from the raw maps on each call, so adding keys to a returned
    // part does not change the stored list.
    List<?> nestedList = get("nestedParts", List.class);
    if (nestedList == null)
      return null;
    return nestedList.stream().map(nested -> {
        return new MessagePart((Map<String, Object>) nested);
      }).collect(Collectors.toList());
  }

  public void setNestedParts(List<MessagePart> nestedParts)
  {
    set("nestedParts", nestedParts);
  }

  public String getFaceDetection()
  {
    return get("faceDetection", String.class);
  }

  public void setFaceDetection(String faceDetection)
  {
    set("faceDetection", faceDetection);
  }

  private <T> T get(String key, Class<T> clazz)
  {
    try
    {
      return clazz.cast(get(key));
    } catch (Exception e)
    {
      return null;
    }
  }

  private <T> void set(String key, T value)
  {
    // Null is ignored rather than stored, so a setter called with null cannot clear a key.
    if (value != null)
      put(key, value);
  }

}
