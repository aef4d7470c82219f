package com.alsania.resource;

/**
 * A row of the "styles" list: the style's name and theme, and the text style it gives.
 */
public class TimeStyle {
    private String name;
    private String theme;
    private String fontColor;
    private Integer fontSize;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTheme() { return theme; }
    public void setTheme(String theme) { this.theme = theme; }
    public String getFontColor() { return fontColor; }
    public void setFontColor(String fontColor) { this.fontColor = fontColor; }
    public Integer getFontSize() { return fontSize; }
    public void setFontSize(Integer fontSize) { this.fontSize = fontSize; }
}
