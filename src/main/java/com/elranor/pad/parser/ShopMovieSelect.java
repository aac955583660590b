/*
 * Parser for a paged movie result that ignores its input and always returns null.
 */
package com.elranor.pad.parser;

import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.PageVo;

import org.json.JSONException;

public class ShopMovieSelect extends BaseParser<PageVo<MovieVo>>{

	@Override
	public PageVo<MovieVo> parseJSON(String jsonStr) throws JSONException {
		return null;
	}

}
