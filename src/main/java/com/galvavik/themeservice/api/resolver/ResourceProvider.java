package com.galvavik.themeservice.api.resolver;

import java.util.List;

/**
 * Supplies the resources a template refers to. A key is either plain text or a JSON query such as
 * {"res":"styles","cons":{"name":"n","theme":"t"},"property":"p"}.
 */
public interface ResourceProvider
{
  /**
   * The item the query names (or its property), null when none matches; plain text comes back as
   * it is.
   */
  Object getResource(String key);

  /**
   * Fills each $name of the template from data (one result per value) and resolves the results
   * that are queries.
   */
  List<Object> getResource(String template, Object data);
}
