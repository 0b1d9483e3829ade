// Stand-in for the Baidu map SDK (search): the answer to an address-to-point search. The stand-in
// GeoCoder makes none (no caller asks for one).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
