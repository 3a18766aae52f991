/*
 * Package-private contract for sorting an Object array in place, used by Statistics.
 */
package com.aldania.math;

interface Sorter
{
  public void sort(Object[] arr) throws Exception;
}
