/*
 * Stand-in for the POI search SDK (com.amap.api.services), which no registry serves and whose
 * search is a remote server. Places come from the data file poisearch/pois.txt.
 * The details of one place; the stand-in has none to search, so this type only names the
 * listener's parameter.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
