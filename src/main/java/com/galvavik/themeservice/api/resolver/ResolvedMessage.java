/*
 * Holds the result of resolving one template: the ordered fragments and the region copied from the
 * template. Fragment is a map so that the known keys (seq, type, value, style, url, images) and
 * the extra fields from a template part sit side by side. The typed accessors read and write those
 * keys.
 */
package com.galvavik.themeservice.api.resolver;

import com.galvavik.themeservice.domain.RegionType;

import java.util.HashMap;
import java.util.List;

public class ResolvedMessage
{
  private List<Fragment> fragments;
  private RegionType     region;

  public List<Fragment> getFragments()
  {
    return fragments;
  }

  public void setFragments(List<Fragment> fragments)
  {
    this.fragments = fragments;
  }

  public RegionType getRegion()
  {
    return region;
  }

  public void setRegion(RegionType region)
  {
    this.region = region;
  }

  public static class Fragment extends HashMap<String, Object>
  {
    private static final long serialVersionUID = 4072491795845639898L;

    public Integer getSeq()
    {
      return get("seq", Integer.class);
    }

    public void setSeq(Integer seq)
    {
      put("seq", seq);
    }

    public FragmentType getType()
    {
      return get("type", FragmentType.class);
    }

    public void setType(FragmentType type)
    {
      set("type", type);
    }

    public Object getValue()
    {
      return get("value");
    }

    public void setValue(Object value)
    {
      set("value", value);
    }

    public Object getStyle()
    {
      return get("style");
    }

    public void setStyle(Object style)
    {
      set("style", style);
    }

    public Object getUrl()
    {
      return get("url");
    }

    public void setUrl(Object url)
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

    /**
     * Returns null both when the key is missing and when it holds a value of another type, because
     * the failed cast is caught.
     */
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

    /**
     * Null is skipped, so a null setter leaves any earlier value in place; setSeq calls put
     * directly and so does store null.
     */
    private <T> void set(String key, T value)
    {
      if (value != null)
        put(key, value);
    }

  }
}
