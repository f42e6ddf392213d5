/*
 * Provides three sort orders for Service lists. Each constant supplies its own Comparator through
 * getComparator, so callers pick an order and pass the result to a sort.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.Service;

import java.util.Comparator;

public enum GetServicesSortOrder
{
  ALPHABETICALLY {
    @Override
    public Comparator<Service>
    getComparator()
    {
      return new Comparator<Service>() {
        
        @Override
        public int
        compare(Service lhs, Service rhs)
        {
          // Lower-cases both names before comparing, so "apple" sorts before "Banana" even though
          // 'B' precedes 'a' in a plain compareTo; both names must be non-null.
          return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }
      };
    }
  },
  PRICE_ASC {
    @Override
    public Comparator<Service>
    getComparator()
    {
      return new Comparator<Service>() {
        
        @Override
        public int
        compare(Service lhs, Service rhs)
        {
          return lhs.getOnlinePrice().compareTo(rhs.getOnlinePrice());
        }
      };
    }
    
  },
  PRICE_DESC {
    @Override
    public Comparator<Service>
    getComparator()
    {
      return new Comparator<Service>() {
        
        @Override
        public int
        compare(Service lhs, Service rhs)
        {
          // The operands are swapped relative to PRICE_ASC, which puts the highest price first.
          return rhs.getOnlinePrice().compareTo(lhs.getOnlinePrice());
        }
      };
    }
    
  };
  
  public abstract Comparator<Service>
  getComparator();
}
