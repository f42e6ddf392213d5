/*
 * Pairs two int values, named as a label string resource and an icon resource, in a serializable
 * bean with plain accessors.
 */
package com.weldaza.fma.model.views;

import java.io.Serializable;

public class ProfileAction implements Serializable
{

  private static final long serialVersionUID = -4752614696157000816L;
  
  private int               nameStringResource;
  private int               iconResource;
  
  public int
  getNameStringResource()
  {
    return nameStringResource;
  }
  
  /**
   * The parameter called name holds the label's resource id, not the label text.
   */
  public void
  setNameStringResource(int name)
  {
    this.nameStringResource = name;
  }
  
  public int
  getIconResource()
  {
    return iconResource;
  }
  
  public void
  setIconResource(int iconResource)
  {
    this.iconResource = iconResource;
  }
  
}
