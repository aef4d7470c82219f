/*
 * Turns a fragment type name into its constant, ignoring case, through a map of upper-cased names
 * built once when the enum loads; a null or unknown name gives Unknown.
 */
package com.galvavik.themeservice.api.resolver;

import java.util.HashMap;
import java.util.Map;

public enum FragmentType
{
  // 文字
    Text,
  // 图片
    Image,
  // 链接
    Url,
  // 动效
    Animation,
  // 参数
    Param,
  // 未知
    Unknown;

  private static Map<String, FragmentType> fragmentTypes = buildMap();

  private static Map<String, FragmentType> buildMap()
  {
    Map<String, FragmentType> map = new HashMap<String, FragmentType>();
    for (FragmentType t : FragmentType.values())
    {
      // Upper-cased keys let of match "image", "IMAGE" and "Image" alike.
      map.put(t.name().toUpperCase(), t);
    }
    return map;
  }

  public static FragmentType of(String value)
  {
    if (value == null)
      return Unknown;
    FragmentType type = fragmentTypes.get(value.toUpperCase());
    if (type == null)
      return Unknown;
    return type;
  }
}
