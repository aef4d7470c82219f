/*
 * Serializable bean for one style definition, every field optional and set through its setter.
 */
package com.galvavik.themeservice.domain;

import java.io.Serializable;

/**
 * A named style of a theme: text colour and size, or image size.
 */
public class StyleDef implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private String name;
  private String theme;
  /**
   * Held as text as received, with no parsing of the colour value.
   */
  private String fontColor;
  /**
   * Boxed so an unset size stays null rather than 0.
   */
  private Integer fontSize;
  /**
   * width and height are boxed in the same way; null means not given.
   */
  private Integer width;
  private Integer height;

  public Long getId()
  {
    return id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getTheme()
  {
    return theme;
  }

  public void setTheme(String theme)
  {
    this.theme = theme;
  }

  public String getFontColor()
  {
    return fontColor;
  }

  public void setFontColor(String fontColor)
  {
    this.fontColor = fontColor;
  }

  public Integer getFontSize()
  {
    return fontSize;
  }

  public void setFontSize(Integer fontSize)
  {
    this.fontSize = fontSize;
  }

  public Integer getWidth()
  {
    return width;
  }

  public void setWidth(Integer width)
  {
    this.width = width;
  }

  public Integer getHeight()
  {
    return height;
  }

  public void setHeight(Integer height)
  {
    this.height = height;
  }
}
