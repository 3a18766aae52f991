/*
 * Sorts an array in place by natural ordering through Arrays.sort.
 */
package com.aldania.math;

import java.util.Arrays;

public class DefaultSorter implements Sorter
{

  public void sort(Object[] arr) 
  {
    Arrays.sort(arr);
  }

}
