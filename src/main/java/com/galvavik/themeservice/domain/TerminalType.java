/*
 * Enumerates client terminal types, with a case-insensitive lookup by name that falls back to
 * Unknown.
 */
package com.galvavik.themeservice.domain;

import java.util.HashMap;
import java.util.Map;

public enum TerminalType
{
  // 全平台
    All,
  // 苹果手机
    IOS,
  // 安卓手机
    Android,
  // pc端网页
    Web,
  // 手机网页
    H5,
  // 苹果平板
    IOS2,
  // 安卓平板
    Android2,
  // 未知
    Unknown;

  /**
   * Built once when the class loads, keyed by upper-cased name, so "ios2" and "IOS2" both give
   * IOS2.
   */
  private static Map<String, TerminalType> terminalTypes = buildMap();

  private static Map<String, TerminalType> buildMap()
  {
    Map<String, TerminalType> map = new HashMap<String, TerminalType>();
    for (TerminalType t : TerminalType.values())
    {
      map.put(t.name().toUpperCase(), t);
    }
    return map;
  }

  public static TerminalType of(String value)
  {
    // Null and unmatched names both give Unknown instead of null.
    if (value == null)
      return Unknown;
    TerminalType type = terminalTypes.get(value.toUpperCase());
    if (type == null)
      return Unknown;
    return type;
  }
}
