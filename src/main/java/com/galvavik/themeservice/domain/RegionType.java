/*
 * Enumerates the display regions a resolved message can target, with a case-insensitive lookup by
 * name.
 */
package com.galvavik.themeservice.domain;

import java.util.HashMap;
import java.util.Map;

public enum RegionType
{
  // 对公消息
    PublicMessage,
  // 点对点消息
    PrivateMessage,
  // 大轨
    BigTrack,
  // 小轨
    SmallTrack,
  // 动效
    Animation,
  // 飞屏
    FlyingMessage,
  // 翻入
    FlipIn,
  // 飞屏超级礼物
    FlyingSuperMessage,
  // AR互动
    ArAnimation,
  // 未知
    Unknown;

  /**
   * Built once when the class loads, keyed by upper-cased name, so of("bigtrack") and
   * of("BIGTRACK") both give BigTrack.
   */
  private static Map<String, RegionType> regionTypes = buildMap();

  private static Map<String, RegionType> buildMap()
  {
    Map<String, RegionType> map = new HashMap<String, RegionType>();
    for (RegionType t : RegionType.values())
    {
      map.put(t.name().toUpperCase(), t);
    }
    return map;
  }

  public static RegionType of(String value)
  {
    // Null or any unmatched name maps to Unknown, so callers never get null.
    if (value == null)
      return Unknown;
    RegionType type = regionTypes.get(value.toUpperCase());
    if (type == null)
      return Unknown;
    return type;
  }
}
