package com.galvavik.themeservice.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A message template: its key, the region it shows in and its parts in order.
 */
public class MessageTemplateDef implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private String messageKey;
  private RegionType region;
  private List<MessagePart> messageParts;

  public Long getId()
  {
    return id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  public String getMessageKey()
  {
    return messageKey;
  }

  public void setMessageKey(String messageKey)
  {
    this.messageKey = messageKey;
  }

  public RegionType getRegion()
  {
    return region;
  }

  /**
   * Matched case-insensitively; an unknown name gives RegionType.Unknown.
   */
  public void setRegion(String region)
  {
    this.region = RegionType.of(region);
  }

  public List<MessagePart> getMessageParts()
  {
    return messageParts;
  }

  public void setMessageParts(List<MessagePart> messageParts)
  {
    this.messageParts = messageParts;
  }
}
