// Stand-in for the Baidu map SDK (search): the outcome of a search. The stand-in's searches always
// answer, so the only outcome is NO_ERROR.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
