/*
 * A name and value pair, both strings, for one statistic.
 */
package com.wellaren.data;

public class StatisticItem {
    public String name;
    public String value;
}
